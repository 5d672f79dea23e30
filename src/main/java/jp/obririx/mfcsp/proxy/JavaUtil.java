/*
 * Gives native callers one static entry point to Android services: dialogs and the soft keyboard,
 * off-screen text and image drawing, device and time queries, preferences, HTTP, a sound engine,
 * vibration and purchase data. create must run first, because it stores the activity, application
 * context and Handler that almost every other method reads; destory releases these, after which
 * the methods that check activity, context or handler do nothing. Work that must touch the UI is
 * posted to the Handler rather than run on the caller's thread. Drawing shares one large bitmap
 * and one current Canvas; decoded images live in a SparseArray keyed by increasing integer
 * indexes.
 */
package jp.obririx.mfcsp.proxy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import com.raldeza.engine.SoundEngine;
import jp.obririx.mfcsp.MainActivity;
import jp.obririx.mfcsp.R;
import jp.obririx.mfcsp.WebViewBridge;
import jp.obririx.mfcsp.billing.util.OrderIdFetcher;

/** javaユーティリティ. */
public abstract class JavaUtil {

    /** 最後にキャンセルされたダイアログのindex. */
    static int lastStatus;
    /** ダイアログ化（非モーダル）された文字列入力ダイアログ. */
    static AlertDialog dialog;
    /** 文字列入力ダイアログから取得した文字を一時保持する変数. */
    static String textFieldString;
    /** アプリで保持しているActivity. */
    static MainActivity activity;
    /** アプリケーションコンテキスト. */
    static Context context;
    /** 呼び出し元がUIスレッドではないことがあるのでハンドラを用意する. */
    static Handler handler;
    /** タイプフェイス. */
    static Typeface typeface;

    /** IPSサウンドエンジン用. */
    static private SoundEngine soundEngine;
    /** HTTP Client. */
    static private HttpRequest httpRequest;
    /** Vibrate. */
    static private Vibrator vibrator;

    // -----------------------------------------------
    // 描画処理用変数
    // -----------------------------------------------
    /** 仮想CGContext用インスタンス. */
    static private Canvas canvas;
    /** 仮想CGContextのBitmap. */
    static private Bitmap canvasBitmap;
    /** 仮想CGContext用のサイズ. */
    static private int canvasWidth = 1024 * 2;
    /**
     * With ARGB_8888 at 4 bytes per pixel, this 2048 x 2048 surface takes 2048 * 2048 * 4 =
     * 16,777,216 bytes, allocated once and reused by every CGContext.
     */
    static private int canvasHeight = 1024 * 2;
    /** CGContextの数を数えるカウンタ. */
    static private int cgContextCounter;
    /** UIImageの数を数えるカウンタ. */
    static private int uiImageCounter;
    /** CGContextの設定用Paint. */
    static private Paint paint;
    /** テキストの描画用Paint. */
    static private TextPaint textPaint;
    /** UIImageの実Bitmap */
    static private SparseArray<Bitmap> uiImages = new SparseArray<Bitmap>();

    /** ストップウォッチ計測用変数 */
    static private SparseArray<Long> stopwatches = new SparseArray<Long>(10);

    /** SharedPreferencesのロックオブジェクト */
    static private Object prefLock = new Object();

    /** 時刻計測用変数（エポックの差分を出すための基準）: 1970/01/01から2001/01/01 00:00 UTCまでのミリ秒 */
    static private final long epochOffset = 978307200000L;

    // ---------------------------------------------------------------
    // プラットフォーム初期化処理
    // ---------------------------------------------------------------
    /** JavaUtilのcreate. */
    public static void create(MainActivity a) {
        // Every later method relies on this state, so create has to be called before any of them.
        activity = a;
        context = activity.getApplicationContext();
        // The no-argument Handler binds to the looper of the thread calling create. Dialog, review
        // page, notification and clipboard requests are posted here, so they run on that thread
        // whatever thread the native caller is on.
        handler = new Handler();

        // Stays null until resume fetches the service, so vibrate does nothing before resume.
        vibrator = null;

        soundEngine = null;

        canvas = null;
        canvasBitmap = null;
        // Both counters start at 1, so a valid index is always positive and -1 is free to mean
        // failure.
        cgContextCounter = 1;
        uiImages.clear();
        uiImageCounter = 1;

        paint = new Paint();
        paint.setAntiAlias(true);
        // The same typeface is shared by the shape Paint and the TextPaint, so both measure and
        // draw with one font.
        typeface = Typeface.createFromAsset(context.getAssets(),
                "font/DFG-HeiSeiGothic-W7.ttf");
        paint.setTypeface(typeface);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(typeface);

        // The WebView helpers are set up with the activity here, before any WebView command can
        // arrive.
        WebViewBridge.init(a);

        return;
    }

    /**
     * JavaUtilのpause.
     * アプリがバックグラウンドに回った時に呼ばれる。
     * JavaUtilが管理している処理を停止する時に任意で呼び出す。
     */
    public static void pause() {
        // The vibrator is dropped as well as cancelled, so resume must run again before vibrate
        // has any effect.
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    /**
     * JavaUtilのresume.
     * javaUtilが管理している処理を再開する時に任意で呼び出す。
     */
    public static void resume() {
        // Only fetches the service once create has set context; before that the vibrator stays
        // null.
        if (vibrator == null) {
            if (context != null) {
                vibrator = (Vibrator) context
                        .getSystemService(Context.VIBRATOR_SERVICE);
            }
        }
    }

    /**
     * JavaUtilの破棄.
     * JavaUtilの終了時に呼び出す関数。
     * JavaUtilが管理しているリソースをすべて解放する。
     */
    public static void destory() {
        // Resources go in this order: network request, dialog, sound engine, bitmaps, paints.
        // Activity and context are cleared last.
        if (httpRequest != null) {
            cancelHttp();
        }

        if (dialog != null) {
            dialog.dismiss();
        }

        if (soundEngine != null) {
            ipsRelease();
        }

        canvas = null;
        if (canvasBitmap != null) {
            canvasBitmap.recycle();
            canvasBitmap = null;
        }
        // Each stored UIImage bitmap is recycled before the map is emptied, so indexes handed out
        // earlier no longer resolve after this.
        for (int i = 0; i < uiImages.size(); ++i) {
            Bitmap bitmap = uiImages.valueAt(i);
            bitmap.recycle();
        }
        uiImages.clear();

        typeface = null;
        paint = null;
        textPaint = null;

        // Clearing these makes every method guarded by an activity or context null check return
        // early from here on.
        activity = null;
        context = null;
    }

    // |=========================================================================
    // 以下 C++から呼び出される関数

    // ---------------------------------------------------------------
    // WebView処理
    // ---------------------------------------------------------------
    /**
     * WebViewへのbool型コマンド.
     * @param command コマンド番号
     * @param param パラメータ
     */
    public static void WebViewInterfaceBool(int command, boolean param) {
        // Only command 1 is recognised, and it removes the WebView; param is not read, and any
        // other command is ignored.
        switch (command) {
            case 1:
                WebViewBridge.removeWebViewAsync();
                break;
            default:
                break;
        }
    }

    /**
     * WebViewへの文字列型コマンド.
     * @param command コマンド番号
     * @param param パラメータ
     */
    public static void WebViewInterfaceStr(int command, String param) {
        // Command 1 passes param on as the WebView user agent; other commands are ignored.
        switch (command) {
            case 1:
                WebViewBridge.setUserAgent(param);
                break;
            default:
                break;
        }
    }

    /**
     * WebViewを開く.
     * @param url 表示するURL
     * @param x x座標
     * @param y y座標
     * @param width 横幅
     * @param height 縦幅
     */
    public static void WebViewOpen(String url, float x, float y, float width, float height) {
        // Position and size are passed through unchanged; WebViewBridge applies whatever scaling
        // it does.
        WebViewBridge.showWebViewScaled(url, x, y, width, height);
    }

    // ---------------------------------------------------------------
    // ダイアログ処理
    // ---------------------------------------------------------------
    /**
     * 指定されたダイアログを開く。
     *
     * @param title  ダイアログのタイトル
     * @param text  ダイアログのテキスト
     * @param cancelButtonName キャンセルボタンに出す文字列, 0ボタンも指定
     * @param destructiveButtonName 0ボタンに出す文字列, 1ボタンも指定
     * @param numberInput 0=テキスト入力 1=数字入力
     */
    public static void openDialog(String title, String text, String cancelButtonName, String destructiveButtonName,
            boolean numberInput) {
        // Nothing happens before create or after destory, because both activity and handler must
        // be set.
        if (activity != null && handler != null) {
            // The Handler runs posts in order, so this dismissal runs before the task that shows
            // the new dialog.
            closeDialog(0);
            AlertDialogTask task = new AlertDialogTask(title, text, cancelButtonName, destructiveButtonName);
            handler.post(task);
        }
    }

    /**
     * 文字列入力ダイアログを開く.
     * キャンセル0・決定1のIndexを渡す。
     * @param title   ダイアログのタイトル
     * @param message   ダイアログのテキスト
     * @param okButton  OKボタン名
     * @param cancelButton キャンセルボタン名
     */
    public static void OpenStringInputDialog(String title, String message,
            String okButton, String cancelButton) {
        // Same guard and ordering as openDialog: the close is queued ahead of the show.
        if (activity != null && handler != null) {
            closeDialog(0);

            ShowInputDialogRunnable task = new ShowInputDialogRunnable(title,
                    message, okButton, cancelButton);
            // The dialog is built later on the Handler's thread, so it does not exist yet when
            // this method returns.
            handler.post(task);
        }
    }

    /**
     * 数値入力ダイアログを開く.
     * キャンセル0・決定1のIndexを渡す。
     * @param title ダイアログのタイトル
     * @param message   ダイアログのテキスト
     * @param okButton  OKボタン名
     * @param cancelButton キャンセルボタン名
     */
    public static void openNumInputDialog(String title, String message,
            String okButton, String cancelButton) {
        if (activity != null && handler != null) {
            closeDialog(0);
            // Queued behind the closeDialog(0) post above, like the other dialog openers; only the
            // task class differs.
            InputDialogTask task = new InputDialogTask(title, message, okButton,
                    cancelButton);
            handler.post(task);
        }
    }

    /**
     * 文字入力ダイアログを閉じる.
     * @param index  0=キャンセルボタン, 1=決定ボタン
     */
    public static void closeDialog(int index) {
        // Asynchronous: the dialog is still open when this returns, and closes when the Handler
        // runs the task.
        if (activity != null && handler != null) {
            DismissDialogRunnable task = new DismissDialogRunnable(index);
            handler.post(task);
        }
    }

    /**
     * 入力ダイアログにフォーカスをあて、IMEを開く.
     */
    public static void openIME() {
        // Runs on the calling thread rather than through the Handler. It does nothing until the
        // dialog field is set and its layout contains a view with the id edit.
        if (dialog != null) {
            View view = dialog.findViewById(R.id.edit);
            if (view != null) {
                // context comes from create; the input method service is fetched again on each
                // call.
                InputMethodManager inputMethodManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * IMEを閉じる.
     */
    public static void closeIME() {
        if (dialog != null) {
            View view = dialog.findViewById(R.id.edit);
            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // HIDE_NOT_ALWAYS asks the input method to hide the keyboard unless the user
                // opened it explicitly.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * ダイアログ入力の取得.
     *
     * @return ダイアログに入力された文字列
     */
    public static String getTextFieldString() {
        // Returns whatever was last stored in the shared field, which is null until a value has
        // been written there.
        return textFieldString;
    }

    // ---------------------------------------------------------------
    // 描画処理
    // ---------------------------------------------------------------
    /**
     * オフスクリーン用のビットマップコンテキストを作成する.
     * Canvasも作成する
     *
     * @param textureWidth テクスチャの幅
     * @param textureHeight テクスチャの高さ
     *
     * @return CGContext用のIndex
     */
    public static int createCGContext(int textureWidth, int textureHeight) {
        // The index is reserved before the bitmap work and the counter never goes back. A failed
        // call still uses up its number: if the first call fails it returns -1, and the next
        // success returns 2.
        int index = cgContextCounter;
        cgContextCounter++;

        try {
            // Created lazily on first use and then kept, so every context draws into the same
            // full-size bitmap whatever texture size was asked for.
            if (canvasBitmap == null) {
                canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
                        Bitmap.Config.ARGB_8888);
            }
            // Expects the previous context to have been released; the check only runs when
            // assertions are enabled.
            assert (canvas == null);
            canvas = new Canvas(canvasBitmap);

            // The clip limits drawing and clearing to the requested texture area at the top-left.
            // For a 256 x 128 texture, only that region is reset to transparent, and pixels
            // elsewhere in the bitmap are left as they were.
            canvas.clipRect(0, 0, textureWidth, textureHeight);
            canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        } catch (Exception e) { // Runtimeの場合もある
            // Any Exception during setup turns the reserved index into -1 for the native caller.
            index = -1;
        }
        return index;
    }

    /**
     * CGContextと関連付いたテクスチャに書き込まれたビットマップを取得.
     * @param index CGContextのIndex
     * @return CGContextと関連付いたBitmap
     */
    public static Bitmap getCGContextBitmap(int index) {
        // indexの対応関係を取っていないけど1つしかないから取らない
        return canvasBitmap;
    }

    /**
     * Canvasを破棄する.
     * @param index CGContextのIndex
     */
    public static void releaseCGContext(int index) {
        // indexの対応関係を取っていないけど1つしかないからindexの配慮はしない
        assert (canvas != null);
        // Only the Canvas is dropped; the bitmap is kept so the next createCGContext can wrap it
        // in a new Canvas.
        canvas = null;
    }

    /**
     * 渡されたデータを使って画像を生成する.
     * @param imageData 画像データ
     *
     * @return UIImage用のIndex
     */
    public static int createUIImage(byte[] imageData) {
        // imageData must not be null; with assertions off, a null array reaches decodeByteArray.
        assert (imageData != null);
        // Numbered like the CGContext counter: the index is reserved first, so a failed decode
        // still advances it.
        int imageIndex = uiImageCounter;
        uiImageCounter++;

        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0,
                    imageData.length);
            // decodeByteArray returns null for data it cannot decode; throwing here sends that
            // case down the same catch path, so it returns -1.
            if (bitmap == null) {
                throw new RuntimeException("Invalid Image Data. id:"
                        + imageIndex + ", length:" + imageData.length);
            }
            // The bitmap stays in the map until releaseUIImage or destory recycles it.
            uiImages.put(imageIndex, bitmap);
        } catch (Exception e) {
            imageIndex = -1;
        }
        return imageIndex;
    }

    /**
     * UIImageに関連付いたビットマップを削除.
     * @param index UIImageに関連付く画像Data
     */
    public static void releaseUIImage(int index) {
        assert (uiImages.get(index) != null);
        // An unknown index gives null here; nothing is recycled, and the remove below is then a
        // no-op.
        Bitmap bitmap = uiImages.get(index);
        if (bitmap != null) {
            bitmap.recycle();
        }
        uiImages.remove(index);
    }

    /**
     * 仮想CGContextにUIImageを線画する.
     * @param contextIndex 書きこみ先のCGContextのindex
     * @param imageIndex 描画先のUIImageのIndex
     * @param rect 描画倍率
     */
    public static void drawImage(int contextIndex, int imageIndex, float rect) {
        assert (uiImages.get(imageIndex) != null);
        // contextIndex is not consulted; drawing always goes to the single current Canvas, so a
        // CGContext must be open when this is called.
        Canvas canvas_ = canvas;
        assert (canvasBitmap != null);

        Bitmap bitmap = uiImages.get(imageIndex);
        if (bitmap != null) {
            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();

            Rect src = new Rect(0, 0, srcWidth, srcHeight);
            // rect is a scale factor, not a rectangle. A 100 x 50 image with rect 1.5 is drawn
            // into (0,0)-(150,75); the destination always starts at the top-left corner.
            Rect dst = new Rect(0, 0, Math.round(srcWidth * rect),
                    Math.round(srcHeight * rect));

            canvas_.drawBitmap(bitmap, src, dst, null);
        }
    }

    /**
     * 文字を描画する.
     * @param contextIndex 書きこみ先のCGContextのindex
     * @param x    x座標
     * @param y    y座標
     * @param text  描画するテキスト
     * @param fontSize   文字のサイズ
     * @param textAlignment 文字の揃え 0=LEFT 1=CENTER 2=RIGHT
     * @return 描画された範囲の幅と高さ
     */
    public static int[] drawString(int contextIndex, float x, float y, String text,
            float fontSize, int textAlignment, float r, float g, float b, float a, float width) {
        // As in drawImage, the shared current Canvas is used and contextIndex is ignored.
        Canvas canvas_ = canvas;
        assert (canvasBitmap != null);

        // テキストの書き込み(Label)
        // ペイントの設定
        textPaint.setTextSize(fontSize);
        // The colour inputs are fractions scaled by 255 and truncated to ints; for example, a =
        // 0.5 gives alpha 127.
        textPaint
                .setColor(Color.argb((int) (255 * a), (int) (255 * r), (int) (255 * g), (int) (255 * b)));

        // 文章の表示
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        // 0 maps to normal (start) alignment, 1 to center and 2 to opposite (end); any other value
        // falls back to normal.
        switch (textAlignment) {
            case 0:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case 1:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case 2:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
        }
        // width sets where StaticLayout wraps lines. The spacing multiplier is 1.0, no extra
        // spacing is added, and font padding is off, so line heights come straight from the font
        // metrics.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, (int) width, alignment,
                (float) 1.0, (float) 0.0, false);
        // 左上が0, 0
        canvas_.save();
        canvas_.translate(x, y);
        staticLayout.draw(canvas_);
        canvas_.restore();

        // 描画された範囲の算出
        int lines = staticLayout.getLineCount();
        float maxLineWidth = 0;
        float totalLineHeight = 0;
        for (int i = 0; i < lines; i++) {
            float left = staticLayout.getLineLeft(i);
            float right = staticLayout.getLineRight(i);
            float lineWidth = right - left;
            float height = staticLayout.getLineDescent(i) - staticLayout.getLineAscent(i);

            maxLineWidth = maxLineWidth < lineWidth ? lineWidth : maxLineWidth;
            totalLineHeight += height;
        }
        int[] result = {
                (int) Math.ceil(maxLineWidth), (int) Math.ceil(totalLineHeight)
        };
        return result;
    }

    /**
     * UIImageのサイズ取得
     * @param index UIImageのIndex
     * @return 画像の横幅
     */
    public static int getUIImageWidth(int index) {
        // Unknown or released indexes report 0 rather than failing.
        Bitmap bitmap = uiImages.get(index);
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    /**
     * UIImageのサイズ取得
     * @param index UIImageのIndex
     * @return 画像の縦幅
     */
    public static int getUIImageHeight(int index) {
        Bitmap bitmap = uiImages.get(index);
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    /**
     * UIImageのアルファ値の有無を返す.
     * @param index UIImageのIndex
     * @return アルファ値の有無 trueの時alpha、falseの時non alpha
     */
    public static boolean getUIImageHasAlpha(int index) {
        Bitmap bitmap = uiImages.get(index);
        return bitmap != null ? bitmap.hasAlpha() : false;
    }

    /**
     * UIImageのカラー値の有無を返す.
     * @param index UIImageのIndex
     * @return カラー値の有無 trueの時color、falseの時モノクロ
     */
    public static boolean getUIImageHasColor(int index) {
        Bitmap bitmap = uiImages.get(index);
        // Only the ALPHA_8 config counts as colourless; every other config reports colour.
        return bitmap != null ? !bitmap.getConfig().equals(Bitmap.Config.ALPHA_8) : false;
    }

    /**
     * テキストの横幅を返す.
     * @param text 対象テキスト
     * @param fontSize 対象テキストのサイズ
     * @return テキストの横幅
     */
    public static int getStringWidth(String text, int fontSize) {
        // Changes the shared TextPaint's size as a side effect; the width is for a single
        // unwrapped line and is truncated, so 12.7 becomes 12.
        textPaint.setTextSize(fontSize);
        float width = textPaint.measureText(text);
        return (int) width;
    }

    /**
     * テキストの高さを返す.
     * @param text 対象テキスト
     * @param fontSize 対象テキストのサイズ
     * @return テキストの高さ
     */
    public static int getStringHeight(String text, int fontSize) {
        textPaint.setTextSize(fontSize);
        // ascent is negative, so subtracting it gives the full line height for this size,
        // truncated to an int.
        float height = textPaint.descent() - textPaint.ascent();
        return (int) height;
    }

    // ---------------------------------------------------------------
    // 実機情報取得処理
    // ---------------------------------------------------------------

    // クライアントのバージョン
    public static String getClientVersion() {
        // Keeps only the part before the first space, so a version name like "1.2.3 beta" is
        // reported as "1.2.3".
        String version = getVersionName();

        int index = version.indexOf(' ');
        if (index != -1) {
            version =  version.substring(0, index);
        }

        return version;
    }

    /** クライアントのバージョン取得 */
    private static String getVersionName() {
        // If the package lookup fails, the exception is printed and an empty string is returned.
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        int flag = PackageManager.GET_ACTIVITIES;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context
                    .getPackageName(), flag);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /** サポートのルート */
    private static String getAppFileRootDir() {
        assert (context != null);
        // The internal files directory is the fallback when no external app directory is available
        // or the lookup throws.
        File files_dir = context.getFilesDir(); // データ関係
        try {
            // 書き込み可能な領域（SDカード
            File external = context.getExternalFilesDir(null);
            files_dir = external != null ? external : files_dir;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files_dir.getPath();
    }

    /**
     * Resolves to the same path as getDocumentsDir.
     */
    public static String getApplicationSupportDir() {
        return getAppFileRootDir() + File.separator + "documents"; // documentsと同じ設定
    }

    /** documentsディレクトリ取得 */
    public static String getDocumentsDir() {
        return getAppFileRootDir() + File.separator + "documents";
    }

    /** resourceディレクトリ取得 */
    public static String getResourcesDir() {
        return getAppFileRootDir() + File.separator + "resources";
    }

    /** IPSサウンドのBGMディレクトリ取得 */
    public static String getIpsoundBgmDir() {
        // Builds <root>/documents/ipsound/BGM using the platform separator.
        return getAppFileRootDir() + File.separator + "documents" + File.separator + "ipsound"
                + File.separator + "BGM";
    }

    /** 一時保存用のBGMディレクトリ取得 */
    public static String getTempBgmDir() {
        return getAppFileRootDir() + File.separator + "documents" + File.separator + "tmp"
                + File.separator + "ipsound" + File.separator + "BGM";
    }

    /** ネットワークステータスの取得.
     * @return ネットワークステータス
     */
    public static int getActiveNetwork() {
        // Return codes: 0 if the lookup threw, 1 for no usable connection, 2 for Wi-Fi, WiMAX or
        // Ethernet, and 3 for any other connected type.
        int network = 0;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = cm.getActiveNetworkInfo();
            if (active == null || !active.isConnectedOrConnecting()) {
                // disconnect
                network = 1;
            } else {
                switch (active.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_WIMAX:
                    case ConnectivityManager.TYPE_ETHERNET:
                        // wifi相当
                        network = 2;
                        break;
                    default:
                        // unknown
                        network = 3;
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return network;
    }

    /** Preferencesからの値の取得.
     * @param key キー
     * @return 値
     * */
    public static String getPreferencesString(String key) {
        if (context != null) {
            // One lock serialises every read and write of the "pref" file made through these
            // helpers, including the purchase log.
            synchronized (prefLock) {
                try {
                    SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
                    // Returns null when the key is missing, when context is null, or when the read
                    // throws.
                    return pref.getString(key, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /** Preferencesの値保存.
     * @param key キー
     * @param value 値
     * */
    public static void putPreferencesString(String key, String value) {
        if (context != null) {
            synchronized (prefLock) {
                try {
                    SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(key, value);
                    // commit writes synchronously before returning, so a read made right after
                    // this sees the new value.
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // -----------------------------------------------
    // 1970/1/1 00:00:00 GMTをエポックとする時刻をdouble型[sec]で取得.
    // -----------------------------------------------
    public static double timeIntervalSince1970() {
        Date nowDate = new Date();
        // Milliseconds divided by 1000.0 keep the fraction, so 1500 ms gives 1.5 seconds.
        return nowDate.getTime() / 1000.0; // sec
    }

    // -----------------------------------------------
    // 2001/1/1 00:00:00 GMTをエポックとする時刻をdouble型[sec]で取得.
    // -----------------------------------------------
    public static double timeIntervalSince2001() {
        Date nowDate = new Date();
        // Subtracting the offset moves the epoch to 2001-01-01 UTC, so a time exactly 978307200000
        // ms after 1970 reads as 0.0 here.
        return (nowDate.getTime() - epochOffset) / 1000.0; // sec
    }

    // -----------------------------------------------
    // timeZoneの日時を1970/1/1 00:00:00 GMTをエポックとする[sec]に変換する.
    // -----------------------------------------------
    public static double getTimeInterval(int year, int month, int date,
            int hour, int minute, int second, String timeZone) {
        // The Calendar starts at the current time, but every field down to milliseconds is
        // overwritten below, so nothing of the current time is left over. Unknown zone IDs resolve
        // to GMT.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        cal.set(Calendar.YEAR, year);
        // Calendar months start at 0, so the 1-based month from the caller is shifted down by one.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DATE, date);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);
        // The result is whole seconds since 1970 UTC, as a double. Out-of-range fields roll over;
        // for example, month 13 becomes January of the next year.
        double ret = cal.getTimeInMillis() * 0.001;
        return ret;
    }

    // ---------------------------------------------------------------
    // 1970/1/1 00:00:00 GMTをエポックとする[sec]で時刻の取得.
    // 1970/1/1 00:00:00 GMTをエポックとする秒数をtimeZoneの時刻にする.
    // -----------------------------------------------
    public static int[] getTimes(double timeInterval, String timeZone) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        // Multiplying by 1000 and casting to long drops anything below a millisecond.
        cal.setTime(new Date((long) (timeInterval * 1000.0)));
        // Fields come out as year, 1-based month, day, hour, minute, second; the month is shifted
        // back up by one to undo Calendar's 0-based months.
        int[] ret = new int[] { cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND), };
        return ret;
    }

    // ---------------------------------------------------------------
    // ユーティリティ関数
    // ---------------------------------------------------------------
    /** UUIDの生成 */
    public static String genUUID() {
        String uuid  = UUID.randomUUID().toString();
        return uuid;
    }

    /** Vibrate有効 */
    public static void vibrate(int milli) {
        // resume must have fetched the vibrator first; otherwise the call does nothing.
        assert (vibrator != null);
        if (vibrator != null) {
            vibrator.vibrate(milli);
        }
    }

    /** タイマー開始 */
    public static void startSW(int id) {
        // The slot holds a start timestamp in nanoseconds until stopSW replaces it with the
        // elapsed time.
        stopwatches.put(id, 0L);
        long t = System.nanoTime();
        stopwatches.put(id, t);
    }

    /** タイマー終了 */
    public static long stopSW(int id) {
        // Overwrites the start timestamp with the elapsed nanoseconds, so getSW returns the
        // measured duration afterwards.
        long timer = System.nanoTime() - stopwatches.get(id);
        stopwatches.put(id, timer);
        return timer;
    }

    /** レイタイム(タイマー経過時間を返す) */
    public static long splitSW(int id) {
        // Reads the elapsed time without changing the slot, so the watch keeps running.
        return System.nanoTime() - stopwatches.get(id);
    }

    /** タイマーに保持している値を返す */
    public static long getSW(int id) {
        // Returns the raw slot: the start timestamp while running, or the duration after stopSW.
        return stopwatches.get(id);
    }

    /** ウェブリンクを開く処理
     * @param url ウェブリンクのアドレス */
    public static void openURL(String url) {
        if (activity != null) {
            // Only checks that an activity exists; how the link is opened is left to JavaUtilKiwi.
            JavaUtilKiwi.openWebView(url);
        }
    }

    /** レビューページを開く処理（アプリストアのレビューページを開く) */
    public static void openReviewPage() {
        if (activity != null && handler != null) {
            OpenReviewPageTask task = new OpenReviewPageTask();
            handler.post(task);
        }
    }

    /** アプリ終了 */
    public static void terminateAppllication() {
        if (activity != null) {
            // Ends the app by asking the activity to destroy its surface; no other cleanup happens
            // here.
            activity.requestSurfaceDestroy();
        }
    }

    /** 通知する登録.
     * @param timeInterval 設定する時間
     * @param timeZone 設定する時間のタイムゾーン
     * @param body 通知するテキスト */
    public static void scheduleNotification(double timeInterval,
            String timeZone, String body) {
        if (handler != null) {
            // A time zone does not change an absolute instant, so targetTime equals timeInterval *
            // 1000 truncated; 1.5 seconds gives 1500 ms.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
            cal.setTimeInMillis((long) (timeInterval * 1000));
            long targetTime = cal.getTimeInMillis();
            // Scheduling is handed to the Handler thread; nothing is scheduled if create has not
            // run.
            handler.post(new ScheduleNotificationTask(targetTime, body));
        }
    }

    /** 登録した通知をすべて解除. */
    public static void cancelAllNotifications() {
        if (handler != null) {
            handler.post(new CancelNotificationsTask());
        }
    }

    /** クリップボードにテキストをコピー.
     * @param message コピーするテキスト */
    public static void setClipboard(String message) {
        if (handler != null) {
            handler.post(new ClipboardTask(message));
        }
    }

    // ---------------------------------------------------------------
    // HTTP処理
    // ---------------------------------------------------------------
    /** HTTP get用.
     * @param url アクセスするURL
     * @param timeout タイムアウト時間
     * @param retryCount リトライする回数
     * @param id リクエストを識別するID
     * @return HTTPリクエストを送ったかどうか */
    public static boolean getHttp(String url, int timeout, int retryCount,
            int id) {
        // Only one request is kept at a time; starting a new GET or POST cancels the one in
        // flight.
        cancelHttp();
        httpRequest = new HttpRequest(context);
        // The boolean reports whether the request was started, not whether it succeeded.
        return httpRequest.start(url, timeout, retryCount, id);
    }

    /** HTTP post用.
     * @param url アクセスするURL
     * @param body 送信するデータ
     * @param id リクエストを識別するID
     * @return HTTPリクエストを送ったかどうか */
    public static boolean postHttp(String url, byte[] body, int id) {
        cancelHttp();
        httpRequest = new HttpRequest(context);
        return httpRequest.startPost(url, body, id);
    }

    /** HTTPリクエストをキャンセル */
    public static void cancelHttp() {
        if (httpRequest != null) {
            httpRequest.cancel();
            httpRequest = null;
        }
    }

    // ---------------------------------------------------------------
    // IPS用 LElib用 サウンド処理用
    // ---------------------------------------------------------------
    /** IPSサウンドエンジン初期化
     * @return 初期化の結果（0は失敗）*/
    public static int ipsInit() {
        // 念のため再初期化になる場合を考える
        if (soundEngine != null) {
            // A repeated init releases the old engine first, so at most one engine is alive.
            ipsRelease();
        }

        soundEngine = new SoundEngine();

        // The directory passed on ends with a separator, and the language resource is
        // R.raw.sound_attr; any exception leads to a return of 0.
        try {
            // 送る文字列は/で終わっていないと行けない
            // 書き込み可能な領域（SDカード
            String appDir = getApplicationSupportDir() + File.separator;
            int soundEngineLanguageId = R.raw.sound_attr;

            return soundEngine.init(appDir, context, context.getPackageName(),
                    context.getResources(), soundEngineLanguageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** IPSサウンドエンジン解放
     * @return 解放の結果（0は失敗）*/
    public static int ipsRelease() {
        // Needs a live engine; destory and ipsInit check for null before calling this.
        int result = soundEngine.release();
        soundEngine = null;
        return result;
    }

    /** IPSサウンドエンジン一時停止
     * @return 一時停止の結果（0は失敗）*/
    public static int ipsPause() {
        try {
            // Exceptions, including the NullPointerException thrown before ipsInit, are printed
            // and turned into 0.
            return soundEngine.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** IPSサウンドエンジン再生開始
     * @return 再生開始の結果（0は失敗）*/
    public static int ipsRestart() {
        try {
            return soundEngine.restart();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** カテゴリーボリューム設定
     * @param category カテゴリーID
     * @param volume ボリューム指定 */
    public static void ipsSetCategoryVolume(int category, int volume) {
        // Unlike pause and restart, this call is not wrapped in a try, so its exceptions reach the
        // caller.
        soundEngine.setCategoryVolume(category, volume);
    }

    /** label単位のstop.
     * @param label ラベルID
     * @param time 停止するまでの時間
     * @return 停止の結果 */
    public static int ipsStopLabel(String label, int time) {
        // time is not passed to the engine. Any result above 1000 is reported as 0.
        int result = soundEngine.stopLabel(label);

        if (result > 1000 || result == 3000) {
            result = 0;
        }

        return result;
    }

    /** IPS ファイルを再生.
     * @param filename ファイル名
     * @param loop 1であればループ、0であればループしない
     * @param loop_delay ループに設定した際に、何秒の間を開けてループ再生するのかを設定
     * @return 再生した結果 */
    public static long ipsFilePlay(String filename, int loop, int loop_delay) {
        long resultId = 0;
        try {
            // resultId stays 0 if playFile throws, so 0 signals failure to the caller.
            resultId = soundEngine.playFile(filename, loop, loop_delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultId;
    }

    /** IPS サウンドを再生.
     * @param label ラベル名
     * @return 再生した結果(0だけ失敗） */
    public static long ipsPlay(String label) {
        long result;
        try {
            // Plays the label with a fixed second argument of 0; a failure returns 0.
            result = soundEngine.play(label, 0);
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    /** サウンドが再生されているステータスを取得.
     * @param play_id サウンド再生ID
     * @return 再生したサウンドの状態 */
    public static int ipsGetStatus(long play_id) {
        int result = soundEngine.getStatus(play_id);
        // Anything below 0 or above 1000 is collapsed to 0, so callers only see values from 0 to
        // 1000.
        if (result < 0 || result > 1000) {
            // エラーコード、0以下
            // 未使用
            result = 0;
        }
        return result;
    }

    /** チャンネルでラベルの利用 */
    public static int ipsUseLabel(int id) {
        // Returns 0 without calling the engine, like ipsUnuseLabel, ipsSetPan and ipsSetVolume
        // below.
        return 0;
    }

    /** チャンネルでラベルの解除 */
    public static int ipsUnuseLabel(int id) {
        return 0;
    }

    /** サウンドのパン設定
     * @param play_id サウンド再生ID
     * @param pan パン */
    public static int ipsSetPan(long play_id, int pan) {
        return 0;
    }

    /** 音声のボリューム設定
     * @param play_id サウンド再生ID
     * @param volume ボリューム指定
     * @return サウンド取得結果 */
    public static int ipsSetVolume(long play_id, int volume, int fade) {
        return 0;
    }

    /**
     * ファイルが存在するかを返す.
     * @param fileName ファイル名
     * @return ファイルが存在すればtrue
     */
    public static boolean isFileExist(String fileName) {
        boolean exists = false;
        File file = new File(fileName);
        // Directories and missing paths both give false; only an existing regular file gives true.
        if (file.exists() && file.isFile()) {
            exists = true;
        }
        return exists;
    }

    /**
     * 課金処理.
     * @param cost 金額
     * @param metadata 商品ID
     */
    public static void purchase(String cost, String metadata) {
        if (activity != null && cost != null && metadata != null) {
            // The call is forwarded only when the activity and both strings are non-null;
            // otherwise it is dropped silently.
            activity.notifyPurchaseResult(cost, metadata);
        }
    }

    // 課金対象の商品情報配列を受け取り、インデックス化する
    public static void requestProductData(String productIds) {
        if (activity != null && productIds != null) {
            // "a/b/c" gives three IDs; split drops trailing empty strings, so "a/b/" gives two.
            String[] productIdArrays = productIds.split("/");
            activity.notifyProductsLoaded(productIdArrays);
        }
    }

    // 購入済み商品のレシート報告
    public static String resumeReceite() {
        if (activity != null) {
            // Returns null when no activity is held.
            return activity.getReceipt();
        } else {
            return null;
        }
    }

    // 課金処理完了レスポンス
    public static void consumePurchase(String orderId) {
        if (activity != null) {
            // Without an activity the consume request is dropped.
            activity.consumePurchase(orderId);
        }
    }

    // お課金商品名の取得
    public static String getProductItemName(int index) {
        String productItemName = null;
        if (activity != null) {
            // The name is cut at the first " (", so "Gem Pack (Extra)" becomes "Gem Pack".
            productItemName = activity.getPurchase(index).getName();
            int idx = productItemName.indexOf(" (");
            if (idx != -1) {
                // Google Play のアプリ名が付くのでカット
                productItemName = productItemName.substring(0, idx);
            }
        }
        return productItemName;
    }

    // お課金商品の価格の取得
    public static String getProductItemPrice(int index) {
        String productItemPrice = null;
        if (activity != null) {
            // The price string is returned exactly as the purchase object reports it.
            productItemPrice = activity.getPurchase(index).getPrice();
        }
        return productItemPrice;
    }

    // 購入情報からオーダーIDを取得
    public static String getPurchaseOrderId(String purchaseString) {
        String orderId = null;
        try {
            // Any failure while fetching is printed and leaves orderId null.
            OrderIdFetcher orderfetcher = new OrderIdFetcher(null, purchaseString, null);
            orderId = orderfetcher.fetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderId;
    }

    // 購入履歴をPreferencesに追記
    public static void putPurchaseLog(String orderId, String userId, String productId, String purchaseData) {
        // The timestamp includes milliseconds and the zone offset, and starts each log entry.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS Z", Locale.JAPANESE);
        String date = formatter.format(new Date());

        StringBuilder logBuilder = new StringBuilder(1024);
        logBuilder.append(date);

        // Null fields are skipped entirely, so an entry's field count and positions depend on
        // which values were given.
        if (orderId != null) {
            logBuilder.append(",").append(orderId);
        }

        if (userId != null) {
            logBuilder.append(",").append(userId);
        }

        if (productId != null) {
            logBuilder.append(",").append(productId);
        }

        if (purchaseData != null) {
            logBuilder.append(",").append(purchaseData);
        }

        // The ';' closes each entry. Entries after the first are also joined with '_', so the
        // stored log reads like "A;_B;".
        logBuilder.append(';');

        // 前回のログと合わせて10KBを超える場合はキャンセル
        final String LOG_KEY = "purchase_log";
        String previousLogs = getPurchaseLog();
        // The 10 * 1024 = 10240 character limit counts the old log and the new entry but not the
        // '_' joiner. With 10000 stored and a 300-character entry, the entry is not written.
        if (previousLogs != null && previousLogs.length() + logBuilder.length() > 10 * 1024) {
            // サイズ超過のため記録しない
        } else {
            StringBuilder clock_log = new StringBuilder();
            if (previousLogs != null) {
                clock_log.append(previousLogs).append("_");
            }
            clock_log.append(logBuilder);
            putPreferencesString(LOG_KEY, clock_log.toString());
        }
    }

    // 購入履歴を取得
    public static String getPurchaseLog() {
        final String LOG_KEY = "purchase_log";
        return getPreferencesString(LOG_KEY);
    }

    // 購入履歴を削除
    public static void clearPurchaseLog() {
        final String LOG_KEY = "purchase_log";
        // SharedPreferences treats putString with null like removal, so getPurchaseLog returns
        // null afterwards.
        putPreferencesString(LOG_KEY, null);
    }

}
