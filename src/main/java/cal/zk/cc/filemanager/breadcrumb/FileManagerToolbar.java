/*
 * Div that holds a toolbar and a button labelled "Chose", and it can also hold a config. Its
 * after-compose, current-file and refresh hooks all have empty bodies.
 */
package cal.zk.cc.filemanager.breadcrumb;

import cal.zk.cc.filemanager.tree.FileBrowserConfig;
import cal.zk.cc.filemanager.util.IFileBrowserUpdateCallback;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.Div;
import org.zkoss.zul.Toolbar;
import org.zkoss.zul.Toolbarbutton;

/**
 * Toolbar component of the file manager
 *
 */
public class FileManagerToolbar extends Div implements IFileBrowserUpdateCallback, AfterCompose {

	private static final long serialVersionUID = 667319638713901343L;

	private static final Logger logger = LoggerFactory.getLogger(FileManagerToolbar.class);
	
	/**
	 * the configuration
	 */
	private FileBrowserConfig config;
	/**
	 * the base directory name
	 */
	private String basedir;
	
	/**
	 * Both are final and are created only in the no-arg constructor, which the config constructor
	 * chains to.
	 */
	private final Toolbar topToolbar;
	private final Toolbarbutton topToolbarbutton;

	public FileManagerToolbar() {
		this.topToolbar = new Toolbar();
		this.topToolbarbutton = new Toolbarbutton("Chose");
	}

	/**
	 * Calling this() first ensures the final toolbar fields exist before the config is stored.
	 */
	public FileManagerToolbar(FileBrowserConfig config) {
		this();		
		this.config = config;
	}

	/* (non-Javadoc)
	 * @see org.zkoss.zk.ui.ext.AfterCompose#afterCompose()
	 */
	@Override
	public void afterCompose() {
	}

	@Override
	public void setCurrentFile(File file) {
	}

	@Override
	public void refresh(File file) {
	}

}
