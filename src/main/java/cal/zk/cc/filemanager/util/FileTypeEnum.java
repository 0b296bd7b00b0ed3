package cal.zk.cc.filemanager.util;

import java.io.File;

/** Enum for providing labels for File types and icons.
 * When adding or renaming filetypes it is important to add/rename matching icons in the /zkau/web/img/icon/files/ folder!
 */
public enum FileTypeEnum {
	/**
	 * Constant names double as upper-case file extensions and as icon file names, so renaming one
	 * changes both the match and the icon path.
	 */
	FOLDER_CLOSED, FOLDER_OPEN, FOLDER_LOCKED, ZIP, JAR, PDF, PNG, GIF, JPG, XML, EXE, FILE;

	private static final String fileTypeIconFolder = "/zkau/web/img/icon/files/";
	private static final String imageFileExtension = ".png";

	/**
	 * Provide the appropriate file type object for the given file.
	 * @param file
	 */
	public static FileTypeEnum getFileType(File file){
		// Directories are typed by readability alone; their extension is never checked.
		if(file.isDirectory() && file.canRead()){
			return FOLDER_CLOSED;
		}
		else if(file.isDirectory() && !file.canRead()){
			return FOLDER_LOCKED;
		}

		// get file extension as filetype and return matching FileTypeEnum
		String fileName = file.getName();
		// Needs a dot that is not the last character, so "a." and "readme" give FILE. Example:
		// "photo.Jpg" gives "JPG", so JPG.
		if(fileName.contains(".") && (fileName.lastIndexOf(".") < (fileName.length()-1))){
			String extension = fileName.substring(fileName.lastIndexOf(".")+1);
			try{
				return FileTypeEnum.valueOf(extension.toUpperCase());
			}
			catch(IllegalArgumentException ex){
				return FileTypeEnum.FILE;
			}
		}
		return FileTypeEnum.FILE;
	}
	
	/**
	 * Provide a relative path to the icon image for this filetype.
	 */
	public String getFileTypeIcon(){
		// Example: PDF gives "/zkau/web/img/icon/files/pdf.png".
		return fileTypeIconFolder + this.name().toLowerCase() + imageFileExtension;
	}
}
