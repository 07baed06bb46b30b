/*
 * Keeps recent per-message URL results in memory, keyed by message id. Every instance shares one
 * static map, which the first constructor call creates. The map is in access order, and
 * removeEldestEntry evicts the least recently used entry once more than 100 are held. Reads,
 * removals and clear lock on the map.
 */
package com.zallevan.officehelper.message;

import com.zallevan.officehelper.model.UrlMessageResult;
import com.zallevan.officehelper.util.Util;

import java.util.LinkedHashMap;
import java.util.Map;

public class MsgUrlCache {

	/**
	 * Static, so what one instance adds, another can read or clear.
	 */
	private static LinkedHashMap<String, UrlMessageResult> mSoftCache;
	private static final int SOFT_CACHE_SIZE = 100;
	
	public MsgUrlCache() {
		if(mSoftCache == null){
			// The third argument, true, orders entries by access, so a get moves an entry to the
			// most recent end, and eviction removes the entry unused for longest.
			mSoftCache = new LinkedHashMap<String, UrlMessageResult>(
					SOFT_CACHE_SIZE, 0.75f, true) {

				private static final long serialVersionUID = -5441868418862060546L;

				@Override
				protected boolean removeEldestEntry(
						Map.Entry<String, UrlMessageResult> eldest) {

					// Called after each put: the 101st entry pushes size to 101 and the eldest
					// entry is dropped, bringing it back to 100.
					if (size() > SOFT_CACHE_SIZE) {
						return true;
					}
					return false;

				}

			};
		}
	}
	
	public void removeCacheByMsgId(String msgId){
		synchronized (mSoftCache) {
            mSoftCache.remove(msgId);
        }
	}

	public void clearCache() {
        synchronized (mSoftCache) {
            mSoftCache.clear();
        }
    }
	
	public void addCache(String msgId, UrlMessageResult result){
		mSoftCache.put(msgId, result);
		
	}
	
	/**
	 * Returns null for an unknown id. A null result also removes the key and logs it, so a key
	 * stored with a null value is cleared on its first read.
	 */
	public UrlMessageResult getUrlInfo(String msgId){
		UrlMessageResult result = null;
		synchronized (mSoftCache) {
			result = mSoftCache.get(msgId);
			if(result == null){
				mSoftCache.remove(msgId);
				Util.print("UrMessagesCache", "删除为null的UrMessages缓存："+msgId);
			}
		}
		return result;
	}
}
