/*
 * Runnable that CacheManager.fetchCached starts on a new thread, so the blocking lookup, file read
 * and checksum run off the caller's thread, and the callback is invoked on that thread.
 */
package jp.valdelix.sdk.common.cache;

final class CacheFetchTask implements Runnable
{
    private CacheCallback callback;
    private String key;
    private String relativePath;
    
    CacheFetchTask(String key, String relativePath, CacheCallback callback)
    {
    	this.key 			= key;
    	this.relativePath 	= relativePath;
    	this.callback 		= callback;
    }
	
    @Override
    public final void run()
    {
    	// リクエストが来た時のみキャッシュをチェックするようにする。
        CacheManager.resolveEntry(key, relativePath, callback);
    }
}
