package com.evsavio.android.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;

/**
 * Runs a {@link Delegate}'s work on an executor and hands its result, or what it threw,
 * back to the delegate on the main (UI) thread.
 */
public class AsyncTask<T> {
	private final Delegate<T> delegate;

	public AsyncTask(Delegate<T> delegate) {
		this.delegate = delegate;
	}

	public void execute(Executor executor) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			public void run() {
				try {
					final T result = delegate.invoke();
					mainHandler.post(new Runnable() { public void run() { delegate.onSuccess(result); } });
				} catch (final Throwable t) {
					mainHandler.post(new Runnable() { public void run() { delegate.onError(t); } });
				}
			}
		});
	}

	public static abstract class Delegate<T> {
		private final boolean boundToActivity;

		/**
		 * @param boundToActivity Whether the callbacks are dropped once the activity that runs the task
		 *     through its task manager is destroyed (see FragmentActivityWithTasks). A delegate that guards
		 *     its callbacks itself passes false.
		 */
		public Delegate(boolean boundToActivity) {
			this.boundToActivity = boundToActivity;
		}

		public boolean isBoundToActivity() {
			return boundToActivity;
		}

		/**
		 * Does the work; runs off the UI thread.
		 */
		public abstract T invoke() throws Throwable;

		public void onSuccess(T result) {
		}

		public void onError(Throwable t) {
			Log.e("AsyncTask", "Error running task", t);
		}
	}
}
