/*
 * Runs purchasing-service calls chosen by method name through reflection, one blocking call per
 * execute. execute records the request so shutdown can cancel it, then has a RemoteServiceInvoker
 * bound to the purchasing service pass the service interface to the request, and returns the
 * request's result. SyncRequest returns the reflective call's value directly. AsyncRequest expects
 * a Bundle holding a response code and request ID, registers a waiter with
 * PurchasingResponseProcessor under that ID, and blocks until the matching response or a cancel
 * arrives. Concrete requests fix the method name, parameter types and arguments.
 */
package com.evsavio.android.purchasing.client;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.evsavio.android.app.RemoteServiceInvoker;
import com.evsavio.android.purchasing.IPurchasingService;
import com.evsavio.android.purchasing.PurchasingServiceConstants;
import com.evsavio.android.util.MethodCacheByName;

import java.lang.reflect.Method;
import java.util.Arrays;

public class PurchasingRequestExecutor {
	private final PurchasingServiceInvoker invoker;
	private Request<?> pendingRequest;
	private boolean shutDown;
	
	public PurchasingRequestExecutor(Context context) {
		invoker = new PurchasingServiceInvoker(context);
	}
	
	public <T> T execute(final Request<T> request)
			throws RemoteException {
		// The shutdown check and the recording of pendingRequest share a lock with shutdown, so a
		// request is either refused or visible to shutdown for cancellation.
		synchronized(this) {
			if(shutDown) {
				throw (new IllegalStateException("Executor has been shut down"));
			}
			
			pendingRequest = request;
		}
		
		Object result;
		
		try {
			result =
			invoker.invoke(new RemoteServiceInvoker.ServiceCaller() {
				@Override
				public Object withService(IInterface service)
						throws RemoteException {
					// The invoker passes the service as IInterface, and the cast is to the
					// interface type the invoker was declared for.
					return invokeWithService((IPurchasingService) service);
				}
					
				public T invokeWithService(IPurchasingService service) {
					return request.execute(service);
				}
			});
		}
		finally {
			// Cleared even when the call throws, so shutdown does not cancel a request that has
			// already ended.
			synchronized(this) {
				pendingRequest = null;
			}
		}
		
		/*
		 * The result is whatever the request's execute() returned, so it is
		 * of the request's type.
		 */
		@SuppressWarnings("unchecked")
		T typedResult = (T) result;
			
		return typedResult;
	}
	
	public void shutdown() {
		synchronized(this) {
			shutDown = true;
			
			if(pendingRequest != null) {
				// For an AsyncRequest this wakes the thread blocked in execute. For a SyncRequest
				// cancel does nothing, and the remote call runs to completion.
				pendingRequest.cancel();
			}
		}
		
		invoker.shutdown();
	}
	
	/**
	 * Invoker bound to the EvsaVio purchasing service.
	 */
	private static class PurchasingServiceInvoker
			extends RemoteServiceInvoker<IPurchasingService> {
		
		/**
		 * Built once in the static block and shared by every invoker; its explicit component names
		 * the service package and class.
		 */
		private static final Intent serviceIntent = new Intent();
		
		static {
			serviceIntent.setComponent(new ComponentName
			(
				PurchasingServiceConstants.SERVICE_PACKAGE_NAME,
				PurchasingServiceConstants.SERVICE_CLASS_NAME
			));
		}
		
		private PurchasingServiceInvoker(Context context) {
			super(context, serviceIntent);
		}
	}
	
	public static abstract class Request<T> {
		private static final MethodCacheByName methodCache =
			new MethodCacheByName(IPurchasingService.class);
		
		protected final Method method;
		protected final Object[] arguments;
		
		public Request
		(
			String methodName,
			Class<?>[] parameterTypes,
			Object[] arguments
		)
		{
			// Resolved through a cache shared by all Request subclasses, keyed on the
			// IPurchasingService method name and parameter types.
			method = methodCache.getMethod(methodName, parameterTypes);
			
			if(method == null) {
				throw (
					new IllegalArgumentException
					(
						"Method [" + methodName + "] with parameters "
							+ Arrays.toString(parameterTypes)
							+ " does not exist"
					)
				);
			}
			
			this.arguments = arguments;
		}
		
		public abstract T execute(IPurchasingService service);
		
		protected Object invokeService(IPurchasingService service) {
			try {
				return method.invoke(service, arguments);
			}
			catch(Exception exception) {
				// Reflection failures and exceptions thrown by the service method, such as a
				// RemoteException wrapped in InvocationTargetException, are rethrown unchecked, so
				// execute declares no checked exception for them.
				throw (new RuntimeException(exception));
			}
		}
		
		public void cancel() {
			//By default do nothing
		}
	}

	public static abstract class SyncRequest<T> extends Request<T> {
		public SyncRequest(String methodName, Class<?>[] parameterTypes,
				Object[] arguments) {
			super(methodName, parameterTypes, arguments);
		}

		@Override
		@SuppressWarnings("unchecked")
		public T execute(IPurchasingService service) {
			// This is an unchecked cast, so a mismatch between the service method's return type
			// and T only fails where the caller uses the value.
			return (T) invokeService(service);
		}
	}
	
	public static abstract class AsyncRequest<T> extends Request<T> {
		private Long requestId;
		private final ResponseWaiter waiter = new ResponseWaiter();
		
		public AsyncRequest(String methodName, Class<?>[] parameterTypes,
				Object[] arguments) {
			super(methodName, parameterTypes, arguments);
		}
		
		@Override
		public T execute(IPurchasingService service) {
			// This first Bundle carries only the response code and request ID; the actual result
			// arrives later through PurchasingResponseProcessor.
			Bundle response = (Bundle) invokeService(service);
			
			int responseCode = response
					.getInt(PurchasingServiceConstants.RESPONSE_CODE_KEY);
			
			if(responseCode != PurchasingServiceConstants.RESULT_OK) {
				throw
				(
					new RuntimeException
					(
						"Request of type [" + getClass().getName()
							+ "] with arguments " + Arrays.toString(arguments)
							+ " returned non-OK response [" + responseCode
							+ "]"
					)
				);
			}
			
			requestId = response.getLong(PurchasingServiceConstants.REQUEST_ID_KEY);
			
			// If the response came before this call, the processor hands it straight to the
			// waiter, and awaitResponse then returns without blocking.
			PurchasingResponseProcessor.getInstance().setResponseListener
			(
				requestId,
				waiter
			);
			
			try {
				waiter.awaitResponse();
			}
			catch(InterruptedException exception) {
				throw (new RuntimeException(exception));
			}
			
			// This code may be the RESULT_ERROR set by cancel rather than a service response.
			responseCode = waiter.getResponseCode();
			
			if(responseCode != PurchasingServiceConstants.RESULT_OK) {
				throw
				(
					new RuntimeException
					(
						"Request of type [" + getClass().getName()
							+ "] with arguments " + Arrays.toString(arguments)
							+ " returned non-OK asynchronous response ["
							+ responseCode + "]"
					)
				);
			}
			
			return extractResultFromBundle(waiter.getResponseBundle());
		}

		@Override
		public void cancel() {
			// requestId is still null if cancel runs before the service acknowledged the call. The
			// waiter is set anyway, so a later awaitResponse returns at once with the error code.
			if(requestId != null) {
				PurchasingResponseProcessor.getInstance()
					.removeResponseListener(requestId);
			}
			
			// Wake the thread waiting for the response
			waiter.setResponse(PurchasingServiceConstants.RESULT_ERROR, null);
		}
		
		public abstract T extractResultFromBundle(Bundle response);
		
		private static class ResponseWaiter
				implements PurchasingResponseProcessor.ResponseListener {
			
			/**
			 * Stays null until the first response or cancel. getResponseCode unboxes it, so the
			 * getters are only meaningful after awaitResponse returns.
			 */
			private Integer responseCode;
			
			private Bundle responseBundle;
			
			@Override
			public void onResponse(int responseCode, Bundle response) {
				setResponse(responseCode, response);
			}
			
			public synchronized void setResponse
			(
				int responseCode,
				Bundle result
			)
			{
				this.responseCode = responseCode;
				responseBundle = result;
				
				notifyAll();
			}
			
			public synchronized void awaitResponse() throws
					InterruptedException {
				// Looping on the null check guards against spurious wakeups and also covers a
				// response that was set before waiting began.
				while(responseCode == null) {
					wait();
				}
			}
			
			public int getResponseCode() {
				return responseCode;
			}
			
			public Bundle getResponseBundle() {
				return responseBundle;
			}
		}
	}
	
	public static class GetVersionRequest extends SyncRequest<Integer> {
		public GetVersionRequest() {
			// getVersion takes no parameters, so both arrays are null, and the int it returns
			// reaches the caller boxed as Integer.
			super("getVersion", null, null);
		}
	}
	
	public static class PurchasingSupportedRequest
			extends AsyncRequest<Boolean> {
		
		public PurchasingSupportedRequest(String appId) {
			super
			(
				"purchasingSupported",
				new Class<?>[]{ String.class },
				new Object[]{ appId }
			);
		}
		
		@Override
		public Boolean extractResultFromBundle(Bundle response) {
			// A missing key yields false, following Bundle.getBoolean.
			return response.getBoolean("VALUE");
		}
	}
	
	public static class PurchaseItemRequest extends SyncRequest<PendingIntent> {
		/**
		 * Synchronous, so the service's PendingIntent, possibly null, is returned as is.
		 */
		public PurchaseItemRequest(String appId, String itemId) {
			super
			(
				"purchaseItem",
				new Class<?>[]{ String.class, String.class },
				new Object[]{ appId, itemId }
			);
		}
	}
}
