/*
 * Hands an address to whichever app handles ACTION_VIEW. NEW_TASK lets a non-Activity context
 * start it without the platform throwing.
 */
package com.fenvozo.stovesdkcore.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class StoveUtils {

	/** Opens the address in the browser. */
	public static void openNewWebPage(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
