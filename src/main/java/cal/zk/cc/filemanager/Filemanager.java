/*
 * Builds a file browser inside a window once ZK has composed it: a breadcrumb on top, a directory
 * tree on the left and a list tree with size and date columns on the right, with one context menu
 * shared by both trees. One FileBrowserCallbacks object is given to every config, and the two
 * trees and the breadcrumb are registered with it. A selection in the left tree goes to that
 * callbacks object, while a selection in the right list is pushed straight into the left tree and
 * the breadcrumb. The basedir must be set before afterCompose runs, or init throws before any
 * child is added.
 */
package cal.zk.cc.filemanager;

import cal.zk.cc.filemanager.breadcrumb.FileBrowserBreadCrumb;
import cal.zk.cc.filemanager.context.FileContextMenu;
import cal.zk.cc.filemanager.tree.FileBrowserConfig;
import cal.zk.cc.filemanager.tree.FileBrowserTree;
import cal.zk.cc.filemanager.tree.FileBrowserTreeItem;
import cal.zk.cc.filemanager.tree.FileColumnTypeEnum;
import cal.zk.cc.filemanager.util.FileBrowserCallbacks;

import java.io.File;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Treeitem;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

/**
 * file manager component
 *
 */
public class Filemanager extends Window implements AfterCompose {

	private static final long serialVersionUID = 8995941065862507040L;

	private static final Logger logger = LoggerFactory.getLogger(Filemanager.class);
	
	/**
	 * These three widgets reach only the context menu's config, and nothing here checks them for
	 * null.
	 */
	private Image targetImg;
	private Label targetLabel;
	private Label targetSrc;
        
	/**
	 * Filled by either setter overload and checked only once, in init.
	 */
	private File basedir;

	private FileBrowserTree leftTree;
	private FileBrowserTree rightListTree;
	private FileBrowserCallbacks callbacks;
	private FileBrowserBreadCrumb breadCrumb;

	private void init(){
		
		// This covers both an unset value and a path that is not an existing directory;
		// setBasedir("missing") gives a File whose isDirectory() is false, so init throws here.
		if (this.basedir == null || !this.basedir.isDirectory()) {
			String message = "FileBrowser basefile is null or does not exist! Please provide valid filename in file attribute!";
			logger.error(message);
			throw new IllegalArgumentException(message);
		}
		
		// Only the context menu gets the target image and labels; the other configs carry just the
		// base directory. All of them share the callbacks.
		FileBrowserConfig contextMenuConfig = new FileBrowserConfig(this.basedir, this.targetImg, this.targetLabel, this.targetSrc);
		FileContextMenu fileContextMenu = new FileContextMenu(contextMenuConfig);
		appendChild(fileContextMenu);

		// The context menu was built before this object existed, so its config gets the callback
		// only afterwards through setCallback.
		callbacks = new FileBrowserCallbacks();
		contextMenuConfig.setCallback(callbacks);

		Vbox vbox = new Vbox();
		vbox.setHeight("100%");
		appendChild(vbox);

		FileBrowserConfig breadCrumbConfig = new FileBrowserConfig(this.basedir);
		breadCrumbConfig.setCallback(callbacks);
		this.breadCrumb = new FileBrowserBreadCrumb(breadCrumbConfig);
		vbox.appendChild(breadCrumb);

		Hbox hbox = new Hbox();
		hbox.setWidths("20%, 79%");
		vbox.appendChild(hbox);

		FileBrowserConfig leftTreeConfig = new FileBrowserConfig(this.basedir);
		leftTreeConfig.setContextMenu(fileContextMenu);
		leftTreeConfig.setCallback(callbacks);

		FileBrowserConfig rightListTreeConfig = new FileBrowserConfig(this.basedir, false);
		rightListTreeConfig.setColumns(Arrays.asList(FileColumnTypeEnum.SIZE, FileColumnTypeEnum.DATE));
		rightListTreeConfig.setContextMenu(fileContextMenu);
		rightListTreeConfig.setCallback(callbacks);
		this.leftTree = new FileBrowserTree(leftTreeConfig);
		// Routes the tree's onSelect event to onLeftTreeSelect on this window.
		this.leftTree.addForward("onSelect", this, "onLeftTreeSelect");

		this.rightListTree = new FileBrowserTree(rightListTreeConfig);
		this.rightListTree.addForward("onSelect", this, "onRightTreeSelect");
		// Registration happens only after both trees and the breadcrumb are built.
		this.callbacks.registerCallback(this.leftTree);
		this.callbacks.registerCallback(this.rightListTree);
		this.callbacks.registerCallback(this.breadCrumb);
		hbox.appendChild(this.leftTree);
		hbox.appendChild(this.rightListTree);
	}

	/**
	 * Only FileBrowserTreeItem selections count, and the file goes to the shared callbacks object
	 * rather than straight to the right list.
	 */
	public synchronized void onLeftTreeSelect()	{
		Treeitem selected = this.leftTree.getSelectedItem();
		if (selected != null) {
			if (selected instanceof FileBrowserTreeItem) {
				this.callbacks.setCurrentFile(((FileBrowserTreeItem)selected).getFile());
			}
		}
	}

	/**
	 * Updates the left tree and the breadcrumb directly and skips the callbacks object, so the
	 * right list is not set again by this path.
	 */
	public synchronized void onRightTreeSelect() {
		Treeitem selected = this.rightListTree.getSelectedItem();
		if (selected != null) {
			if (selected instanceof FileBrowserTreeItem) {
				File file = ((FileBrowserTreeItem)selected).getFile();
				this.leftTree.setCurrentFile(file);
				this.breadCrumb.setCurrentFile(file);
			}
		}
	}

	/**
	 * ZK calls this after the component's attributes such as basedir have been applied, which is
	 * why the layout is built here and not in a constructor.
	 */
	public void afterCompose() {
		init();
	}

	public File getBasedir() {
		return this.basedir;
	}

	public void setBasedir(File baseDir) {
		this.basedir = baseDir;
	}

	/**
	 * Only wraps the name in a File; whether it exists is checked later, in init.
	 */
	public void setBasedir(String baseDirName) {
		this.basedir = new File(baseDirName);
	}

	public Image getTargetImg() {
		return this.targetImg;
	}

	public void setTargetImg(Image target) {
		this.targetImg = target;
	}

	public Label getTargetLabel() {
		return this.targetLabel;
	}

	public void setTargetLabel(Label targetLabel) {
		this.targetLabel = targetLabel;
	}

	public Label getTargetSrc() {
		return this.targetSrc;
	}

	public void setTargetSrc(Label targetSrc) {
		this.targetSrc = targetSrc;
	}
}
