/*
 * Stores a downloaded body in the cache directory and records it in the cache index. onBytes
 * computes a CRC32 over the bytes and writes them under the cache directory at the relative path.
 * It then registers a CacheEntry holding the key as URL, a ten-day expiry, the file size and the
 * checksum, and reports the full path. resolveEntry later compares that size and checksum before
 * accepting the file. onStart and onComplete report a network error.
 */
package jp.valdelix.sdk.common.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.zip.CRC32;

import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.login.ResponseCallback;

final class CacheDownloadHandler extends ResponseCallback
{
    private CacheCallback callback;
    private String key;
    private String relativePath;
    
    CacheDownloadHandler(CacheCallback callback, String key, String relativePath)
    {
        this.callback = callback;
        this.key = key;
        this.relativePath = relativePath;
    }

    @Override
    protected final void onBytes(byte[] result)
    {
        // The checksum is taken from the bytes in memory before writing, so it matches the file
        // only if the whole array was written.
        CRC32 crc = new CRC32();
        crc.update(result, 0, result.length);
        File fp = new File(CacheManager.getCacheDir() + "/" + relativePath);
        File dir = fp.getParentFile();
        
        // Parent directories are created for nested relative paths; mkdirs' result is not checked,
        // so a failure surfaces as FileNotFoundException below.
        if (!dir.exists())
        {
            dir.mkdirs();
        }

        // ファイル保存
        try (FileOutputStream out = new FileOutputStream(fp))
        {
            out.write(result);
            out.flush();
        }
        catch (FileNotFoundException e)
        {
            // A write failure is reported, and the entry is neither registered nor reported as a
            // success.
            if (callback != null) callback.onError(key, e);
            return;
        }
        catch (IOException ex)
        {
            if (callback != null) callback.onError(key, ex);
            return;
        }
        
        // キャッシュリストに登録
        CacheEntry el = new CacheEntry(CacheManager.getInstance());
        el.url = key;
        el.path = relativePath;
        // Expiry is epoch seconds plus 864000 (10 × 86400).
        el.expiry = new Date().getTime() / 1000 + (86400 * 10); // 10 days
        // The size is read back from the written file, which is the value resolveEntry compares
        // against fp.length().
        el.size = fp.length();
        el.checksum = String.valueOf(crc.getValue());
        // registerEntry keeps an existing entry with the same URL instead of adding this one, and
        // it returns false when the manager is not initialized; the result is not checked, so
        // success is reported in either case.
        CacheManager.registerEntry(el);
        
        // 成功を通知
        if (callback != null) callback.onSuccess(el.url, CacheManager.getCacheDir() + "/" + el.path);
    }

	@Override
	protected final void onStart() {
		// A text answer where bytes were asked for is reported as a network error.
		SdkLog.debug("########## Error: successed response not equals byte");
		if (callback != null) callback.onError(key, new ValdelixError(ErrorCode.VALDELIX_NETWORK_ERROR));
	}

	@Override
	protected final void onComplete() {
		if (callback != null) callback.onError(key, new ValdelixError(ErrorCode.VALDELIX_NETWORK_ERROR));
	}
}
