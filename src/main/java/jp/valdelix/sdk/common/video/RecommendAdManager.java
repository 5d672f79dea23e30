/*
 * Keeps recommendation-ad data in static state and turns it into displayable HTML. parseAdResponse
 * fills the ad, model-setting, display-spec and banner-status lists from one response and
 * prefetches banner images. parseTemplateResponse records template entries, which
 * downloadAllTemplates fetches into the cache directory. showAdTemplate resolves an ad type for a
 * model and location, draws ads by lottery, writes their JSON into a copy of the matching cached
 * template, returns its file URL and reports the display. Per-day counters are saved by
 * saveLotteryData and restored by loadLotteryData, which only updates ads already parsed, so
 * parsing must come first.
 */
package jp.valdelix.sdk.common.video;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;

import jp.valdelix.sdk.core.ValdelixCore;
import jp.valdelix.sdk.common.ApiEndpoint;
import jp.valdelix.sdk.common.AppConfig;
import jp.valdelix.sdk.common.SdkUtil;
import jp.valdelix.sdk.common.ValdelixError;
import jp.valdelix.sdk.common.Environment;
import jp.valdelix.sdk.common.ErrorCode;
import jp.valdelix.sdk.common.PreferenceStore;
import jp.valdelix.sdk.common.DataCache;
import jp.valdelix.sdk.common.SdkType;
import jp.valdelix.sdk.common.AdLayer;
import jp.valdelix.sdk.common.login.ApiClient;
import jp.valdelix.sdk.common.login.ResultListener;
import jp.valdelix.sdk.common.cache.CacheManager;
import jp.valdelix.sdk.common.cache.SdkLog;
import jp.valdelix.sdk.recommend.RecommendConfig;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers in the process share one set of parsed lists, lottery
 * selections and flags; clearAll resets the parsed lists together with all three flags.
 */
public final class RecommendAdManager {
    /**
     * Base URL for the media-player assets, with a trailing slash so relative asset paths can be
     * appended directly.
     */
    public static final String assetPath;
    /**
     * The two asset paths and the playback error text start as Japanese values; downloadVideoParts
     * overwrites all three with English ones when the device language is not ja, and they stay
     * changed for the rest of the process.
     */
    public static String backButtonImage;
    public static String downloadButtonImage;
    public static String errorMessage;
    /**
     * Ads parsed from the list array of the ad response; the lottery, click-URL, lookup, download
     * and counter methods all read it, and loadLotteryData writes restored counts into its
     * entries.
     */
    private static List<AdData> ads;
    /**
     * Model settings consulted by resolveAdType in response order, where a later match overrides
     * an earlier one.
     */
    private static List<AdModelInfo> adModelSettings;
    /**
     * Per-model banner statuses; in showAdTemplate a status of 0, or no entry for the model, leads
     * to an empty result.
     */
    private static List<AdStatusInfo> bannerStatuses;
    /**
     * Display-limit specs from interstitial_spec_list.ad_display_spec, sorted with
     * PriorityComparator after parsing when there are at least two.
     */
    private static List<AdDisplayLimit> interstitialSpecs;
    /**
     * Location rules whose reserved counts are saved and restored per day together with the ads'
     * counts.
     */
    private static List<AdDisplayRule> locationSpecs;
    /**
     * Ads drawn by the last type-2 and type-3 lotteries; sendDisplayData reports whichever list
     * matches the type, so it must run after selectLotteryAds for that type.
     */
    private static List<AdData> singleSelectedAds;
    private static List<AdData> multiSelectedAds;
    /**
     * Template entries from the template response, read by findTemplateName and
     * downloadAllTemplates.
     */
    private static List<DownloadFile> templateFiles;
    /**
     * Created lazily by ensureImpressionId and then reused; no method here clears it, so click
     * URLs, templates and display reports of the process share one value.
     */
    private static String impressionId;
    /**
     * Set through setLoaded; while true, loadLotteryData skips restoring saved counts.
     */
    private static boolean loaded;
    /**
     * Once-only guards for the two parse methods, cleared by clearAll and, for templates, also by
     * a parse failure.
     */
    private static boolean adResponseParsed;
    private static boolean templateResponseParsed;
    /**
     * Taken from the response's ad_id and sent as ad_id_from in every click URL; stays empty until
     * a response carries it.
     */
    private static String adIdFrom;
    /**
     * Values from the response's NS and self keys, put into the [[NS]] and [[SELF]] template
     * placeholders; they start empty, so a response without these keys puts empty text into the
     * template.
     */
    private static String namespace;
    private static String self;

    static {
        // Evaluated once at class load, so a later environment change does not update assetPath.
        assetPath = AppConfig.getEnvironment().getBaseUrl() + "/img/assets/";
        backButtonImage = "media_player/back_ja.png";
        downloadButtonImage = "media_player/dl_ja.png";
        errorMessage = "通信エラーが発生しました。\n\n\n電波が良いところでお試しください。";
        ads = new ArrayList<>();
        adModelSettings = new ArrayList<>();
        bannerStatuses = new ArrayList<>();
        interstitialSpecs = new ArrayList<>();
        locationSpecs = new ArrayList<>();
        singleSelectedAds = new ArrayList<>();
        multiSelectedAds = new ArrayList<>();
        templateFiles = new ArrayList<>();
        impressionId = null;
        loaded = false;
        adResponseParsed = false;
        templateResponseParsed = false;
        adIdFrom = "";
        namespace = "";
        self = "";
    }

    /**
     * Scans every model setting and keeps the type from the last one whose matchAdType returns
     * something other than -1; with no match the result is 3. For example, settings returning -1,
     * 2, -1 give 2, and settings returning 2 then 5 give 5.
     */
    private static int resolveAdType(int adModel, String adLocation) {
        int adType = 3;
        
        for (int i = 0; i < adModelSettings.size(); i++) {
            int currentType = adModelSettings.get(i).matchAdType(adModel, adLocation);
            if (currentType != -1) {
                adType = currentType;
            }
        }
        return adType;
    }

    /**
     * Builds a custom-scheme link carrying a main URL and a sub URL with its query string. The
     * impression id is ensured first so the impression_id parameter holds a real value. On an
     * encoding failure the exception is logged and the empty string is returned.
     */
    public static String buildClickUrl(final AdData ad, int adModel, String adLocation, int adPosition, boolean clickBanner) {
        String resultUrl = "";
        
        ensureImpressionId();
        
        try {
            // Whether the ad's defaultPackage is installed picks both the main endpoint (start-app
            // when installed, click registration otherwise) and the install_flg value, so the two
            // always agree.
            final boolean isInstall = SdkUtil.isInstalled(ad.defaultPackage);
            String mainUrl = "";
            String paramStr = "";
            
            if (isInstall) {
                if (clickBanner) {
                    mainUrl = "" + ApiEndpoint.RECOMMEND_L6_APP_START_APP.getUrl();
                } else {
                    mainUrl = "" + ApiEndpoint.RECOMMEND_L6_APP_START_APP.getUrl();
                }
            } else {
                mainUrl = "" + ApiEndpoint.RECOMMEND_L5_APP_CLICK_REGIST.getUrl();
            }
            
            // display_number carries adPosition as passed in, and creative_id carries the ad's
            // banner file name.
            String subUrl = ApiEndpoint.ANALYSIS_AN3_CLICK_REGIST.getUrl();
            paramStr = paramStr + "&ad_id_from" + "=" + adIdFrom; // starts with &
            paramStr = paramStr + "&ad_id_to" + "=" + ad.adId;
            paramStr = paramStr + "&is_sdk" + "=1";
            paramStr = paramStr + "&ad_type" + "=" + ad.adType;
            paramStr = paramStr + "&ad_model" + "=" + adModel;
            paramStr = paramStr + "&system" + "=ad";
            paramStr = paramStr + "&impression_id" + "=" + impressionId;
            paramStr = paramStr + "&ad_location" + "=" + adLocation;
            paramStr = paramStr + "&appli_id_to" + "=" + ad.appliId;
            paramStr = paramStr + "&creative_id" + "=" + ad.bannerFileName;
            paramStr = paramStr + "&display_number" + "=" + adPosition;
            paramStr = paramStr + "&incentive_type" + "=" + ad.incentiveType;
            
            if (isInstall) {
                paramStr = paramStr + "&install_flg" + "=1";
            } else {
                paramStr = paramStr + "&install_flg" + "=0";
            }
            
            // paramStr is encoded as a whole and appended right after the encoded sub URL, so its
            // & and = become %26 and %3D and the parameters travel inside the suburl value rather
            // than as separate query fields. For a sub URL S and parameters &a=1, the tail reads
            // suburl=enc(S)%26a%3D1.
            resultUrl = "valdelix://ext-app:80/send?url=" + URLEncoder.encode(mainUrl, "UTF-8") + "&suburl=" + URLEncoder.encode(subUrl, "UTF-8") + URLEncoder.encode(paramStr, "UTF-8");
            
            SdkLog.log("Create Link URL" + " : " + resultUrl);
            SdkLog.log("Create Link MAIN" + " : " + mainUrl);
            SdkLog.log("Create Link SUB" + " : " + subUrl);
            SdkLog.log("Create Link PARAM" + " : " + paramStr);
            
        } catch (UnsupportedEncodingException urlEncodingException) {
            SdkLog.log("########## Error : URL Encord Error. ##########");
            SdkLog.logException(urlEncodingException);
        }
        
        return resultUrl;
    }

    /**
     * Draws ads of one type for display and returns them, or null when nothing can be shown.
     * Candidates are the ads that are displayable and of the requested type. Type 2 yields one
     * random ad and type 3 up to four distinct ads, and the chosen ads are also copied into
     * singleSelectedAds or multiSelectedAds for sendDisplayData.
     */
    private static List<AdData> selectLotteryAds(int adType) {
        int maxLotterySize = 1;
        int attemptCount = 0;
        List<AdData> selectedList = new ArrayList<>();
        List<AdData> candidateList = new ArrayList<>();
        
        // Only types 1 to 5 are accepted; any other value returns null at once.
        if (adType == 2 || adType == 3 || adType == 5 || adType == 1 || adType == 4) {
            
            for (int i = 0; i < ads.size(); i++) {
                if (ads.get(i).isDisplayable(true) && ads.get(i).getAdType() == adType) {
                    candidateList.add(ads.get(i));
                }
            }
            
            // No candidate of this type gives null, which showAdTemplate turns into an empty
            // result.
            if (candidateList.size() <= 0) {
                SdkLog.log("########## Error : Not Match ad_type list num : ad_type = " + adType);
                SdkLog.log("########## Error : Not Match ad_type list num : num = " + candidateList.size());
                selectedList = null;
            } else {
                Random randomGen = new Random();
                
                if (adType == 2) {
                    // The previous single selection is dropped before drawing, so the list only
                    // holds this call's pick.
                    singleSelectedAds.clear();
                    
                    maxLotterySize = 1;
                    attemptCount = 0;
                    do{
                        
                        int randomIndex = randomGen.nextInt(candidateList.size());
                        // Candidates were already filtered by type, so this check holds for each
                        // of them and the first draw ends the loop with one ad.
                        if (candidateList.get(randomIndex).getAdType() == adType) {
                            selectedList.add(candidateList.get(randomIndex));
                            singleSelectedAds.add(candidateList.get(randomIndex));
                            break;
                        }
                        
                        attemptCount++;
                    }while (attemptCount < 1000);
                    
                } else if (adType == 3) {
                    // The target count is the smaller of the candidate count and 4: six candidates
                    // give 4, two give 2.
                    if (candidateList.size() < 4) {
                        maxLotterySize = candidateList.size();
                    } else {
                        maxLotterySize = 4;
                    }
                    multiSelectedAds.clear();
                    
                    attemptCount = 0;
                    // Indexes are drawn with replacement; a candidate whose adId is already
                    // selected is skipped, and the loop stops once the target count is reached or
                    // after 1000 draws. With two candidates both are usually found within a few
                    // draws.
                    do{
                        
                        int randomIndex = randomGen.nextInt(candidateList.size());
                        if (candidateList.get(randomIndex).getAdType() == adType) {
                            boolean isDuplicate = false;
                            for (int j = 0; j < selectedList.size(); j++) {
                                if (selectedList.get(j).getAdId() == candidateList.get(randomIndex).getAdId()) {
                                    isDuplicate = true;
                                }
                            }
                            
                            if (!isDuplicate) {
                                selectedList.add(candidateList.get(randomIndex));
                                multiSelectedAds.add(candidateList.get(randomIndex));
                            }
                            
                            if (selectedList.size() >= maxLotterySize) {
                                break;
                            }
                        }
                        
                        attemptCount++;
                    }while (attemptCount < 1000);
                    
                    if (attemptCount >= 1000) {
                        candidateList.clear();
                        multiSelectedAds.clear();
                        
                        for (int i = 0; i < candidateList.size(); i++) {
                            if (i < maxLotterySize) {
                                selectedList.add(candidateList.get(i));
                                multiSelectedAds.add(candidateList.get(i));
                            }
                        }
                    }
                } else {
                    maxLotterySize = 4;
                }
                
                // Reaching 1000 draws, or ending with fewer ads than the target, discards the
                // selection and returns null.
                if (attemptCount >= 1000 || selectedList.size() < maxLotterySize) {
                    SdkLog.log("########## Error : Lottery Count Over ");
                    selectedList = null;
                }
                
            }
            
        } else {
            SdkLog.log("########## Error : Not Match ad_type ");
            selectedList = null;
        }
        
        return selectedList;
    }

    /**
     * Returns the first ad for the app id whose primaryFlg is set; if none has it set, the last ad
     * with that id in list order; null when the id is null or empty or nothing matches.
     */
    public static AdData findAdByAppId(String appId) {
        AdData result = null;
        
        if (!TextUtils.isEmpty(appId)) {
            List<AdData> matchingAds = new ArrayList<>();
            
            for (AdData adData : ads) {
                if (appId.equals(adData.appliId)) {
                    matchingAds.add(adData);
                }
            }
            
            for (AdData adData : matchingAds) {
                result = adData;
                if (result.primaryFlg) {
                    return result;
                }
            }
            
        }
        
        return result;
    }

    /**
     * Only sets the flag; clearAll is the one method here that clears it.
     */
    public static void setLoaded() {
        loaded = true;
    }

    /**
     * Reports the ads drawn by the last lottery of this type in two ways: a POST to the L12
     * endpoint with ad_type and one ad_id_list[] entry per ad, and ValdelixCore.sendAdDisplayData
     * with parallel lists. Only types 2 and 3 are reported; any other type is just logged.
     */
    private static void sendDisplayData(int adType, int adModel, String adLocation) {
        // The four lists are parallel: index i of each describes the same selected ad, in draw
        // order.
        List<String> adIdList = new ArrayList<>();
        List<String> adTargetUrls = new ArrayList<>();
        List<String> adIncentiveTypes = new ArrayList<>();
        List<String> adInstalledFlgs = new ArrayList<>();
        String encodedTargetUrl = "";
        
        if (adType == 2 || adType == 3){
            EmptyApiCallback emptyApiCallback = new EmptyApiCallback();
            List<BasicNameValuePair> paramList = new ArrayList<>();
            paramList.add(new BasicNameValuePair("ad_type", String.valueOf(adType)));
            
            LoggingJsonCallback callback = new LoggingJsonCallback();
            
            if (adType == 2) {
                for (int i = 0; i < singleSelectedAds.size(); i++) {
                    adIdList.add(String.valueOf(singleSelectedAds.get(i).adId));
                    try {
                        // Target URLs are URL-encoded as UTF-8 before they go into the list.
                        encodedTargetUrl = URLEncoder.encode(singleSelectedAds.get(i).targetUrl, "UTF-8");
                    } catch (UnsupportedEncodingException unsupportedEncodingException) {
                        unsupportedEncodingException.printStackTrace();
                    }
                    adTargetUrls.add(encodedTargetUrl);
                    adIncentiveTypes.add(singleSelectedAds.get(i).incentiveType);
                    // Install state is read at report time, not at draw time.
                    adInstalledFlgs.add(String.valueOf(singleSelectedAds.get(i).isInstalled()));
                    paramList.add(new BasicNameValuePair("ad_id_list[]", String.valueOf(singleSelectedAds.get(i).adId)));
                }
            } else if (adType == 3) {
                for (int i = 0; i < multiSelectedAds.size(); i++) {
                    adIdList.add(String.valueOf(multiSelectedAds.get(i).adId));
                    try {
                        encodedTargetUrl = URLEncoder.encode(multiSelectedAds.get(i).targetUrl, "UTF-8");
                    } catch (UnsupportedEncodingException encodingException) {
                        encodingException.printStackTrace();
                    }
                    adTargetUrls.add(encodedTargetUrl);
                    
                    adIncentiveTypes.add(multiSelectedAds.get(i).incentiveType);
                    adInstalledFlgs.add(String.valueOf(multiSelectedAds.get(i).isInstalled()));
                    paramList.add(new BasicNameValuePair("ad_id_list[]", String.valueOf(multiSelectedAds.get(i).adId)));
                }
            }
            
            // The POST is sent before the core report, and both carry the same impression id that
            // the template received.
            ApiClient.create(SdkType.SDK_RECOMMEND).post(ApiEndpoint.RECOMMEND_L12_APP_READ_REGUSTREAD.getUrl(), paramList, callback);
            jp.valdelix.sdk.core.ValdelixCore.sendAdDisplayData(SdkType.SDK_RECOMMEND, "ad", adType, impressionId, adModel, adLocation, adIdList, adTargetUrls, adIncentiveTypes, adInstalledFlgs, emptyApiCallback);
        } else {
            SdkLog.log("-- sendAdAreaDisplayData -- ad_type error : No macth type = " + adType);
        }
    }

    /**
     * Produces a filled HTML file for one model and location. Each rejecting step (status 0, type
     * 0, no lottery result) calls onSuccess with an empty string rather than onError, so callers
     * must treat an empty URL as nothing to show. On success the callback gets the file URL first,
     * and only then are the display report and counter save run.
     */
    public static void showAdTemplate(int adModel, String adLocation, AdLayer alignment, ResultListener callback) {
        ensureImpressionId();
        
        int bannerDisplayStatus = 0;
        // The last banner-status entry for the model decides; a model without any entry keeps 0
        // and is rejected.
        for (int i = 0; i < bannerStatuses.size(); i++) {
            if (bannerStatuses.get(i).getAdModel() == adModel) {
                bannerDisplayStatus = bannerStatuses.get(i).getStatusForModel(adModel);
            }
        }
        
        if (bannerDisplayStatus == 0) {
            SdkLog.log("########## Error : Not Match BannerDisplay Status. ad_model = " + adModel);
            callback.onSuccess("");
        } else {
            
            // resolveAdType returns 3 when no setting matches, so 0 here only comes from a setting
            // that itself returns 0.
            int adType = resolveAdType(adModel, adLocation);
            
            if (adType == 0) {
                SdkLog.log("########## Error : Not Match ad_type. ad_model = " + adModel);
                callback.onSuccess("");
            } else {
                
                List<AdData> selectedAds = selectLotteryAds(adType);
                
                if (selectedAds == null) {
                    SdkLog.log("########## Error : Not Match ad_type to list. ad_model = " + adModel);
                    callback.onSuccess("");
                } else {
                    
                    String templateName = findTemplateName(adType);
                    // Builds a JSON array by hand from each ad's toJsonString with 1-based
                    // positions: three ads give [a1,a2,a3] with positions 1, 2 and 3.
                    String adJson = "[";
                    for (int i = 0; i < selectedAds.size(); i++) {
                        if (i > 0) {
                            adJson = adJson + ",";
                        }
                        adJson = adJson + selectedAds.get(i).toJsonString(adModel, adLocation, i + 1, true);
                    }
                    adJson = adJson + "]";
                    
                    // The filled copy is written before the URL is handed out; the callback path
                    // uses the same _-prefixed name that writeTemplate writes.
                    writeTemplate(templateName, adJson, alignment, adModel, adLocation);
                    
                    callback.onSuccess("file://" + CacheManager.getCacheDir() + "/" + "_" + templateName);
                    
                    // Both steps read state filled by selectLotteryAds above, the selection lists
                    // and the ads' counts, so they must stay after the lottery.
                    sendDisplayData(adType, adModel, adLocation);
                    
                    saveLotteryData();
                    
                }
            }
        }
    }

    /**
     * Reads the cached template for templateName, replaces its [[...]] placeholders and writes the
     * result beside it as _ plus the template name. Nothing happens unless the template file
     * exists and its path ends in html; read and write errors are logged and not passed on.
     */
    private static void writeTemplate(String templateName, String adJson, AdLayer align, int adModel, String adLocation) {
        String templatePath = CacheManager.getCacheDir() + "/" + templateName;
        
        File templateFile = new File(templatePath);
        
        if (templateFile.exists() && templatePath.endsWith("html")) {
            try {
                FileInputStream fileInputStream = new FileInputStream(templateFile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
                StringBuilder contentBuilder = new StringBuilder();
                
                String line;
                // readLine drops line ends, so each line is re-joined with CRLF and the output
                // uses CRLF whatever the source file used.
                while ((line = reader.readLine()) != null) {
                    contentBuilder.append(line);
                    contentBuilder.append("\r\n");
                }
                
                reader.close();
                fileInputStream.close();
                
                String templateContent = contentBuilder.toString();
                // Every placeholder is replaced with replaceAll, so each pattern is a regex (the
                // brackets are escaped) and each replacement value but the ad JSON is read as a
                // replacement string, where "$" and "\" have special meaning.
                templateContent = templateContent.replaceAll("\\[\\[SDK_PATH\\]\\]", "file://" + CacheManager.getCacheDir());
                templateContent = templateContent.replaceAll("\\[\\[BASE_URL\\]\\]", AppConfig.getEnvironment().getBaseUrl());
                
                // With a null adJson the [[SDK_APPS]] placeholder stays in the output unchanged.
                if (adJson != null) {
                    adJson = adJson.replaceAll("\r\n", "\n");
                    adJson = adJson.replaceAll("[\n\r]", "\\\\n");
                    // Line breaks are collapsed to CRLF to LF, then any lone CR or LF becomes the
                    // two characters backslash and n, so the ad JSON stays on one line inside the
                    // template. The replacement string is "\\\\n" because replaceAll treats a
                    // backslash in the replacement as an escape, so four in source become one
                    // literal backslash. The ad JSON itself is put in as it is.
                    templateContent = templateContent.replaceAll("\\[\\[SDK_APPS\\]\\]", Matcher.quoteReplacement(adJson));
                }
                
                // Without an alignment the vertical-align value defaults to 1.
                if (align != null) {
                    templateContent = templateContent.replaceAll("\\[\\[VARTICAL_ALIGN\\]\\]", String.valueOf(align.getValue()));
                } else {
                    templateContent = templateContent.replaceAll("\\[\\[VARTICAL_ALIGN\\]\\]", "1");
                }
                
                // Maps the environment to a name: RELEASE gives release, DEVELOP develop, STAGING
                // staging, and any other value sandbox, because the later checks override the
                // first result.
                String valdelixEnv = "release";
                if (AppConfig.getEnvironment() == Environment.RELEASE) {
                    valdelixEnv = "release";
                } else {
                    valdelixEnv = "sandbox";
                }
                
                if (AppConfig.getEnvironment() == Environment.DEVELOP) {
                    valdelixEnv = "develop";
                } 
                
                if (AppConfig.getEnvironment() == Environment.STAGING) {
                    valdelixEnv = "staging";
                }
                
                templateContent = templateContent.replaceAll("\\[\\[APPLILINK_ENV\\]\\]", valdelixEnv);
                // The country code is always JP.
                templateContent = templateContent.replaceAll("\\[\\[COUNTRY_CODE\\]\\]", "JP");
                // Ensured again so the placeholder receives a generated id even when no earlier
                // call created one.
                ensureImpressionId();
                templateContent = templateContent.replaceAll("\\[\\[IMPRESSION_ID\\]\\]", impressionId);
                templateContent = templateContent.replaceAll("\\[\\[NS\\]\\]", namespace);
                templateContent = templateContent.replaceAll("\\[\\[AD_MODEL\\]\\]", String.valueOf(adModel));
                templateContent = templateContent.replaceAll("\\[\\[AD_LOCATION\\]\\]", adLocation);
                templateContent = templateContent.replaceAll("\\[\\[SELF\\]\\]", self);
                
                try {
                    String outputPath = CacheManager.getCacheDir() + "/" + "_" + templateName;
                    
                    File outputFile = new File(outputPath);
                    // Any earlier output for this template is removed before the new file is
                    // written.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    
                    FileOutputStream fileOutputStream = new FileOutputStream(outputPath);
                    OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream);
                    writer.write(templateContent);
                    writer.flush();
                    writer.close();
                    
                    CacheManager.isCacheEnabled();
                    SdkLog.log("Template size : " + templateContent.length());
                    SdkLog.log("Template Replace ok : " + outputPath);
                } catch (FileNotFoundException fileNotFound) {
                    SdkLog.log("########## Replace Write Error : File Not Found. ##########");
                    SdkLog.logException(fileNotFound);
                } catch (IOException writeException) {
                    SdkLog.log("########## Replace Write Error : File IO Error. ##########");
                    SdkLog.logException(writeException);
                }
            } catch (FileNotFoundException fileNotFound) {
                SdkLog.log("########## Replace Error : File Not Found. ##########");
                SdkLog.logException(fileNotFound);
            } catch (IOException ioException) {
                SdkLog.log("########## Replace Error : File IO Error. ##########");
                SdkLog.logException(ioException);
            }
        }
    }

    /**
     * Starts a cached download only when the cache manager could be initialized and the file is
     * still in the NOT_DOWNLOAD state. The state is set to NOW_DOWNLOAD before fetchCached, so a
     * second call for the same object is logged and skipped instead of starting another download;
     * DownloadCallback receives that same object.
     */
    private static void startDownload(DownloadFile downloadFile) {
        CacheManager.initialize();
        
        if (CacheManager.getInstance() == null) {
            SdkLog.log("########## StorageFileManager not Initialize. ##########");
        } else if (downloadFile.getState() != DownloadState.NOT_DOWNLOAD) {
            SdkLog.log("########## getTemplateFile Status" + downloadFile.getState().code + " . ##########");
        } else {
            downloadFile.setState(DownloadState.NOW_DOWNLOAD);
            
            CacheManager.fetchCached(downloadFile.getUrl(), downloadFile.getPath(), new DownloadCallback(downloadFile));
        }
    }

    /**
     * Parses the ad response once into the static lists and then requests banner prefetches. The
     * parsed flag is set before any parsing, so later calls are ignored without any callback until
     * clearAll resets it. A JSON error clears all state, including files in the cache directory,
     * and passes the exception to the callback.
     */
    public static void parseAdResponse(JSONObject jsonResponse, ResultListener callback) {
        if (jsonResponse == null) {
            SdkLog.log("########## Error : parase L-14 jsonObject is null. ##########");
            callback.onError(new ValdelixError(ErrorCode.VALDELIX_ADNATIVE_JSON_ERROR));
        } else if (adResponseParsed) {
            SdkLog.log("########## parase L-14 jsonObject is parsed. ##########");
        } else {
            adResponseParsed = true;
            
            // keep the response for three days
            DataCache.put("responseaddata_L14", jsonResponse, 259200);
            
            try {
                SdkLog.log("########## parase L-14 jsonObject start. ##########");
                // ad_id, NS and self are optional; a missing key leaves the earlier value in
                // place.
                if (jsonResponse.has("ad_id")) {
                    adIdFrom = jsonResponse.getString("ad_id");
                }
                
                if (jsonResponse.has("NS")) {
                    namespace = jsonResponse.getString("NS");
                }
                
                if (jsonResponse.has("self")) {
                    self = jsonResponse.getString("self");
                }
                
                // getJSONArray and getJSONObject throw JSONException for a missing key, so a
                // response lacking one of these keys ends in the catch below, which calls
                // clearAll.
                JSONArray adList = jsonResponse.getJSONArray("list");
                if (adList != null) {
                    
                    SdkLog.log("--------------------- list jsonObject ---------------------");
                    
                    for (int i = 0; i < adList.length(); i++) {
                        AdData adData = new AdData();
                        // Entries that fromJson rejects are skipped, and accepted ads keep
                        // response order; the other lists below are filled the same way.
                        if (adData.fromJson(adList.getJSONObject(i))) {
                            ads.add(adData);
                        }
                    }
                    
                    JSONArray modelList = jsonResponse.getJSONArray("ad_model_setting_list");
                    if (modelList != null) {
                        SdkLog.log("--------------------- admodel jsonObject ---------------------");
                        
                        for (int i = 0; i < modelList.length(); i++) {
                            AdModelInfo modelInfo = new AdModelInfo();
                            if (modelInfo.parseJson(modelList.getJSONObject(i))) {
                                adModelSettings.add(modelInfo);
                            }
                        }
                        
                        JSONObject interstitialObj = jsonResponse.getJSONObject("interstitial_spec_list");
                        if (interstitialObj != null) {
                            SdkLog.log("--------------------- spec jsonObject ---------------------");
                            
                            JSONArray specArray = interstitialObj.getJSONArray("ad_display_spec");
                            if (specArray != null) {
                                for (int i = 0; i < specArray.length(); i++) {
                                    AdDisplayLimit specData = new AdDisplayLimit();
                                    if (specData.parseJson(specArray.getJSONObject(i))) {
                                        interstitialSpecs.add(specData);
                                    }
                                }
                                
                                SdkLog.log("--------------------- location spec jsonObject ---------------------");
                                
                                JSONArray locationArray = interstitialObj.getJSONArray("ad_location_display_spec");
                                if (locationArray != null) {
                                    for (int i = 0; i < locationArray.length(); i++) {
                                        AdDisplayRule displayRule = new AdDisplayRule();
                                        
                                        if (displayRule.parseJson(locationArray.getJSONObject(i))) {
                                            locationSpecs.add(displayRule);
                                        }
                                    }
                                    
                                    JSONArray statusList = jsonResponse.getJSONArray("banner_display_status_list");
                                    if (statusList != null) {
                                        
                                        SdkLog.log("--------------------- banner jsonObject ---------------------");
                                        
                                        for (int i = 0; i < statusList.length(); i++) {
                                            AdStatusInfo statusInfo = new AdStatusInfo();
                                            if (statusInfo.parseJson(statusList.getJSONObject(i))) {
                                                bannerStatuses.add(statusInfo);
                                            }
                                        }
                                        
                                        SdkLog.log("########## parase L-14 jsonObject end. ##########");
                                        
                                        // Sorting waits until all specs are parsed; a single spec
                                        // needs no sort.
                                        if (interstitialSpecs.size() > 1) {
                                            Collections.sort(interstitialSpecs, new PriorityComparator());
                                        }
                                        
                                        // collect banner images to prefetch, skipping URLs already queued
                                        List<String> bannerUrls = new ArrayList<>();
                                        List<String> bannerFileNames = new ArrayList<>();
                                        // maxFiles counts queued URLs; an ad is looked at only
                                        // while fewer than 4 are queued, but it may add two, so up
                                        // to 5 can be queued. For example, with 3 queued, an ad
                                        // whose banner and interstitial are both new raises the
                                        // count to 5 and ends further additions.
                                        int maxFiles = 0;
                                        
                                        for (int i = 0; i < ads.size(); i++) {
                                            boolean isAvailable = ads.get(i).isDisplayable(false);
                                            String bannerUrl = ads.get(i).getBannerUrl();
                                            String interstitialUrl = ads.get(i).getInterstitialBannerUrl();
                                            String bannerFileName = ads.get(i).getBannerFileName();
                                            String interstitialFileName = ads.get(i).getInterstitialFileName();
                                            
                                            if (maxFiles < 4) {
                                                boolean bannerExists = false;
                                                boolean interstitialExists = false;
                                                
                                                // The checks compare only against URLs already
                                                // queued, so for the first ad nothing is found and
                                                // both its URLs are queued; for later ads the
                                                // interstitial is skipped when it is already queued
                                                // or the ad is not displayable.
                                                for (int j = 0; j < bannerUrls.size(); j++) {
                                                    if (bannerUrls.get(j).equals(bannerUrl)) {
                                                        bannerExists = true;
                                                    }
                                                    
                                                    // An interstitial URL counts as queued when it
                                                    // equals a queued URL and the banner URL does not
                                                    // end with it.
                                                    if (bannerUrls.get(j).equals(interstitialUrl) && !bannerUrl.endsWith(interstitialUrl)) {
                                                        interstitialExists = true;
                                                    }
                                                    
                                                    if (!isAvailable || maxFiles > 4) {
                                                        interstitialExists = true;
                                                    }
                                                }
                                                
                                                if (!bannerExists) {
                                                    bannerUrls.add(bannerUrl);
                                                    bannerFileNames.add(bannerFileName);
                                                    maxFiles++;
                                                }
                                                
                                                if (!interstitialExists) {
                                                    bannerUrls.add(interstitialUrl);
                                                    bannerFileNames.add(interstitialFileName);
                                                    maxFiles++;
                                                }
                                            }
                                        }
                                        
                                        // Each file is saved under res/ with its file name; a name
                                        // that would resolve outside the cache directory is logged
                                        // and skipped, and the other fetches go ahead.
                                        for (int i = 0; i < bannerUrls.size(); i++) {
                                            String bannerPath = "res/" + bannerFileNames.get(i);
                                            if (!isWithinCacheDir(bannerPath)) {
                                                SdkLog.log("########## Error : invalid banner file name : " + bannerFileNames.get(i));
                                                continue;
                                            }
                                            CacheManager.fetchCached(bannerUrls.get(i), bannerPath, new LoggingDownloadCallback());
                                        }
                                        
                                        // onSuccess gets the raw response after the prefetch
                                        // requests have been made.
                                        callback.onSuccess(jsonResponse);
                                    } else {
                                        SdkLog.log("########## Error : parase L-14 jsonObject no banner_display_status_list error. ##########");
                                        callback.onError(new ValdelixError(ErrorCode.VALDELIX_ADNATIVE_JSON_ERROR));
                                    }
                                } else {
                                    SdkLog.log("########## Error : parase L-14 jsonObject no ad_location_display_spec error. ##########");
                                    callback.onError(new ValdelixError(ErrorCode.VALDELIX_ADNATIVE_JSON_ERROR));
                                }
                            } else {
                                SdkLog.log("########## Error : parase L-14 jsonObject no interstitial_spec_list error. ##########");
                                callback.onError(new ValdelixError(ErrorCode.VALDELIX_ADNATIVE_JSON_ERROR));
                            }
                        } else {
                            SdkLog.log("########## Error : parase L-14 jsonObject no interstitial_spec_list error. ##########");
                            callback.onError(new ValdelixError(ErrorCode.VALDELIX_ADNATIVE_JSON_ERROR));
                        }
                    } else {
                        SdkLog.log("########## Error : parase L-14 jsonObject no ad_model_setting_list error. ##########");
                        callback.onError(new ValdelixError(ErrorCode.VALDELIX_ADNATIVE_JSON_ERROR));
                    }
                } else {
                    SdkLog.log("########## Error : parase L-14 jsonObject no list error. ##########");
                    callback.onError(new ValdelixError(ErrorCode.VALDELIX_ADNATIVE_JSON_ERROR));
                }
            } catch (JSONException jsonException) {
                SdkLog.log("########## Error : parase L-14 jsonObject error. ##########");
                SdkLog.logException(jsonException);
                clearAll();
                callback.onError(jsonException);
            }
        }
    }

    /**
     * Returns the name of the first template entry that is downloaded to the cache, ends in html
     * and contains the type's digits anywhere in its name, or an empty string. The match is a
     * substring test on ".*" + type + ".*", so type 2 matches a name such as t12.html if that
     * entry comes first.
     */
    private static String findTemplateName(int adType) {
        String templateName = "";
        for (int i = 0; i < templateFiles.size(); i++) {
            // Once a name of two or more characters is chosen, the remaining entries are skipped,
            // logging included.
            if (templateName.length() <= 1) {
                String currentName = templateFiles.get(i).getFileName();
                File file = new File(CacheManager.getCacheDir() + "/" + currentName);
                if (currentName != null && file.exists() && currentName.endsWith("html")) {
                    if (currentName.matches(".*" + String.valueOf(adType) + ".*")) {
                        templateName = currentName;
                    }
                }
                SdkLog.log("template file : " + CacheManager.getCacheDir() + "/" + currentName);
            }
        }
        
        // An empty result is only logged; writeTemplate then builds a path ending in a slash,
        // which fails its html test, so nothing is written.
        if (templateName.length() <= 1) {
            SdkLog.log("########## Error : Not Open Templeate File  ad_type = " + adType);
        }
        return templateName;
    }

    /**
     * Parses the template response once, adding each entry that DownloadFile accepts to
     * templateFiles, and stores the response in DataCache under templatedata_L15. Unlike
     * parseAdResponse, a JSON error does not call clearAll; it only resets the parsed flag, so the
     * next call parses again.
     */
    public static void parseTemplateResponse(JSONObject jsonObject, ResultListener callback) {
        SdkLog.log("########## parase L-15 jsonObject start. ##########");
        if (jsonObject == null) {
            SdkLog.log("########## Error : parase L-15 jsonObject is null. ##########");
            callback.onError(new ValdelixError(ErrorCode.VALDELIX_ADNATIVE_JSON_ERROR));
        } else if (templateResponseParsed) {
            SdkLog.log("########## parase L-15 jsonObject is parsed. ##########");
        } else {
            templateResponseParsed = true;
            
            // keep the response for three days
            DataCache.put("templatedata_L15", jsonObject, 259200);
            
            try {
                // toString(4) pretty-prints with four-space indentation and can itself throw
                // JSONException, which lands in the same catch.
                SdkLog.log("########## L-15 json : " + jsonObject.toString(4));
                
                JSONArray resourceList = jsonObject.getJSONArray("list");
                for (int i = 0; i < resourceList.length(); i++) {
                    DownloadFile resourceFile = new DownloadFile();
                    if (resourceFile.parseJson(resourceList.getJSONObject(i))) {
                        templateFiles.add(resourceFile);
                    }
                }
                
                SdkLog.log("########## parase L-15 jsonObject end. ##########");
                callback.onSuccess(jsonObject);
            } catch (JSONException jsonException) {
                SdkLog.log("########## Error : parase L-15 jsonObject error. ##########");
                SdkLog.logException(jsonException);
                callback.onError(jsonException);
                
                templateResponseParsed = false;
            }
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * Whether an ad can be shown for the model: no banner status of the model is 0, and a
     * displayable ad exists.
     */
    public static boolean hasDisplayableAd(int adModel) {
        // Any status entry of 0 for the model blocks display, even if another entry for it is
        // nonzero; a model with no entry is not blocked here, whereas showAdTemplate rejects it.
        for (AdStatusInfo status : bannerStatuses) {
            if (status.getAdModel() == adModel && status.getStatusForModel(adModel) == 0) {
                return false;
            }
        }
        // The ad check ignores type and model: any displayable ad counts.
        for (AdData ad : ads) {
            if (ad.isDisplayable(true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes everything under the directory depth-first but keeps the directory itself.
     * Subdirectories are emptied before their own delete, since File.delete does not remove a
     * non-empty directory. The result is false only when the top path cannot be listed, for
     * example when it does not exist; single delete failures and the results of nested calls do
     * not change it.
     */
    private static boolean deleteFilesRecursively(String directoryPath) {
        boolean success = true;
        
        File directory = new File(directoryPath);
        File[] files = directory.listFiles();
        
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    String subDirPath = files[i].getPath();
                    deleteFilesRecursively(subDirPath);
                    files[i].delete();
                } else if (files[i].isFile()) {
                    files[i].delete();
                }
                
                SdkLog.log("delfile : " + files[i].getPath());
            }
            
            success = true;
        } else {
            SdkLog.log("########## error: not exist folder. ##########");
            SdkLog.log("folder path : " + directoryPath);
            success = false;
        }
        
        return success;
    }

    /**
     * Resets parsed data so both parse methods accept a response again, and deletes the files
     * under the cache path, including downloaded templates and images. The lottery selections,
     * impression id, adIdFrom, namespace, self and the saved counters in preferences are not
     * touched.
     */
    public static void clearAll() {
        ads.clear();
        adModelSettings.clear();
        bannerStatuses.clear();
        interstitialSpecs.clear();
        templateFiles.clear();
        locationSpecs.clear();
        deleteFilesRecursively(CacheManager.getCachePath());
        
        loaded = false;
        adResponseParsed = false;
        templateResponseParsed = false;
    }

    /**
     * Removes the two responses that the parse methods store in DataCache; the keys must match the
     * ones used there.
     */
    public static void removeCachedResponses() {
        DataCache.remove("responseaddata_L14");
        DataCache.remove("templatedata_L15");
    }

    /**
     * Needs parseTemplateResponse to have filled templateFiles first; entries not in the
     * NOT_DOWNLOAD state are skipped by startDownload.
     */
    public static void downloadAllTemplates() {
        if (templateFiles.size() <= 0) {
            SdkLog.log("########## no parase L-15 data. ##########");
        } else {
            for (int i = 0; i < templateFiles.size(); i++) {
                startDownload(templateFiles.get(i));
            }
        }
    }

    /**
     * Restores the reserved counts saved by saveLotteryData into ads and location rules, only when
     * the saved date equals today's value and loaded is false. Saved data from another day, or
     * without a date, is removed from preferences. Only entries already in ads and locationSpecs
     * are updated, so this must run after parseAdResponse.
     */
    public static void loadLotteryData() {
        PreferenceStore sharedPreferences = new PreferenceStore();
        sharedPreferences.open(SdkUtil.preferences(RecommendConfig.sdkType));
        
        String jsonString = sharedPreferences.get("lotteryaddatakey");
        
        // A null, empty or one-character string is treated as nothing saved.
        if (jsonString != null && jsonString.length() > 1 && loaded != true) {
            SdkLog.log("########## Load Lottery Data : " + jsonString);
            
            JSONObject lotteryJson = null;
            try {
                lotteryJson = new JSONObject(jsonString);
            } catch (JSONException jsonException) {
                SdkLog.logException(jsonException);
            }
            
            // Unparsable text is only logged; it stays in preferences and is tried again on the
            // next call.
            if (lotteryJson == null) {
                SdkLog.log("########## Clear Lottery Data : null ");
            } else {
                try {
                    if (lotteryJson.has("date") && lotteryJson.getString("date").equals(SdkUtil.today())) {
                        SdkLog.log("########## Load Lottery Data : " + lotteryJson.toString(4));
                        
                        JSONArray adDataArray = lotteryJson.getJSONArray("ad_display_data");
                        for (int i = 0; i < adDataArray.length(); i++) {
                            // optInt gives 0 when a count or id key is missing, while a missing
                            // appli_id makes getString throw and stops the restore at that entry.
                            int adId = adDataArray.getJSONObject(i).optInt("ad_id");
                            String appliId = adDataArray.getJSONObject(i).getString("appli_id");
                            int displayCount = adDataArray.getJSONObject(i).optInt("diplay_cnt");
                            
                            for (int j = 0; j < ads.size(); j++) {
                                // An ad matches by adId and by appliId text; every matching ad
                                // gets the saved count.
                                if (ads.get(j).adId == adId && appliId.equals(String.valueOf(ads.get(j).appliId))) {
                                    ads.get(j).reserved = displayCount;
                                }
                            }
                        }
                        
                        // Location data is optional; without it only the ad counts are restored.
                        if (lotteryJson.has("ad_location_data")) {
                            JSONArray locationDataArray = lotteryJson.getJSONArray("ad_location_data");
                            if (locationDataArray != null) {
                                for (int i = 0; i < locationDataArray.length(); i++) {
                                    int adType = locationDataArray.getJSONObject(i).optInt("ad_type");
                                    String adLocation = locationDataArray.getJSONObject(i).getString("ad_location");
                                    int frequencyCount = locationDataArray.getJSONObject(i).optInt("frequency_cnt");
                                    
                                    for (int j = 0; j < locationSpecs.size(); j++) {
                                        if (locationSpecs.get(j).adType == adType && adLocation.equals(locationSpecs.get(j).adLocation)) {
                                            locationSpecs.get(j).reserved = frequencyCount;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        SdkLog.log("########## Clear Lottery Data : " + lotteryJson.toString(4));
                        
                        PreferenceStore prefs = new PreferenceStore();
                        prefs.open(SdkUtil.preferences(RecommendConfig.sdkType));
                        prefs.remove("lotteryaddatakey");
                    }
                } catch (JSONException jsonException) {
                    SdkLog.logException(jsonException);
                }

            }
        }
    }

    /**
     * Requests a download of each ad's rectangular poster into res/ under the part after the last
     * slash, so a URL ending in /img/p1.jpg gives res/p1.jpg. A name that would resolve outside
     * the cache directory, such as .., is skipped. Any exception stops the loop and is only
     * logged.
     */
    public static void downloadVideoPosterImages() {
        try {
            SdkLog.log("########## getVideoPosterImages start. ##########");
            for (AdData ad : ads) {
                if (!TextUtils.isEmpty(ad.posterUrlRect)) {
                    String imageUrl = ad.posterUrlRect;
                    String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                    if (!isWithinCacheDir("res/" + imageName)) {
                        SdkLog.log("########## Error : invalid poster file name : " + imageName);
                        continue;
                    }
                    startDownload(new DownloadFile("res/" + imageName, imageName, ad.posterUrlRect));
                }
            }
            SdkLog.log("########## getVideoPosterImages end. ##########");
        } catch (Exception e) {
            SdkLog.log("########## Error : getVideoPosterImages error. ##########");
            SdkLog.logException(e);
        }
    }

    /**
     * Chooses language-specific button images and error text, then requests the six media-player
     * assets. Each asset is fetched from assetPath plus its relative path and saved under that
     * same relative path, so media_player/play.png is fetched from assetPath +
     * media_player/play.png with the name play.png.
     */
    public static void downloadVideoParts() {
        try {
            SdkLog.log("########## getVideoParts start. ##########");
            
            String language = AppConfig.getContext().getResources().getConfiguration().locale.getLanguage();
            // Any language other than ja switches to English; nothing here switches the fields
            // back if the language later becomes ja.
            if (!"ja".equals(language)) {
                backButtonImage = "media_player/back_en.png";
                downloadButtonImage = "media_player/dl_en.png";
                errorMessage = "An error occurred\n\n\nduring video playback.";
            }
            
            // Built after the language check so the first two entries use the chosen button
            // images.
            String[] assetFiles = new String[] {
                backButtonImage,
                downloadButtonImage,
                "media_player/play.png",
                "media_player/stop.png",
                "media_player/sound_off.png",
                "media_player/sound_on.png"
            };
            
            for (int i = 0; i < assetFiles.length; i++) {
                String fileName = assetFiles[i].substring(assetFiles[i].lastIndexOf("/") + 1);
                DownloadFile file = new DownloadFile(assetFiles[i], fileName, assetPath + assetFiles[i]);
                startDownload(file);
            }
            
            SdkLog.log("########## getVideoParts end. ##########");
        } catch (Exception e) {
            SdkLog.log("########## Error : getVideoParts error. ##########");
            SdkLog.logException(e);
        }
    }

    /**
     * True only when the path, resolved against the canonical cache directory with .. and links
     * followed, lies strictly below it; the directory itself fails because a separator is appended
     * before the prefix test. For example res/a.png passes, while res/../../x and .. fail. An
     * IOException counts as outside.
     */
    private static boolean isWithinCacheDir(String relativePath) {
        try {
            File base = new File(String.valueOf(CacheManager.getCacheDir())).getCanonicalFile();
            File target = new File(base, relativePath).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            SdkLog.logException(e);
            return false;
        }
    }

    /**
     * Creates the impression id on first use only; callers that send or embed it call this first,
     * so the value they use is never null.
     */
    private static void ensureImpressionId() {
        if (impressionId == null) {
            impressionId = SdkUtil.newImpressionId();
        }
        return;
    }

    /**
     * The saved string must stay readable by loadLotteryData, which uses the keys ad_display_data,
     * ad_location_data and date, and compares date with the same SdkUtil.today() value.
     */
    private static void saveLotteryData() {
        // Every ad and every location rule is written whatever its count, followed by today's
        // date. With one ad of id 5, app A and count 2 and no rules, the text is
        // {"ad_display_data":[{"ad_id":5,"appli_id":"A","diplay_cnt":2}],"ad_location_data":[],"date":...}
        // with today's value as date.
        String jsonString = "";
        
        jsonString = jsonString + "{";
        jsonString = jsonString + "\"ad_display_data\":[";
        
        for (int i = 0; i < ads.size(); i++) {
            if (i > 0) {
                jsonString = jsonString + ",";
            }
            jsonString = jsonString + "{";
            jsonString = jsonString + "\"ad_id\":" + ads.get(i).adId + ",";
            jsonString = jsonString + "\"appli_id\":\"" + ads.get(i).appliId + "\",";
            jsonString = jsonString + "\"diplay_cnt\":" + ads.get(i).reserved;
            jsonString = jsonString + "}";
        }
        
        jsonString = jsonString + "],";
        jsonString = jsonString + "\"ad_location_data\":[";
        
        for (int i = 0; i < locationSpecs.size(); i++) {
            if (i > 0) {
                jsonString = jsonString + ",";
            }
            jsonString = jsonString + "{";
            jsonString = jsonString + "\"ad_location\":" + JSONObject.quote(locationSpecs.get(i).adLocation) + ",";
            jsonString = jsonString + "\"ad_type\":" + locationSpecs.get(i).adType + ",";
            jsonString = jsonString + "\"frequency_cnt\":" + locationSpecs.get(i).reserved;
            jsonString = jsonString + "}";
        }
        
        jsonString = jsonString + "],";
        jsonString = jsonString + "\"date\":\"" + SdkUtil.today() + "\"";
        jsonString = jsonString + "}";
        
        SdkLog.log("########## Save Lottery Data : " + jsonString);
        
        PreferenceStore sharedPreferences = new PreferenceStore();
        sharedPreferences.open(SdkUtil.preferences(RecommendConfig.sdkType));
        
        // Overwrites any earlier saved data under the same key.
        sharedPreferences.put("lotteryaddatakey", jsonString);
    }

    /**
     * Private so the class cannot be instantiated; all access goes through the static members.
     */
    private RecommendAdManager() {

    }
}
