/*
 * Declares an empty class with no fields, methods or behavior.
 */
package cal.zk.cc.filemanager.context;

public class DownloadMenuItem {
}
