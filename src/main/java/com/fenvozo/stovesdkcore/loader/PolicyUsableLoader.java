/*
 * Fixes LoadTask's address to the policy usable endpoint and its result type to
 * PolicyUsableResult; the caller still calls execute to send it.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.PolicyUsableResult;

/** Asks the server whether the management policy is live. */
public class PolicyUsableLoader extends LoadTask<PolicyUsableResult> {

	public PolicyUsableLoader(Context context, OnLoadListener<PolicyUsableResult> listener) {
		super(context, StoveURL.STOVE_SERVER_API_POLICY_USABLE, PolicyUsableResult.class, listener);
	}
}
