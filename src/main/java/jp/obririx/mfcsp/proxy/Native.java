package jp.obririx.mfcsp.proxy;

/**
 * JNI entry points into the native game library. Each native method needs a matching symbol in
 * that library, so renaming any of them, or changing its signature, breaks the link at runtime.
 */
public abstract class Native {
    public static native void authTrialDidFinish(int i);

    public static native void chgBannerDisplayStatus(int i);

    public static native void chgInitSuccessStatus(int i);

    public static native void chgListDisplayStatus(int i);

    public static native void chgUnreadNum(int i);

    public static native void connectionDidFinishLoading();

    public static native void didFailWithError(int i, String str);

    public static native void didReceiveData(byte[] bArr);

    public static native void didReceiveResponse(int i);

    public static native void displayErrorDlg(int i);

    public static native void handleTap(int i, int i2, int i3);

    public static native void initWithFrame(int i, int i2, int i3, int i4);

    public static native void mainloop();

    public static native void onSurfaceChanged(int i, int i2, int i3, int i4);

    public static native void onSurfaceCreated();

    public static native void willDismissWithButtonIndex(int i);

    public static native void Init(String str);
    public static native void Quit();
    public static native boolean textFieldShouldBeginEditing(int paramInt);
    public static native boolean textFieldShouldChangeCharactersInRange(int paramInt1, int paramInt2, int paramInt3, String paramString);
    public static native boolean textFieldShouldReturn(int paramInt);
    public static native void textFieldDidBeginEditing(int paramInt);
    public static native void textFieldDidEndEditing(int paramInt);
    public static native void willPresentAlertView();
    public static native void applicationDidFinishLaunching();
    public static native void applicationWillResignActive();
    public static native void applicationDidBecomeActive();
    public static native void applicationWillTerminate();
    public static native void applicationDidReceiveMemoryWarning();
    public static native void purchaseDidFinish(String paramString);
    public static native void purchaseDidFailWithError(int paramInt, String paramString);
    public static native void setDeviceToken(String token);
    /**
     * These two are implemented in Java rather than in native code: app quit is always allowed,
     * and back-toggle events are ignored.
     */
    public static boolean enableAppQuit() { return true; }
    public static void eventBackToggle(boolean enabled) { return; }
    public static native boolean DebugBuild();

    public static native void productsRequestDidReceiveResponse(String paramString);

    public static native void webViewWillDisappearWithSuccessfulLogin();

    public static native void webViewWillDisappearWithFailedLogin();

    public static native void webViewWillAppear();

    public static native void webViewWillDisappear();

    public static native void webViewDidTimeout();
}
