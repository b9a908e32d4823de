package com.evsavio.android.content;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks each resource up by name and type in the running application's package. Used where the SDK's
 * resources are merged into a host app under other ids than the SDK's compiled R (e.g. a Unity game).
 * Falls back to the compiled id when the name is not found.
 */
public class DynamicResourceIdentifierResolver implements ResourceIdentifierResolver {
	private final Resources resources;
	private final String packageName;

	public DynamicResourceIdentifierResolver(Context context) {
		resources = context.getResources();
		packageName = context.getPackageName();
	}

	public int resolveLayout(String name, int defaultId) {
		return resolve(name, "layout", defaultId);
	}

	public int resolveString(String name, int defaultId) {
		return resolve(name, "string", defaultId);
	}

	public int resolveId(String name, int defaultId) {
		return resolve(name, "id", defaultId);
	}

	public int resolveDrawable(String name, int defaultId) {
		return resolve(name, "drawable", defaultId);
	}

	public int resolveAnim(String name, int defaultId) {
		return resolve(name, "anim", defaultId);
	}

	private int resolve(String name, String type, int defaultId) {
		int id = resources.getIdentifier(name, type, packageName);
		return id != 0 ? id : defaultId;
	}
}
