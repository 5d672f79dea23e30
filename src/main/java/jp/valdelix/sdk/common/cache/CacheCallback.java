/*
 * Result contract for cache lookups: the caller gets either the key and the full local path of the
 * cached file, or the key and the exception.
 */
package jp.valdelix.sdk.common.cache;

public interface CacheCallback
{
    void   onError(String key, Exception e);
    void   onSuccess(String key, String cachePath);
}
