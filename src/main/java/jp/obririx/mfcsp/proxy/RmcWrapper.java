/*
 * Drives RMCManager for one activity and keeps the progress of its init and score requests in
 * static ints that callers poll through the getters. create() must run first, since every request
 * uses the stored activity. rmc_init and rmc_send_score each set their progress to waiting, build
 * an RmcRequest and pass it to a task's execute. While a progress stays waiting, repeat calls
 * return at once. Registering a URL scheme resets init progress to not started.
 */
package jp.obririx.mfcsp.proxy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import jp.jalletia.rmc.RMCManager;

public abstract class RmcWrapper {
	// RMC URL
	static final String RMC_URL_RELEASE = "http://rmc.jalletia.jp/proto";
	static final String RMC_URL_DEBUG = "http://rmc-appdev.jalletia.jp/proto";
 
  static final String RMC_APP_ID = "2023";
	
  /**
   * Progress codes for m_initProgress and m_scoreProgress run from 0 (not started) to 5; only
   * waiting, which is 1, blocks new requests.
   */
  private static final int rmc_progress_waiting = 1;
  static final int rmc_progress_success = 2;

	private static final int rmc_progress_notStarted = 0;
	static final int rmc_progress_failed = 3;
	private static final int rmc_progress_skip = 4;
	private static final int rmc_progress_limited = 5;

	/**
	 * Competition codes and score codes reuse values: 10 is both underway and score success, and
	 * 11 is both no competition and score failed.
	 */
	static final int rmc_compe_underway = 10;
	static final int rmc_no_compe = 11;
	private static final int rmc_score_success = 10;
	private static final int rmc_score_skip = 0;
	static final int rmc_score_failed = 11;
	private static final int rmc_score_app_err_retryable = 90;

	private static Activity m_activity;
  /**
   * Defaults to true, so scores sent before any rmc_init use the release setting.
   */
  private static boolean m_isRelease = true;
  public static boolean m_isParticipateCompe = false;
	public static int m_initProgress = rmc_progress_notStarted;
  public static int m_scoreProgress = rmc_progress_notStarted;
  
  public static void create(Activity act)
  {
    m_activity = act;
    RMCManager.getInstance().create(m_activity);
  }

	public static int rmc_get_init_progress() {
		return m_initProgress;
	}

	public static int rmc_get_score_progress() {
		return m_scoreProgress;
	}
 
	public static boolean rmc_isParticipating_compe() {
		return m_isParticipateCompe;
	}
 
	public static void rmc_init(boolean isRelease)
	{
			
		// A request still waiting blocks re-entry until m_initProgress is changed to another
		// value.
		if (rmc_get_init_progress() == rmc_progress_waiting) {
			return;
		}
			
		m_initProgress = rmc_progress_waiting;
		// Participation is cleared before each init attempt.
		m_isParticipateCompe = false;
		m_isRelease = isRelease;
		RmcRequest request = new RmcRequest();
		// Init sends the record "0"; only score requests carry a real record.
		request.setParams(m_activity, m_isRelease, "0");
		new RmcInitTask().execute(request);
	}
	
	public static void rmc_regist_urlScheme(Activity act)
	{
		Intent intent = act.getIntent();
		// Only a view intent with data registers, and the URI is passed on as its full string.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri != null) {
				String urlScheme = uri.toString();
				rmc_regist_urlScheme(urlScheme);
			}
		}
	}

	public static void rmc_regist_urlScheme(String urlScheme)
	{
		RMCManager.getInstance().rmc_app_regist(urlScheme);
		// Resetting to not started also clears a waiting init, so rmc_init can start again.
		m_initProgress = rmc_progress_notStarted;
	}

	public static void rmc_send_score(String record) {
		
		if (rmc_get_score_progress() == rmc_progress_waiting) {
			return;
		}
		
		// Set before the task starts, so a second call in the meantime returns early.
		m_scoreProgress = rmc_progress_waiting;
		
		RmcRequest request = new RmcRequest();
		request.setParams(m_activity, m_isRelease, record);
		new RmcSendScoreTask().execute(request);
	}

	public static void rmc_send_score(int record)
	{
		// Sends the decimal text, 1234 becoming "1234".
		String scoreStr = String.valueOf(record);
		rmc_send_score(scoreStr);
	}
	
	public static void rmc_open_roundone_app() {
		StringBuilder openUrl = new StringBuilder("raupokebrowser://round1_rmc");
		String open_url_str = openUrl.toString();
		Uri uri = Uri.parse(open_url_str);
		Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
		
		// If no app handles the URI, the exception is swallowed and nothing opens.
		try {
		  m_activity.startActivity(webIntent);
		} catch (ActivityNotFoundException act_exc) {
		}
	}
}
