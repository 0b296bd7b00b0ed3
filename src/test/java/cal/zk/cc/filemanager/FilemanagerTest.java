package cal.zk.cc.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zkoss.zk.ui.Component;

import cal.zk.cc.filemanager.tree.FileBrowserTree;

public class FilemanagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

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

	@Test
	public void listsTheBaseFolderInBothTrees() throws Exception {
		Filemanager manager = compose(TestFolders.layout(tmp.getRoot()));

		assertEquals(Arrays.asList("gallery", "notes.txt", "red.png"), TestFolders.labels(tree(manager, 0)));
		assertEquals(Arrays.asList("gallery", "notes.txt", "red.png"), TestFolders.labels(tree(manager, 1)));
		assertEquals(4, tree(manager, 1).getTreecols().getChildren().size());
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
