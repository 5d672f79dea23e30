/*
 * Declares the entry points into native game code. Java calls them to report app lifecycle,
 * surface and tap input, text field and alert events, web view and login outcomes, network data,
 * purchases and ad state. Only enableAppQuit and eventBackToggle have Java bodies. The text field
 * calls shown always pass field 0, and several dialog listeners make them while holding the
 * Native.class lock.
 */
package jp.obririx.mfcsp.proxy;

public abstract class Native {
    public static native void authTrialDidFinish(int result);

    public static native void chgBannerDisplayStatus(int status);

    public static native void chgInitSuccessStatus(int status);

    public static native void chgListDisplayStatus(int status);

    public static native void chgUnreadNum(int count);

    public static native void connectionDidFinishLoading();

    public static native void didFailWithError(int code, String message);

    public static native void didReceiveData(byte[] data);

    public static native void didReceiveResponse(int status);

    public static native void displayErrorDlg(int dialogId);

    public static native void handleTap(int touchId, int x, int y);

    public static native void initWithFrame(int left, int top, int width, int height);

    public static native void mainloop();

    public static native void onSurfaceChanged(int left, int top, int width, int height);

    public static native void onSurfaceCreated();

    /**
     * Receives JavaUtil.lastStatus after an input dialog closes: 1 for a positive result, 0 for a
     * negative one.
     */
    public static native void willDismissWithButtonIndex(int buttonIndex);

    public static native void Init(String libraryDir);
    public static native void Quit();
    /**
     * The return values steer the dialogs: false from textFieldShouldChangeCharactersInRange makes
     * the text watchers delete the inserted range, and true from textFieldShouldReturn dismisses
     * the dialog.
     */
    public static native boolean textFieldShouldBeginEditing(int fieldId);
    public static native boolean textFieldShouldChangeCharactersInRange(int fieldId, int start, int count, String text);
    public static native boolean textFieldShouldReturn(int fieldId);
    public static native void textFieldDidBeginEditing(int fieldId);
    public static native void textFieldDidEndEditing(int fieldId);
    public static native void willPresentAlertView();
    public static native void applicationDidFinishLaunching();
    public static native void applicationWillResignActive();
    public static native void applicationDidBecomeActive();
    public static native void applicationWillTerminate();
    public static native void applicationDidReceiveMemoryWarning();
    public static native void purchaseDidFinish(String receipt);
    public static native void purchaseDidFailWithError(int code, String message);
    public static native void setDeviceToken(String token);
    /**
     * Always allows quitting; eventBackToggle ignores its argument.
     */
    public static boolean enableAppQuit() { return true; }
    public static void eventBackToggle(boolean enabled) { return; }
    public static native boolean DebugBuild();

    public static native void productsRequestDidReceiveResponse(String products);

    public static native void webViewWillDisappearWithSuccessfulLogin();

    public static native void webViewWillDisappearWithFailedLogin();

    public static native void webViewWillAppear();

    public static native void webViewWillDisappear();

    public static native void webViewDidTimeout();
}
