/*
 * Keeps a file cache of downloaded resources keyed by URL, with a text index of the entries stored
 * in the cache directory. initialize must run first: it needs an application context, creates the
 * directory and loads the index, and until then lookups report VALDELIX_NEED_TO_INITIALIZE.
 * fetchCached runs resolveEntry on a new thread. resolveEntry verifies a found entry's size and
 * CRC32, extends and returns a valid one, and otherwise downloads through CacheDownloadHandler,
 * which registers the new entry. The entry list and the index file are static state shared across
 * threads, guarded by locks on the list and on the index file name.
 */
package jp.valdelix.sdk.common.cache;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.SdkType;
import jp.valdelix.sdk.common.login.ApiClient;

public final class CacheManager
{
    private static final CacheManager INSTANCE = new CacheManager();
    private static String cacheDir = null;
    /**
     * Shared by all threads; initialize replaces it with loadIndex's result, so later locks in
     * registerEntry and resolveEntry are taken on that new list.
     */
    private static List<CacheEntry> entries = new ArrayList<CacheEntry>();
    /**
     * Set once initialize has a context and a directory, and never reset.
     */
    private static boolean initialized = false;
    private static final String indexFile = "cacheindex.txt";
    /**
     * Number of days added to an entry's expiry each time resolveEntry accepts its file.
     */
    private static final int expiryDate = 10; // default 10 days
    
    private CacheManager() {}
    
    public static void initialize() {
        // Later calls return at once, so the index is loaded only once.
        if (initialized) return;
        
        // キャッシュ初期化
        Context context = AppConfig.getContext();
        // With no context the manager stays uninitialized, and resolveEntry then reports
        // VALDELIX_NEED_TO_INITIALIZE.
        if (context == null || context.equals("")) {
            return;
        }
        
    	// The directory sits beside files/ in the app's data folder; for example, <data>/files
    	// gives <data>/ValdelixCacheDir.
    	File cpath = new File(context.getFilesDir().getParent() + "/ValdelixCacheDir/");
    	SdkLog.debug("StorageFileManager path:" + context.getFilesDir().getParent() + "/ValdelixCacheDir/");
        // getPath drops the trailing slash, so the other methods put "/" before relative paths.
        cacheDir = cpath.getPath();
        if (!cpath.exists()) {
            cpath.mkdirs();
            SdkLog.debug("########## StorageFileManager Dir Create. ##########");
        }

        // The flag must be set before loadIndex, which returns null while it is false.
        initialized = true;
        
        // インデックス読み込み
        entries = loadIndex();
    }
    
    public static void fetchCached(String key, String relativePath, CacheCallback callback)
    {
    	// Each call starts its own thread, with no pool or limit.
    	Thread thread = new Thread(new CacheFetchTask(key, relativePath, callback));
    	thread.start();
    }
    
    private static boolean   fileExists(String relativePath)
    {
        // relativePath must begin with "/" because cacheDir has no trailing slash; saveIndex
        // passes "/" + path.
        return new File(cacheDir + relativePath).exists();
    }
    
    private static List<CacheEntry> loadIndex()
    {
        // Returns null when not initialized; initialize calls it only after setting the flag.
        if (!initialized) return null;
        
        List<CacheEntry> ret = new ArrayList<CacheEntry>();
        BufferedReader br;
        
        // Locks on the same constant string as saveIndex, so reading and rewriting the index here
        // do not overlap.
        synchronized (indexFile)
        {
            // インデックスファイル読み込み
            File fp = new File(cacheDir + "/" + indexFile);
            
            if (fp.canRead())
            {
                try
                {
                    br = new BufferedReader(new InputStreamReader(new FileInputStream(fp)));
                    String buf;
                    while ((buf = br.readLine()) != null)
                    {
                        // Each line has the form url::path::expiry::size::checksum, for example
                        // "u::p::100::2048::7"; a line that does not split into exactly five
                        // fields is dropped.
                        String[] s = buf.split("::");
                        CacheEntry entry;
                        if (s.length != 5)
                        {
                            entry = null;
                        }
                        else
                        {
                            // An escaped "::" in the url or path is turned back.
                            s[0] = s[0].replaceAll("%_:_:_%", "::");
                            s[1] = s[1].replaceAll("%_:_:_%", "::");
                            entry = new CacheEntry(CacheManager.getInstance());
                            entry.url = s[0];
                            entry.path = s[1];
                            entry.expiry = Long.parseLong(s[2]);
                            entry.size = Long.parseLong(s[3]);
                            entry.checksum = s[4];
                        }
                        
                        // An entry whose positive expiry has passed is left out of the list; an
                        // expiry of 0 or below is kept regardless of the clock.
                        if (entry != null)
                        {
                            // 有効期限をチェック
                            if ((entry.expiry > 0) && (entry.expiry < (new Date().getTime() / 1000)))
                            {
                                // 有効期限切れ
                                File cacheFile = new File(cacheDir + "/" + entry.path);
                                if (fp.exists()) cacheFile.delete();
                            }
                            else
                            {
                                ret.add(entry);
                            }
                        }
                    }
                    // I/O errors are swallowed, and the entries read so far are returned.
                    br.close();
                }
                catch (FileNotFoundException e)
                {
                }
                catch (IOException e)
                {
                }
            }
        }
        
        return ret;
    }
    
    private static boolean saveIndex(List<CacheEntry> entries)
    {
        if (!initialized)
        {
            return false;
        }
        
        // An empty list leaves the index file untouched and returns false.
        if (entries.size() <= 0)
        {
            return false;
        }
        
        BufferedWriter bw;
        
        // ロック
        synchronized (indexFile)
        {
	        // 有効期限切れのエントリを削除
	        File fp = new File(cacheDir + "/" + indexFile);
	        
	        try
	        {
	        	// Opening the stream truncates the index, so the file ends up holding only the
	        	// entries that pass the checks below.
	        	bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fp)));
	            // Entries whose file is gone, or whose positive expiry has passed (their file is
	            // also deleted), are left out of the file but stay in the in-memory list.
	            for (CacheEntry entry : entries)
	            {
	                // ファイルが存在しない
	                if (!fileExists("/" + entry.path))
	                {
	                    SdkLog.debug("########## cacheFile not exists : " + cacheDir + "/" + entry.path);
	                    continue;
	                }
	                // 有効期限を過ぎた
	                if ((entry.expiry > 0) && (entry.expiry < (new Date().getTime() / 1000)))
	                {
	                    SdkLog.debug("########## cacheFile expired : " + cacheDir + "/" + entry.path);
	
                        // 有効期限切れ
                        boolean fileExists = new File(cacheDir + "/" + entry.path).exists();
                        if (fileExists) {
                            boolean isDeleted = new File(cacheDir + "/" + entry.path).delete();
                            if (isDeleted) {
                                SdkLog.debug("########## cacheFile expired file deleted : " + cacheDir + "/"
                                        + entry.path);
                            } else {
                                SdkLog.debug("########## cacheFile expired file delete unknown error : "
                                        + cacheDir + "/" + entry.path);
                            }
                        }
                        continue;
	                }
	
	                // "::" inside the url or path is written as %_:_:_% so that loadIndex still
	                // splits each line into five fields; as a regex, "::" matches literally.
	                bw.write(entry.url.replaceAll("::", "%_:_:_%") + "::" +
	                         entry.path.replaceAll("::", "%_:_:_%") + "::" +
	                         entry.expiry + "::" +
	                         entry.size + "::" +
	                         entry.checksum);
	                bw.newLine();
	            }
	            bw.close();
	            
	            // ロック解除
	            return true;
	        }
	        catch (FileNotFoundException e)
	        {
	        }
	        catch (IOException ex)
	        {
	        }
        }
        
        return false;
    }

    /**
     * Adds el only when no entry has the same URL; otherwise the existing object stays, and it is
     * the same object when resolveEntry passes back its own result after changing expiry. The
     * whole list is then saved.
     */
    static boolean registerEntry(CacheEntry el)
    {
        if (!initialized) return false;

        // Locks the shared list while it is changed and saved. resolveEntry iterates it under
        // the same lock.
        synchronized (entries)
        {
            boolean found = false;
            for (CacheEntry _el : entries) { if (el.url.equals(_el.url)) found = true; }
            if (!found) entries.add(el);
            // Returns saveIndex's result, so an empty list or a write failure gives false even
            // though the list changed.
            return saveIndex(entries);
        }
    }
    
    /**
     * Loops until it can answer. A found entry with a future expiry is read and verified; a failed
     * check sets expiry to 0 and loops again, and that pass then takes the download branch. An
     * expiry of -1 waits 3 ms and loops, and any other case downloads.
     */
    static void   resolveEntry(String key, String relativePath, CacheCallback callback)
    {
        if (!initialized)
        {
            if (callback != null) callback.onError(key, new ValdelixError(ErrorCode.VALDELIX_NEED_TO_INITIALIZE)); 
            return;
        }
        
        CacheEntry result;
        byte buf[];

        while (true)
        {
            result = null;
            
            // 一旦ローカルを探す
            if (initialized)
            {
                // Entries are matched on the full URL string, and the first match wins.
                synchronized (entries)
                {
                    for(CacheEntry el : entries)
                    {
                        if (el.url.equals(key))
                        {
                            result = el;
                            break;
                        }
                    }
                }
            }
            
            // キャッシュが見つかり、有効期限が切れていない場合
            if ((result != null) && (result.expiry > (new Date().getTime() / 1000)))
            {
                // ファイルから取得
                SdkLog.debug("########## CACHEPATH : " + cacheDir + "/" + relativePath);
                // The file checked is the one at the caller's relativePath, while the success path
                // reported below uses result.path.
                File fp = new File(cacheDir + "/" + relativePath);
                
                if (fp.exists() && fp.canRead())
                {
                    CRC32 crc32 = new CRC32();
                    // buf serves first as a 1024-byte read buffer; after the read it holds the
                    // whole file.
                    buf = new byte[1024];
                    
                    try
                    {
                        FileInputStream is = new FileInputStream(cacheDir + "/" + relativePath);
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        int length;
                        while ((length = is.read(buf)) > 0)
                        {
                            os.write(buf, 0, length);
                        }
                        os.close();
                        is.close();
                        buf = os.toByteArray();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    
                    crc32.update(buf, 0, buf.length);
                    
                    String checksum = String.valueOf(crc32.getValue());
                    
                    // Both size and CRC32 must equal the values CacheDownloadHandler recorded at
                    // download time.
                    if ((fp.length() == result.size) && (checksum.equals(result.checksum)))
                    {
                        // An accepted file's expiry moves to now plus 864000 seconds (10 × 86400),
                        // and the index is saved.
                        result.expiry = new Date().getTime() / 1000 + (86400 * expiryDate);
                        registerEntry(result);
                        if (callback != null) callback.onSuccess(result.url, cacheDir + "/" + result.path);
                        return;
                    }
                    else
                    {
                        // ファイルが壊れているので有効期限を書き換えて再試行
                        SdkLog.debug("########## cache file broken : " + cacheDir + "/" + relativePath);
                        // An expiry of 0 makes the next pass skip the local branch and download
                        // again.
                        result.expiry = 0;
                        registerEntry(result);
                        continue;
                    }
                }
                // ファイルが存在しないので有効期限を書き換えて再試行
                else
                {
                    SdkLog.debug("########## cache file not exists : " + cacheDir + "/" + relativePath);
                    result.expiry = 0;
                    registerEntry(result);
                    continue;
                }
            }
            else
            {
                // ローカルにはないのでサーバから探す
                if ((result != null) && (result.expiry == -1))
                {
                    // An entry whose expiry is -1 is polled every 3 ms until its expiry changes.
                    try
                    {
                        Thread.sleep(3);
                        continue;
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt ends the wait with an unexpected-error callback and leaves
                        // the loop.
                        if (callback != null) callback.onError(key, new ValdelixError(ErrorCode.VALDELIX_UNEXPECTED_ERROR));
                    }
                    catch (Exception ex)
                    {
                        if (callback != null) callback.onError(key, new ValdelixError(ErrorCode.VALDELIX_NETWORK_ERROR));
                    }
                }
                else
                {
                	CacheDownloadHandler handler = new CacheDownloadHandler(callback, key, relativePath);
                	// The result reaches the caller through CacheDownloadHandler, which registers
                	// the new entry on success.
                	ApiClient.create(SdkType.SDK_VALDELIX).getWithOptions(key, null, false, handler, true);
                }
                // The download path and the failed-wait paths both leave the loop here.
                break;
            }
        }
    }
    
    /**
     * Returns false in every case, whether or not initialize has run.
     */
    public static boolean isCacheEnabled()
    {
    	return false;
    }
    
    /**
     * Null until initialize succeeds, and never ends with a slash.
     */
    public static String getCacheDir()
    {
        return cacheDir;
    }
    
    public static CacheManager   getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns the same value as getCacheDir.
     */
    public static String getCachePath()
    {
        return cacheDir;
    }

}
