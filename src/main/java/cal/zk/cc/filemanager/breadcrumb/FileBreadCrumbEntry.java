/*
 * Toolbar button for one breadcrumb level; it keeps its directory and shows its name plus the
 * platform separator.
 */
package cal.zk.cc.filemanager.breadcrumb;

import java.io.File;

import org.zkoss.zul.Toolbarbutton;

public class FileBreadCrumbEntry extends Toolbarbutton {
	private static final long serialVersionUID = 465995164515527786L;
	private final File file;

	public FileBreadCrumbEntry(File file) {
	    this.file = file;
	    setLabel(file.getName() + " " + File.separator);
	}

	public File getFile() {
		return this.file;
	}
}
