/*
 * Passes each forwarded intent's extras to the shared PurchasingResponseProcessor on the
 * IntentService worker thread. The nested try blocks keep every failure from escaping: processing
 * errors are logged with action and data, and others generically.
 */
package com.evsavio.android.purchasing.client;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PurchasingReceiverService extends IntentService {
	
	public PurchasingReceiverService() {
		super(PurchasingReceiverService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String action = intent.getAction();

			if (action == null) {
				// Caught by the outer handler, so an intent without an action is logged and
				// skipped.
				throw (new NullPointerException("action cannot be null"));
			}
			
			// May be null, and is passed on unchanged.
			Bundle data = intent.getExtras();
			
			try {
				PurchasingResponseProcessor.getInstance().processResponse(data);
			}
			catch(Throwable exception) {
				Log.e(PurchasingReceiverService.class.getSimpleName(),
						"Error handling intent with action [" + action
								+ "] data [" + data + "]", exception);
			}
		}
		catch(Throwable exception) {
			Log.e(PurchasingReceiverService.class.getSimpleName(),
					"Error handling intent", exception);
		}
	}
}
