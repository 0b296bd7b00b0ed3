package cal.zk.cc.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.DropEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Toolbarbutton;

import cal.zk.cc.filemanager.breadcrumb.FileBreadCrumbEntry;
import cal.zk.cc.filemanager.breadcrumb.FileBrowserBreadCrumb;
import cal.zk.cc.filemanager.breadcrumb.FileBrowserBreadCrumbTest;
import cal.zk.cc.filemanager.tree.FileBrowserTree;
import cal.zk.cc.filemanager.tree.FileBrowserTreeItem;

public class FilemanagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public ZkEnv zk = new ZkEnv();

	/** the manager as a page composes it: attributes set, then afterCompose */
	static Filemanager compose(File basedir) {
		Filemanager manager = new Filemanager();
		manager.setBasedir(basedir.getAbsolutePath());
		manager.afterCompose();
		return manager;
	}

	static FileBrowserTree tree(Filemanager manager, int index) {
		Component hbox = manager.getLastChild().getLastChild();
		return (FileBrowserTree) hbox.getChildren().get(index);
	}

	static FileBrowserBreadCrumb breadCrumb(Filemanager manager) {
		return (FileBrowserBreadCrumb) manager.getLastChild().getFirstChild();
	}

	/** the labels of the breadcrumb's entries */
	static List<String> path(Filemanager manager) {
		List<String> labels = new ArrayList<String>();
		for (Component entry : breadCrumb(manager).getFirstChild().getChildren()) {
			labels.add(((Toolbarbutton) entry).getLabel());
		}
		return labels;
	}

	@Test
	public void listsTheBaseFolderInBothTrees() throws Exception {
		Filemanager manager = compose(TestFolders.layout(tmp.getRoot()));

		assertEquals(Arrays.asList("gallery", "notes.txt", "red.png"), TestFolders.labels(tree(manager, 0)));
		assertEquals(Arrays.asList("gallery", "notes.txt", "red.png"), TestFolders.labels(tree(manager, 1)));
		assertEquals(4, tree(manager, 1).getTreecols().getChildren().size());
	}

	@Test
	public void theThreeViewsFollowEachOther() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		Filemanager manager = compose(base);
		FileBrowserTree left = tree(manager, 0), right = tree(manager, 1);
		String root = base.getName() + " " + File.separator;
		String gallery = "gallery " + File.separator;

		// a folder chosen on the left: the right list shows its content, the breadcrumb its path
		left.selectItem(TestFolders.item(left, "gallery"));
		Events.sendEvent(new Event(Events.ON_SELECT, left));
		assertEquals(Arrays.asList("blue.png"), TestFolders.labels(right));
		assertEquals(Arrays.asList(root, gallery), path(manager));

		// a breadcrumb entry moves all three views
		Component baseEntry = breadCrumb(manager).getFirstChild().getFirstChild();
		Events.sendEvent(new Event(Events.ON_CLICK, baseEntry));
		assertEquals(Arrays.asList("gallery", "notes.txt", "red.png"), TestFolders.labels(right));
		assertEquals(Arrays.asList(root), path(manager));
		assertEquals(base, ((FileBreadCrumbEntry) baseEntry).getFile());

		// a folder chosen on the right is selected on the left and moves the breadcrumb
		left.clearSelection();
		right.selectItem(TestFolders.item(right, "gallery"));
		Events.sendEvent(new Event(Events.ON_SELECT, right));
		assertEquals(new File(base, "gallery"), ((FileBrowserTreeItem) left.getSelectedItem()).getFile());
		assertEquals(Arrays.asList(root, gallery), path(manager));

		// an edited path moves all three views
		Events.sendEvent(new Event(Events.ON_CLICK, baseEntry));
		left.clearSelection();
		FileBrowserBreadCrumbTest.edit(breadCrumb(manager), new File(base, "gallery").getAbsolutePath());
		assertEquals(Arrays.asList("blue.png"), TestFolders.labels(right));
		assertEquals(new File(base, "gallery"), ((FileBrowserTreeItem) left.getSelectedItem()).getFile());
		assertEquals(Arrays.asList(root, gallery), path(manager));
	}

	@Test
	public void droppingAFileOnAFolderMovesIt() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		Filemanager manager = compose(base);
		FileBrowserTree left = tree(manager, 0);
		FileBrowserTreeItem gallery = TestFolders.item(left, "gallery");
		FileBrowserTreeItem red = TestFolders.item(left, "red.png");

		Events.sendEvent(new DropEvent(Events.ON_DROP, gallery.getTreerow(), red.getTreerow(), 0, 0, 0, 0, 0));

		assertTrue(new File(base, "gallery/red.png").isFile());
		assertFalse(new File(base, "red.png").exists());
		assertEquals(Arrays.asList("blue.png", "red.png"), TestFolders.labels(gallery));
		assertEquals(Arrays.asList("gallery", "notes.txt"), TestFolders.labels(left));
	}

	@Test
	public void popupReviewIsAClosableModalOfNinetyPercent() {
		zk.config.enableEventThread(true);
		PopupReview popup = new PopupReview();
		popup.afterCompose();
		assertEquals(Events.ON_MODAL, zk.posted.get(0).getName());
		assertEquals(popup, zk.posted.get(0).getTarget());
		assertTrue(popup.isClosable());
		assertEquals("90%", popup.getWidth());
		assertEquals("90%", popup.getHeight());
	}

	@Test
	public void missingBasedirIsRefusedBeforeAnyChild() {
		Filemanager manager = new Filemanager();
		manager.setBasedir(new File(tmp.getRoot(), "missing").getAbsolutePath());
		try {
			manager.afterCompose();
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("FileBrowser basefile is null or does not exist!"));
		}
		assertTrue(manager.getChildren().isEmpty());
	}
}
