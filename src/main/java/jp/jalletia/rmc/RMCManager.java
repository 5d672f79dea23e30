/*
 * Java facade over the native library jniproxy_rmc that gathers device and user identifiers and
 * passes them to native app-lifecycle calls. create() must run first: it sets up JavaUtil with the
 * activity, and the identifier getters read their context from JavaUtil. Each rmc_app_* call
 * clears the stored result and message before calling native code. Results are read later through
 * check_connect_result(), which copies the native result into fields that rmc_get_message()
 * exposes. The user ID is kept in default SharedPreferences under one key.
 */
package jp.jalletia.rmc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class RMCManager {

	private static final String TAG = RMCManager.class.getSimpleName();
	public static RMCManager getInstance() { return instance_; }

	private static native void		 init(String	url_scheme);
	private static native void		 quit(						);
	private static native int  appRegist(String url_scheme_str);
	private static native int	appCheck(String app_id_str, String app_key_str, String os_type_str, String term_id_str, String user_id_str);
	private static native int    appInit(String app_id_str, String app_key_str, String os_type_str, String term_id_str, String user_id_str, String start_param_str, String info_str);
	private static native int   appStart(String app_id_str, String app_key_str, String os_type_str, String term_id_str, String user_id_str);
	private static native int     appEnd(String app_id_str, String app_key_str, String os_type_str, String term_id_str, String user_id_str, String end_param_str);
	private static native int   appScore(String app_id_str, String app_key_str, String os_type_str, String term_id_str, String user_id_str, String score_param_str);
	private static native int  checkConnectResult(RMCResultObject retObj);
	private static native String encodeStringBlowFish(String inputStr, boolean isURLEncode);
	private static native String decodeStringBlowFish(String inputStr, boolean isURLDecode);

	public void create(Activity activity) {
		JavaUtil.create(activity);
		// The activity's package name is passed to native init as the URL scheme.
		init(activity.getClass().getPackage().getName());
	}

	public int check_connect_result(RMCResultObject in) {
		// The native call fills the result object, and its result and message are copied into this
		// singleton's fields. The returned int comes from the native call itself, not from the
		// object.
		int ret = checkConnectResult(in);
		m_rmcResult = in.getResult();
		m_rmcMessage = in.getMessage();
		return ret;
	}

	public int check_connect_result_event() {
		// Queued events are processed before polling, so the native side sees the latest HTTP
		// results. This method returns the object's result rather than the native return value.
		JavaUtilEvent.event_proc();
		RMCResultObject res = new RMCResultObject(0, "");
		check_connect_result(res);
		int r = res.getResult();
		JavaUtil.trace(TAG, "ret:" + r + "msg:" + res.getMessage());
		return r;
	}

	public int rmc_app_regist(String url_scheme) {
		JavaUtil.trace(TAG, "rmc_app_regist() url_scheme:"+url_scheme);
		return appRegist(url_scheme);
	}

	public int rmc_app_check(final String app_id_str, final String app_key_str) {
		String os_type_str = rmc_get_os_type();
		String term_id_str = rmc_get_term_id();
		String user_id_str = rmc_get_user_id();

		// Resetting here keeps a message from an earlier call from being reported for this one.
		m_rmcResult = 0;
		m_rmcMessage = "";

		JavaUtil.trace(TAG, "rmc_app_check() term_id:" + term_id_str + "os_type:" + os_type_str);

		return appCheck(app_id_str, app_key_str, os_type_str, term_id_str, user_id_str);
	}

	public int rmc_app_init(final String app_id_str, final String app_key_str, final String start_param_str, final String info_str) {
		String os_type_str = rmc_get_os_type();
		String term_id_str = rmc_get_term_id();
		String user_id_str = rmc_get_user_id();

		m_rmcResult = 0;
		m_rmcMessage = "";

		JavaUtil.trace(TAG, "rmc_app_init() term_id:" + term_id_str + " os_type:" + os_type_str);

		return appInit(app_id_str, app_key_str, os_type_str, term_id_str, user_id_str, start_param_str, info_str);
	}

	public int rmc_app_start(final String app_id_str, final String app_key_str) {
		String os_type_str = rmc_get_os_type();
		String term_id_str = rmc_get_term_id();
		String user_id_str = rmc_get_user_id();

		m_rmcResult = 0;
		m_rmcMessage = "";

		JavaUtil.trace(TAG, "rmc_app_start() term_id:" + term_id_str + " os_type:" + os_type_str);

		return appStart(app_id_str, app_key_str, os_type_str, term_id_str, user_id_str);
	}

	public int rmc_app_end(final String app_id_str, final String app_key_str, final String end_param_str) {
		String os_type_str = rmc_get_os_type();
		String term_id_str = rmc_get_term_id();
		String user_id_str = rmc_get_user_id();

		m_rmcResult = 0;
		m_rmcMessage = "";

		JavaUtil.trace(TAG, "rmc_app_end() term_id:" + term_id_str + " os_type:" + os_type_str);

		return appEnd(app_id_str, app_key_str, os_type_str, term_id_str, user_id_str, end_param_str);
	}

	public int rmc_app_score(final String app_id_str, final String app_key_str, final String score_param_str) {
		String os_type_str = rmc_get_os_type();
		String term_id_str = rmc_get_term_id();
		String user_id_str = rmc_get_user_id();

		m_rmcResult = 0;
		m_rmcMessage = "";

		JavaUtil.trace(TAG, "rmc_app_score() term_id:" + term_id_str + " os_type:" + os_type_str);

		return appScore(app_id_str, app_key_str, os_type_str, term_id_str, user_id_str, score_param_str);
	}

	public String rmc_get_os_type() {
		// The leading "0" is a fixed prefix followed by maker, model and OS release, separated by
		// semicolons, e.g. "0;Maker;Model;10".
		return "0;"+android.os.Build.MANUFACTURER+";"+android.os.Build.MODEL+";"+android.os.Build.VERSION.RELEASE;
	}

	private static final String RMC_USER_ID = "rmc_user_id";
	public String rmc_get_user_id() {
		SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(JavaUtil.getContext());
		String str = prefs.getString(RMC_USER_ID, null);
		return str;
	}

	public String rmc_get_term_id() {
		String android_id = Settings.Secure.getString(JavaUtil.getContext().getContentResolver(),Settings.Secure.ANDROID_ID);
		// The terminal ID combines the build serial and ANDROID_ID with a comma between them.
		return android.os.Build.SERIAL + "," + android_id;
	}

	public int rmc_set_user_id(final String user_id) {
		String original = rmc_get_user_id();
		// "0" means clear the ID. A stored ID is never replaced by another non-null one: with none
		// stored, "abc" is saved; with "abc" stored, "xyz" is ignored and "0" removes it, because
		// putString with null removes the key. Either way the method returns 0.
		String new_id = user_id.equals("0") ? null : user_id;
		if(!(original==null || new_id==null)) {
			return 0;
		}

		SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(JavaUtil.getContext());
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(RMC_USER_ID, new_id);
		// commit() writes synchronously, so a following rmc_get_user_id() sees the new value.
		prefsEditor.commit();

		return 0;
	}

	public String rmc_get_message() {
		return m_rmcMessage;
	}

	private RMCManager() {}
	static {
		// The native library is loaded before the instance exists, so every native method is bound
		// before getInstance() can return anything.
		System.loadLibrary("jniproxy_rmc");
		instance_ = new RMCManager();
	};

	private static RMCManager instance_;
	private int m_rmcResult = 0;
	private String m_rmcMessage = "";
}
