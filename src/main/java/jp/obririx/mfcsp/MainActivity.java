/*
 * Hosts the game. It sets full-screen window flags, creates the helper wrappers, prepares the
 * storage directories and the bundled data file, starts the native engine and the GL view, and
 * begins billing setup. Lifecycle events are split across two flags: paused controls pausing and
 * resuming the view and helpers, and surfacePaused controls the native resign and become-active
 * calls. The destroyed flag makes teardown run once, although onPause (when finishing) and
 * onDestroy both call it. Calls into Native hold a lock on Native.class, which is the same lock
 * the GL view takes from its render thread. Purchase receipts come first from the billing
 * inventory and otherwise from an encrypted copy kept in preferences.
 */
package jp.obririx.mfcsp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.obririx.mfcsp.billing.util.BillingHelper;
import jp.obririx.mfcsp.billing.util.Inventory;
import jp.obririx.mfcsp.billing.util.OnConsumeFinishedListener;
import jp.obririx.mfcsp.billing.util.OnPurchaseFinishedListener;
import jp.obririx.mfcsp.billing.util.OrderIdFetcher;
import jp.obririx.mfcsp.billing.util.SkuDetails;
import jp.obririx.mfcsp.proxy.AdMobWrapper;
import jp.obririx.mfcsp.proxy.CallbackQueue;
import jp.obririx.mfcsp.proxy.Firebase_wrapper;
import jp.obririx.mfcsp.proxy.JavaUtil;
import jp.obririx.mfcsp.proxy.JavaUtilKiwi;
import jp.obririx.mfcsp.proxy.Native;
import jp.obririx.mfcsp.proxy.RmcWrapper;

public class MainActivity extends Activity {
	static String logTag = "mfcsp/MainActivity";
	private MainGLSurfaceView glSurfaceView;
	/**
	 * Starts true in onCreate, so the first focus gain goes through the full resume path in
	 * doResume.
	 */
	private boolean paused;
	private boolean surfacePaused;
	private boolean destroyed;
	/**
	 * Guards the receipt backup in preferences, so save, load and clear cannot interleave.
	 */
	private Object receiptLock = new Object();
	/**
	 * Set by getReceipt when the receipt came from the local backup instead of the billing
	 * inventory; consumePurchase writes it into the purchase log.
	 */
	private boolean receiptFromBackup = false;
	Typeface fontTypeface;
	BillingHelper billingHelper;
	ArrayList<SkuDetails> purchases;
	OnConsumeFinishedListener inventoryListener = new ConsumeFinishedListener(this);
	OnPurchaseFinishedListener purchaseListener = new PurchaseFinishedListener(this);

	static {
		// ライブラリをロード
		System.loadLibrary("jniproxy");
	}
	/**
	 * Reapplied in onWindowFocusChanged each time focus returns.
	 */
	int systemUiFlags;

	/////////////////////////////////////////////////////////////////////////////////////////
	// Activity event

	private void doDestroy() {
		// A second call returns here, since a finishing onPause and onDestroy both reach this
		// method.
		if (!destroyed) {
			destroyed = true;
		}else{
			return;
		}
		// If the GL view already told native that the app will terminate while it was exiting,
		// that call is not repeated.
		if (!glSurfaceView.isExiting()) {
			synchronized (Native.class) {
				Native.applicationWillTerminate();
			}
		}
		if (this.billingHelper != null) {
			this.billingHelper.dispose();
			this.billingHelper = null;
		}
		synchronized (Native.class) {
			Native.Quit();
		}
		JavaUtil.destory();
		JavaUtilKiwi.destory();
		glSurfaceView = null;
	}

	/**
	 * Makes sure each of the four directories exists, deleting any plain file that sits on a
	 * directory path and creating the directory in its place. Any failure is logged and reported
	 * as false, and onCreate then decides what to do.
	 */
	private static boolean initDirectory() {
		boolean result = false;
		try {
			File listDirs[] = {
				new File(JavaUtil.getResourcesDir()),
				new File(JavaUtil.getDocumentsDir()),
				new File(JavaUtil.getApplicationSupportDir()),
				new File(JavaUtil.getIpsoundBgmDir())
			};
			for (int i = 0; i < listDirs.length; i++) {
				boolean needCreate;
				File dir = listDirs[i];
				if (dir.exists()) {
					if (!dir.isFile()) {
						needCreate = false;
					}else{
						needCreate = true;
						dir.delete();
					}
				}else{
					needCreate = true;
				}
				if (needCreate) {
					if(!dir.mkdirs()) {
						throw new IOException("Create directory failed. path:" + dir.getName());
					}
				}
			}
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Compares the stored copy with the asset byte by byte. If a read fails, that array stays
	 * null, and Arrays.equals is true only when both arrays are null.
	 */
	private boolean equalsBuiltinResources() {
		boolean result = false;
		byte fileBytes[] = null;
		{
			File file = new File(JavaUtil.getResourcesDir() + File.separator + "mfcsp_phn_0.dat");
			if (file.exists() && file.isFile()) {
				FileInputStream fileInputStream = null;
				try {
					fileInputStream = new FileInputStream(file);
					fileBytes = MfcspUtils.readAllBytes(fileInputStream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}finally{
					if (fileInputStream != null) {
						try {
							fileInputStream.close();
						} catch (IOException eClose) {
						}
					}
				}
			}
		}
		byte assetBytes[] = null;
		{
			InputStream inputStream = null;
			try {
				inputStream = getResources().getAssets().open("mfcsp_phn_0.dat");
				assetBytes = MfcspUtils.readAllBytes(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException eClose) {
					}
				}
			}
		}
		result = Arrays.equals(fileBytes, assetBytes);
		return result;
	}

	/**
	 * Copies the asset only when it differs from the stored file, overwriting the file in 32 KB
	 * chunks. Any failure returns false, which onCreate turns into a RuntimeException.
	 */
	private boolean initBuiltinResourceFile() {
		boolean result = true;
		if (!equalsBuiltinResources()) {
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			try {
				inputStream = getResources().getAssets().open("mfcsp_phn_0.dat");
				File file = new File(JavaUtil.getResourcesDir() + File.separator + "mfcsp_phn_0.dat");
				fileOutputStream = new FileOutputStream(file);
				byte buffer[] = new byte[32768];
				int length;
				while ((length = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, length);
				}
				fileOutputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}finally{
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (Exception eClose) {
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception eClose) {
					}
				}
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean result;
		// Billing gets the first chance to claim the result, and the Kiwi handler can also claim
		// it. The valdelix handler is called in every case, and the superclass sees the result
		// only when no one claimed it.
		result = this.billingHelper != null && this.billingHelper.handleActivityResult(requestCode, resultCode, data);
		if (JavaUtilKiwi.handleActivityResult(requestCode, resultCode, data)) {
			result = true;
		}
		JavaUtilKiwi.valdelix_handleActivityResult(requestCode, resultCode, data);
		if (!result) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_main);

		{
			{
				systemUiFlags = 0;
				// KitKat and later use sticky immersive mode, which hides both bars. Versions 4.0
				// to 4.3 only dim the bars with low profile, and older versions set no flags.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
								View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
								View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
								View.SYSTEM_UI_FLAG_FULLSCREEN |
								View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
					} else {
						systemUiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
					}
				}
				getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
						new SystemUiVisibilityListener(this));
			}
		}
		// ライフサイクルフラグ設定
		this.paused = true;
		this.surfacePaused = false;
		this.destroyed = false;
		//フォント
		this.fontTypeface = Typeface.createFromAsset(getAssets(), "font/DFG-HeiSeiGothic-W7.ttf");
		//初期化
		JavaUtil.create(this);
		JavaUtilKiwi.create(this);
		JavaUtilKiwi.valdelix_initialize(this);
		JavaUtilKiwi.fox_sendConversionWithStartPage(this);
		RmcWrapper.create(this);
		Firebase_wrapper.init(this);
		AdMobWrapper.setActivity(this);
		// Directory and file setup run before Native.Init, and any failure aborts creation with a
		// RuntimeException.
		if (!initDirectory()) {
			throw new RuntimeException("initDirectory failed!!");
		}
		if (!initBuiltinResourceFile()) {
			throw new RuntimeException("initBuiltinResourceFile failed!!");
		}
		synchronized (Native.class) {
			Native.Init(getApplicationInfo().nativeLibraryDir);
		}
		glSurfaceView = (MainGLSurfaceView)findViewById(R.id.mainGLSurfaceView);
		// queueEvent runs the launch work on the view's GL thread, not on the UI thread.
		glSurfaceView.queueEvent(new AppLaunchRunnable(this));
		//課金処理helper生成
		this.billingHelper = new BillingHelper(this);
		this.billingHelper.setDebugLogging(false);
		this.billingHelper.startSetup(new SetupFinishedListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		doDestroy();
		// Kills the whole process after teardown, so a later launch starts with fresh static and
		// native state.
		Process.killProcess(Process.myPid());
	}

	public final SkuDetails getPurchase(int index) {
		SkuDetails result = null;
		// Returns null while purchases are not loaded or when the index is past the end of the
		// list.
		if (this.purchases != null && index < this.purchases.size()) {
			result = this.purchases.get(index);
		}
		return result;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		JavaUtilKiwi.checkIntent(intent);
		// After this, getIntent returns this intent instead of the launch intent.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// paused makes sure the view and helpers are paused only once. surfacePaused notifies
		// native only when the surface exists and no quit is pending or under way.
		if (!this.paused) {
			this.paused = true;
			this.glSurfaceView.onPause();
			JavaUtilKiwi.pause();
			JavaUtil.pause();
		}
		if (!this.surfacePaused && this.glSurfaceView.isSurfaceReady() && !this.glSurfaceView.isQuitRequested() && !this.glSurfaceView.isExiting()) {
			this.surfacePaused = true;
			synchronized (Native.class) {
				Native.applicationWillResignActive();
				// その時点でのキューされているコールバック呼び出しをすべて消費するために
				// 強制的にmainloopを呼ぶ。
				Native.mainloop();
			}
		}
		// When finishing, teardown runs here without waiting for onDestroy; the destroyed flag
		// keeps it from running twice.
		if (isFinishing()) {
			doDestroy();
		}
	}

	/**
	 * The game itself is not resumed here; doResume runs when the window gains focus.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		JavaUtilKiwi.valdelix_informResume();
		JavaUtilKiwi.fox_sendReengagementConversion(this);
		JavaUtilKiwi.fox_sendStartSession(this);
		RmcWrapper.rmc_regist_urlScheme(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Losing focus does nothing here; only gaining focus reapplies the UI flags and resumes.
		if (hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
			doResume();
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// implements event

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		switch (event.getKeyCode()) {
		// Both down and up events of Back are consumed, but only ACTION_DOWN acts. If native
		// allows quitting, a confirmation dialog is shown; otherwise the back press is queued for
		// native.
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (Native.enableAppQuit()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.dialog_appquit_title));
					builder.setMessage(getString(R.string.dialog_appquit_caption));
					builder.setPositiveButton(R.string.dialog_button_positive, new DialogClickListener(this));
					builder.setNegativeButton(R.string.dialog_button_negative, new DismissDialogListener(this));
					builder.setCancelable(true);
					Dialog dialog = builder.create();
					dialog.setOnShowListener(new DialogShowListener(this));
					dialog.show();
				}else{
					CallbackQueue.enqueueBackToggle();
				}
			}
			break;
		default:
			result = super.dispatchKeyEvent(event);
			break;
		}
		return result;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// api

	public final MainGLSurfaceView getGLSurfaceView() {
		return this.glSurfaceView;
	}

	/**
	 * Mirrors onPause and does nothing once the activity is finishing. After a pause, a focus gain
	 * clears paused at once, but surfacePaused clears only once the surface is ready and no quit
	 * is pending.
	 */
	final void doResume() {
		if (isFinishing()) {
			return;
		}
		if (this.paused) {
			this.paused = false;
			this.glSurfaceView.onResume();
			JavaUtil.resume();
			JavaUtilKiwi.resume();
		}
		if (this.surfacePaused && this.glSurfaceView.isSurfaceReady() && !this.glSurfaceView.isQuitRequested() && !this.glSurfaceView.isExiting()) {
			this.surfacePaused = false;
			synchronized (Native.class) {
				Native.applicationDidBecomeActive();
			}
		}
	}

	/**
	 * Only sets a flag. The GL view acts on it at its next onDrawFrame, calling
	 * applicationWillTerminate and finishing the activity.
	 */
	public final void requestSurfaceDestroy() {
		this.glSurfaceView.requestQuit();
	}

	/**
	 * Encrypts the receipt with Blowfish, Base64-encodes it and stores it under "receipt_backup".
	 * A failure is logged and nothing is saved.
	 */
	final void saveLocalReceipt(String receipt) {
		synchronized (this.receiptLock) {
			try {
				byte[] encrypted = MfcspUtils.encryptBlowfish(EncryptionKeys.encryptKey, receipt.getBytes());
				JavaUtil.putPreferencesString("receipt_backup", MfcspUtils.base64Encode(encrypted));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reverses saveLocalReceipt. Returns null when nothing is stored or when decoding or
	 * decryption throws.
	 */
	private String loadLocalReceipt() {
		String result = null;
		synchronized (this.receiptLock) {
			try {
				String temp = JavaUtil.getPreferencesString("receipt_backup");
				if (temp != null) {
					result = new String(MfcspUtils.decryptBlowfish(EncryptionKeys.encryptKey, MfcspUtils.base64Decode(temp)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	final void clearLocalReceipt() {
		synchronized (this.receiptLock) {
			JavaUtil.putPreferencesString("receipt_backup", null);
		}
	}

	/**
	 * Builds the receipt from the first purchase of a fresh inventory query, as its original JSON
	 * and its signature joined by "&&&&". With no purchase it falls back to the local backup and
	 * sets receiptFromBackup. If the query throws, str stays null and receiptFromBackup keeps its
	 * earlier value.
	 */
	public final String getReceipt() {
		String str = null;
		if (this.billingHelper == null) {
			return null;
		}
		try {
			Inventory purchaseHistory = this.billingHelper.queryInventory(false, null);
			if (purchaseHistory != null) {
				List<OrderIdFetcher> purchaseHistoryData = purchaseHistory.getPurchases();
				if (purchaseHistoryData.size() > 0) {
					str = purchaseHistoryData.get(0).getOriginalJson() + "&&&&" + purchaseHistoryData.get(0).getSignature();
				}
			}
			receiptFromBackup = false;
			if (str == null) {
				str = loadLocalReceipt();
				if (str != null) {
					receiptFromBackup = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	public final void notifyProductsLoaded(String[] ids) {
		// runOnUiThread moves the work to the UI thread, so these methods can be called from any
		// thread.
		runOnUiThread(new QuerySkuDetailsRunnable(this, ids));
	}

	public final void notifyPurchaseResult(String payload, String sku) {
		runOnUiThread(new RequestPurchaseRunnable(this, payload, sku));
	}

	public final void consumePurchase(String sku) {
		// Logs the consume with the order id of a purchase built from the sku alone, together with
		// the backup flag. A logging error does not stop the consume from being posted.
		try {
			OrderIdFetcher purchase = new OrderIdFetcher(null, sku, null);
			JavaUtil.putPurchaseLog("consume purchase", purchase.getOrderId(), "" + receiptFromBackup, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		runOnUiThread(new ConsumePurchaseRunnable(this, sku));
	}
}
