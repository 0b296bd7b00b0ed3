/*
 * Tests the context menu: which entries it shows for a folder, a plain file and a zip, and what
 * delete, choose and extract do on disk and in their targets. open sends the ON_OPEN that a
 * right-click on a row produces, and entry and click find a menu item by its label;
 * FilemanagerTest reuses all three. Most menus are built straight from a FileBrowserConfig over
 * the base folder. The zip test instead composes a full manager, so that it can check the right
 * list after extracting.
 */
package cal.zk.cc.filemanager.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.OpenEvent;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Menuitem;

import cal.zk.cc.filemanager.Filemanager;
import cal.zk.cc.filemanager.FilemanagerTest;
import cal.zk.cc.filemanager.TestFolders;
import cal.zk.cc.filemanager.ZkEnv;
import cal.zk.cc.filemanager.tree.FileBrowserConfig;
import cal.zk.cc.filemanager.tree.FileBrowserTree;
import cal.zk.cc.filemanager.tree.FileBrowserTreeItem;
import cal.zk.cc.filemanager.util.FileBrowserUtils;

public class FileContextMenuTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public ZkEnv zk = new ZkEnv();

	/** the menu opened on an item's row, as a right-click does, and the labels it shows */
	public static List<String> open(FileContextMenu menu, FileBrowserTreeItem item) {
		// The open event carries true and the row as its reference. The labels are read after it,
		// so they are the entries built for that row's file, and any non-Menuitem child is shown
		// as "-".
		Events.sendEvent(new OpenEvent(Events.ON_OPEN, menu, true, item.getTreerow()));
		List<String> labels = new ArrayList<String>();
		for (Component entry : menu.getChildren()) {
			labels.add(entry instanceof Menuitem ? ((Menuitem) entry).getLabel() : "-");
		}
		return labels;
	}

	/** the shown entry of that label */
	public static Menuitem entry(FileContextMenu menu, String label) {
		for (Component entry : menu.getChildren()) {
			if (entry instanceof Menuitem && label.equals(((Menuitem) entry).getLabel())) {
				return (Menuitem) entry;
			}
		}
		throw new AssertionError("no entry " + label);
	}

	/** a click on the entry of that label */
	public static void click(FileContextMenu menu, String label) {
		Events.sendEvent(new Event(Events.ON_CLICK, entry(menu, label)));
	}

	@Test
	public void theEntriesFollowTheClickedFile() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		// arch.zip holds PNG bytes under a zip name, so only its name can account for the zip
		// entries it gets.
		TestFolders.image(new File(base, "arch.zip"));
		FileContextMenu menu = new FileContextMenu(new FileBrowserConfig(base));
		FileBrowserTree tree = new FileBrowserTree(base);

		assertEquals(Arrays.asList("Refresh", "Upload"), open(menu, TestFolders.item(tree, "gallery")));
		assertEquals(Arrays.asList("Xem", "Chọn", "Tải xuống", "Xóa"), open(menu, TestFolders.item(tree, "red.png")));
		// Only the zip gets a separator followed by the two extract entries.
		assertEquals(Arrays.asList("Xem", "Chọn", "Tải xuống", "Xóa", "-", "extract here...", "extract in "),
				open(menu, TestFolders.item(tree, "arch.zip")));
	}

	@Test
	public void deleteRemovesPlainFilesOnly() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		FileBrowserTree tree = new FileBrowserTree(base);

		// Delete on the folder leaves it and its content in place; on the plain file it removes
		// the file.
		FileBrowserUtils.delete(TestFolders.item(tree, "gallery"));
		FileBrowserUtils.delete(TestFolders.item(tree, "red.png"));

		assertTrue(new File(base, "gallery/blue.png").exists());
		assertFalse(new File(base, "red.png").exists());
	}

	@Test
	public void choosingPutsTheFileIntoTheTargets() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		Image image = new Image();
		Label name = new Label(), src = new Label();
		// This config carries an image and two labels as the targets of a choice.
		FileContextMenu menu = new FileContextMenu(new FileBrowserConfig(base, image, name, src));
		FileBrowserTree tree = new FileBrowserTree(base);

		open(menu, TestFolders.item(tree, "red.png"));
		click(menu, "Chọn");

		// After the choice, the image has content, the name label holds the file name and the src
		// label holds the absolute path.
		assertNotNull(image.getContent());
		assertEquals("red.png", name.getValue());
		assertEquals(new File(base, "red.png").getAbsolutePath(), src.getValue());

		// without targets it is chosen all the same
		FileContextMenu bare = new FileContextMenu(new FileBrowserConfig(base));
		open(bare, TestFolders.item(tree, "red.png"));
		click(bare, "Chọn");
	}

	@Test
	public void aZipExtractsHereOrIntoAFolderOfItsNameAndNeverOutside() throws Exception {
		// The base is a folder "base" inside the temporary root, so an entry that climbs one level
		// would land in the root, where the test looks for it.
		File base = TestFolders.layout(tmp.newFolder("base"));
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(base, "arch.zip")))) {
			// There are three entries: one nested, one at the top and one whose name climbs with
			// "..". Each entry holds its own name as its content.
			for (String name : new String[] { "inner/a.txt", "b.png", "../evil.txt" }) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(name.getBytes(StandardCharsets.UTF_8));
			}
		}
		Filemanager manager = FilemanagerTest.compose(base);
		FileContextMenu menu = (FileContextMenu) manager.getFirstChild();
		FileBrowserTree right = FilemanagerTest.tree(manager, 1);

		open(menu, TestFolders.item(right, "arch.zip"));
		click(menu, "extract here...");
		// "extract here..." writes next to the zip, e.g. inner/a.txt lands at base/inner/a.txt.
		assertEquals("inner/a.txt", FileUtils.readFileToString(new File(base, "inner/a.txt"), StandardCharsets.UTF_8));
		assertTrue(new File(base, "b.png").isFile());
		// The right list shows the base and is refreshed, so the new b.png is listed.
		assertTrue(TestFolders.labels(right).contains("b.png"));

		open(menu, TestFolders.item(right, "arch.zip"));
		// "extract in " creates a folder named after the zip without its extension, here "arch".
		click(menu, "extract in ");
		assertTrue(new File(base, "arch/inner/a.txt").isFile());
		assertTrue(new File(base, "arch/b.png").isFile());
		// The ".." entry is written neither into the root nor into the base.
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
		assertFalse(new File(base, "evil.txt").exists());
	}
}
