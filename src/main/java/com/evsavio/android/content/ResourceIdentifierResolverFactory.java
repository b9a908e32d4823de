package com.evsavio.android.content;

import android.content.Context;

/**
 * Makes the resolvers the SDK's views and activities use. By default the ids of the SDK's compiled R
 * are used as they are; {@link #setImplClass(String)} names another {@link ResourceIdentifierResolver}
 * with a public constructor taking a Context (e.g. {@link DynamicResourceIdentifierResolver}).
 */
public class ResourceIdentifierResolverFactory {
	private static final ResourceIdentifierResolverFactory FACTORY = new ResourceIdentifierResolverFactory();

	private volatile String implClassName;

	public static ResourceIdentifierResolverFactory getFactory() {
		return FACTORY;
	}

	public static ResourceIdentifierResolver getResolver(Context context) {
		return FACTORY.createResolver(context);
	}

	public void setImplClass(String className) {
		implClassName = className;
	}

	private ResourceIdentifierResolver createResolver(Context context) {
		String className = implClassName;
		if (className == null) {
			return new CompiledResourceIdentifierResolver();
		}
		try {
			return (ResourceIdentifierResolver) Class.forName(className).getConstructor(Context.class)
					.newInstance(context);
		} catch (Exception e) {
			throw new RuntimeException("Unable to create resource identifier resolver [" + className + "]", e);
		}
	}

	/**
	 * Answers the compiled R's ids.
	 */
	private static class CompiledResourceIdentifierResolver implements ResourceIdentifierResolver {
		public int resolveLayout(String name, int defaultId) {
			return defaultId;
		}

		public int resolveString(String name, int defaultId) {
			return defaultId;
		}

		public int resolveId(String name, int defaultId) {
			return defaultId;
		}

		public int resolveDrawable(String name, int defaultId) {
			return defaultId;
		}

		public int resolveAnim(String name, int defaultId) {
			return defaultId;
		}
	}
}
