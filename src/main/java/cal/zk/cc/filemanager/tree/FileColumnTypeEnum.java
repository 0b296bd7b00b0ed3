package cal.zk.cc.filemanager.tree;

/**
 * Types of the additional columns shown for a file in the tree.
 */
public enum FileColumnTypeEnum {
	/**
	 * Kinds of extra columns in a file row besides the name.
	 */
	IMAGE, SIZE, DATE
}
