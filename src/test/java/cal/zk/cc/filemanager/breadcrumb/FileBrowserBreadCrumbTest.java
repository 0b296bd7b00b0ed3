/*
 * Tests the breadcrumb on its own. It is composed from its basedir attribute, and a double-click
 * turns it into an editable combobox. Typing offers folder suggestions, and leaving the field
 * applies the typed path or puts the old one back. shown reads whichever of the two states is
 * displayed, and edit replays the browser's steps; FilemanagerTest reuses edit.
 */
package cal.zk.cc.filemanager.breadcrumb;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zk.ui.metainfo.Property;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.Toolbarbutton;

import cal.zk.cc.filemanager.TestFolders;
import cal.zk.cc.filemanager.ZkEnv;

public class FileBrowserBreadCrumbTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public ZkEnv zk = new ZkEnv();

	/** the entries' labels, or the combobox's value while the path is edited */
	static List<String> shown(FileBrowserBreadCrumb breadCrumb) {
		List<String> labels = new ArrayList<String>();
		Component shown = breadCrumb.getFirstChild();
		// The first child is the combobox while the path is being edited, and the container of the
		// entry buttons otherwise.
		if (shown instanceof Combobox) {
			labels.add(((Combobox) shown).getValue());
		} else {
			for (Component entry : shown.getChildren()) {
				labels.add(((Toolbarbutton) entry).getLabel());
			}
		}
		return labels;
	}

	/** the breadcrumb as a page composes it from its attribute */
	static FileBrowserBreadCrumb compose(File base) throws Exception {
		FileBrowserBreadCrumb breadCrumb = new FileBrowserBreadCrumb();
		// Property.resolveMethod finds the setter that a page uses for the basedir attribute, so
		// the test goes through the same entry point as markup.
		Property.resolveMethod(FileBrowserBreadCrumb.class, "basedir").invoke(breadCrumb, base.getAbsolutePath());
		breadCrumb.afterCompose();
		return breadCrumb;
	}

	/** double-click, type, leave the field */
	public static void edit(FileBrowserBreadCrumb breadCrumb, String typed) {
		// The double-click swaps in the combobox, ON_CHANGING delivers the text as typing would,
		// setValue puts that text in the field as the browser would, and ON_BLUR then applies it.
		Events.sendEvent(new Event(Events.ON_DOUBLE_CLICK, breadCrumb));
		Combobox field = (Combobox) breadCrumb.getFirstChild();
		Events.sendEvent(new InputEvent(Events.ON_CHANGING, field, typed, field.getValue()));
		field.setValue(typed);
		Events.sendEvent(new Event(Events.ON_BLUR, field));
	}

	@Test
	public void fromMarkupItShowsItsBaseAndFollowsAnEdit() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		FileBrowserBreadCrumb breadCrumb = compose(base);
		String root = base.getName() + " " + File.separator;
		assertEquals(Arrays.asList(root), shown(breadCrumb));

		Events.sendEvent(new Event(Events.ON_DOUBLE_CLICK, breadCrumb));
		// In edit mode the field starts with the base's absolute path.
		assertEquals(Arrays.asList(base.getAbsolutePath()), shown(breadCrumb));

		edit(breadCrumb, new File(base, "gallery").getAbsolutePath());
		assertEquals(Arrays.asList(root, "gallery " + File.separator), shown(breadCrumb));
	}

	@Test
	public void typingOffersTheSubfoldersOfTheFolderTypedSoFar() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		FileBrowserBreadCrumb breadCrumb = compose(base);
		Events.sendEvent(new Event(Events.ON_DOUBLE_CLICK, breadCrumb));
		Combobox field = (Combobox) breadCrumb.getFirstChild();

		// For base + separator + "g" the offer is both subfolders of base, gallery and other. The
		// offer is therefore not narrowed to "g", and it includes a folder that the trees hide.
		Events.sendEvent(new InputEvent(Events.ON_CHANGING, field, base.getAbsolutePath() + File.separator + "g", ""));

		ListModel<?> offered = field.getModel();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < offered.getSize(); i++) {
			names.add((String) offered.getElementAt(i));
		}
		// The offer's order is not fixed, so the names are sorted; a null comparator sorts in the
		// natural String order.
		Collections.sort(names, null);
		assertEquals(Arrays.asList(new File(base, "gallery").getAbsolutePath(), new File(base, "other").getAbsolutePath()),
				names);
	}

	@Test
	public void anythingButAFolderInsideTheBasePutsTheOldPathBack() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		// The breadcrumb is based on gallery, so the laid-out root lies outside it.
		FileBrowserBreadCrumb breadCrumb = compose(new File(base, "gallery"));
		List<String> before = shown(breadCrumb);
		// a file chosen in a view keeps the breadcrumb of its folder
		breadCrumb.setCurrentFile(new File(base, "gallery/blue.png"));

		// The texts tried are an empty text, a bare name, the parent of the base, a file and a
		// missing folder. Each must restore the earlier entries, and the typed text labels any
		// failing case.
		for (String typed : new String[] { "", "gallery", base.getAbsolutePath(),
				new File(base, "gallery/blue.png").getAbsolutePath(), new File(base, "gallery/missing").getAbsolutePath() }) {
			edit(breadCrumb, typed);
			assertEquals(typed, before, shown(breadCrumb));
		}
	}
}
