/*
 * Passes the L15 display-template JSON to RecommendAdManager for parsing, and reports through the
 * listeners held by the LoginCallback that made the request.
 */
package jp.valdelix.sdk.recommend;

import org.json.JSONObject;

import jp.valdelix.sdk.common.login.JsonHandler;
import jp.valdelix.sdk.common.video.RecommendAdManager;

/**
 * テンプレート取得ハンドラ.
 */
final class TemplateResponseHandler extends JsonHandler {

    private LoginCallback parent;

    /**
     * コンストラクタ.
     * @param parent 親コールバック
     */
    TemplateResponseHandler(LoginCallback parent) {
        super();
        this.parent = parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onError(Throwable error, JSONObject errorResponse) {
        // Request failures go to the parent's failure listener when one is set.
        if (this.parent.onFailure != null) {
            this.parent.onFailure.onError(error);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onSuccess(JSONObject response) {
        // Parsing and the report to the parent's success listener are left to RecommendAdManager,
        // and this handler adds no checks of its own.
        RecommendAdManager.parseTemplateResponse(response,
                this.parent.onSuccess);
    }
}
