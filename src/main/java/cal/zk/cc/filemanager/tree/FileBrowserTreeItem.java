package cal.zk.cc.filemanager.tree;

import cal.zk.cc.filemanager.util.FileTypeEnum;
import cal.zk.cc.filemanager.util.IFileBrowserComponent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.DropEvent;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.Treechildren;
import org.zkoss.zul.Treeitem;

/**
 * Tree node for one file or directory. Children load one level ahead: opening a directory fills
 * each child directory's own children, so their expand handles show before they are opened.
 */
public class FileBrowserTreeItem extends Treeitem implements IFileBrowserComponent, AfterCompose {

	private static final long serialVersionUID = -1781830831003679165L;

	private static final Logger logger = LoggerFactory.getLogger(FileBrowserTreeItem.class);
	
	/**
	 * Tree attribute key for a Map from File to the node showing it. registerAtTree adds entries
	 * and beforeParentChanged removes them when a node is detached.
	 */
	public static final String ACTIVE_FILE_TREEITEMS = "ACTIVE_FILE_TREEITEMS";

	/** File of this FileBrowserTreeitem. */
	private File file;
	/** Child tree items of current dir.*/
	private List<FileBrowserTreeItem> childTreeitems;
	/** Config object of treeitem, shared through the tree attribute.*/
	private FileBrowserConfig config;
	/** If image is fixed from beginning, don't change icon image at opening dirs */
	private boolean fixedImage = true;

	/**
	 * Create a new FileBrowserTreeitem from specified file object.
	 * @param file the file to create treeitem with/for.
	 * @param config the configuration object to use for this treeitem.
	 */
	public FileBrowserTreeItem(File file, FileBrowserConfig config) {
		// Both are checked before init, which reads the file and the config columns and context
		// menu.
		Validate.notNull(file, "file must not be null");
		Validate.notNull(config, "config must not be null");

		this.file = file;
		this.config = config;

		init();
	}

	/**
	 * Empty constructor; file and config are set up before afterCompose.
	 */
	public FileBrowserTreeItem() {
		// Used when the item is declared in a page. The file must be set through setFile before
		// afterCompose, since init rejects a null or missing file.
		super();
	}

	/**
	 * Initialize correct treeitem image and basic event listeners.
	 */
	private void init(){
		if(file != null && file.exists()){
			// An image given up front is kept and fixedImage stays true, so opening and closing
			// never swap that icon.
			if(StringUtils.isEmpty(this.getImage())){
				setImage(FileTypeEnum.getFileType(file).getFileTypeIcon());
				fixedImage = false;
			}
			
			if(StringUtils.isEmpty(this.getLabel())){
				setLabel(file.getName());
			}

			// create filebrowser specific columns!
			FileBrowserColumnFactory.createTreecells(getTreerow(), config.getColumns(), file);

			// Only readable directories get the open forward; other items never load children. The
			// item starts closed so the first expand fires onOpen.
			if(isReadableDirectory()){
				setOpen(false);
				addForward("onOpen", this, "onOpenTreeitem");
			}

			getTreerow().setContext(config.getContextMenu());
			prepareDragAndDrop();
		}
		else{
			String message = "FileBrowserTreeitem file is null or does not exist! Please provide valid filename in file attribute!";
			logger.error(message);
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Open or close a folder.
	 * 
	 * Forwarded from the onOpen event of this treeitem.
	 * */
	public synchronized void onOpenTreeitem() {
		if(!this.isOpen()){
			if(!fixedImage){
				this.setImage(FileTypeEnum.FOLDER_CLOSED.getFileTypeIcon());
			}
			clearChildChildren();
			this.invalidate();
		}
		else{
			if(!fixedImage){
				this.setImage(FileTypeEnum.FOLDER_OPEN.getFileTypeIcon());
			}
			loadChildChildren();
			this.invalidate();
		}
	}


	private void clearChildChildren(){
		for(FileBrowserTreeItem childDirTreeitem: getChildTreeitems()){
			childDirTreeitem.clearTreechildren();
			childDirTreeitem.invalidate();
		}
	}

	private void loadChildChildren(){
		for(FileBrowserTreeItem childDirTreeitem : getChildTreeitems()){
			childDirTreeitem.appendTreeChildren();
			childDirTreeitem.invalidate();
		}
	}

	public void appendTreeChildren(){
		//check if there are Children loaded already and don't do anything then.
		if(getChildTreeitems() != null && !getChildTreeitems().isEmpty())
			return;

		setChildTreeitems(new ArrayList<FileBrowserTreeItem>());
		appendTreeChildren(this, this.file, getChildTreeitems());
	}

	/**
	 * Creates child nodes for a tree item for each file in the directory.
	 * @param treeComponent
	 * @param file
	 */
	public static void appendTreeChildren(IFileBrowserComponent treeComponent, File file, List<FileBrowserTreeItem> childTreeitems){
		// A non-directory, an unreadable directory or an empty directory gets no Treechildren at
		// all.
		if(!file.isDirectory() || !file.canRead() || ArrayUtils.isEmpty(file.listFiles()))
			return;

		// TreeSets sort by path. Directories are appended before files, each group in path order.
		Set<File> directories = new TreeSet<>();
		Set<File> files = new TreeSet<>();

		// only load the folder "gallery" and plain files
		for(File childfile : file.listFiles()){
			// && binds before ||, so every non-directory passes, but a directory passes only if it
			// is named exactly "gallery".
			if (childfile.isDirectory() && "gallery".equals(childfile.getName()) || !childfile.isDirectory()) {
				logger.info("load folder gallery");
				if(childfile.isDirectory()){
					directories.add(childfile);
				}
				else{
					files.add(childfile);
				}
			}
		}

		Treechildren tc = null;
		// Reusing the existing Treechildren keeps a second one from being appended to the item;
		// its old rows are dropped first.
		if(treeComponent instanceof FileBrowserTreeItem && ((FileBrowserTreeItem)treeComponent).getTreechildren() != null){
			// reuse existing Treechildren
			tc = ((FileBrowserTreeItem)treeComponent).getTreechildren();
			tc.getChildren().clear();
		}
		else{
			// create Treechildren
			tc = new Treechildren();
			treeComponent.appendChild(tc);
		}


		for(File dir : directories){
			FileBrowserTreeItem childDirTreeitem =  new FileBrowserTreeItem(dir, treeComponent.getConfig());
			tc.appendChild(childDirTreeitem);
			// Only directory items go into childTreeitems, which opening and closing walk to load
			// or clear grandchildren.
			childTreeitems.add(childDirTreeitem);
			// registerAtTree needs getTree(), so it must follow appendChild.
			childDirTreeitem.registerAtTree();
		}
		for(File childFile : files){
			FileBrowserTreeItem fileTreeitem = new FileBrowserTreeItem(childFile, treeComponent.getConfig());
			tc.appendChild(fileTreeitem);
			fileTreeitem.registerAtTree();
		}

		treeComponent.invalidate();
	}

	/**
	 * Also resets childTreeitems so the next appendTreeChildren reloads from disk. Does nothing if
	 * no Treechildren exists yet.
	 */
	public void clearTreechildren(){
		Treechildren tc = getTreechildren();
		if(tc!=null){
			tc.getChildren().clear();
			this.setChildTreeitems(new ArrayList<FileBrowserTreeItem>());
			this.invalidate();
		}
	}

	private void prepareDragAndDrop(){

		// Writable directories accept drops, and any entry that is both readable and writable can
		// be dragged.
		if(file.isDirectory() && file.canWrite()){
			// prepare inner nodes, to be dropands
			getTreerow().setDroppable("true");
			getTreerow().addForward("onDrop", this, "onDropTreeitem");
		}

		// prepare every node to be draggable
		if(file.canWrite() && file.canRead()){
			getTreerow().setDraggable("true");
		}
	}

	/**
	 * To be invoked when something is dropped on this treeitem.
	 * 
	 * Moves the dragged file or directory into this directory.
	 * @param forwardEvent the forwarded drop event
	 */
	public synchronized void onDropTreeitem(ForwardEvent forwardEvent){
		// onDrop is forwarded from the tree row, so the real DropEvent is the origin.
		if(!(forwardEvent.getOrigin() instanceof DropEvent)){
			logger.error("Error in eventhandling! DropEvent expected but was: " + forwardEvent.getOrigin());
			return;
		}

		DropEvent onDropEvent = (DropEvent) forwardEvent.getOrigin();
		Component dragged = onDropEvent.getDragged();

		// The dragged component is a tree row; its parent is the item that holds the file. Drags
		// from outside this tree are ignored.
		if(!(dragged.getParent() instanceof FileBrowserTreeItem)){
			return;
		}

		FileBrowserTreeItem draggedFileTreeitem = (FileBrowserTreeItem)dragged.getParent();

		// actual move
		if(draggedFileTreeitem.getFile().isDirectory()){
			// move directory dragged to this position target
			try {
				// With false, the target directory must already exist. A failed move returns
				// before the tree is touched.
				FileUtils.moveDirectoryToDirectory(draggedFileTreeitem.getFile(), this.file, false);
			} catch (IOException e) {
				logger.error("Error moving directory from '" + draggedFileTreeitem.getFile().getAbsolutePath() + "' to '" + this.file.getAbsolutePath() + "'. Message: " + e.getMessage());
				return;
			}
		}
		else{
			// move file
			try {
				FileUtils.moveFileToDirectory(draggedFileTreeitem.getFile(), file, false);
			} catch (IOException e) {
				logger.error("Error moving file from '" + draggedFileTreeitem.getFile().getAbsolutePath() + "' to '" + this.file.getAbsolutePath() + "'. Message: " + e.getMessage());
				return;
			}
		}


		// The source row is removed only after a successful move, also from the folders that its
		// parent item loads and clears on opening and closing.
		if(draggedFileTreeitem.getParentItem() instanceof FileBrowserTreeItem)
			((FileBrowserTreeItem)draggedFileTreeitem.getParentItem()).getChildTreeitems().remove(draggedFileTreeitem);
		Component parent = draggedFileTreeitem.getParent();
		parent.removeChild(draggedFileTreeitem);
		parent.invalidate();

		// Reload current node tree
		this.clearTreechildren();
		this.appendTreeChildren();
		// refresh according to the open state
		this.invalidate();
		// Reapplies the icon and grandchild loading for the current open state.
		this.onOpenTreeitem();
		// the folder left and this one, in every view registered with the callbacks
		config.getCallback().refresh(draggedFileTreeitem.getFile().getParentFile());
		config.getCallback().refresh(this.file);
	}

	public boolean isWritableDirectory(){
		if(file.isDirectory() && file.canWrite())
			return true;
		else
			return false;
	}
	public boolean isReadableDirectory(){
		if(file.isDirectory() && file.canRead())
			return true;
		else
			return false;
	}

	public File getFile() {
		return file;
	}

	public void setFile(String fileName) {
		this.file = new File(fileName);
	}

	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public void afterCompose() {
		// The first item composed in a tree stores the config, built from its own file, under this
		// attribute, and later items share it. The item must already be inside a tree.
		this.config = (FileBrowserConfig)getTree().getAttribute(FileBrowserConfig.FILEBROWSER_CONFIG);
		if(config == null){
			config = new FileBrowserConfig(file);		
			getTree().setAttribute(FileBrowserConfig.FILEBROWSER_CONFIG, config);
		}

		init();
		// A page-declared item loads its children at compose time without waiting for an open.
		appendTreeChildren();
	}

	/**
	 * The item must already be attached to a tree. The map is created on first use, and a second
	 * node for the same File replaces the first entry.
	 */
	public void registerAtTree(){
		@SuppressWarnings("unchecked")
		Map<File, FileBrowserTreeItem> activeFileTreeitems = (Map<File, FileBrowserTreeItem>) getTree().getAttribute(ACTIVE_FILE_TREEITEMS);
		if(activeFileTreeitems == null){
			activeFileTreeitems = new HashMap<File, FileBrowserTreeItem>();
			getTree().setAttribute(ACTIVE_FILE_TREEITEMS, activeFileTreeitems);
		}
		activeFileTreeitems.put(file, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void beforeParentChanged(Component parent) {
		// Remove this FileTreeitem and the ones below it from the activeFileTreeitems if parent is
		// set to null
		if(parent == null){
			Map<File, FileBrowserTreeItem> activeFileTreeitems = (Map<File, FileBrowserTreeItem>) getTree().getAttribute(ACTIVE_FILE_TREEITEMS);
			if(activeFileTreeitems!=null){
				activeFileTreeitems.remove(file, this);
				if(getTreechildren() != null)
					for(Treeitem item : getTreechildren().getItems())
						if(item instanceof FileBrowserTreeItem)
							activeFileTreeitems.remove(((FileBrowserTreeItem)item).getFile(), item);
			}
		}
	}

	public FileBrowserConfig getConfig() {
		return config;
	}

	public List<FileBrowserTreeItem> getChildTreeitems() {
		return childTreeitems;
	}

	public void setChildTreeitems(List<FileBrowserTreeItem> childTreeitems) {
		this.childTreeitems = childTreeitems;
	}
}
