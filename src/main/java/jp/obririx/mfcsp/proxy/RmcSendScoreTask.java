package jp.obririx.mfcsp.proxy;

import android.os.AsyncTask;

import jp.jalletia.rmc.RMCManager;

/** Sends a score record and waits for its result code, which becomes m_scoreProgress. */
public class RmcSendScoreTask extends AsyncTask<RmcRequest, Void, Integer> {
	@Override
	protected Integer doInBackground(RmcRequest... requests) {
		RmcRequest request = requests[0];
		RMCManager.getInstance().rmc_app_score(RmcWrapper.RMC_APP_ID, "", request.record);
		int result = RmcInitTask.waitForResult();
		// A timeout (0) becomes rmc_score_failed; any other code passes through unchanged.
		return result == 0 ? RmcWrapper.rmc_score_failed : result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// AsyncTask runs this on the main thread.
		RmcWrapper.m_scoreProgress = result;
	}
}
