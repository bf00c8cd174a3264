/*
 * Builds a two-field JSON event from a funnel code and a result name, and POSTs it through the
 * shared Volley queue. The callbacks only log, so a lost event is neither retried nor reported to
 * the caller.
 */
package com.fenvozo.stovesdkcore.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends funnel events, one per screen step, to the server's analysis address. */
public class AnalysisWrapper {
	private static final String TAG = "AnalysisWrapper";
	private static final AnalysisWrapper sInstance = new AnalysisWrapper();

	/** The funnel a step belongs to; code(middle, small) gives the step's full code. */
	public enum FunnelCode {
		Main("01"), SetCharacter("02");

		private final String large;

		FunnelCode(String large) {
			this.large = large;
		}

		/**
		 * Joins the three parts as text: Main.code("03", "01") gives "010301".
		 */
		public String code(String middle, String small) {
			return large + middle + small;
		}
	}

	public enum ResultCode {
		Success
	}

	public static AnalysisWrapper getInstance() {
		return sInstance;
	}

	public void send(Context context, String funnelCode, ResultCode result) {
		JSONObject event = new JSONObject();
		try {
			event.put("funnel_code", funnelCode);
			// name() sends the enum constant's name, here "Success".
			event.put("result", result.name());
		} catch (JSONException e) {
			// put with a non-null name and a String value does not throw, so this path is not
			// expected to run.
			throw new IllegalStateException(e);
		}
		RequestManager.getInstance(context).addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
				StoveURL.STOVE_SERVER_API_ANALYSIS, event, new com.android.volley.Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveLogger.d(TAG, "Funnel event sent: " + event);
			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveLogger.e(TAG, "Funnel event not sent: " + event, error);
			}
		}));
	}
}
