package cal.zk.cc.filemanager.context;

import cal.zk.cc.filemanager.tree.FileBrowserConfig;
import cal.zk.cc.filemanager.tree.FileBrowserTreeItem;
import cal.zk.cc.filemanager.util.FileBrowserUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.ForwardEvent;
import org.zkoss.zk.ui.event.OpenEvent;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;
import org.zkoss.zul.Menuseparator;
import org.zkoss.zul.Messagebox;

/**
 * Context popup for file tree items. Its entries are rebuilt on every open from the clicked file's
 * type and permissions. Clicks are forwarded back to the handler methods of this popup.
 */
public class FileContextMenu extends Menupopup  {

	private static final long serialVersionUID = 2425715575197420502L;
	private static final String ZIP_EXTENSION = "zip";
	private FileBrowserConfig config;
	/**
	 * These items are created once and reattached on each open.
	 */
	private final Menuitem view, chose, download,upload, delete, zipExtractHere, zipExtractIn, refresh;
	private FileBrowserTreeItem contextTreeitem;
	public FileContextMenu(FileBrowserConfig config) {
		this.config = config;
		view   = new Menuitem("Xem","/zkau/web/img/icon/toolbar/chose.png");
		view.addForward("onClick", this, "onView");

		chose = new Menuitem("Chọn","/zkau/web/img/icon/toolbar/chose.png");
		chose.addForward("onClick", this, "onChoseFile");
		
		download = new Menuitem("Tải xuống","/zkau/web/img/icon/toolbar/download.png");
        download.addForward("onClick", this, "onDownloadFile");
		
		delete = new Menuitem("Xóa","/zkau/web/img/icon/toolbar/delete.png");
		delete.addForward("onClick", this, "onDeleteFile");
		
		upload= new Menuitem("Upload","/zkau/web/img/icon/toolbar/upload.png");
		// An upload item reports the chosen file as onUpload, not onClick, so it is forwarded
		// under that event instead.
		upload.setUpload("true");
		upload.addForward("onUpload", this, "onUploadFile");
		
		zipExtractHere      = new Menuitem("extract here...", "/zkau/web/img/icon/files/zip.png");
		zipExtractIn      = new Menuitem("extract in ",  "/zkau/web/img/icon/files/zip.png");
		zipExtractHere.addForward("onClick", this, "onExtractZipHere");
		zipExtractIn.addForward("onClick", this, "onExtractZipIn");
		
		refresh = new Menuitem("Refresh", "/zkau/web/img/icon/toolbar/refresh.png");
		refresh.addForward("onClick", this, "onRefresh");
		
	}
	 public synchronized void onOpen(OpenEvent event){
		final Component cmp = event.getReference();
		if(cmp == null) {
			return;
		}
		// On an early return the previous entries and contextTreeitem are left as they were.
		if (!(cmp.getParent() instanceof FileBrowserTreeItem)) {
			return;
		}
		contextTreeitem = (FileBrowserTreeItem) cmp.getParent();
		File file = contextTreeitem.getFile();
		init(file);
	}
	/**
	 *  generate menu entries dynamically
	 */
	private void init(File file) {
		// Clear first: the same Menuitem instances are appended again, and entries from the
		// previously clicked file would otherwise remain.
		getChildren().clear();
		if (file.isDirectory() && file.canRead()) {
			 appendChild(refresh);  
		}
		if (file.isDirectory() && file.canWrite()) {
			appendChild(upload);
		}
		if (!file.isDirectory() && file.canRead()){
			appendChild(view);
			appendChild(chose);
			appendChild(download);
			appendChild(delete);
		}
		// This is a case-sensitive suffix match, so "a.ZIP" gets no extract entries. The parent
		// directory must also be writable.
		if (!file.isDirectory() && file.canRead() && file.getName().endsWith(ZIP_EXTENSION) && file.getParentFile().canWrite()){
			appendChild(new Menuseparator());
			appendChild(zipExtractHere);
			appendChild(zipExtractIn);
		}
		
		
	}
	/**
	 * Reloads the clicked folder, in its item and in every view registered with the callbacks.
	 */
	public void onRefresh() {
		contextTreeitem.clearTreechildren();
		contextTreeitem.appendTreeChildren();
		contextTreeitem.onOpenTreeitem();
		config.getCallback().refresh(contextTreeitem.getFile());
	}
	/**
	 * Same as onRefresh(), but for a given item: clear its children, reload them, then reopen it.
	 */
	public void onRefresh(FileBrowserTreeItem parent) {
		parent.clearTreechildren();
		parent.appendTreeChildren();
		parent.onOpenTreeitem();
	}
	/**
	 * perform file upload to server
	 * 
	 */
	public void onUploadFile(ForwardEvent event) {
		if (contextTreeitem == null) {
			return;
		}
		// This cast holds because only the upload item's onUpload is forwarded here.
		final UploadEvent evt = (UploadEvent) event.getOrigin();
		FileBrowserUtils.upload(contextTreeitem, evt);
        // Both the clicked directory and its parent are reloaded, so each level shows the uploaded
        // file.
        FileBrowserTreeItem parentItem = (FileBrowserTreeItem) contextTreeitem.getParentItem();
        onRefresh();
        if(parentItem != null){
        	onRefresh(parentItem);
        }
	}
	
	/**
	 * stream file to client
	 */
	public void onDownloadFile() {
		FileBrowserUtils.download(contextTreeitem);
	}
	
	/**
	 * ask for confirmation and delete the file after that
	 */
	public synchronized void onDeleteFile() {
		
		// The listener runs later, when a button is clicked. It reads contextTreeitem at that
		// time, not when the dialog opened. It deletes only on OK.
		Messagebox.show("Bạn muốn xóa file này?", "Xác nhận", Messagebox.OK|Messagebox.CANCEL, Messagebox.QUESTION, 
			    new EventListener<Event>() {
			        public void onEvent(Event e){
			            if(Messagebox.ON_OK.equals(e.getName())){
			                // OK is clicked
			            	deleteFile();
			            }
			        }
			 }
		 );
		
	}
	
	/**
	 * delete the clicked file, then reload its folder
	 */
	public void deleteFile() {
		FileBrowserUtils.delete(contextTreeitem);
		refreshParent();
	}

	/**
	 * Reloads the folder that holds the clicked file: its item, and that folder in every view
	 * registered with the callbacks, where it may be a tree's own base.
	 */
	private void refreshParent() {
		FileBrowserTreeItem parentItem = (FileBrowserTreeItem) contextTreeitem.getParentItem();
		if(parentItem != null){
			onRefresh(parentItem);
		}
		config.getCallback().refresh(contextTreeitem.getFile().getParentFile());
	}

	/**
	 * chose file as image 
	 */
	public void onChoseFile() {
		FileBrowserUtils.chose(contextTreeitem, config.getTargetImg(), config.getTargetLabel(), config.getTargetSrc());
	}
	
	/**
	 * view file
	 */
	public void onView() {
		FileBrowserUtils.view(contextTreeitem);
	}
	
	/**
	 * extract the zip file into its own folder
	 */
	public void onExtractZipHere() throws IOException {
		extractZipFile(contextTreeitem.getFile().getParentFile());
	}

	/**
	 * extract the zip file into a new folder beside it, named after it without ".zip"
	 */
	public void onExtractZipIn() throws IOException {
		File zipFile = contextTreeitem.getFile();
		extractZipFile(new File(zipFile.getParentFile(), StringUtils.removeEnd(zipFile.getName(), "." + ZIP_EXTENSION)));
	}

	/**
	 * extract the clicked zip file into targetDir, then reload the zip's folder
	 */
	public void extractZipFile(File targetDir) throws IOException {
		FileBrowserUtils.extract(contextTreeitem, targetDir);
		refreshParent();
	}
	
	/**
	 * @return the {@link Menuitem} delete
	 */
	public Menuitem getDelete() {
		return this.delete;
	}


}
