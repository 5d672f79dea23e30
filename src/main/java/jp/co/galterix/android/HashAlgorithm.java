package jp.co.galterix.android;

/** Hash algorithms for identifiers, by their JCA names. */
public enum HashAlgorithm {
    /**
     * XUNIQ hashes with SHA-256; jcaName is what MessageDigest.getInstance receives.
     */
    XUNIQ("SHA-256");

    final String jcaName;

    HashAlgorithm(String jcaName) {
        this.jcaName = jcaName;
    }
}
