/*
 * Static helpers for a native layer: they forward user, terminal and OS queries to the RMCManager
 * singleton, start and cancel HTTP through the JavaUtilHttp singleton, re-encode strings and byte
 * arrays, run Blowfish CBC encryption, open a URL in a viewer activity and report the network
 * type. create stores the shared context that openBrowser and isNetworkActive use, so it must run
 * before either of them.
 */
package jp.jalletia.rmc;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JavaUtil {
	public static final boolean DEBUG = false;
	
	static private Context	context_;
	
	public static void create( Context c ){
		context_ = c;
	}
	
	public static Context getContext(){
		return context_;
	}
	
	public static void trace( String tag, String message ){
	}
	public static String rmcGetUserId(){
		return RMCManager.getInstance().rmc_get_user_id();
	}
	public static int rmcSetUserId( String userId ){
		return RMCManager.getInstance().rmc_set_user_id( userId );
	}
	
	public static String rmcGetTermId(){
		return RMCManager.getInstance().rmc_get_term_id();
	}
	
	public static String rmcGetOSType(){
		return RMCManager.getInstance().rmc_get_os_type();
	}
	
	public static int checkConnectResultEvent(){
		return RMCManager.getInstance().check_connect_result_event();
	}
	
	public static void connectHttp( String url, byte[] postData, int timeOutSec, boolean sync ){
		JavaUtilHttp http = JavaUtilHttp.getInstance();
		http.connect(url, postData, timeOutSec, sync);
	}

	public static void cancelHttp(){
		JavaUtilHttp http = JavaUtilHttp.getInstance();
		http.cancel();
	}
	
	/**
	 * Starts from the platform default encoding, so an unsupported charsetName still returns bytes
	 * instead of failing.
	 */
	public static byte[] convertString( String str, String charsetName ){
		byte[] result = str.getBytes();
		
		try {
			result = str.getBytes( charsetName );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		trace("TAG", result.toString());
		
		return result;
	}
    
    /**
     * Works on a clone, so the caller's array is left untouched. An empty array fails at the
     * first-byte check with ArrayIndexOutOfBoundsException, which this method does not catch.
     */
    public static byte[] convertStringFromBytes( byte bytes[], String charsetName ){
        byte[] result = bytes.clone();
        try{
            String tmpStr = null;
            // When the first byte is zero, the bytes are decoded with charsetName itself, and for
            // UTF-8 the decoded NUL characters are then stripped.
            if(result[0]==0x00){
                tmpStr = new String( result, charsetName );
                
                if( charsetName.equals("UTF-8") ){
                    tmpStr = tmpStr.replace("\0", "");
                }
            }else{
                
                // Without a leading zero, UTF-8 input is read as UTF-16LE: the bytes 0x41 0x00
                // decode to "A", which is re-encoded below to the single byte 0x41.
                if( charsetName.equals("UTF-8") ){
                    tmpStr = new String( result, "UTF-16LE" );
                }else{
                    tmpStr = new String( result, charsetName );
                }
                
            }

            result = tmpStr.getBytes( charsetName );
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return result;
    }

	/**
	 * Any failure, including a null cipher from crypt_make, is swallowed and the input array is
	 * returned unchanged.
	 */
	public static byte[] cryptencode( byte[] byteRet, String passphrase, String ivKey ){
	    try{
	        byteRet = crypt_make(Cipher.ENCRYPT_MODE, passphrase, ivKey).doFinal(byteRet, 0, byteRet.length);
	    }catch(Exception e){

	    }
	    
	    return byteRet;
	}
    /**
     * Falls back the same way as cryptencode: on failure the trace is printed and the input comes
     * back unchanged.
     */
    public static byte[] cryptdecode( byte[] byteRet, String passphrase, String ivKey ){
        try{
            byteRet = crypt_make(Cipher.DECRYPT_MODE, passphrase, ivKey).doFinal(byteRet, 0, byteRet.length);
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        return byteRet;
    }

    /**
     * Key and IV come from the strings' bytes in the platform default charset. Blowfish has an
     * 8-byte block, so an IV of any other length makes init throw, and null is returned.
     */
    public static Cipher crypt_make( int mode, String passphrase, String ivKey )
    {
        Cipher cipher = null;
    	try{
            SecretKeySpec sk = new SecretKeySpec(passphrase.getBytes(), "Blowfish");
            IvParameterSpec iv = new IvParameterSpec(ivKey.getBytes());
            
            cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
            
            cipher.init(mode, sk, iv);
        }catch(Exception e){
            cipher = null;
        }
    	return cipher;
    }

	
	public static void openBrowser( String url ){
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        getContext().startActivity(intent);
	}
	/// 接続状態定数
	private final static int	NETWORK_DISCONNECT	= 0;
	private final static int	NETWORK_3G			= 1;
	private final static int	NETWORK_WIFI		= 2;

	/**
	 * Returns NETWORK_WIFI (2) for an active Wi-Fi network, NETWORK_3G (1) for any other active
	 * network type, and NETWORK_DISCONNECT (0) when no network is active.
	 */
	public static int isNetworkActive(){
		ConnectivityManager cm = (ConnectivityManager)context_.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo
			ni = cm.getActiveNetworkInfo();
		if( ni != null ){
			if ( ni.getType() == ConnectivityManager.TYPE_WIFI ){
				return NETWORK_WIFI;
			}
			return NETWORK_3G;
		}

		return NETWORK_DISCONNECT;
	}
}
