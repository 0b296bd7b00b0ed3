/*
 * Receives a newly selected file, or a file or folder whose display must be reloaded.
 */
package cal.zk.cc.filemanager.util;

import java.io.File;

public interface IFileBrowserUpdateCallback {
	void setCurrentFile(File file);
	void refresh(File file);
}
