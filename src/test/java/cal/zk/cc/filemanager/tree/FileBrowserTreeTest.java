/*
 * Tests the file tree and its items. The cases cover what is listed and in which order, the
 * loading of grandchildren on open and dropping them on close, and a refresh that skips closed
 * branches. They also cover selection through the config callback, items composed from markup,
 * dropping a folder and the date column's format. open mirrors the browser by setting the state
 * and then sending ON_OPEN. composed places each item in a page's tree before running
 * afterCompose.
 */
package cal.zk.cc.filemanager.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zkoss.zk.ui.event.DropEvent;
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

	/** an open or a close in the browser */
	static void open(FileBrowserTreeItem item, boolean open) {
		// setOpen changes the state as the browser would, and the event then runs the item's open
		// handler.
		item.setOpen(open);
		Events.sendEvent(new OpenEvent(Events.ON_OPEN, item, open));
	}

	/** items declared one after the other in a page's tree, each composed as the page does */
	static List<FileBrowserTreeItem> composed(File... files) {
		Treechildren top = new Treechildren();
		// The Treechildren is attached to a Tree before any item is added, so each item is already
		// in a tree when afterCompose runs.
		new Tree().appendChild(top);
		List<FileBrowserTreeItem> items = new ArrayList<FileBrowserTreeItem>();
		for (File file : files) {
			FileBrowserTreeItem item = new FileBrowserTreeItem();
			top.appendChild(item);
			item.setFile(file.getAbsolutePath());
			item.afterCompose();
			items.add(item);
		}
		return items;
	}

	@Test
	public void openingAFolderLoadsItsGrandchildrenAndClosingDropsThem() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		// gallery/gallery/deep.png gives a folder two levels below the base.
		TestFolders.image(new File(base, "gallery/gallery/deep.png"));
		FileBrowserTree tree = new FileBrowserTree(base);
		FileBrowserTreeItem gallery = TestFolders.item(tree, "gallery");
		FileBrowserTreeItem inner = TestFolders.item(gallery, "gallery");

		// only folders named gallery and plain files are listed, folders first
		assertEquals(Arrays.asList("gallery", "notes.txt", "red.png"), TestFolders.labels(tree));
		assertEquals(Arrays.asList("gallery", "blue.png"), TestFolders.labels(gallery));
		// Before gallery opens, its own children are listed but the inner folder's are not.
		assertEquals(Collections.emptyList(), TestFolders.labels(inner));

		open(gallery, true);
		// Opening gallery switches its icon and loads the inner folder's children.
		assertEquals(FileTypeEnum.FOLDER_OPEN.getFileTypeIcon(), gallery.getImage());
		assertEquals(Arrays.asList("deep.png"), TestFolders.labels(inner));

		open(gallery, false);
		// Closing gallery switches the icon back and empties the inner folder again.
		assertEquals(FileTypeEnum.FOLDER_CLOSED.getFileTypeIcon(), gallery.getImage());
		assertEquals(Collections.emptyList(), TestFolders.labels(inner));
	}

	@Test
	public void aFolderBelowAClosedOneIsLeftOutOfARefresh() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		// This folder is four levels of gallery below the base.
		File fourth = new File(base, "gallery/gallery/gallery/gallery");
		TestFolders.image(new File(fourth, "deep.png"));
		FileBrowserTree tree = new FileBrowserTree(base);
		FileBrowserTreeItem gallery = TestFolders.item(tree, "gallery");
		open(gallery, true);
		open(TestFolders.item(gallery, "gallery"), true);
		// The outer folder is closed after the inner one was opened, so the deeper levels are
		// dropped.
		open(gallery, false);

		// The refresh of the deepest folder, under a closed branch, must not rebuild it; gallery
		// keeps only its direct children.
		tree.refresh(fourth);

		assertEquals(Arrays.asList("gallery", "blue.png"), TestFolders.labels(gallery));
	}

	@Test
	public void aTreeOnItsOwnFollowsItsCallbacks() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		FileBrowserTree tree = new FileBrowserTree(base.getAbsolutePath());

		File blue = new File(base, "gallery/blue.png");
		// The config's callback is called directly, as another view would call it. The tree then
		// selects blue.png and opens gallery to show it.
		tree.getConfig().getCallback().setCurrentFile(blue);

		assertEquals(blue, ((FileBrowserTreeItem) tree.getSelectedItem()).getFile());
		assertTrue(TestFolders.item(tree, "gallery").isOpen());
	}

	@Test
	public void itemsComposedInATreeShareOneConfigAndLoadTheirChildren() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		List<FileBrowserTreeItem> items = composed(base, new File(base, "gallery"));
		FileBrowserTreeItem first = items.get(0), second = items.get(1);

		// Both items hold the same config instance.
		assertSame(first.getConfig(), second.getConfig());
		assertEquals(Arrays.asList("gallery", "notes.txt", "red.png"), TestFolders.labels(first));
		assertEquals(Arrays.asList("blue.png"), TestFolders.labels(second));
	}

	@Test
	public void aFolderDroppedElsewhereIsNoLongerClearedWithItsFormerParent() throws Exception {
		// Two unrelated folders are each composed as a separate top item.
		File a = tmp.newFolder("a"), b = tmp.newFolder("b");
		TestFolders.image(new File(a, "gallery/x.png"));
		List<FileBrowserTreeItem> items = composed(a, b);
		open(items.get(0), true);
		FileBrowserTreeItem moved = TestFolders.item(items.get(0), "gallery");

		// The moved folder is dropped on b's row. Closing a afterwards must leave the folder
		// listed under b.
		Events.sendEvent(new DropEvent(Events.ON_DROP, items.get(1).getTreerow(), moved.getTreerow(), 0, 0, 0, 0, 0));
		open(items.get(0), false);

		assertTrue(new File(b, "gallery/x.png").isFile());
		assertEquals(Arrays.asList("gallery"), TestFolders.labels(items.get(1)));
	}

	@Test
	public void theDateColumnShowsTheTwentyFourHourClock() throws Exception {
		File file = TestFolders.image(tmp.newFile("late.png"));
		// The hour is set to 23, so a 12-hour clock would show 11 where the expected label shows
		// 23.
		Calendar late = Calendar.getInstance();
		late.set(2026, Calendar.DECEMBER, 17, 23, 18, 59);
		file.setLastModified(late.getTimeInMillis());
		Treerow row = new Treerow();

		// Only the DATE column is asked for, so its cell is the row's last child.
		FileBrowserColumnFactory.createTreecells(row, Arrays.asList(FileColumnTypeEnum.DATE), file);

		// The expected label is year.month.day then hour:minute:second, with the hour on a 24-hour
		// clock.
		assertEquals("2026.12.17 23:18:59", ((Treecell) row.getLastChild()).getLabel());
	}
}
