package jp.obririx.mfcsp;

/** 暗号化キー定義
 */
public interface EncryptionKeys {
    /** データ暗号化キー
     */
    static final byte encryptKey[] = "ENCRYPT_KEY_PLACEHOLDER".getBytes();
}
