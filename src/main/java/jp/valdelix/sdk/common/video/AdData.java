/*
 * Holds one ad's attributes as parsed from server JSON and turns them back into a JSON string.
 * fromJson copies only the keys that are present, then derives bannerFileName and
 * interstitialFileName from the last path segment of the two banner URLs; toJsonString later uses
 * those names to point at files in the cache directory's res folder. isDisplayable depends on
 * startDate and endDate, which fromJson sets only from the external_ad_disp_mng sub-object. It and
 * isInstalled both depend on defaultPackage, so fromJson must run before either gives a meaningful
 * answer.
 */
package jp.valdelix.sdk.common.video;

import android.text.TextUtils;

import jp.valdelix.sdk.common.SdkUtil;
import jp.valdelix.sdk.common.cache.CacheManager;
import jp.valdelix.sdk.common.cache.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdData {

	// ex) ""
	private String genre = null;
	// ex) "サンプルIOSゲーム３"
	private String title = null;
	// ex) "あぷりL"
	private String shortTitle = null;
	// ex) "jp"
	private String countryCode = null;
	// ex) ""
	private String categoryId = null;
	// ex) "B0000001"
	String appliId = null;
	// ex) "http://..."
	String targetUrl = null;
	// アイコンURL
	private String bannerIconUrl = null;
	// バナーURL
	private String bannerUrl = null;
	// インタースティシャル用URL
	private String interstitialBannerUrl = null;
	// バナーファイルネーム
	String bannerFileName = null;
	// インタースティシャルバナーファイルネーム
	private String interstitialFileName = null;
	// 概要
	private String description = null;
	// 説明
	private String introduction = null;
	// インジケーター文言
	private String indicator = null;
	// キャリア
	private String carrier = null;
	// 支払い方法 ex) "0"
	private String pay = null;
	// デフォルトスキーム
	private String defaultScheme = null;
	// デフォルトパッケージ名
	String defaultPackage = null;
	// 起動クラス
	private String launchClass = null;
	// ex) "7"
	String incentiveType = null;
	// 既読フラグ
	private int readFlg = 0;
	// ex) true
	boolean primaryFlg = false;
	// 広告タイプ
	int adType = 0;
	// クリエイティブid
	String posterUrlRect = null;
	// ex) "http://..."
	private String movieUrl = null;
	// ex) "http://..."
	private String movieEndImgUrl = null;
	// ex) "0"
	private String deleteFlg = null;
	// ex) ""
	private String popupImageUrl = null;
	// ex) "2011-05-13 10:29:59"
	private String lastUpdate = null;
	// ex) "2011-04-27 14:46:24"
	private String entryDate = null;
	// ex) "http://..."
	private String saveTargetUrl = null;
	// 広告ID
	int adId = 0;

	// 外部広告制御
	// 配信優先順序
	private int sortNo = 0;
	// 開始日時
	private String indicatorStartDate = "";
	// 配信開始日時 ex) "2011-05-13 02:00:53"
	private String startDate = "";
	// 配信終了日時 ex) "2200-12-31 23:59:59"
	private String endDate = "";
	// 特殊フレーム
	private int specialFrameFlg = 0;
	// 終了日時
	private String indicatorEndDate = "";
	// インジケータ表示状態 ex) 1
	private int indicatorStatus = 0;
	// 広告コンテンツ
	private int adContentKind = 0;

	int reserved = 0;
	private int reservedCount = 0;

	/**
	 * Empty and null strings both become the bare JSON literal null. Any other value becomes a
	 * JSON string, with quotes, backslashes and line breaks escaped.
	 */
	private static String quoteOrNull(String str) {
		return (TextUtils.isEmpty(str)) ? "null" : JSONObject.quote(str);
	}

	/**
	 * Builds the JSON by hand rather than through JSONObject, so key order is fixed and every
	 * string value goes through quoteOrNull for escaping. reservedCount, callid and holdViewId are
	 * passed to RecommendAdManager.buildClickUrl to form target_url; the stored targetUrl field is
	 * not written.
	 */
	public final String toJsonString(int reservedCount, String callid, int holdViewId, boolean animationClickEvent) {
		String target_url = RecommendAdManager.buildClickUrl(this, reservedCount, callid, holdViewId, true);
		String banner_url = "file://" + CacheManager.getCacheDir() + "/res/" + bannerFileName;
		String interstitial_banner_url = "file://" + CacheManager.getCacheDir() + "/res/" + interstitialFileName;

		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"pay\":").append(quoteOrNull(pay)).append(",");
		sb.append("\"banner_icon_url\":").append(quoteOrNull(bannerIconUrl)).append(",");
		sb.append("\"creative_id\":").append(quoteOrNull(posterUrlRect)).append(",");
		// Int and boolean fields are appended without quoteOrNull, so they appear as JSON numbers
		// or true/false, and a default 0 is written as 0, not null.
		sb.append("\"read_flg\":").append(readFlg).append(",");
		sb.append("\"default_package\":").append(quoteOrNull(defaultPackage)).append(",");
		sb.append("\"default_scheme\":").append(quoteOrNull(defaultScheme)).append(",");
		sb.append("\"ad_type\":").append(adType).append(",");
		sb.append("\"poster_url_rect\":").append(quoteOrNull(posterUrlRect)).append(",");
		sb.append("\"primary_flg\":").append(primaryFlg).append(",");
		sb.append("\"movie_url\":").append(quoteOrNull(movieUrl)).append(",");
		sb.append("\"indicator\":").append(quoteOrNull(indicator)).append(",");
		sb.append("\"genre\":").append(quoteOrNull(genre)).append(",");
		sb.append("\"target_url\":").append(quoteOrNull(target_url)).append(",");
		// priority is always written as 0; no field feeds it.
		sb.append("\"priority\":").append(0).append(",");
		sb.append("\"delete_flg\":").append(quoteOrNull(deleteFlg)).append(",");
		sb.append("\"incentive_type\":").append(quoteOrNull(incentiveType)).append(",");
		sb.append("\"popup_image_url\":").append(quoteOrNull(popupImageUrl)).append(",");
		sb.append("\"banner_url\":").append(quoteOrNull(banner_url)).append(",");
		sb.append("\"last_update\":").append(quoteOrNull(lastUpdate)).append(",");
		sb.append("\"interstitial_banner_url\":").append(quoteOrNull(interstitial_banner_url)).append(",");
		sb.append("\"entry_date\":").append(quoteOrNull(entryDate)).append(",");
		sb.append("\"category_id\":").append(quoteOrNull(categoryId)).append(",");
		sb.append("\"appli_id\":").append(quoteOrNull(appliId)).append(",");
		sb.append("\"ad_id\":").append(adId).append(",");
		sb.append("\"category_id\":").append(quoteOrNull(categoryId)).append(",");
		// install_flg is computed at call time through isInstalled as the string "1" or "0", so
		// two calls can differ if the package is installed or removed in between.
		sb.append("\"install_flg\":").append(quoteOrNull((isInstalled() ? "1" : "0"))).append(",");
		sb.append("\"country_code\":").append(quoteOrNull(countryCode)).append(",");
		sb.append("\"launch_class\":").append(quoteOrNull(launchClass)).append(",");
		sb.append("\"movie_end_img_url\":").append(quoteOrNull(movieEndImgUrl)).append(",");
		sb.append("\"save_target_url\":").append(quoteOrNull(saveTargetUrl)).append(",");
		sb.append("\"carrier\":").append(quoteOrNull(carrier)).append(",");
		sb.append("\"title\":").append(quoteOrNull(title)).append(",");
		sb.append("\"short_title\":").append(quoteOrNull(shortTitle)).append(",");
		sb.append("\"description\":").append(quoteOrNull(description)).append(",");
		sb.append("\"introduction\":").append(quoteOrNull(introduction)).append(",");
		// external_ad_disp_mng情報
		sb.append("\"external_ad_disp_mng\":{");
		sb.append("\"sort_no\":").append(sortNo).append(",");
		sb.append("\"special_frame_flg\":").append(specialFrameFlg).append(",");
		// The date fields default to "" and quoteOrNull turns "" into null, so an ad parsed
		// without these keys writes start_date and end_date as null.
		sb.append("\"start_date\":").append(quoteOrNull(startDate)).append(",");
		sb.append("\"end_date\":").append(quoteOrNull(endDate)).append(",");
		sb.append("\"indicator_start_date\":").append(quoteOrNull(indicatorStartDate)).append(",");
		sb.append("\"indicator_end_date\":").append(quoteOrNull(indicatorEndDate)).append(",");
		sb.append("\"indicator_status\":").append(indicatorStatus).append(",");
		// The last nested member takes no trailing comma; the next brace closes
		// external_ad_disp_mng and the one after it closes the outer object.
		sb.append("\"ad_content_kind\":").append(adContentKind);
		sb.append("}");
		sb.append("}");

		return sb.toString();
	}

	/**
	 * パッケージ名からインストール状況をチェックする
	 * 
	 * @return true:インストール済み false:未インストール
	 */
	public final boolean isInstalled() {
		// toJsonString's install_flg goes through this method, while isDisplayable calls
		// SdkUtil.isInstalled on the same defaultPackage field directly.
		return SdkUtil.isInstalled(defaultPackage);
	}

	/**
	 * 引数のJSONObjectからフィールドを取得しセットする
	 * 
	 * @param source 取得元JSON
	 * @return true:成功 false:失敗
	 */
	public final boolean fromJson(JSONObject source) {
		// Each key is copied only when present, so absent keys keep the current value, whether the
		// initial default or one from an earlier call. If a getter throws JSONException the method
		// logs it and returns false. Fields assigned before the failing key keep their new values,
		// and the banner file names are not derived.
		try {
			if (source.has("ad_id")) {
				// optInt never throws: a value that is not a number becomes 0, so ad_id, read_flg
				// and ad_type cannot make the parse fail.
				this.adId = source.optInt("ad_id");
			}
			if (source.has("genre")) {
				this.genre = source.getString("genre");
			}
			if (source.has("title")) {
				this.title = source.getString("title");
			}
			if (source.has("short_title")) {
				this.shortTitle = source.getString("short_title");
			}
			if (source.has("country_code")) {
				this.countryCode = source.getString("country_code");
			}
			if (source.has("category_id")) {
				this.categoryId = source.getString("category_id");
			}
			if (source.has("appli_id")) {
				this.appliId = source.getString("appli_id");
			}
			if (source.has("target_url")) {
				this.targetUrl = source.getString("target_url");
			}
			if (source.has("banner_icon_url")) {
				this.bannerIconUrl = source.getString("banner_icon_url");
			}
			if (source.has("banner_url")) {
				this.bannerUrl = source.getString("banner_url");
			}
			if (source.has("interstitial_banner_url")) {
				this.interstitialBannerUrl = source.getString("interstitial_banner_url");
			}
			if (source.has("description")) {
				this.description = source.getString("description");
			}
			if (source.has("introduction")) {
				this.introduction = source.getString("introduction");
			}
			if (source.has("indicator")) {
				this.indicator = source.getString("indicator");
			}
			if (source.has("carrier")) {
				this.carrier = source.getString("carrier");
			}
			if (source.has("pay")) {
				this.pay = source.getString("pay");
			}
			if (source.has("default_scheme")) {
				this.defaultScheme = source.getString("default_scheme");
			}
			if (source.has("default_package")) {
				this.defaultPackage = source.getString("default_package");
			}
			if (source.has("launch_class")) {
				this.launchClass = source.getString("launch_class");
			}
			if (source.has("incentive_type")) {
				this.incentiveType = source.getString("incentive_type");
			}
			if (source.has("read_flg")) {
				this.readFlg = source.optInt("read_flg");
			}
			if (source.has("primary_flg")) {
				this.primaryFlg = source.getBoolean("primary_flg");
			}
			if (source.has("ad_type")) {
				this.adType = source.optInt("ad_type");
			}
			if (source.has("poster_url_rect")) {
				this.posterUrlRect = source.getString("poster_url_rect");
			}
			if (source.has("movie_url")) {
				this.movieUrl = source.getString("movie_url");
			}
			if (source.has("movie_end_img_url")) {
				this.movieEndImgUrl = source.getString("movie_end_img_url");
			}
			if (source.has("delete_flg")) {
				this.deleteFlg = source.getString("delete_flg");
			}
			if (source.has("popup_image_url")) {
				this.popupImageUrl = source.getString("popup_image_url");
			}
			if (source.has("last_update")) {
				this.lastUpdate = source.getString("last_update");
			}
			if (source.has("entry_date")) {
				this.entryDate = source.getString("entry_date");
			}
			if (source.has("save_target_url")) {
				this.saveTargetUrl = source.getString("save_target_url");
			}

			// The file name is the text after the last '/': a URL ending in /img/b1.png gives
			// "b1.png". String.split drops trailing empty strings, so a URL ending in '/' yields
			// its last directory name, and a URL with no '/' is kept whole.
			if (bannerUrl != null) {
				String[] tRes = bannerUrl.split("/");
				this.bannerFileName = tRes[tRes.length - 1];
			}
			if (interstitialBannerUrl != null) {
				String[] tRes = interstitialBannerUrl.split("/");
				this.interstitialFileName = tRes[tRes.length - 1];
			}

			// The sub-object is optional: without it the display limits keep their defaults.
			JSONObject subJson = source.optJSONObject("external_ad_disp_mng");

			// optJSONObject returns null both when the key is absent and when its value is not an
			// object. In either case this block is skipped, and startDate and endDate stay "". An
			// empty endDate sorts before any current time, so isDisplayable then returns false.
			if (subJson != null) {
				if (subJson.has("sort_no")) {
					this.sortNo = subJson.optInt("sort_no");
				}
				if (subJson.has("special_frame_flg")) {
					this.specialFrameFlg = subJson.optInt("special_frame_flg");
				}
				if (subJson.has("indicator")) {
					subJson.getString("indicator");
				}
				if (subJson.has("start_date")) {
					this.startDate = subJson.getString("start_date");
				}
				if (subJson.has("end_date")) {
					this.endDate = subJson.getString("end_date");
				}
				if (subJson.has("indicator_start_date")) {
					this.indicatorStartDate = subJson.getString("indicator_start_date");
				}
				if (subJson.has("indicator_end_date")) {
					this.indicatorEndDate = subJson.getString("indicator_end_date");
				}
				if (subJson.has("indicator_status")) {
					this.indicatorStatus = subJson.optInt("indicator_status");
				}
				if (subJson.has("movie_voice_flg")) {
					subJson.optInt("movie_voice_flg");
				}
				if (subJson.has("ad_content_kind")) {
					this.adContentKind = subJson.optInt("ad_content_kind");
				}
			}
		} catch (JSONException e) {
			SdkLog.exception(e);
			return false;
		}
		return true;
	}

	/**
	 * 現在の日時が配信期間内で、表示可能かどうかをチェックします。
	 * 
	 * @return true:表示可能 false:配信期間外または表示不可
	 */
	public final boolean isDisplayable(boolean isTestMode) {
		// Now is built as date + " " + time and compared with startDate and endDate as strings.
		// That orders them in time only when all three share the same zero-padded layout, as in
		// the field examples. The ad is in its window when start is strictly before now and end is
		// at or after now: with start "2011-05-13 02:00:53" and now equal to it, start is not
		// before now and the ad is rejected.
		String dateString = SdkUtil.today() + " " + SdkUtil.timeNow();
		// 配信期間オーバーチェック
		if (this.startDate.compareTo(dateString) < 0 && this.endDate.compareTo(dateString) >= 0) {
			// Inside the window, an ad whose package is already installed is shown only in test
			// mode; that rejection falls through to false without the debug log.
			if (!SdkUtil.isInstalled(this.defaultPackage) || isTestMode) {
				return true;
			}
		} else {
			SdkLog.debug("ad_id " + this.adId + " : publication over");
			SdkLog.debug("now : " + dateString);
			SdkLog.debug("start : " + this.startDate);
			SdkLog.debug("end : " + this.endDate);
		}
		return false;
	}

	/**
	 * @return the bannerUrl
	 */
	public final String getBannerUrl() {
		return bannerUrl;
	}

	/**
	 * @return the interstitialBannerUrl
	 */
	public final String getInterstitialBannerUrl() {
		return interstitialBannerUrl;
	}

	/**
	 * @return the bannerFileName
	 */
	public final String getBannerFileName() {
		return bannerFileName;
	}

	/**
	 * @return the interstitialFileName
	 */
	public final String getInterstitialFileName() {
		return interstitialFileName;
	}

	/**
	 * @return the adType
	 */
	public final int getAdType() {
		return adType;
	}

	/**
	 * @return the adId
	 */
	public final int getAdId() {
		return adId;
	}

	/**
	 * @return the defaultPackage
	 */
	public final String getDefaultPackage() {
		return defaultPackage;
	}

	/**
	 * @return the launchClass
	 */
	public final String getLaunchClass() {
		return launchClass;
	}
}
