/*
 * Keeps a set of registered callbacks, each held at most once. Subclasses loop over the protected
 * set to pass calls on.
 */
package cal.zk.cc.filemanager.util;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractCallbackHandler<T> {
	protected final Set<T> callbacks = new HashSet<T>();

	public void registerCallback(T callback){
		if(!callbacks.contains(callback)){
			callbacks.add(callback);
		}
	}

	public void unregisterCallback(T callback){
		if(callbacks.contains(callback)){
			callbacks.remove(callback);
		}
	}
}
