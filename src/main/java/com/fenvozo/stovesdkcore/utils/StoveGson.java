/*
 * One default Gson instance, reused by every JSON read in the SDK and its tests.
 */
package com.fenvozo.stovesdkcore.utils;

import com.google.gson.Gson;

/** The one Gson the SDK shares. */
public class StoveGson {
	public static final Gson gson = new Gson();
}
