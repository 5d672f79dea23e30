/*
 * Orders AdDisplayLimit objects by ascending priority, so sorting puts lower values first; an
 * argument of any other type fails the cast with ClassCastException.
 */
package jp.valdelix.sdk.common.video;

import java.util.Comparator;

/**
 * 広告表示制限クラスComparator Priority比較
 * 
 * 
 */
public final class PriorityComparator implements Comparator<Object> {
	/**
	 * Priorityコンパレータ
	 */
	@Override
	public final int compare(final Object object1, final Object object2) {
		AdDisplayLimit ladt1 = (AdDisplayLimit) object1;
		AdDisplayLimit ladt2 = (AdDisplayLimit) object2;

		if (ladt1.priority > ladt2.priority) {
			return 1;
		} else if (ladt1.priority == ladt2.priority) {
			return 0;
		}
		return -1;
	}
}
