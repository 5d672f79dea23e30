package jp.obririx.mfcsp.proxy;

import android.os.AsyncTask;

import jp.jalletia.rmc.RMCManager;

/**
 * Runs the RMC app init and waits for its result: a competition under way or none ends the init
 * in success, anything else in failure.
 */
public class RmcInitTask extends AsyncTask<RmcRequest, Void, Integer> {
	/** How often, and how long apart, the result is polled. */
	static final int POLL_MAX = 300;
	/**
	 * 300 polls 100 ms apart give up after about 30 seconds.
	 */
	static final long POLL_INTERVAL_MS = 100;

	@Override
	protected Integer doInBackground(RmcRequest... requests) {
		RmcRequest request = requests[0];
		RMCManager.getInstance().rmc_app_init(RmcWrapper.RMC_APP_ID, "", request.record, request.getUrl());
		return waitForResult();
	}

	/** Polls the native result until it is non-zero; 0 when none came in time. */
	static int waitForResult() {
		for (int i = 0; i < POLL_MAX; i++) {
			int result = RMCManager.getInstance().check_connect_result_event();
			// 0 means no result yet.
			if (result != 0) {
				return result;
			}
			try {
				Thread.sleep(POLL_INTERVAL_MS);
			} catch (InterruptedException e) {
				// An interrupt stops the wait and returns 0, as a timeout does.
				break;
			}
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Only a competition under way counts as taking part.
		RmcWrapper.m_isParticipateCompe = result == RmcWrapper.rmc_compe_underway;
		RmcWrapper.m_initProgress = result == RmcWrapper.rmc_compe_underway || result == RmcWrapper.rmc_no_compe
				? RmcWrapper.rmc_progress_success : RmcWrapper.rmc_progress_failed;
	}
}
