/*
 * Forwards purchasing-supported broadcasts to PurchasingReceiverService so they are handled on its
 * worker thread; any other action is only logged.
 */
package com.evsavio.android.purchasing.client;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evsavio.android.purchasing.PurchasingServiceConstants;

/**
 * Receives Intents of action {@link PurchasingServiceConstants#ACTION_PURCHASING_SUPPORTED} 
 * from the EvsaVio Utility Belt and hands them to
 * {@link PurchasingReceiverService}.
 */
public class PurchasingReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Checking for null first lets a broadcast with no action reach the error branch instead
		// of throwing.
		if(action != null
				&& action
						.equals(PurchasingServiceConstants.ACTION_PURCHASING_SUPPORTED)) {
			
			// Turns the same intent into an explicit one for the service, keeping its action and
			// extras.
			intent.setClass(context, PurchasingReceiverService.class);

			ComponentName cname = context.startService(intent);

			// A null result means no matching service was found, so the intent is dropped after
			// logging.
			if (cname == null) {
				Log.e(PurchasingReceiver.class.getSimpleName(),
						"Service with class ["
								+ PurchasingReceiverService.class.getName()
								+ "] does not exist");
			}
		}
		else {
			Log.e(PurchasingReceiver.class.getSimpleName(),
					"Unexpected action [" + action + "]");
		}
	}
}
