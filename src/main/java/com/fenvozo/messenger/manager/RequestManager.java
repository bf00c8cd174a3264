/*
 * Keeps one Volley RequestQueue tied to the application context and hands every request to it.
 * getInstance builds the queue on first use. When it is called with a different application
 * context, it stops the old queue and builds a new one.
 */
package com.fenvozo.messenger.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** One Volley queue per app. */
public class RequestManager {
	private static RequestManager sInstance;
	private final Context mAppContext;
	private final RequestQueue mQueue;

	private RequestManager(Context appContext) {
		mAppContext = appContext;
		mQueue = Volley.newRequestQueue(appContext);
	}

	public static synchronized RequestManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// The != test compares identity. Every Activity of one app yields the same application
		// object, so all of them share one queue.
		if (sInstance == null || sInstance.mAppContext != appContext) {
			if (sInstance != null) {
				sInstance.mQueue.stop();
			}
			sInstance = new RequestManager(appContext);
		}
		return sInstance;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		mQueue.add(request);
	}
}
