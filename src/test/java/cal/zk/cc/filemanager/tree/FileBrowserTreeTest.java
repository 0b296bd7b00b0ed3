package cal.zk.cc.filemanager.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.OpenEvent;
import org.zkoss.zul.Tree;
import org.zkoss.zul.Treecell;
import org.zkoss.zul.Treechildren;
import org.zkoss.zul.Treerow;

import cal.zk.cc.filemanager.TestFolders;
import cal.zk.cc.filemanager.ZkEnv;
import cal.zk.cc.filemanager.util.FileTypeEnum;

public class FileBrowserTreeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public ZkEnv zk = new ZkEnv();

	@Test
	public void openingAFolderLoadsItsGrandchildrenAndClosingDropsThem() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		TestFolders.image(new File(base, "gallery/gallery/deep.png"));
		FileBrowserTree tree = new FileBrowserTree(base);
		FileBrowserTreeItem gallery = TestFolders.item(tree, "gallery");
		FileBrowserTreeItem inner = TestFolders.item(gallery, "gallery");

		// only folders named gallery and plain files are listed, folders first
		assertEquals(Arrays.asList("gallery", "notes.txt", "red.png"), TestFolders.labels(tree));
		assertEquals(Arrays.asList("gallery", "blue.png"), TestFolders.labels(gallery));
		assertEquals(Collections.emptyList(), TestFolders.labels(inner));

		gallery.setOpen(true);
		Events.sendEvent(new OpenEvent(Events.ON_OPEN, gallery, true));
		assertEquals(FileTypeEnum.FOLDER_OPEN.getFileTypeIcon(), gallery.getImage());
		assertEquals(Arrays.asList("deep.png"), TestFolders.labels(inner));

		gallery.setOpen(false);
		Events.sendEvent(new OpenEvent(Events.ON_OPEN, gallery, false));
		assertEquals(FileTypeEnum.FOLDER_CLOSED.getFileTypeIcon(), gallery.getImage());
		assertEquals(Collections.emptyList(), TestFolders.labels(inner));
	}

	@Test
	public void aTreeOnItsOwnFollowsItsCallbacks() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		FileBrowserTree tree = new FileBrowserTree(base.getAbsolutePath());

		File blue = new File(base, "gallery/blue.png");
		tree.getConfig().getCallback().setCurrentFile(blue);

		assertEquals(blue, ((FileBrowserTreeItem) tree.getSelectedItem()).getFile());
		assertTrue(TestFolders.item(tree, "gallery").isOpen());
	}

	@Test
	public void itemsComposedInATreeShareOneConfigAndLoadTheirChildren() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		Tree tree = new Tree();
		Treechildren top = new Treechildren();
		tree.appendChild(top);
		FileBrowserTreeItem first = new FileBrowserTreeItem();
		FileBrowserTreeItem second = new FileBrowserTreeItem();
		top.appendChild(first);
		top.appendChild(second);

		first.setFile(base.getAbsolutePath());
		first.afterCompose();
		second.setFile(new File(base, "gallery").getAbsolutePath());
		second.afterCompose();

		assertSame(first.getConfig(), second.getConfig());
		assertEquals(Arrays.asList("gallery", "notes.txt", "red.png"), TestFolders.labels(first));
		assertEquals(Arrays.asList("blue.png"), TestFolders.labels(second));
	}

	@Test
	public void theDateColumnShowsTheTwentyFourHourClock() throws Exception {
		File file = TestFolders.image(tmp.newFile("late.png"));
		Calendar late = Calendar.getInstance();
		late.set(2026, Calendar.DECEMBER, 17, 23, 18, 59);
		file.setLastModified(late.getTimeInMillis());
		Treerow row = new Treerow();

		FileBrowserColumnFactory.createTreecells(row, Arrays.asList(FileColumnTypeEnum.DATE), file);

		assertEquals("2026.12.17 23:18:59", ((Treecell) row.getLastChild()).getLabel());
	}
}
