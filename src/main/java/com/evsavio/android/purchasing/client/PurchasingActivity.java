/*
 * Runs one in-app purchase of one item for one app. onCreate reads both IDs from the intent
 * extras, then startPurchase runs a PurchaseItemRequest through a PurchasingRequestExecutor inside
 * a task and shows a non-cancelable progress dialog meanwhile. The PendingIntent from the service
 * is launched with startIntentSenderForResult, and that flow's result code becomes this activity's
 * result. The purchaseInitiated flag is kept across recreation in the saved state so a recreated
 * activity does not start the purchase again. Errors reported by the task or raised while
 * launching are logged and end the activity, and onDestroy shuts the executor down.
 */
package com.evsavio.android.purchasing.client;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.evsavio.android.R;
import com.evsavio.android.app.DialogManager;
import com.evsavio.android.app.FragmentActivityWithTasks;
import com.evsavio.android.content.ResourceIdentifierResolver;
import com.evsavio.android.content.ResourceIdentifierResolverFactory;
import com.evsavio.android.util.AsyncTask;

public class PurchasingActivity extends FragmentActivityWithTasks {
	
	/**
	 * Intent extra that contains the item ID of the item to be purchased.
	 * <p>
	 * This must be a String and cannot be null.
	 */
	public static final String INTENT_EXTRA_ITEM_ID = "appId";

	/**
	 * Intent extra that contains the ID of the app the purchase is for.
	 * <p>
	 * This must be a String and cannot be null.
	 */
	public static final String INTENT_EXTRA_APP_ID = "itemId";

	/**
	 * Activity result indicating that something unexpected happened.
	 */
	public static final int RESULT_UNKNOWN = RESULT_FIRST_USER + 0;

	private String appId;
	private String itemId;
	private PurchasingRequestExecutor requestExecutor;
	private DialogManager dialogManager;
	private ResourceIdentifierResolver resolver;
	/**
	 * Set only after startIntentSenderForResult returns without throwing. It is written by
	 * onSaveInstanceState and read back in onCreate.
	 */
	private boolean purchaseInitiated;
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		
		Intent intent = getIntent();

		// Each missing piece of input throws at once, so the service is never called without both
		// IDs.
		if(intent == null) {
			throw new NullPointerException("intent cannot be null");
		}
		
		Bundle extras = intent.getExtras();
		
		if(extras == null) {
			throw new NullPointerException("intent extras cannot be null");
		}
		
		appId = extras.getString(INTENT_EXTRA_APP_ID);
		
		if(appId == null) {
			throw new NullPointerException("intent extra [" + INTENT_EXTRA_APP_ID + "] cannot be null");
		}
		
		itemId = extras.getString(INTENT_EXTRA_ITEM_ID);
		
		if(itemId == null) {
			throw new NullPointerException("intent extra [" + INTENT_EXTRA_ITEM_ID + "] cannot be null");
		}
		
		// Created for each activity instance and shut down in onDestroy, after which any execute
		// call on it throws IllegalStateException.
		requestExecutor = new PurchasingRequestExecutor(this);
		
		dialogManager = new DialogManager(getSupportFragmentManager());
		
		resolver = ResourceIdentifierResolverFactory.getResolver(this);
		
		// On first launch savedState is null and the flag stays false, so the purchase starts.
		// Example: a rotation after the purchase screen opened restores true, which skips
		// startPurchase.
		if(savedState != null) {
			purchaseInitiated = savedState.getBoolean("purchaseInitiated");
		}
		
		if(purchaseInitiated == false) {
			startPurchase();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedState) {
		// Only a true flag is written, because a missing key reads back as false, which is the
		// same state.
		if(purchaseInitiated) {
			savedState.putBoolean("purchaseInitiated", purchaseInitiated);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the executor shut down and cancels the request in flight before releasing the
		// invoker. For the synchronous purchase request, cancel does nothing.
		requestExecutor.shutdown();
	}

	private void startPurchase() {
		getTaskManager().executeTask
		(
			new AsyncTask.Delegate<PendingIntent>(true)
			{
				@Override
				public PendingIntent invoke() throws Throwable {
					// Blocks until the service's purchaseItem call returns, because the executor's
					// execute returns the reflective call's result directly.
					return executePurchase();
				}

				@Override
				public void onSuccess(PendingIntent intent) {
					startPurchaseIntent(intent);
				}
				
				/**
				 * Execute the request to start the purchase.
				 * 
				 * @return The pending intent to start the purchase.
				 *     
				 * @throws Throwable If anything goes wrong.
				 */
				public PendingIntent executePurchase() throws Throwable {
					PurchasingRequestExecutor.PurchaseItemRequest request =
						new PurchasingRequestExecutor.PurchaseItemRequest
						(
							appId,
							itemId
						);
					
					return requestExecutor.execute(request);
				}
				
				/**
				 * Start a purchase intent as returned from a purchase request.
				 * 
				 * @param intent The item purchase intent.
				 */
				public void startPurchaseIntent(PendingIntent intent) {
					try {
						if(intent == null) {
							throw
							(
								new NullPointerException
								(
									"intent cannot be null"
								)
							);
						}
						
						// Uses request code 0 with no fill-in intent and no flags; the outcome
						// arrives in onActivityResult.
						startIntentSenderForResult(intent.getIntentSender(),
							0, null, 0, 0, 0);
						
						// Set after the launch so that a throw from startIntentSenderForResult
						// leaves the flag false and goes to handleError.
						purchaseInitiated = true;
					}
					catch(Throwable exception) {
						handleError(exception);						
					}
				}

				@Override
				public void onError(Throwable exception) {
					handleError(exception);
				}
			}
		);
		
		// Shown after the task is queued. If a ProgressDialogFragment is already active, only its
		// message is replaced.
		showProgressDialog
		(
			resolver.resolveString
			(
				"pc_purchasing_progress_dialog_connecting_message",
				R.string.pc_purchasing_progress_dialog_connecting_message
			)
		);
		
	}

	private void handleError(Throwable exception) {
		Log.e(PurchasingActivity.class.getSimpleName(),
			"Error completing purchase", exception);
		
		// No result is set on this path, so the caller gets RESULT_CANCELED.
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Pass the purchase flow's result code through unchanged.
		setResult(resultCode);
		finish();
	}
	
	private void showProgressDialog(int messageResourceId) {
		String message = getString(messageResourceId);

		DialogFragment fragment = dialogManager.getActiveDialog();

		// The instanceof test also rejects null, so any other dialog, or none, leads to a new
		// progress fragment being shown.
		if(fragment != null && fragment instanceof ProgressDialogFragment) {
			((ProgressDialogFragment) fragment).setMessage(message);
		}
		else {
			fragment = ProgressDialogFragment.newInstance(message);
			dialogManager.showDialog(fragment);
		}
	}

	protected static class ProgressDialogFragment extends DialogFragment {

		private String message;

		public static ProgressDialogFragment newInstance(String message) {
			ProgressDialogFragment fragment = new ProgressDialogFragment();

			Bundle args = new Bundle();
			args.putString("message", message);

			fragment.setArguments(args);

			return fragment;
		}

		public ProgressDialogFragment() {
			// The Back key cannot dismiss it, and with setCanceledOnTouchOutside(false) the dialog
			// stays up until the activity goes away.
			setCancelable(false);
		}

		@Override
		public void onCreate(Bundle savedState) {
			super.onCreate(savedState);

			// After recreation the message comes from the fragment's own saved state, which
			// reflects later setMessage calls; otherwise it comes from the creation arguments.
			Bundle args = savedState == null ? getArguments() : savedState;

			message = args.getString("message");
		}

		@Override
		public void onSaveInstanceState(Bundle savedState) {
			savedState.putString("message", message);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedState) {
			ProgressDialog dialog = ProgressDialog.show(getActivity(), null,
					message);

			dialog.setCanceledOnTouchOutside(false);

			return dialog;
		}

		@Override
		public ProgressDialog getDialog() {
			return (ProgressDialog) super.getDialog();
		}

		public void setMessage(String message) {
			this.message = message;

			getDialog().setMessage(message);
		}
	}
}
