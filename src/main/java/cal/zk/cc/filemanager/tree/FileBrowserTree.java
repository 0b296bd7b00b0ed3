/*
 * Shows the contents of a base directory from a FileBrowserConfig as a ZK tree with single
 * selection. Construction or afterCompose calls init, which checks that the base directory exists,
 * builds the column headers through FileBrowserColumnFactory, then loads the top-level items and
 * calls appendTreeChildren on each of them. The map stored under ACTIVE_FILE_TREEITEMS links files
 * to their items. setCurrentFile and refresh use it to find an item by its file. Constructors that
 * take a base directory register the tree with the config's callbacks, so callback refresh calls
 * reach it.
 */
package cal.zk.cc.filemanager.tree;

import cal.zk.cc.filemanager.util.IFileBrowserComponent;
import cal.zk.cc.filemanager.util.IFileBrowserUpdateCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.Tree;
import org.zkoss.zul.Treeitem;

/**
 * browser tree for directory
 */
public class FileBrowserTree extends Tree implements IFileBrowserComponent, IFileBrowserUpdateCallback, AfterCompose {

	private static final long serialVersionUID = 8733131243339889528L;
	private FileBrowserConfig config;
	private static final Logger logger = LoggerFactory.getLogger(FileBrowserTree.class);
	
	/**
	 * With this constructor config stays null, so setConfig must be called before afterCompose, or
	 * init throws.
	 */
	public FileBrowserTree() {
	}
	
	/**
	 * Hiển thị file trong thư mục chỉ định
	 * @param baseDirName
	 */
	public FileBrowserTree(String baseDirName) {
		this.config = new FileBrowserConfig(new File(baseDirName));
		this.config.getCallback().registerCallback(this);
		init();
		
	}
	
	public FileBrowserTree(File baseDir) {
		this.config = new FileBrowserConfig(baseDir);
		this.config.getCallback().registerCallback(this);
		init();
	}
	/**
	 * Unlike the other constructors, this one does not register the tree with the config's
	 * callbacks.
	 */
	public FileBrowserTree(FileBrowserConfig config) {
		this.config = config;
		init();
	}

	private void init() {
		if (config == null ||  !config.getBaseDir().exists()) {
			final String message = "FileBrowserTree file is null or does not exist! Please provide valid filename in file attribute!";
			logger.error(message);
			throw new IllegalArgumentException(message);
		}
		setMultiple(false);

		// Headers are built before rows are loaded.
		FileBrowserColumnFactory.createTreecols(this, config.getColumns());
		loadChildren();
	}

	private void loadChildren() {
		// The static appendTreeChildren fills this list with the items it creates.
		final List<FileBrowserTreeItem> childTreeitems = new ArrayList<FileBrowserTreeItem>();
		FileBrowserTreeItem.appendTreeChildren(this, config.getBaseDir(), childTreeitems);
		for (FileBrowserTreeItem childDirTreeitem : childTreeitems) {
			childDirTreeitem.appendTreeChildren();
			childDirTreeitem.invalidate();
		}
	}

	
	public void afterCompose() {
		 init();
		
	}
	
	@Override
	public synchronized void setCurrentFile(final File file) {
		// The attribute may be absent, so it is null-checked before each lookup.
		@SuppressWarnings("unchecked")
		final Map<File, FileBrowserTreeItem>activeFileTreeitems =(Map<File, FileBrowserTreeItem>) this.getAttribute(FileBrowserTreeItem.ACTIVE_FILE_TREEITEMS);
        //directory mode: reload the content of the chosen directory
		if (! config.isTreeMode() && file.isDirectory()) {
			config.setBaseDir(file);
			reloadChildren();

			//otherwise select the item of the file
		} else {
			// The old selection is cleared and redrawn first, so at most one item is shown
			// selected.
			Treeitem currentSelectedItem= this.getSelectedItem();
			if(currentSelectedItem !=null){
				currentSelectedItem.setSelected(false);
				this.selectItem(null);
				currentSelectedItem.invalidate();
			}
			if (activeFileTreeitems != null) {
				FileBrowserTreeItem fileItem = activeFileTreeitems.get(file);
				// Only an item that still belongs to this tree is selected.
				if (fileItem != null  && this.equals(fileItem.getTree())) {
					fileItem.appendTreeChildren();
					//opening all parents
					Treeitem parentItem = fileItem.getParentItem();
					// Walks up to the top-level item, whose parent item is null, opening each
					// ancestor so the selected item is visible.
					while (parentItem != null) {
						parentItem.setOpen(true);
						parentItem = parentItem.getParentItem();
					}
					//current selected
						this.selectItem(fileItem);
						fileItem.invalidate();
				}
			}
		}
	}

	/**
	 * drops every row and loads the base directory again
	 */
	private void reloadChildren() {
		@SuppressWarnings("unchecked")
		final Map<File, FileBrowserTreeItem>activeFileTreeitems =(Map<File, FileBrowserTreeItem>) this.getAttribute(FileBrowserTreeItem.ACTIVE_FILE_TREEITEMS);
		if (getTreechildren() != null) {
			// Detaching the Treechildren removes every row at once.
			getTreechildren().setParent(null);
		}
		if (activeFileTreeitems != null) {
			// Clearing the map stops lookups from returning items that were just removed.
			activeFileTreeitems.clear();
		}
		loadChildren();
	}

	@Override
	public void refresh(File file) {
		@SuppressWarnings("unchecked")
		final Map<File, FileBrowserTreeItem>activeFileTreeitems =(Map<File, FileBrowserTreeItem>) this.getAttribute(FileBrowserTreeItem.ACTIVE_FILE_TREEITEMS);
		// The base directory has no item: its rows are the tree's own.
		if (file.equals(config.getBaseDir())) {
			reloadChildren();
		} else if (activeFileTreeitems != null) {
			// A file with no item in the map is ignored.
			FileBrowserTreeItem fileItem = activeFileTreeitems.get(file);
			if (fileItem != null ) {
				fileItem.clearTreechildren();
				fileItem.appendTreeChildren();
				fileItem.onOpenTreeitem();
			}
		}

	}

	@Override
	public FileBrowserConfig getConfig() {
		return this.config;
	}
	
	void setConfig(FileBrowserConfig config) {
		this.config = config;
	}
}
