/*
 * Finds resource IDs by name at run time in the app's own package, and each helper fixes the
 * resource type passed to getRes. getIdentifier returns 0 when no resource of that name and type
 * exists.
 */
package jp.draviria.android.sdk.util;

import android.content.Context;

public class ContextUtils {
	/**
	 * For example, getRes(ctx, "icon", "drawable") gives the same ID as the app's R.drawable.icon,
	 * or 0 if there is no such drawable.
	 */
	public static int getRes(Context context, String res, String type) {
		return context.getResources().getIdentifier(res, type, context.getPackageName());
	}

	public static int getResArray(Context context, String res) {
		return getRes(context, res, "array");
	}
	
	public static int getResDrawable(Context context, String res) {
		return getRes(context, res, "drawable");
	}

	public static int getResId(Context context, String res) {
		return getRes(context, res, "id");
	}

	public static int getResInteger(Context context, String res) {
		return getRes(context, res, "integer");
	}

	public static int getResLayout(Context context, String res) {
		return getRes(context, res, "layout");
	}

	public static int getResString(Context context, String res) {
		return getRes(context, res, "string");
	}
}
