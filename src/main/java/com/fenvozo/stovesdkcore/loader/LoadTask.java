/*
 * Each execute builds a fresh Volley StringRequest and queues it on RequestManager's shared queue.
 * On an answer, Gson reads the body into mType and the listener gets onLoadSuccess. A parse
 * failure or a network error goes to onLoadFail instead. Calling execute twice sends two requests.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs one GET with the player's Authorization header and hands the JSON answer, read into T, to
 * the listener on the main thread.
 */
public class LoadTask<T> {

	public interface OnLoadListener<T> {
		void onLoadSuccess(T entries);

		void onLoadFail(int errorCode, String errorMessage);
	}

	private final Context mContext;
	private final String mUrl;
	private final Class<T> mType;
	private final OnLoadListener<T> mListener;

	public LoadTask(Context context, String url, Class<T> type, OnLoadListener<T> listener) {
		mContext = context;
		mUrl = url;
		mType = type;
		mListener = listener;
	}

	public void execute() {
		StringRequest request = new StringRequest(Request.Method.GET, mUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				T entries;
				try {
					entries = StoveGson.gson.fromJson(response, mType);
				} catch (JsonParseException e) {
					// A body that is not the expected JSON reports code -1 with the parser's
					// message.
					mListener.onLoadFail(-1, e.getMessage());
					return;
				}
				mListener.onLoadSuccess(entries);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Uses the HTTP status when the server answered, and -1 when no response arrived,
				// as on a timeout or with no connection.
				int code = error.networkResponse != null ? error.networkResponse.statusCode : -1;
				mListener.onLoadFail(code, String.valueOf(error));
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				// Volley asks for headers at send time, so this is the token stored at that
				// moment, not at construction.
				headers.put("Authorization", Stove.getAccessToken(mContext));
				return headers;
			}
		};
		RequestManager.getInstance(mContext).addToRequestQueue(request);
	}
}
