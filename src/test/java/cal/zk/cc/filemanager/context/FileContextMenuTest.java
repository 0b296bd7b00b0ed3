package cal.zk.cc.filemanager.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.OpenEvent;
import org.zkoss.zul.Menuitem;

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
	static List<String> open(FileContextMenu menu, FileBrowserTreeItem item) {
		Events.sendEvent(new OpenEvent(Events.ON_OPEN, menu, true, item.getTreerow()));
		List<String> labels = new ArrayList<String>();
		for (Component entry : menu.getChildren()) {
			labels.add(entry instanceof Menuitem ? ((Menuitem) entry).getLabel() : "-");
		}
		return labels;
	}

	@Test
	public void theEntriesFollowTheClickedFile() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		TestFolders.image(new File(base, "arch.zip"));
		FileContextMenu menu = new FileContextMenu(new FileBrowserConfig(base));
		FileBrowserTree tree = new FileBrowserTree(base);

		assertEquals(Arrays.asList("Refresh", "Upload"), open(menu, TestFolders.item(tree, "gallery")));
		assertEquals(Arrays.asList("Xem", "Tải xuống", "Xóa"), open(menu, TestFolders.item(tree, "red.png")));
		assertEquals(Arrays.asList("Xem", "Tải xuống", "Xóa", "-", "extract here...", "extract in "),
				open(menu, TestFolders.item(tree, "arch.zip")));
	}

	@Test
	public void deleteRemovesPlainFilesOnly() throws Exception {
		File base = TestFolders.layout(tmp.getRoot());
		FileBrowserTree tree = new FileBrowserTree(base);

		FileBrowserUtils.delete(TestFolders.item(tree, "gallery"));
		FileBrowserUtils.delete(TestFolders.item(tree, "red.png"));

		assertTrue(new File(base, "gallery/blue.png").exists());
		assertFalse(new File(base, "red.png").exists());
	}
}
