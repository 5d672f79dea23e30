/*
 * Joins AppConfig's current base URL with a fixed path on every getUrl call, so a change of
 * environment applies to every URL built afterwards.
 */
package jp.valdelix.sdk.common;

/**
 * The ad server's endpoints: each URL is the environment's base URL and the endpoint's path. The
 * click report's path ends in "?": its link appends the parameters, each beginning with "&".
 */
public enum ApiEndpoint {
    APP_A1_APP_INFO("/app/info"),
    ANALYSIS_AN2_DISPLAY_REGIST("/analysis/display/regist"),
    /**
     * With base B and parameters a=1 and b=2, the link becomes B/analysis/click/regist?&a=1&b=2.
     */
    ANALYSIS_AN3_CLICK_REGIST("/analysis/click/regist?"),
    ANALYSIS_AN4_MOVIE_REGIST("/analysis/movie/regist"),
    RECOMMEND_LA1_LOGIN("/recommend/auth/login"),
    RECOMMEND_LA2_LOGIN_CHECK("/recommend/auth/check"),
    RECOMMEND_L1_APP_INSTALL("/recommend/app/install"),
    RECOMMEND_L2_APP_INDEX("/recommend/app/index"),
    RECOMMEND_L5_APP_CLICK_REGIST("/recommend/app/click"),
    RECOMMEND_L6_APP_START_APP("/recommend/app/start"),
    RECOMMEND_L11_APP_READ_CHECKALLREAD("/recommend/read/check"),
    RECOMMEND_L12_APP_READ_REGUSTREAD("/recommend/read/regist"),
    RECOMMEND_L14_APP_DATA_FOR_DISPLAY("/recommend/display/data"),
    RECOMMEND_L15_APP_GET_DISP_TEMPLATE("/recommend/display/template"),
    RECOMMEND_L16_APP_MOVIE_END("/recommend/movie/end"),
    REWARD_RA1_LOGIN("/reward/auth/login"),
    REWARD_RA3_LOGIN_CHECK("/reward/auth/check"),
    REWARD_R1_APP_INSTALL("/reward/app/install"),
    REWARD_R3_APP_INDEX("/reward/app/index"),
    REWARD_R8_APP_INSTALL_REPORT_REGIST("/reward/install/report"),
    REWARD_R9_APP_INSTALLED_APPLIID_INDEX("/reward/install/index");

    private final String path;

    ApiEndpoint(String path) {
        this.path = path;
    }

    public String getUrl() {
        // This is plain concatenation, so a base URL ending in "/" would give a double slash, as
        // in B//app/info.
        return AppConfig.getEnvironment().getBaseUrl() + path;
    }
}
