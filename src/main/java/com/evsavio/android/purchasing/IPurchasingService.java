package com.evsavio.android.purchasing;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A EvsaVio Utility belt service that handles purchases.
 * 
 * This file contains the PurchasingService interface.
 * 
 */
public interface IPurchasingService extends IInterface {
	/**
	 * Makes a request to get the EvsaVio version installed on the device.
	 * 
	 * @return The version number of the EvsaVio Utility Belt.
	 */
	public int getVersion() throws RemoteException;

	/**
	 * Makes a request to see if "in-app" purchasing is supported.
	 * 
	 * @param appId The ID of the app making the request.
	 * 
	 * @return A bundle holding the response code and request ID; the result
	 * 	itself arrives asynchronously.
	 */
	public Bundle purchasingSupported(String appId) 
			throws RemoteException;
	
	/**
	 * Returns the intent that starts the purchase flow, or null. The proxy yields null when the
	 * reply's flag int is 0.
	 */
	public PendingIntent purchaseItem(String appId, String itemId) throws RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements IPurchasingService
	{
		private static final String DESCRIPTOR = "com.evsavio.android.purchasing.IPurchasingService";

		/**
		 * These codes are the wire contract between Stub and Proxy. Both sides must use the same
		 * numbers, so renumbering breaks clients and services built separately.
		 */
		static final int TRANSACTION_getVersion = 1;
		static final int TRANSACTION_purchasingSupported = 2;
		static final int TRANSACTION_purchaseItem = 3;

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IPurchasingService interface, generating a proxy if
		 * needed.
		 */
		public static IPurchasingService asInterface(IBinder obj)
		{
			if (obj == null) {
				return null;
			}
			// An in-process caller gets the Stub itself and calls it directly without parceling.
			// Only a remote binder is wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin!=null && iin instanceof IPurchasingService) {
				return (IPurchasingService)iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code) {
				// Answers the framework's descriptor query so the other side can check which
				// interface this binder implements.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}

				case TRANSACTION_getVersion: {
					// Rejects a parcel whose leading interface token is not DESCRIPTOR. The Proxy
					// always writes that token first.
					data.enforceInterface(DESCRIPTOR);
					int getversion_result = getVersion();
					reply.writeNoException();
					reply.writeInt(getversion_result);
					return true;
				}

				case TRANSACTION_purchasingSupported: {
					data.enforceInterface(DESCRIPTOR);
					String appId = data.readString();
					Bundle purchasingSupported_result = purchasingSupported(appId);
					reply.writeNoException();
					// A leading int says whether a Bundle follows: 1 and then the bundle, or 0 for
					// null. The Proxy reads the same flag before creating the result.
					if (purchasingSupported_result != null) {
						reply.writeInt(1);
						// The 1 is PARCELABLE_WRITE_RETURN_VALUE, which marks the object as a
						// return value.
						purchasingSupported_result.writeToParcel(reply, 1);
					} 
					else {
						reply.writeInt(0);
					}
					return true;
				}

				case TRANSACTION_purchaseItem: {
					data.enforceInterface(DESCRIPTOR);
					String appId = data.readString();
					String itemId = data.readString();
					PendingIntent _result = this.purchaseItem(appId, itemId);
					reply.writeNoException();
					if (_result != null) {
						reply.writeInt(1);
						_result.writeToParcel(reply, 1);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
			}

			// Codes not listed here fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IPurchasingService
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
			public int getVersion() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					// Write order must match the read order in onTransact: token first, then the
					// arguments in parameter order.
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
					// Rethrows an exception the service wrote into the reply. This must come
					// before any result is read.
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					// Parcels come from a shared pool and are handed back even when transact or a
					// read throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			public Bundle purchasingSupported(String appId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appId);
					mRemote.transact(Stub.TRANSACTION_purchasingSupported, _data, _reply, 0);
					_reply.readException();
					if (0 != _reply.readInt()) {
						_result = Bundle.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public PendingIntent purchaseItem(String appId, String itemId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				PendingIntent _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appId);
					_data.writeString(itemId);
					mRemote.transact(Stub.TRANSACTION_purchaseItem, _data, _reply, 0);
					_reply.readException();
					if ((0 != _reply.readInt())) {
						_result = PendingIntent.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}
}
