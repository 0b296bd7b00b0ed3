package cal.zk.cc.filemanager.breadcrumb;

import cal.zk.cc.filemanager.tree.FileBrowserConfig;
import cal.zk.cc.filemanager.util.DirectoryFileFilter;
import cal.zk.cc.filemanager.util.IFileBrowserUpdateCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Div;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.ListModels;
import org.zkoss.zul.Toolbar;

/**
 * Shows the path from the base directory down to the current directory as clickable entries, and
 * can swap the toolbar for an editable combobox.
 */
public class FileBrowserBreadCrumb extends Div implements IFileBrowserUpdateCallback, AfterCompose {

	private static final long serialVersionUID = -3413198467330610178L;
	/**
	 * logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(FileBrowserBreadCrumb.class);
	/**
	 * the configuration
	 */
	private FileBrowserConfig config;
	/**
	 * the base directory as a string
	 */
	private String basedir;
	/**
	 * the toolbar with the directory hierarchy
	 */
	private final Toolbar toolbar;
	/**
	 * combobox if editing the absolute path of the breadcrumb was activated
	 */
	private final Combobox editBreadcrumb;
	/**
	 * tmp store to recognize changes between the last edited file and the current edited set
	 */
	private String lastEditedFile;

	/**
	 * Used when created from markup; config stays null until afterCompose builds it from the
	 * basedir attribute.
	 */
	public FileBrowserBreadCrumb() {
		this.lastEditedFile = "";
		this.toolbar = new Toolbar();
		this.editBreadcrumb = new Combobox();
		addForward("onDoubleClick", this, "onEditBreadcrumb");
		editBreadcrumb.addForward("onChanging", this, "onChangingEditBreadcrumb");
		editBreadcrumb.addForward("onBlur", this, "onBlurEditBreadcrumb");
	}

	public FileBrowserBreadCrumb(FileBrowserConfig config) {
		this();
		this.config = config;
		createBreadcrumb();
	}

	/**
	 * create the toolbar breadcrumb
	 */
	private void createBreadcrumb() {
	    File parent = this.config.getCurrentFile();
	    File baseDir = this.config.getBaseDir();
	    this.toolbar.getChildren().clear();

	    if (baseDir != null) {
	      FileBreadCrumbEntry baseEntry = new FileBreadCrumbEntry(baseDir);
	      baseEntry.setStyle("padding:0; margin:0");
	      baseEntry.addForward("onClick", this, "onClickFileBreadCrumb");
	      // A filesystem root has no name of its own, so its absolute path is shown instead.
	      if (baseDir.getParent() == null) {
	    	  	baseEntry.setLabel(baseDir.getAbsolutePath());
	      }
	      this.toolbar.appendChild(baseEntry);
	    }

	    // walking upwards, so each entry goes in front of the ones already added below the base
	    int insertIndex = this.toolbar.getChildren().size();
	    // Example: base "/data" and current "/data/a/b" give the entries "data /", "a /", "b /" in
	    // that order.
	    while (parent != null && !parent.equals(baseDir)) {
	      FileBreadCrumbEntry entry = new FileBreadCrumbEntry(parent);
	      entry.setStyle("padding:0; margin:0");
	      entry.addForward("onClick", this, "onClickFileBreadCrumb");
	      this.toolbar.getChildren().add(insertIndex, entry);
	      parent = parent.getParentFile();
	    }

	    // Replaces whatever is shown, including the edit combobox, with the rebuilt toolbar.
	    getChildren().clear();
	    appendChild(toolbar);
	}

	/**
	 * event when clicked on top directories of the breadcrumb
	 * @param fwEvent the clicked event
	 */
	public void onClickFileBreadCrumb(ForwardEvent fwEvent) {
		// Assumes only FileBreadCrumbEntry buttons forward onClick to this method.
		FileBreadCrumbEntry fileBreadcrumb = (FileBreadCrumbEntry)fwEvent.getOrigin().getTarget();
		this.config.setCurrentFile(fileBreadcrumb.getFile());
		this.config.getCallback().setCurrentFile(fileBreadcrumb.getFile());
	}

	/**
	 * replaces the toolbar with an editable combobox holding the current path
	 */
	public void onEditBreadcrumb() {
		getChildren().clear();
		// Requires the config to hold a current file.
		editBreadcrumb.setValue(this.config.getCurrentFile().getAbsolutePath());
		appendChild(editBreadcrumb);
		// focus reaches the browser only once the combobox is attached
		editBreadcrumb.setFocus(true);
	}

	/**
	 * updates the breadcrumb if changed and editbox is unfocused
	 */
	public void onBlurEditBreadcrumb() {
		String editedPath = editBreadcrumb.getValue();
		File editedFile = new File(editedPath);

		// Only readable directories inside the base directory are accepted. Any other input
		// restores the breadcrumb of the previous current folder, which the toolbar still holds
		// when the current file is not a directory.
		if(editedFile.isDirectory() && editedFile.canRead() && isInsideBaseDir(editedFile)) {
			this.config.setCurrentFile(editedFile);
			this.config.getCallback().setCurrentFile(editedFile);
			return;
		} else {
			getChildren().clear();
			appendChild(toolbar);
		}

	}

	/**
	 * helper method to fill the combobox with the choices of directories from last edited file
	 * @param fwEvent the event
	 */
	public synchronized void onChangingEditBreadcrumb(ForwardEvent fwEvent) {
		InputEvent inputEvent = (InputEvent) fwEvent.getOrigin();
		String input = inputEvent.getValue();
		// Example: input "/data/a/b" gives "/data/a", whose subdirectories become the suggestions.
		int last = input.lastIndexOf( File.separator );
		String currentDirName = input.substring(0, Math.max(last, 0));

		// Skips relisting while the user keeps typing within the same directory. The cache is
		// updated even when the directory turns out to be invalid.
		if (currentDirName.equals(this.lastEditedFile)) {
			return;
		}

		this.lastEditedFile = currentDirName;
		File currentDir = new File(currentDirName );		

		if (!currentDir.isDirectory() || !currentDir.canRead() || !isInsideBaseDir(currentDir))
			return;

		File[] directories = currentDir.listFiles(new DirectoryFileFilter());

		// An empty or null listing keeps the previous suggestions.
		if (ArrayUtils.isEmpty(directories)) {
			return;
		}

		List<String> dirNames = new ArrayList<String>();
		for (File file : directories)
			dirNames.add(file.getAbsolutePath());

		// The sub-model filters the full list against the text typed so far.
		editBreadcrumb.setModel(ListModels.toListSubModel(new ListModelList<String>(dirNames)));
	}

	/**
	 * checks whether the given file is the base directory or lies below it
	 * @param file the file to check
	 * @return true if the file is located within the base directory
	 */
	private boolean isInsideBaseDir(File file) {
		// With no base directory every path counts as inside.
		File baseDir = this.config.getBaseDir();
		if (baseDir == null) {
			return true;
		}
		try {
			// Canonical paths resolve "..", so such segments cannot step out of the base. An
			// IOException counts as outside.
			File base = baseDir.getCanonicalFile();
			for (File f = file.getCanonicalFile(); f != null; f = f.getParentFile()) {
				if (f.equals(base)) {
					return true;
				}
			}
		} catch (IOException e) {
			logger.warn("could not resolve path " + file, e);
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see cal.zk.cc.filemanager.util.IFileBrowserUpdateCallback#setCurrentFile(java.io.File)
	 */
	@Override
	public void setCurrentFile(File file) {
	    this.config.setCurrentFile(file);
	    // The config is always updated, but the toolbar is rebuilt only for readable directories.
	    if (file != null && file.isDirectory() && file.canRead())
	      createBreadcrumb();
	}

	/* (non-Javadoc)
	 * @see cal.zk.cc.filemanager.util.IFileBrowserUpdateCallback#refresh(java.io.File)
	 */
	@Override
	public void refresh(File file) {
		// nop
	}

	String getBasedir() {
		return this.basedir;
	  }

	public void setBasedir(String baseDir) {
		this.basedir = baseDir;
	  }

	public void afterCompose() {
		// Builds a fresh config from the basedir attribute, replacing any config passed to the
		// constructor.
		if (this.basedir == null ) {
			String message = "config and basedir is null or does not exist! Please provide valid filename in basedir attribute!";
			logger.error(message);
			throw new IllegalArgumentException(message);
		}

		File baseDirFile = new File(this.basedir);

		if (baseDirFile == null || !baseDirFile.isDirectory()) {
			String message = "basedir does not point to a directory! Please provide valid directory filename in basedir attribute!";
			logger.error(message);
			throw new IllegalArgumentException(message);
		}

		this.config = new FileBrowserConfig(baseDirFile);
		this.config.getCallback().registerCallback(this);
		createBreadcrumb();
	}

}
