/*
 * Holds only constructors; the byte overload ignores its value and delegates to the private one.
 */
package jp.valdelix.sdk.common.login;

/**
 * コンストラクタのみを持つダミークラス
 */
final class NonInstantiable {
    private NonInstantiable() {
    }

    NonInstantiable(byte b) {
        this();
    }
}
