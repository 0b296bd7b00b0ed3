/*
 * Fans each update out to every registered callback, so one instance can stand wherever a single
 * IFileBrowserUpdateCallback is expected. Callbacks run in HashSet order, which is not fixed.
 */
package cal.zk.cc.filemanager.util;

import java.io.File;

public class FileBrowserCallbacks extends AbstractCallbackHandler<IFileBrowserUpdateCallback> implements IFileBrowserUpdateCallback{

	@Override
	public void setCurrentFile(File file) {
		for(IFileBrowserUpdateCallback callback : callbacks){
			callback.setCurrentFile(file);
		}
	}

	@Override
	public void refresh(File file) {
		for(IFileBrowserUpdateCallback callback : callbacks){
			callback.refresh(file);
		}
	}
}
