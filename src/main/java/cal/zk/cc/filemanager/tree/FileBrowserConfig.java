package cal.zk.cc.filemanager.tree;

import cal.zk.cc.filemanager.util.FileBrowserCallbacks;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Menupopup;

/**
 * Settings shared by a browser tree, its items and its menu: root directory, columns, context
 * menu, callbacks and picker targets.
 */
public class FileBrowserConfig implements Serializable{
	
	private static final long serialVersionUID = -1727792675839335235L;

	/**
	 * bean name
	 */
	public static final String FILEBROWSER_CONFIG = "FILEBROWSER_CONFIG_BEAN";
	/**
	 * base directory for file search
	 */
	private File baseDir;

	/**
	 * The first three constructors start this at baseDir; the five-argument constructor leaves it
	 * null.
	 */
	private File currentFile;
	/**
	 * selected columns
	 */
	private List<FileColumnTypeEnum> columns = new ArrayList<FileColumnTypeEnum>();

	/**
	 * Targets for onChoseFile; only the four-argument constructor sets them, otherwise they are
	 * null.
	 */
	private Image targetImg;
	private Label targetLabel;
	private Label targetSrc;

	/**
	 * context menu popup for browse
	 */
	private Menupopup contextMenu;
	/**
	 * callbacks for custom events
	 */
	private FileBrowserCallbacks callback =	new FileBrowserCallbacks();

	/**
	 * whether browser is in tree mode
	 */
	private final boolean treeMode;

	/**
	 * Defaults to tree mode.
	 */
	public FileBrowserConfig(File baseDir) {
		// false means directory mode: choosing a directory replaces baseDir, as
		// FileBrowserTree.setCurrentFile does.
		this.treeMode = true;
		this.baseDir = baseDir;
		this.currentFile=baseDir;
	}
	public FileBrowserConfig(File baseDir, boolean treeMode) {
		this.treeMode = treeMode;
		this.baseDir = baseDir;
		this.currentFile=baseDir;
	}


	public FileBrowserConfig(File baseDir, Image targetImg, Label targetLabel, Label targetSrc) {
		this(baseDir);
		this.targetImg = targetImg;
		this.targetLabel = targetLabel;
		this.targetSrc = targetSrc;
	}

	/**
	 * Columns, menu and callbacks are stored as given, even null, and replace the defaults.
	 * currentFile stays null.
	 */
	public FileBrowserConfig(File baseDir, List<FileColumnTypeEnum> columns, Menupopup contextMenu,
			FileBrowserCallbacks callbacks,boolean treeMode) {
		this.treeMode = treeMode;
		this.baseDir = baseDir;
		this.columns = columns;
		this.contextMenu = contextMenu;
		this.callback = callbacks;
	}


	/**
	 * @return {@link #columns}
	 */
	public List<FileColumnTypeEnum> getColumns() {
		return columns;
	}

	/**
	 * set {@link #columns}
	 * @param columns the columns to set
	 */
	public void setColumns(List<FileColumnTypeEnum> columns) {
		this.columns = columns;
	}

	/**
	 * @return {@link #contextMenu}
	 */
	public Menupopup getContextMenu() {
		return contextMenu;
	}

	/**
	 * set {@link #contextMenu}
	 * @param contextMenu the contextMenu to set
	 */
	public void setContextMenu(Menupopup contextMenu) {
		this.contextMenu = contextMenu;
	}

	/**
	 * @return {@link #callback}
	 */
	public FileBrowserCallbacks getCallback() {
		return callback;
	}

	/**
	 * set {@link #callback}
	 * @param callback the callback to set
	 */
	public void setCallback(FileBrowserCallbacks callback) {
		this.callback = callback;
	}

	/**
	 * @return {@link #baseDir}
	 */
	public File getBaseDir() {
		return this.baseDir;
	}

	public File getCurrentFile() {
		return currentFile;
	}

	public void setCurrentFile(File currentFile) {
		this.currentFile = currentFile;
	}

	/**
	 * @return {@link #treeMode}
	 */
	public boolean isTreeMode() {
		return this.treeMode;
	}

	/**
	 * set {@link #baseDir}
	 * @param baseDir the baseDir to set
	 */
	public void setBaseDir(File baseDir) {
		// Does not update currentFile.
		this.baseDir = baseDir;
	}

	/**
	 * @return {@link #targetImg}
	 */
	public Image getTargetImg() {
		return targetImg;
	}

	/**
	 * @return {@link #targetLabel}
	 */
	public Label getTargetLabel() {
		return targetLabel;
	}

	/**
	 * @return {@link #targetSrc}
	 */
	public Label getTargetSrc() {
		return targetSrc;
	}


}
