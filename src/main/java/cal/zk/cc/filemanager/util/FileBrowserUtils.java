/*
 * Static helpers that act on the file behind a FileBrowserTreeItem: uploading images into a
 * directory item, extracting a zip item, downloading, deleting, and showing an image file in given
 * components or in a modal window. Upload and extract pass each target path through isInDirectory
 * before writing. Upload ends by rebuilding the item's children so the tree shows the new files.
 * Apart from extract, each helper first checks the item's file type and permissions and otherwise
 * does nothing beyond logging.
 */
package cal.zk.cc.filemanager.util;

import cal.zk.cc.filemanager.tree.FileBrowserTreeItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.image.AImage;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Window;

public class FileBrowserUtils {
	private static final Logger logger = LoggerFactory.getLogger(FileBrowserUtils.class);
	/**
	 * Writes each uploaded media into the item's directory under the media's own name. A target
	 * that is not a writable directory is left untouched and the tree is not rebuilt.
	 */
	public static void upload(FileBrowserTreeItem fileBrowserTreeitem, UploadEvent uploadEvent) {
		File targetDir = fileBrowserTreeitem.getFile();
		if(targetDir.isDirectory() && targetDir.canWrite()){
			Media[] medias = uploadEvent.getMedias();
			for(Media media : medias){
				String filename = media.getName();
				// checkExist searches the whole subtree of targetDir, so a name already used in
				// any subfolder also blocks this media and only shows a message.
				if(checkExist(filename, targetDir)){
					Messagebox.show("File này đã tồn tại.", "Thông báo",
							Messagebox.OK, Messagebox.INFORMATION,
							new EventListener<Event>() {
						public void onEvent(Event event) {
							if (Messagebox.ON_OK.equals(event.getName())) {
								return;
							}
						}
					});
					continue;
				}
				else{
					String mimeType = media.getContentType();
					logger.info("Type file upload:"+mimeType);
					// The content type must start with image, in any letter case; a null content
					// type fails this test.
					if(StringUtils.startsWithIgnoreCase(mimeType, "image")){
						String targetFileName = targetDir.getAbsolutePath()+File.separator+filename;
						File targetFile = new File(targetFileName);
						// The name is resolved against the directory and rejected when it would
						// land outside it, e.g. ../x.png.
						if(!isInDirectory(targetFile, targetDir)){
							logger.warn("Upload file name not accepted: "+filename);
							continue;
						}
						// Both streams are closed by the try block. A write error only notifies
						// the user, and the loop goes on to the next media.
						try (InputStream is = media.getStreamData();
								FileOutputStream fos = new FileOutputStream(targetFile)) {
							IOUtils.copy(is, fos);
							logger.info("upload success.");
						} catch (IOException e) {
							logger.error("Error writing upload '" + targetFileName + "'. Message: " + e.getMessage());
							Clients.showNotification("Tải file lên không thành công.",
									"error", null, "top_right", 5000);
						}

					}else{
						Clients.showNotification("File bạn tải lên không phải là ảnh.",
								"error", null, "top_right", 5000);
						return;
					}
				}


			}
			// Clearing first empties the child list, which appendTreeChildren would otherwise take
			// as already loaded, skipping the reload.
			fileBrowserTreeitem.clearTreechildren();
			fileBrowserTreeitem.appendTreeChildren();
		}
	}
	/**
	 * Writes the entries of the item's zip file, with their subfolders, into targetDir. An entry
	 * whose path would land outside targetDir is skipped; an existing file is overwritten.
	 */
	public static void extract(FileBrowserTreeItem fileBrowserTreeitem, File targetDir) throws IOException {
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(fileBrowserTreeitem.getFile()))) {
			// ZipInputStream reports end of data at the end of each entry, so copyToFile below
			// writes just the current entry's bytes.
			for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
				File targetFile = new File(targetDir, entry.getName());
				if (!isInDirectory(targetFile, targetDir)) {
					logger.warn("Zip entry not accepted: " + entry.getName());
				} else if (entry.isDirectory()) {
					// forceMkdir also creates missing parent folders and accepts a directory that
					// already exists.
					FileUtils.forceMkdir(targetFile);
				} else {
					FileUtils.copyToFile(zis, targetFile);
				}
			}
		}
	}
	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The
	 * separator is appended so a sibling sharing the prefix fails: for dir /data/img the prefix is
	 * /data/img/, and /data/img2/a.png does not start with it. The directory itself also fails,
	 * and any IOException counts as outside.
	 */
	private static boolean isInDirectory(File file, File dir){
		try {
			String dirPath = dir.getCanonicalPath();
			String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * True when any regular file named imgName exists anywhere below file, searched recursively.
	 * Directory names are not compared, because listFiles returns only files.
	 */
	private static boolean checkExist(String imgName, File file){
		Collection<File> files = FileUtils.listFiles(file, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
		for(File tmp : files){
			if(tmp.getName()!=null && tmp.getName().equals(imgName)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Sends a readable non-directory file to the browser with no content type given. Directories
	 * and unreadable files are ignored.
	 */
	public static void download(FileBrowserTreeItem fileBrowserTreeitem) {
		File downloadFile = fileBrowserTreeitem.getFile();
		if(!downloadFile.isDirectory() && downloadFile.canRead()){
			try {
				Filedownload.save(downloadFile, null);
			} catch (FileNotFoundException e) {
			}
		}
	}

	/**
	 * Only a writable non-directory file is deleted, and the outcome is only logged. The tree item
	 * itself is not changed here.
	 */
	public static void delete(FileBrowserTreeItem fileBrowserTreeitem) {
		File deleteFile = fileBrowserTreeitem.getFile();
		logger.info("begin delete."+deleteFile.canWrite()+deleteFile.canRead());
		if(!deleteFile.isDirectory() && deleteFile.canWrite()){
			logger.info("path:"+deleteFile.getAbsolutePath());
			if(deleteFile.delete()){
				logger.info("delete success.");
			}
			else{
				logger.info("delete failer."+deleteFile.getAbsolutePath());
			}
		}
		else{
			logger.info("cant not delete");
		}
	}

	/**
	 * Loads a readable non-directory file as an image and shows it in targetImg. Its name goes to
	 * targetLabel and its absolute path to targetSrc. Any of the three may be null and is then
	 * skipped.
	 */
	public static void chose(FileBrowserTreeItem fileBrowserTreeitem,
			Image targetImg, Label targetLabel, Label targetSrc) {
		File choseFile = fileBrowserTreeitem.getFile();
		if(!choseFile.isDirectory() && choseFile.canRead()){
			try {
				FileInputStream fis = new FileInputStream(choseFile);
				org.zkoss.image.Image realImg = new AImage(choseFile.getName(), fis);
				if(targetImg!=null)
					targetImg.setContent(realImg);
				if(targetLabel!=null)
					targetLabel.setValue(choseFile.getName());
				if(targetSrc!=null)
					targetSrc.setValue(choseFile.getAbsolutePath());

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Shows a readable non-directory file in a closable modal window sized to 90% of the page. For
	 * other files no window opens. If reading the image fails, the window still opens with no
	 * content set.
	 */
	public static void view(FileBrowserTreeItem fileBrowserTreeitem) {
		File choseFile = fileBrowserTreeitem.getFile();
		Image image = new Image();
		if(!choseFile.isDirectory() && choseFile.canRead()){
			try {
				FileInputStream fis = new FileInputStream(choseFile);
				org.zkoss.image.Image realImg = new AImage(choseFile.getName(), fis);
				image.setContent(realImg);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			return;
		}
		Window wdn = (Window)Executions.createComponentsDirectly("<window/>", null, null, null);
		wdn.setContentStyle("overflow:auto;");
		wdn.setTitle("Xem ảnh");
		wdn.setClosable(true);
		wdn.setWidth("90%");
		wdn.setHeight("90%");
		image.setParent(wdn);
		wdn.doModal();
	}
}
