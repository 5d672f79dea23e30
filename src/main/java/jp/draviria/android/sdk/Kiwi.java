/*
 * Exposes KiwiBase operations through shorter signatures and adds named integer codes for callers
 * to compare results against. Static helpers forward to KiwiBase statics, some adding a fixed
 * argument such as a log priority or label level. Almost every instance method calls the
 * same-named KiwiBase method with the caller's arguments plus two trailing nulls, so callers never
 * supply those two values. A few methods do more: getCurrentUserType parses a saved value, and the
 * getAppData overloads chain through each other before reaching KiwiBase. Kiwi declares no fields,
 * so all state lives in KiwiBase.
 */
package jp.draviria.android.sdk;

import org.apache.http.HttpEntity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The shortcuts call super explicitly, so an override of a KiwiBase method in a further subclass
 * is bypassed by them. getAppData(Handler) and getAppData(Handler, String) are the exception: they
 * call this class's own methods, so they pick up an override of getAppDataByUuid.
 */
public class Kiwi
  extends KiwiBase
{
  /**
   * APP_ codes use 10 to 12, USER_ 20 to 24, BROWSER_STATUS_ 31 to 36 and the intent request codes
   * 100 and 101.
   */
  public static final int APP_HAS_UUID = 10;
  public static final int APP_NO_CONNECTION = 12;
  public static final int APP_NO_UUID = 11;
  /**
   * Groups are not disjoint: BROWSER_RESULT_CLOSE and STATUS_ERROR are both 3, LOGIN_NG and
   * STATUS_NOSESSION are both 2, and LOGIN_OK and STATUS_TIMEOUT are both 1. A code only has
   * meaning next to the group it came from.
   */
  public static final int BROWSER_RESULT_CLOSE = 3;
  public static final int BROWSER_RESULT_LOGIN_NG = 2;
  public static final int BROWSER_RESULT_LOGIN_OK = 1;
  public static final int BROWSER_RESULT_LOGIN_OK_USERTYPE_CHANGED = 4;
  public static final int BROWSER_STATUS_BILLING_REQUESTED = 34;
  public static final int BROWSER_STATUS_CLOSING = 36;
  public static final int BROWSER_STATUS_LOAD_TIMEOUT = 35;
  public static final int BROWSER_STATUS_ON_PAGE_FINISHED = 32;
  public static final int BROWSER_STATUS_ON_PAGE_STARTED = 31;
  public static final int BROWSER_STATUS_ON_RECEIVED_ERROR = 33;
  public static final int INTENT_REQUEST_CODE_IMAGE_CAPTURE = 101;
  public static final int INTENT_REQUEST_CODE_IMAGE_UPLODE = 100;
  public static final String KIWIAPP_BUNDLE_PURCHASE_STATE = "jp.draviria.android.kiwiapp.purchase_state";
  /**
   * STATUS_ values mix small codes from 0 to 7 with the HTTP numbers 401, 403 and 404, so one
   * switch can cover both kinds.
   */
  public static final int STATUS_ERROR = 3;
  public static final int STATUS_FORBIDDEN = 403;
  public static final int STATUS_MAINTENANCE = 5;
  public static final int STATUS_NOCONNECTION = 6;
  public static final int STATUS_NOJSON = 4;
  public static final int STATUS_NOSESSION = 2;
  public static final int STATUS_NOT_FOUND = 404;
  public static final int STATUS_PARAMETER_ERROR = 7;
  public static final int STATUS_SUCCESS = 0;
  public static final int STATUS_TIMEOUT = 1;
  public static final int STATUS_UNAUTHORIZED = 401;
  public static final int USER_ALLIANCE = 24;
  public static final int USER_EXTERNAL = 22;
  public static final int USER_INVALID = 20;
  public static final int USER_JOINED = 21;
  public static final int USER_TRIAL = 23;

  /**
   * The Context goes straight to KiwiBase and is not kept here.
   */
  public Kiwi(Context context) {
    super(context);
  }

  public static void clearNotification() {
    KiwiBase.clearNotification();
  }

  public static void debug(String message) {
    KiwiBase.debug(message);
  }

  /**
   * This overload and the throwable-only one fix the priority at 6; only the three-argument form
   * lets the caller choose it.
   */
  public static void error(String message) {
    KiwiBase.error(message, null, 6);
  }

  public static void error(String message, Throwable throwable)
  {
    KiwiBase.error(message, throwable, 6);
  }

  public static void error(String message, Throwable throwable, int priority) {
    KiwiBase.error(message, throwable, priority);
  }

  /**
   * A null message is passed, so KiwiBase.error gets only the throwable and the default priority
   * 6.
   */
  public static void error(Throwable throwable) {
    KiwiBase.error(null, throwable, 6);
  }

  public static String getAppDir() {
    return KiwiBase.getAppDir();
  }

  public static String getAppId() {
    return KiwiBase.getAppId();
  }

  public static String getAppVersion() {
    return KiwiBase.getAppVersion();
  }

  public static String getConsumerKey() {
    return KiwiBase.getConsumerKey();
  }

  public static String getConsumerSecret() {
    return KiwiBase.getConsumerSecret();
  }

  @Deprecated
  public static String getLoginURL() {
    return KiwiBase.getLoginURL();
  }

  public static String getReleaseEnv() {
    return KiwiBase.getReleaseEnv();
  }

  public static boolean isForcingAuthDomainForSSL() {
    return KiwiBase.isForcingAuthDomainForSSL();
  }

  /**
   * Always passes 5 to KiwiBase.logLabel; callers cannot vary it through this method.
   */
  public static String logLabel() {
    return KiwiBase.logLabel(5);
  }

  public static void removeAllCookie() {
    KiwiBase.removeAllCookie();
  }

  public static void stopMinimailChecker() {
    KiwiBase.stopMinimailChecker();
  }

  /**
   * From here on, most shortcuts follow one shape: forward every caller argument in order, then
   * append null, null for the fuller KiwiBase overload's two trailing parameters.
   */
  public void approveMembers(Handler handler, String memberId, boolean approved) {
    super.approveMembers(handler, memberId, approved, null, null);
  }

  public void auth(Handler handler, String loginId, String password) {
    super.auth(handler, loginId, password, null, null);
  }

  public void authTrial(Handler handler, String trialId) {
    super.authTrial(handler, trialId, null, null);
  }

  public void deleteAppData(Handler handler, String key) {
    super.deleteAppData(handler, key, null, null);
  }

  public void deleteIgnorelist(Handler handler, String userId, String targetId) {
    super.deleteIgnorelist(handler, userId, targetId, null, null);
  }

  public void deleteInspection(Handler handler, String inspectionId) {
    super.deleteInspection(handler, inspectionId, null, null);
  }

  public void deleteMembers(Handler handler, String memberId) {
    super.deleteMembers(handler, memberId, null, null);
  }

  public void getAchievement(Handler handler, String userId, String achievementId) {
    super.getAchievement(handler, userId, achievementId, null, null);
  }

  public void getActivity(Handler handler) {
    super.getActivity(handler, null, null);
  }

  public void getActivity(Handler handler, String userId, String groupId, String startIndex, String count) {
    super.getActivity(handler, userId, groupId, startIndex, count, null, null);
  }

  public void getAlert(Handler handler, String type, String startIndex, String count) {
    super.getAlert(handler, type, startIndex, count, null, null);
  }

  public void getAlertDetail(Handler handler, String alertId) {
    super.getAlertDetail(handler, alertId, null, null);
  }

  /**
   * Chain example: getAppData(h) passes keys as null, that passes uuid as null, and
   * getAppDataByUuid appends the two nulls, so KiwiBase receives (h, null, null, null, null).
   */
  public void getAppData(Handler handler) {
    getAppData(handler, null);
  }

  public void getAppData(Handler handler, String keys) {
    getAppDataByUuid(handler, null, keys);
  }

  public void getAppDataByUuid(Handler handler, String uuid, String keys) {
    super.getAppDataByUuid(handler, uuid, keys, null, null);
  }

  public void getBoard(Handler handler, Integer page) {
    super.getBoard(handler, page, null, null);
  }

  public void getCoin(Handler handler, Integer coinType) {
    super.getCoin(handler, coinType, null, null);
  }

  /**
   * Parses the saved type string. For example, a saved "21" returns 21, which equals USER_JOINED.
   * With nothing saved the result is -1, which matches no USER_ constant. A saved value that is
   * not a decimal integer makes Integer.parseInt throw NumberFormatException.
   */
  public int getCurrentUserType() {
    String userTypeSaved = super.getUserTypeSaved();
    if (userTypeSaved != null) {
      return Integer.parseInt(userTypeSaved);
    }
    return -1;
  }

  /**
   * Returns a Date from the call itself, so it takes no Handler.
   */
  public Date getDateTime() {
    return super.getDateTime(null, null);
  }

  public void getEvent(Handler handler) {
    super.getEvent(handler, null, null);
  }

  public void getGlobalSessionId(Handler handler) {
    super.getGlobalSessionId(handler, null, null);
  }

  public void getGroups(Handler handler, String userId) {
    super.getGroups(handler, userId, null, null);
  }

  public void getIgnorelist(Handler handler, String userId, String targetId, String startIndex, String count) {
    super.getIgnorelist(handler, userId, targetId, startIndex, count, null, null);
  }

  public void getInspection(Handler handler, String inspectionId) {
    super.getInspection(handler, inspectionId, null, null);
  }

  public void getMembers(Handler handler, String groupId, Integer startIndex, Integer count, String status, Integer order) {
    super.getMembers(handler, groupId, startIndex, count, status, order, null, null);
  }

  public void getMinimail(Handler handler, Integer page, String folder) {
    super.getMinimail(handler, page, folder, null, null);
  }

  public void getMonthlyPayment(Handler handler) {
    super.getMonthlyPayment(handler, null, null);
  }

  /**
   * Calls the two-argument KiwiBase overload with both values null, a different overload from the
   * three-argument one getMypageInfo(Handler) reaches.
   */
  public void getMypageInfo() {
    super.getMypageInfo(null, null);
  }

  public void getMypageInfo(Handler handler) {
    super.getMypageInfo(handler, null, null);
  }

  public void getPayment(Handler handler, String paymentId) {
    super.getPayment(handler, paymentId, null, null);
  }

  /**
   * Like getMypageInfo(), this sends two nulls to a different KiwiBase overload than the Handler
   * version below uses.
   */
  public void getPeople() {
    super.getPeople(null, null);
  }

  public void getPeople(Handler handler, String userId) {
    super.getPeople(handler, userId, null, null);
  }

  public void getPeopleByNickname(Handler handler, String userId, String nickname, Integer startIndex, Integer count) {
    super.getPeopleByNickname(handler, userId, nickname, startIndex, count, null, null);
  }

  public void getPeopleLatest(Handler handler, String userId, Integer startIndex, Integer count) {
    super.getPeopleLatest(handler, userId, startIndex, count, null, null);
  }

  public void getRanking(Handler handler, Integer rankingId, Integer startIndex, Integer count, String period, Integer scope, Integer order) {
    super.getRanking(handler, rankingId, startIndex, count, period, scope, order, null, null);
  }

  public void getRankingOfOriginalScore(Handler handler, Integer startIndex, Integer count) {
    super.getRankingOfOriginalScore(handler, startIndex, count, null, null);
  }

  /**
   * Returns an int from the call itself, while getUserType(Handler) returns nothing.
   * getCurrentUserType above only reads the saved value and does not call KiwiBase.getUserType.
   */
  public int getUserType() {
    return super.getUserType(null, null);
  }

  public void getUserType(Handler handler) {
    super.getUserType(handler, null, null);
  }

  /**
   * Pure delegation with no trailing nulls, since the overridden KiwiBase method takes exactly
   * these two arguments.
   */
  @Override
  public void initializeNotification(int iconId, Intent intent) {
    super.initializeNotification(iconId, intent);
  }

  public void isLogin(Handler handler) {
    super.isLogin(handler, null, null);
  }

  public void openImageCommentDialog(Activity activity, Handler handler, String comment) {
    super.openImageCommentDialog(activity, handler, comment, null, null);
  }

  public void openImageCommentDialog(Activity activity, Handler handler, String comment, File image, Integer requestCode) {
    super.openImageCommentDialog(activity, handler, comment, image, requestCode, null, null);
  }

  /**
   * synchronized locks this Kiwi instance, so two threads opening the login dialog on the same
   * instance run one after the other; no other method in this class takes that lock.
   */
  public synchronized void openLoginDialog(Activity activity) {
    super.openLoginDialog(activity, null, null);
  }

  public void postAchievement(Handler handler, JSONObject json) {
    super.postAchievement(handler, json, null, null);
  }

  public void postActivity(Handler handler, JSONObject json) {
    super.postActivity(handler, json, null, null);
  }

  public void postAlertReadListRegist(Handler handler, List<String> alertIds) {
    super.postAlertReadListRegist(handler, alertIds, null, null);
  }

  public void postAppData(Handler handler, Map<String, String> data) {
    super.postAppData(handler, data, null, null);
  }

  public void postCoin(Handler handler, JSONObject json) {
    super.postCoin(handler, json, null, null);
  }

  public void postIgnorelist(Handler handler, String userId, String targetId) {
    super.postIgnorelist(handler, userId, targetId, null, null);
  }

  public void postInspection(Handler handler, JSONObject json) {
    super.postInspection(handler, json, null, null);
  }

  public void postMessage(Handler handler, JSONObject json) {
    super.postMessage(handler, json, null, null);
  }

  public void postPayment(Handler handler, JSONObject json) {
    super.postPayment(handler, json, null, null);
  }

  public void postToFacebook(Handler handler, String message) {
    super.postToFacebook(handler, message, null, null);
  }

  /**
   * The File and InputStream overloads are chosen by the image argument's static type, so passing
   * a bare null literal as the image does not compile because it matches both.
   */
  public void postToFacebook(Handler handler, String message, File image) {
    super.postToFacebook(handler, message, image, null, null);
  }

  public void postToFacebook(Handler handler, String message, InputStream image) {
    super.postToFacebook(handler, message, image, null, null);
  }

  public void postToTwitter(Handler handler, String message) {
    super.postToTwitter(handler, message, null, null);
  }

  public void postToTwitter(Handler handler, String message, File image) {
    super.postToTwitter(handler, message, image, null, null);
  }

  public void postToTwitter(Handler handler, String message, InputStream image) {
    super.postToTwitter(handler, message, image, null, null);
  }

  /**
   * Both String-returning overloads hand a value back from the call, while the Handler overload
   * below returns void.
   */
  public String proxyRequest(String url) {
    return super.proxyRequest(url, null, null);
  }

  public String proxyRequest(String url, HttpEntity options) {
    return super.proxyRequest(url, options, null, null);
  }

  public void proxyRequest(Handler handler, String url) {
    super.proxyRequest(handler, url, null, null);
  }

  public void putPayment(Handler handler, String paymentId, String status) {
    super.putPayment(handler, paymentId, status, null, null);
  }

  public void registBoard(Handler handler, String title, String body, File image) {
    super.registBoard(handler, title, body, image, null, null);
  }

  /**
   * Like initializeNotification, this overrides with a direct call and adds no nulls.
   */
  @Override
  public void registDevice(Handler handler) {
    super.registDevice(handler);
  }

  public void registMembers(Handler handler, String groupId, String memberId) {
    super.registMembers(handler, groupId, memberId, null, null);
  }

  public void registMinimail(Handler handler, String recipientId, String title, String body) {
    super.registMinimail(handler, recipientId, title, body, null, null);
  }

  /**
   * score and category are primitive ints, so unlike the Integer parameters elsewhere they cannot
   * be null and are boxed only if KiwiBase takes Integer.
   */
  public void registScore(Handler handler, int score, int category) {
    super.registScore(handler, score, category, null, null);
  }

  /**
   * Protected, so only subclasses and classes in this package can call it, unlike the public
   * shortcuts around it.
   */
  protected void registScreenShot(Handler handler, String filePath) {
    super.registScreenShot(handler, filePath, null, null);
  }

  public void respectConfirm(Handler handler, String userId, String itemId) {
    super.respectConfirm(handler, userId, itemId, null, null);
  }

  public void respectIndex(Handler handler, String userId, String type, Integer startIndex, Integer count, Integer sort, Integer order) {
    super.respectIndex(handler, userId, type, startIndex, count, sort, order, null, null);
  }

  public void respectInput(Handler handler, String userId) {
    super.respectInput(handler, userId, null, null);
  }

  public void respectPointBuy(Handler handler, String productId) {
    super.respectPointBuy(handler, productId, null, null);
  }

  public void respectPointDetail(Handler handler, String userId) {
    super.respectPointDetail(handler, userId, null, null);
  }

  public void respectPointHistoryDetail(Handler handler, Integer historyId) {
    super.respectPointHistoryDetail(handler, historyId, null, null);
  }

  public void respectPointHistoryIndex(Handler handler, String userId, Integer startIndex, Integer count, Integer type) {
    super.respectPointHistoryIndex(handler, userId, startIndex, count, type, null, null);
  }

  /**
   * All seven caller arguments pass through in order. itemName, description and imageUrl are all
   * String, so swapping them still compiles.
   */
  public void respectPointUse(Handler handler, Integer points, String itemId, Integer quantity, String itemName, String description, String imageUrl) {
    super.respectPointUse(handler, points, itemId, quantity, itemName, description, imageUrl, null, null);
  }

  public void respectRegist(Handler handler, String userId, String message) {
    super.respectRegist(handler, userId, message, null, null);
  }

  public void startSession(Handler handler) {
    super.startSession(handler, null, null);
  }

  /**
   * Both mode-taking overloads are deprecated, leaving startSession(Handler) as the only form
   * without the mode.
   */
  @Deprecated
  public void startSession(Handler handler, int mode) {
    super.startSession(handler, mode, null, null);
  }

  /**
   * Returns a boolean from the call itself instead of taking a Handler.
   */
  @Deprecated
  public boolean startSession(int mode) {
    return super.startSession(mode, null, null);
  }

  public void startSessionIfLogout(Handler handler) {
    super.startSessionIfLogout(handler, null, null);
  }

  public void updateInspection(Handler handler, JSONObject json, String inspectionId) {
    super.updateInspection(handler, json, inspectionId, null, null);
  }

  public void updateProfile() {
    super.updateProfile(null, null);
  }

  public void verifyCredentialsForFacebook(Handler handler) {
    super.verifyCredentialsForFacebook(handler, null, null);
  }

  public void verifyCredentialsForTwitter(Handler handler) {
    super.verifyCredentialsForTwitter(handler, null, null);
  }

  /**
   * Closes the delegations with the same two trailing nulls as the credential checks above.
   */
  public void verifyPermissionToUploadPhotoToFacebook(Handler handler)
  {
    super.verifyPermissionToUploadPhotoToFacebook(handler, null, null);
  }
}
