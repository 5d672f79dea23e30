/*
 * One cache index record: source URL, path under the cache directory, expiry in epoch seconds,
 * size, and CRC32 checksum as text.
 */
package jp.valdelix.sdk.common.cache;

public final class CacheEntry
{
    public String   path     = "path";
    public String   url      = "url";
    public long   expiry   = 0;
    public long   size     = 0;
    public String   checksum = "sum";
    
    public CacheEntry(CacheManager manager)
    {
    }
}
