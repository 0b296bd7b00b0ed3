package cal.zk.cc.filemanager.util;

import cal.zk.cc.filemanager.tree.FileBrowserConfig;

import org.zkoss.zk.ui.Component;

/** Common interface of TreeComponents for FileBrowser. */
public interface IFileBrowserComponent extends Component{

	/** Retrieve the config object.*/
	FileBrowserConfig getConfig();
}
