/*
 * Holds this library's version string as a constant.
 */
package cal.zk.cc.filemanager;

public class Version {
	
	public static final String UID = "0.0.1-SNAPSHOT";

}
