/*
 * Orders BasicNameValuePair objects by their "name=value" strings; any other type throws
 * ClassCastException.
 */
package jp.valdelix.sdk.common.login;

import java.util.Comparator;

import org.apache.http.message.BasicNameValuePair;

/**
 * パラメータ比較
 */
final class ParamComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        BasicNameValuePair param1 = (BasicNameValuePair) lhs;
        BasicNameValuePair param2 = (BasicNameValuePair) rhs;
        String s1 = param1.getName()+"="+param1.getValue();
        String s2 = param2.getName()+"="+param2.getValue();
        // The order is lexicographic: "a=10" sorts before "a=2", and "a=z" before "ab=x" because
        // '=' < 'b'.
        return s1.compareTo(s2);
    }
}
