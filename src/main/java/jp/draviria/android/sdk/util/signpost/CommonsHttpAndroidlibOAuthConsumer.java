package jp.draviria.android.sdk.util.signpost;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * OAuth consumer that signs the SDK's Apache HttpClient requests.
 */
public class CommonsHttpAndroidlibOAuthConsumer extends CommonsHttpOAuthConsumer {
    /**
     * The consumer is Serializable through its base class; this id fixes its serialized form.
     */
    private static final long serialVersionUID = 1L;

    public CommonsHttpAndroidlibOAuthConsumer(String consumerKey, String consumerSecret) {
        super(consumerKey, consumerSecret);
    }
}
