/*
 * Exposes static calls for rewarded video ads. Initialize, load and show are posted as tasks to
 * the Handler made in setActivity, so setActivity must come first. Status and failure reason are
 * read back from the shared mAdMobListener.
 */
package jp.obririx.mfcsp.proxy;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public abstract class AdMobWrapper {
	
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	static RewardedVideoAd mVideoAd;
	static Activity m_activity = null;
	static AdMobListener mAdMobListener;
	static Handler mHandler;
	
	/**
	 * Status codes returned by AdMob_getStatus; only Ready (2) lets a video be shown.
	 */
	static final int AdMob_VS_Invalid	= 0;
	static final int AdMob_VS_Loading	= 1;
	static final int AdMob_VS_Ready		= 2;
	static final int AdMob_VS_Starting	= 3;
	static final int AdMob_VS_Watching	= 4;
	static final int AdMob_VS_Finished	= 5;
	static final int AdMob_VS_Failed	= 6;
	
    public static void setActivity(Activity activity){
		m_activity = activity;
		// new Handler() binds to the calling thread's Looper, so every posted task runs on that
		// thread, normally the UI thread.
		mHandler = new Handler();
    }
    
    public static void AdMob_initialize() {
    	AdMobInitRunnable adMobInitRun = new AdMobInitRunnable();
    	mHandler.post(adMobInitRun);
    }
    
    public static void AdMob_loadVideo(final String unit_id) {
    	String str = "AdMob_loadVideo AD UNIT ID:"; 
		str += unit_id;
		AdMobLoadTask loadTask = new AdMobLoadTask(unit_id);
		mHandler.post(loadTask);
	};
	
	public static int AdMob_getStatus() {
		return mAdMobListener.getStatus();
	};
	
	public static void AdMob_forceFinish() {
    	mAdMobListener.forceFinish();
	}
	
	public static String AdMob_getFailReason() {
    	return mAdMobListener.getFailReason();
    }
	
	public static void AdMob_showVideo() {
    	if(mAdMobListener.getStatus() == AdMob_VS_Ready) {
    		// Setting Starting before posting means a second call made before the task runs sees
    		// status 3 and posts nothing.
    		mAdMobListener.setStatus(AdMob_VS_Starting);
        	AdMobShowTask adMobShowTask = new AdMobShowTask();
        	mHandler.post(adMobShowTask);
        }
	};
	
	public static void AdMob_showBanner() {
		// Banner ads are not supported.
	};
}
