// The thread-safe map of soft references behind PellevelImageCache.
package com.pellevel.util;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Only containsKey, get and put lock the map. A key's SoftReference can still be present after the
 * collector has cleared its referent, so a hit can still hold null.
 */
public class CacheMap<T> extends HashMap<String, SoftReference<T>> {

	private static final long serialVersionUID = 1L;

	@Override
	public synchronized boolean containsKey(Object key) {
		return super.containsKey(key);
	}

	@Override
	public synchronized SoftReference<T> get(Object key) {
		return super.get(key);
	}

	@Override
	public synchronized SoftReference<T> put(String key, SoftReference<T> value) {
		return super.put(key, value);
	}
}
