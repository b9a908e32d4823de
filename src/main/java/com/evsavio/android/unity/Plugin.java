/*
 * Forwards calls from Unity scripts to the EvsaVio API and sends EvsaVio events back to Unity. It
 * reaches UnityPlayer only through reflection. A lazily built singleton looks up
 * UnityPlayer.currentActivity and UnitySendMessage once. Most calls are posted to a main-looper
 * handler so they run on the UI thread, in the order they were posted. Because of that order,
 * init's posted work, which initializes EvsaVio and registers a listener that relays currency and
 * connection events to the Unity object EvsaVioAndroidEventHandler, runs before anything posted
 * after it.
 */
package com.evsavio.android.unity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evsavio.android.PCListener;
import com.evsavio.android.EvsaVio;
import com.evsavio.android.content.DynamicResourceIdentifierResolver;
import com.evsavio.android.content.ResourceIdentifierResolverFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Plugin {
	private static final String LOG_TAG = "EvsaVioPlugin";
	private static final String EVENT_HANDLER_OBJECT_NAME = "EvsaVioAndroidEventHandler";
	
	private static volatile boolean INITIALIZED = false;
	private static Plugin INSTANCE;
	
	/**
	 * This is double-checked locking on the volatile flag. The flag is set in finally even when
	 * the constructor throws. A failure is therefore logged once, and every later call returns
	 * null without retrying.
	 */
	public static Plugin instance() {
		if (!INITIALIZED) {
			synchronized (Plugin.class) {
				if (!INITIALIZED) {
					try {
						INSTANCE = new Plugin();
					} catch (Exception e) {
						Log.e(LOG_TAG, "Error initializing plugin", e);
					} finally {
						INITIALIZED = true;
					}
				}
			}
		}
		return INSTANCE;
	}
	
	private Field currentActivityField;
	private Method unitySendMessageMethod;
	private Handler handler;
	
	/**
	 * Throws when the UnityPlayer class or either member cannot be found. instance() catches this.
	 */
	private Plugin() throws ClassNotFoundException, NoSuchFieldException, NoSuchMethodException, SecurityException {
		Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
		currentActivityField = unityPlayerClass.getField("currentActivity");
		unitySendMessageMethod = unityPlayerClass.getMethod("UnitySendMessage", 
															String.class, /* objectName */ 
															String.class, /* methodName */
															String.class /* parameter */);
		handler = new Handler(Looper.getMainLooper());
	}
	
	private Activity getActivity() {
		try {
			// currentActivity is static, so it is read with a null receiver. Any reflection error
			// is rethrown unchecked.
			return (Activity)currentActivityField.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private void sendUnityMessage(String objectName, String methodName) {
		sendUnityMessage(objectName, methodName, "");
	}
	
	private void sendUnityMessage(String objectName, String methodName, String parameter) {
		try {
			// A null receiver is passed because UnitySendMessage is called as a static method.
			unitySendMessageMethod.invoke(null, objectName, methodName, parameter);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	// Under Unity, resource identifiers are resolved dynamically.
	public void init(final String appId, final boolean enableTestMode) {		
		// This is set synchronously, before anything is posted, so the resolver class is chosen
		// before any posted work runs.
		ResourceIdentifierResolverFactory.getFactory().setImplClass(DynamicResourceIdentifierResolver.class.getName());
		
		handler.post(new Runnable() {			
			@Override
			public void run() {
				// The activity is read when the runnable runs, not when init is called.
				Context context = getActivity().getApplicationContext();
				if (enableTestMode) {
					EvsaVio.initializeInTestMode(context, appId);
					EvsaVio.enableDebug();
				} else {
					EvsaVio.initialize(context, appId);
				}
				EvsaVio.addListener(new PCListener() {
					@Override
					public void onCurrencyUpdate() {
						sendUnityMessage(EVENT_HANDLER_OBJECT_NAME, "onCurrencyUpdate");
					}
					@Override
					public void onConnectionFailure() {
						sendUnityMessage(EVENT_HANDLER_OBJECT_NAME, "onConnectionFailure");
					}
				});
			}
		});
	}
	
	public void displayTokenCounter(final int leftMargin, final int topMargin) {
		handler.post(new Runnable() {			
			@Override
			public void run() {
				EvsaVio.displayTokenCounter(getActivity(), leftMargin, topMargin);
			}
		});
	}
	
	public void removeTokenCounter() {
		handler.post(new Runnable() {			
			@Override
			public void run() {
				EvsaVio.removeTokenCounter(getActivity());
			}
		});
	}
	
	/**
	 * This call is not posted. It runs on the caller's thread because a posted runnable could not
	 * hand back the boolean result.
	 */
	public boolean takeTurn() {
		return EvsaVio.takeTurn();
	}
	
	public void purchaseTokens() {
		handler.post(new Runnable() {			
			@Override
			public void run() {
				EvsaVio.purchaseTokens();
			}
		});		
	}
}
