// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): a payment service, which is not rebuilt
// here. It never pays: every pay() answers "cancelled by the user" (not paid).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * An Alipay payment; this one pays nothing and answers resultStatus 6001 (cancelled).
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * Answers in the SDK's result format, which starts with resultStatus={NNNN}.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={payment is not available};result={}";
	}
}
