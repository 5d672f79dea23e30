/*
 * Keeps one stack of ad views per SdkType in a static map shared by all callers, so ads pushed for
 * any SDK type can be found, listed or removed later. showFirst walks the combined list and posts
 * an AdCloseTask to the main thread for the first active ad.
 */
package jp.valdelix.sdk.common.video;

import android.os.Handler;
import android.os.Looper;

import jp.valdelix.sdk.common.SdkType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public final class AdStackRegistry {
	/** 全SDKの広告スタック格納用 */
	private static Map<SdkType, Stack<AdViewCore>> activityStacks = new HashMap<SdkType, Stack<AdViewCore>>();

	/**
	 * Stackに含まれる全広告を取得します。
	 * 
	 * @return 全広告を含むList
	 */
	public static List<AdViewCore> getAllAds() {
		List<AdViewCore> result = new ArrayList<AdViewCore>();
		// HashMap gives no order across SDK types; within each stack, ads come oldest first, as
		// Stack iterates like its Vector base.
		for (Stack<AdViewCore> stack : activityStacks.values()) {
			result.addAll(stack);
		}
		return result;
	}

	/**
	 * 指定したSdkTypeの表示中広告を取得します。
	 * @param type
	 * @param clz
	 * @return
	 */
	public static AdViewCore findAd(final SdkType type, Class<? extends AdViewCore> clz){
		Stack<AdViewCore> stack = activityStacks.get(type);
		if (stack != null) {
			for (AdViewCore adv : stack) {
				// Uses class equality, not instanceof, so a subclass of clz does not match; the
				// oldest match is returned.
				if (adv.getClass() == clz) {
					return adv;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * 広告スタックに広告を追加する。
	 * @param type
	 * @param ad Stackに追加する広告
	 */
	public static void pushAd(final SdkType type, final AdViewCore ad){
		Stack<AdViewCore> stack = activityStacks.get(type);
		if (stack == null) {
			stack = new Stack<AdViewCore>();
		}
		stack.push(ad);
		activityStacks.put(type, stack);
	}

	/**
	 * 最初のアクティブな広告を一番前面に持ってきます。
	 */
	public static void showFirst() {
		for (AdViewCore ad : getAllAds()) {
			if (ad.isActive()) {
				// Posting to the main looper makes the bring-to-front run on the UI thread,
				// whatever thread called showFirst.
				new Handler(Looper.getMainLooper()).post(new AdCloseTask(ad));
				return;
			}
		}
	}

	/**
	 * 広告スタックから広告を削除する。
	 * @param type
	 * @param ad Stackから削除する広告
	 */
	public static void removeAd(final SdkType type, final AdViewCore ad){
		Stack<AdViewCore> stack = activityStacks.get(type);

		if(stack != null){
			// 表示広告を削除
			stack.remove(ad);
			// スタックに持たせる
			activityStacks.put(type, stack);
		}
	}
}
