package com.evsavio.android.app;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows one dialog fragment at a time. The dialog is kept under a tag, so that it is found again
 * after the activity was recreated.
 */
public class DialogManager {
	private static final String DIALOG_TAG = "com.evsavio.android.app.DialogManager.activeDialog";

	private final FragmentManager fragmentManager;

	public DialogManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	/**
	 * @return The dialog showing, or null.
	 */
	public DialogFragment getActiveDialog() {
		return (DialogFragment) fragmentManager.findFragmentByTag(DIALOG_TAG);
	}

	/**
	 * Shows the dialog in place of the one showing before.
	 */
	public void showDialog(DialogFragment dialog) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		DialogFragment active = getActiveDialog();
		if (active != null) {
			transaction.remove(active);
		}
		dialog.show(transaction, DIALOG_TAG);
	}
}
