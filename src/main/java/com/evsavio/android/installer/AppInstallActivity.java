package com.evsavio.android.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.evsavio.android.R;
import com.evsavio.android.content.ResourceIdentifierResolver;
import com.evsavio.android.content.ResourceIdentifierResolverFactory;
import com.evsavio.android.util.PackageManagementUtils;

/**
 * Installs the package named by the intent's data ({@code package:<name>}; the EvsaVio storefront app
 * when there is none) through the device's app market, asking the user first unless the extra
 * {@link #EXTRA_INSTALL_AUTOMATICALLY} is true. Finishes with RESULT_OK, the package URI as data and
 * the extra {@link #EXTRA_RESULT_PAYLOAD} handed back, once the package is installed; else
 * RESULT_CANCELED (an activity's default result).
 */
public class AppInstallActivity extends Activity {
	public static final String EXTRA_INSTALL_AUTOMATICALLY = "com.evsavio.android.installer.InstallAutomically";
	public static final String EXTRA_RESULT_PAYLOAD = "com.evsavio.android.installer.ResultPayload";

	private static final String STOREFRONT_PACKAGE_NAME = "com.evsavio.android.storefront";

	private String packageName;
	private boolean marketStarted;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri data = getIntent().getData();
		// "package:com.example.offer" gives "com.example.offer".
		packageName = data != null ? data.getSchemeSpecificPart() : STOREFRONT_PACKAGE_NAME;

		// Restored state starts neither the prompt nor the market again. The pending result still
		// arrives in onActivityResult.
		if (savedInstanceState != null && savedInstanceState.getBoolean("marketStarted")) {
			// The market was started before the restart; its result is still to come
			marketStarted = true;
		} else if (getIntent().getBooleanExtra(EXTRA_INSTALL_AUTOMATICALLY, false)) {
			startMarket();
		} else {
			ResourceIdentifierResolver resolver = ResourceIdentifierResolverFactory.getResolver(this);
			// Also reached after a restart while the user was being asked, because marketStarted
			// was saved as false. The prompt then shows again.
			new AlertDialog.Builder(this)
				.setTitle(resolver.resolveString("pc_installer_permission_prompt_title",
						R.string.pc_installer_permission_prompt_title))
				.setMessage(resolver.resolveString("pc_installer_permission_prompt_intro_text",
						R.string.pc_installer_permission_prompt_intro_text))
				.setPositiveButton(resolver.resolveString("pc_installer_permission_prompt_install_button",
						R.string.pc_installer_permission_prompt_install_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startMarket();
					}
				})
				.setNegativeButton(resolver.resolveString("pc_installer_permission_prompt_cancel_button",
						R.string.pc_installer_permission_prompt_cancel_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				})
				.show();
		}
	}

	private void startMarket() {
		try {
			// The request code is never checked: any result means the market closed.
			startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), 0);
			// Set only once the start succeeded.
			marketStarted = true;
		} catch (Throwable t) {
			Log.e("PCInstaller", "Error opening the market for package [" + packageName + "]", t);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to tell a restart from a first start.
		outState.putBoolean("marketStarted", marketStarted);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The market's own result says nothing of the install: look for the package
		if (PackageManagementUtils.appIsInstalled(this, packageName)) {
			Intent result = new Intent();
			result.setData(Uri.fromParts("package", packageName, null));
			// The caller's payload goes back as is, or null if none was given.
			result.putExtra(EXTRA_RESULT_PAYLOAD, getIntent().getBundleExtra(EXTRA_RESULT_PAYLOAD));
			setResult(RESULT_OK, result);
		}
		// Finishes on every result, installed or not.
		finish();
	}
}
