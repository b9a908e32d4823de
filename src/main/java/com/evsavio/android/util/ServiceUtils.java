/*
 * Binds a ServiceConnection with BIND_AUTO_CREATE. A false result from bindService and a
 * SecurityException both become a RuntimeException that names the intent's action and component.
 */
package com.evsavio.android.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class ServiceUtils {
	public static void bindToService(Class<? extends Service> serviceClass, Context context, ServiceConnection connection) {
		// This intent names a component and has no action, so error messages show the action as
		// null.
		bindToService(new Intent(context, serviceClass), context, connection);
	}
	
	public static void bindToService(Intent service, Context context, ServiceConnection connection) {
		try {
			// bindService returns once the bind is accepted; the connection callbacks arrive
			// later.
			if (!context.bindService(service, connection, Context.BIND_AUTO_CREATE)) {
				throw new RuntimeException("Unable to bind to service with action [" + service.getAction() + "] " +
											"component [" + service.getComponent() + "]");
			}
		} catch (SecurityException e) {
			throw new RuntimeException("Unable to bind to service with action [" + service.getAction() + "] " +
					"component [" + service.getComponent() + "]", e);
		}
	}
}
