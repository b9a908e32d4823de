/*
 * Binds the service on first need, waits on this object's monitor until the connection callback
 * delivers a binder, then converts that binder into the interface through the reflected Stub
 * method. The fields connection, connected, binder and shutDown are read and changed only under
 * that monitor. setBinder and shutdown call notifyAll to wake a waiting connect. invoke drops the
 * binding after a dead service and connects again.
 */
package com.evsavio.android.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.evsavio.android.util.ServiceUtils;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;

/**
 * Calls a bound service's AIDL interface from a background thread. Subclasses name the interface as
 * their type argument {@code S}; the binder is turned into {@code S} through {@code S.Stub.asInterface}.
 * The service is bound on first use and stays bound until {@link #shutdown()}.
 */
public abstract class RemoteServiceInvoker<S extends IInterface> {
	private static final long CONNECT_TIMEOUT_MILLIS = 30000L;

	private final Context context;
	private final Intent serviceIntent;
	private final Method asInterface;

	private ServiceConnection connection;
	private boolean connected;
	private IBinder binder;
	private boolean shutDown;

	public RemoteServiceInvoker(Context context, Intent serviceIntent) {
		this.context = context;
		this.serviceIntent = serviceIntent;
		// The direct superclass must be RemoteServiceInvoker with a concrete class as its first
		// type argument; if that argument is a type variable, the cast to Class throws.
		Class<?> serviceType = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
		try {
			asInterface = Class.forName(serviceType.getName() + "$Stub", true, serviceType.getClassLoader())
					.getMethod("asInterface", IBinder.class);
		} catch (Exception e) {
			throw new IllegalArgumentException("No Stub.asInterface for [" + serviceType.getName() + "]", e);
		}
	}

	public <R> R invoke(ServiceCaller<S, R> caller) throws RemoteException {
		return invoke(caller, 0);
	}

	/**
	 * @param retries How many times to bind the service anew and call it again when its process
	 *     died during the call (DeadObjectException).
	 */
	public <R> R invoke(ServiceCaller<S, R> caller, int retries) throws RemoteException {
		while (true) {
			S service = connect();
			try {
				return caller.withService(service);
			} catch (DeadObjectException e) {
				// The decrement happens after the test, so retries = 1 gives two calls: the first
				// DeadObjectException passes (1 > 0, leaving 0) and the second throws (0 <= 0).
				if (retries-- <= 0) {
					throw e;
				}
				// Unbinding and clearing connection makes the next connect create a new binding
				// instead of reusing the dead binder.
				disconnect();
			}
		}
	}

	public synchronized void shutdown() {
		shutDown = true;
		disconnect();
		notifyAll();
	}

	@SuppressWarnings("unchecked")
	private synchronized S connect() throws RemoteException {
		if (shutDown) {
			throw new IllegalStateException("Invoker has been shut down");
		}
		if (connection == null) {
			connection = new ServiceConnection() {
				public void onServiceConnected(ComponentName name, IBinder service) {
					setBinder(this, true, service);
				}

				public void onServiceDisconnected(ComponentName name) {
					// Android binds it again when the service restarts
					setBinder(this, false, null);
				}
			};
			ServiceUtils.bindToService(serviceIntent, context, connection);
		}
		// The deadline is fixed once, so wakeups that leave connected false do not extend the
		// total wait past the timeout.
		long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MILLIS;
		while (!connected && !shutDown) {
			long remaining = deadline - System.currentTimeMillis();
			if (remaining <= 0) {
				throw new RemoteException("Timed out binding to service [" + serviceIntent + "]");
			}
			try {
				// wait releases the monitor, which lets setBinder run on the main thread and
				// notify this loop.
				wait(remaining);
			} catch (InterruptedException e) {
				throw new RemoteException("Interrupted binding to service [" + serviceIntent + "]");
			}
		}
		if (shutDown) {
			throw new IllegalStateException("Invoker has been shut down");
		}
		if (binder == null) {
			throw new RemoteException("Service [" + serviceIntent + "] answered with no binder");
		}
		try {
			return (S) asInterface.invoke(null, binder);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private synchronized void setBinder(ServiceConnection from, boolean isConnected, IBinder service) {
		// Callbacks from a connection that disconnect already replaced are ignored, so a stale
		// binder cannot overwrite the current binding's state.
		if (from == connection) {
			connected = isConnected;
			binder = service;
			notifyAll();
		}
	}

	private synchronized void disconnect() {
		if (connection != null) {
			context.unbindService(connection);
			connection = null;
		}
		// These are reset even with no connection, so connect always waits for a fresh binder
		// afterwards.
		connected = false;
		binder = null;
	}

	public interface ServiceCaller<S extends IInterface, R> {
		R withService(S service) throws RemoteException;
	}
}
