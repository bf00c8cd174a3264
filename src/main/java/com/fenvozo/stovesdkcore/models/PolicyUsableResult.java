/*
 * Field names mirror the JSON keys, so Gson maps them directly. A key missing from the answer
 * leaves its field at 0 or null.
 */
package com.fenvozo.stovesdkcore.models;

/** The server's answer to whether the management policy is live. */
public class PolicyUsableResult {
	private int return_code;
	private PolicyManagementUsable policy_management_usable;

	public int getReturn_code() {
		return return_code;
	}

	public PolicyManagementUsable getPolicy_management_usable() {
		return policy_management_usable;
	}

	public static class PolicyManagementUsable {
		private String live_yn;

		public String getLive_yn() {
			return live_yn;
		}
	}
}
