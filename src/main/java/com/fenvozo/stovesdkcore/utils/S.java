/*
 * Every getter goes through getId, which returns 0 when no resource has that name and type.
 * getString then fails with Resources.NotFoundException.
 */
package com.fenvozo.stovesdkcore.utils;

import android.content.Context;

/** Finds the SDK's resources by name in the app's package, where the app's build merges them. */
public class S {

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getIdsId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getId(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static String getString(Context context, String name) {
		// Example: getString(context, "common_alert_notice_mustpass") returns that string for the
		// current locale.
		return context.getString(getStringId(context, name));
	}
}
