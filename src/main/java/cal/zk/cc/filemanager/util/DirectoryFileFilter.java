/*
 * Accepts a path only when it is a directory, for use with File.listFiles.
 */
package cal.zk.cc.filemanager.util;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFileFilter implements FileFilter {

	@Override
	public boolean accept(File pathname) {
		return pathname.isDirectory();
	}
}
