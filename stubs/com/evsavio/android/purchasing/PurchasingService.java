/*
 * STAND-IN: the purchasing service of the EvsaVio storefront app (com.evsavio.android.storefront),
 * which is a separate product these machines lack. purchasingSupported answers RESULT_OK with a new
 * request id, then sends its answer through the PURCHASING_SUPPORTED broadcast: not supported (unpaid)
 * unless a test's own call to setPurchasingSupported(true) says otherwise. purchaseItem answers a
 * PendingIntent for the storefront's purchase screen; that screen's result comes from the host.
 * A host registers it for binding to the storefront's PurchasingService component.
 */
package com.evsavio.android.purchasing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

public class PurchasingService extends IPurchasingService.Stub {
	public static final String ACTION_PURCHASE = "com.evsavio.android.storefront.PURCHASE";

	private final Context context;
	private final AtomicInteger requestIds = new AtomicInteger();
	private volatile boolean purchasingSupported;

	public PurchasingService(Context context) {
		this.context = context;
	}

	public void setPurchasingSupported(boolean purchasingSupported) {
		this.purchasingSupported = purchasingSupported;
	}

	public int getVersion() {
		return 1;
	}

	public Bundle purchasingSupported(String appId) {
		Bundle answer = new Bundle();
		if (appId == null) {
			answer.putInt(PurchasingServiceConstants.RESPONSE_CODE_KEY, PurchasingServiceConstants.RESULT_DEVELOPER_ERROR);
			return answer;
		}
		long requestId = requestIds.incrementAndGet();
		answer.putInt(PurchasingServiceConstants.RESPONSE_CODE_KEY, PurchasingServiceConstants.RESULT_OK);
		answer.putLong(PurchasingServiceConstants.REQUEST_ID_KEY, requestId);

		Bundle response = new Bundle();
		response.putBoolean("VALUE", purchasingSupported);
		Intent intent = new Intent(PurchasingServiceConstants.ACTION_PURCHASING_SUPPORTED);
		intent.putExtra(PurchasingServiceConstants.REQUEST_ID_KEY, requestId);
		intent.putExtra(PurchasingServiceConstants.RESPONSE_CODE_KEY, PurchasingServiceConstants.RESULT_OK);
		intent.putExtra(PurchasingServiceConstants.RESPONSE_KEY, response);
		context.sendBroadcast(intent);
		return answer;
	}

	public PendingIntent purchaseItem(String appId, String itemId) {
		Intent intent = new Intent(ACTION_PURCHASE).setPackage(PurchasingServiceConstants.SERVICE_PACKAGE_NAME)
				.putExtra("appId", appId).putExtra("itemId", itemId);
		return PendingIntent.getActivity(context, requestIds.incrementAndGet(), intent, PendingIntent.FLAG_IMMUTABLE);
	}
}
