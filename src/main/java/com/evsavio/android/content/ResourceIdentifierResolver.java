package com.evsavio.android.content;

/**
 * Answers the identifier of one of the SDK's resources, given its name and its id in the SDK's
 * own compiled R.
 */
public interface ResourceIdentifierResolver {
	int resolveLayout(String name, int defaultId);

	int resolveString(String name, int defaultId);

	int resolveId(String name, int defaultId);

	int resolveDrawable(String name, int defaultId);

	int resolveAnim(String name, int defaultId);
}
