/*
 * Tests the file manager composed over a temporary folder, checking that an event sent to one of
 * its views updates the others. The views are its two trees, its breadcrumb and its context menu,
 * each reached by its position among the manager's children. Each test lays out the same folders
 * and composes a manager as a page would. It then drives the manager with ZK events, which the
 * ZkEnv rule dispatches at once, and checks both the labels shown and the files on disk. The
 * context-menu test reuses compose and tree, so the child positions used here must match the
 * manager's layout.
 */
package cal.zk.cc.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zkoss.image.AImage;
import org.zkoss.util.media.AMedia;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.DropEvent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Toolbarbutton;

import cal.zk.cc.filemanager.breadcrumb.FileBreadCrumbEntry;
import cal.zk.cc.filemanager.breadcrumb.FileBrowserBreadCrumb;
import cal.zk.cc.filemanager.breadcrumb.FileBrowserBreadCrumbTest;
import cal.zk.cc.filemanager.context.FileContextMenu;
import cal.zk.cc.filemanager.context.FileContextMenuTest;
import cal.zk.cc.filemanager.tree.FileBrowserTree;
import cal.zk.cc.filemanager.tree.FileBrowserTreeItem;

public class FilemanagerTest {

	/**
	 * TemporaryFolder gives each test a fresh root that JUnit deletes afterwards, and ZkEnv
	 * installs a current execution so that Events.sendEvent runs the handlers before it returns.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public ZkEnv zk = new ZkEnv();

	/** the manager as a page composes it: attributes set, then afterCompose */
	public static Filemanager compose(File basedir) {
		Filemanager manager = new Filemanager();
		// The basedir must be set before afterCompose, which builds the children from it. With a
		// folder that does not exist, afterCompose throws before adding any child, as
		// missingBasedirIsRefusedBeforeAnyChild checks.
		manager.setBasedir(basedir.getAbsolutePath());
		manager.afterCompose();
		return manager;
	}

	public static FileBrowserTree tree(Filemanager manager, int index) {
		// The trees sit in the last child of the manager's last child, the left tree at index 0
		// and the right list at index 1. Any change to the manager's child order breaks every test
		// that goes through here.
		Component hbox = manager.getLastChild().getLastChild();
		return (FileBrowserTree) hbox.getChildren().get(index);
	}

	static FileBrowserBreadCrumb breadCrumb(Filemanager manager) {
		// The breadcrumb is the first child of that same container.
		return (FileBrowserBreadCrumb) manager.getLastChild().getFirstChild();
	}

	/** the labels of the breadcrumb's entries */
	static List<String> path(Filemanager manager) {
		List<String> labels = new ArrayList<String>();
		// The entries are read from the breadcrumb's first child, which holds one Toolbarbutton
		// per path step only while the breadcrumb is not being edited.
		for (Component entry : breadCrumb(manager).getFirstChild().getChildren()) {
			labels.add(((Toolbarbutton) entry).getLabel());
		}
		return labels;
	}

	@Test
	public void listsTheBaseFolderInBothTrees() throws Exception {
		Filemanager manager = compose(TestFolders.layout(tmp.getRoot()));

		// Of the four laid-out entries, "other" is left out, and the folder comes before the
		// files.
		assertEquals(Arrays.asList("gallery", "notes.txt", "red.png"), TestFolders.labels(tree(manager, 0)));
		assertEquals(Arrays.asList("gallery", "notes.txt", "red.png"), TestFolders.labels(tree(manager, 1)));
		assertEquals(4, tree(manager, 1).getTreecols().getChildren().size());
	}

	@Test
	public void theThreeViewsFollowEachOther() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		Filemanager manager = compose(base);
		FileBrowserTree left = tree(manager, 0), right = tree(manager, 1);
		// A breadcrumb entry's label is the folder name, a space and the separator, e.g. "gallery
		// /" where the separator is "/".
		String root = base.getName() + " " + File.separator;
		String gallery = "gallery " + File.separator;

		// a folder chosen on the left: the right list shows its content, the breadcrumb its path
		left.selectItem(TestFolders.item(left, "gallery"));
		// selectItem alone fires no listener, so ON_SELECT is sent by hand to run the manager's
		// handler as a click in the browser would.
		Events.sendEvent(new Event(Events.ON_SELECT, left));
		assertEquals(Arrays.asList("blue.png"), TestFolders.labels(right));
		assertEquals(Arrays.asList(root, gallery), path(manager));

		// a breadcrumb entry moves all three views
		Component baseEntry = breadCrumb(manager).getFirstChild().getFirstChild();
		// Clicking the first entry goes back to the base: the right list shows the base again and
		// the breadcrumb shrinks to one entry.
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
		// The selection is cleared again for the same reason before the edit.
		left.clearSelection();
		// edit replays a double-click, typing and a blur, so the whole edit path of the breadcrumb
		// runs.
		FileBrowserBreadCrumbTest.edit(breadCrumb(manager), new File(base, "gallery").getAbsolutePath());
		assertEquals(Arrays.asList("blue.png"), TestFolders.labels(right));
		assertEquals(new File(base, "gallery"), ((FileBrowserTreeItem) left.getSelectedItem()).getFile());
		assertEquals(Arrays.asList(root, gallery), path(manager));
	}

	@Test
	public void droppingAFileOnAFolderMovesIt() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		Filemanager manager = compose(base);
		FileBrowserTree left = tree(manager, 0), right = tree(manager, 1);
		FileBrowserTreeItem gallery = TestFolders.item(left, "gallery");
		FileBrowserTreeItem red = TestFolders.item(left, "red.png");
		showInTheRightList(manager, gallery);

		// The drop targets gallery's row and drags red.png's row; the coordinates and key flags
		// are all zero.
		Events.sendEvent(new DropEvent(Events.ON_DROP, gallery.getTreerow(), red.getTreerow(), 0, 0, 0, 0, 0));

		assertTrue(new File(base, "gallery/red.png").isFile());
		assertFalse(new File(base, "red.png").exists());
		// After the move, the gallery item and the right list, which shows gallery, both list
		// red.png, and the left tree's top level no longer does.
		assertEquals(Arrays.asList("blue.png", "red.png"), TestFolders.labels(gallery));
		assertEquals(Arrays.asList("gallery", "notes.txt"), TestFolders.labels(left));
		assertEquals(Arrays.asList("blue.png", "red.png"), TestFolders.labels(right));
	}

	static void showInTheRightList(Filemanager manager, FileBrowserTreeItem folder) {
		tree(manager, 0).selectItem(folder);
		Events.sendEvent(new Event(Events.ON_SELECT, tree(manager, 0)));
	}

	/** an upload through the menu opened on a folder */
	static void upload(Filemanager manager, FileBrowserTreeItem folder, Media media) {
		// The context menu is the manager's first child.
		FileContextMenu menu = (FileContextMenu) manager.getFirstChild();
		FileContextMenuTest.open(menu, folder);
		// The upload event is sent to the menu's Upload entry and carries a single media.
		Events.sendEvent(new UploadEvent(Events.ON_UPLOAD, FileContextMenuTest.entry(menu, "Upload"), new Media[] { media }));
	}

	@Test
	public void aChangeMadeThroughTheMenuShowsInBothViews() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		Filemanager manager = compose(base);
		FileContextMenu menu = (FileContextMenu) manager.getFirstChild();
		FileBrowserTree left = tree(manager, 0), right = tree(manager, 1);

		// a file at the top of the left tree
		FileContextMenuTest.open(menu, TestFolders.item(left, "notes.txt"));
		// deleteFile acts on the file the menu was last opened on, so open must come first.
		menu.deleteFile();
		assertEquals(Arrays.asList("gallery", "red.png"), TestFolders.labels(left));
		assertEquals(Arrays.asList("gallery", "red.png"), TestFolders.labels(right));

		// in gallery, through the left tree, while the right list shows gallery
		FileBrowserTreeItem gallery = TestFolders.item(left, "gallery");
		showInTheRightList(manager, gallery);
		// green.png carries red.png's bytes, so it is a real PNG.
		upload(manager, gallery, new AImage("green.png", FileUtils.readFileToByteArray(new File(base, "red.png"))));
		assertEquals(Arrays.asList("blue.png", "green.png"), TestFolders.labels(right));

		FileContextMenuTest.open(menu, TestFolders.item(gallery, "blue.png"));
		menu.deleteFile();
		assertEquals(Arrays.asList("green.png"), TestFolders.labels(right));
		assertEquals(Arrays.asList("green.png"), TestFolders.labels(gallery));

		// A file made on disk outside the manager shows only after Refresh is clicked on its
		// folder.
		TestFolders.image(new File(base, "gallery/new.png"));
		FileContextMenuTest.open(menu, gallery);
		FileContextMenuTest.click(menu, "Refresh");
		assertEquals(Arrays.asList("green.png", "new.png"), TestFolders.labels(right));
	}

	@Test
	public void anUploadThatIsNotWrittenEndsWithANotification() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		Filemanager manager = compose(base);
		FileBrowserTreeItem gallery = TestFolders.item(tree(manager, 0), "gallery");

		// Text media is refused and nothing is written; this gives the first notification.
		upload(manager, gallery, new AMedia("plain.txt", "txt", "text/plain", "text"));
		assertFalse(new File(base, "gallery/plain.txt").exists());

		// a folder of that name is in the way
		FileUtils.forceMkdir(new File(base, "gallery/taken.png"));
		// A folder named taken.png blocks the write; this gives the second notification.
		upload(manager, gallery, new AImage("taken.png", FileUtils.readFileToByteArray(new File(base, "red.png"))));

		// The notifications are checked in the order they were sent.
		assertEquals(Arrays.asList("File bạn tải lên không phải là ảnh.", "Tải file lên không thành công."), zk.notifications());
	}

	@Test
	public void popupReviewIsAClosableModalOfNinetyPercent() {
		// With the event thread enabled, afterCompose posts ON_MODAL to the popup, and ZkEnv
		// records it in posted, so the first posted event is checked.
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
		// afterCompose must throw IllegalArgumentException; reaching fail() means it did not.
		try {
			manager.afterCompose();
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("FileBrowser basefile is null or does not exist!"));
		}
		// The manager has no child, so the check comes before anything is built.
		assertTrue(manager.getChildren().isEmpty());
	}
}
