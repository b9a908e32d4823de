package com.evsavio.android.app;

import android.support.v4.app.FragmentActivity;

import com.evsavio.android.util.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A FragmentActivity that runs background tasks whose callbacks come back on the UI thread, and
 * stops delivering the callbacks of tasks bound to it once it is destroyed.
 */
public class FragmentActivityWithTasks extends FragmentActivity {
	private static final Executor TASK_EXECUTOR = Executors.newCachedThreadPool();

	private final TaskManager taskManager = new TaskManager();
	private volatile boolean destroyed;

	public TaskManager getTaskManager() {
		return taskManager;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	public class TaskManager {
		public <T> void executeTask(final AsyncTask.Delegate<T> delegate) {
			new AsyncTask<T>(new AsyncTask.Delegate<T>(false) {
				@Override
				public T invoke() throws Throwable {
					return delegate.invoke();
				}

				@Override
				public void onSuccess(T result) {
					if (isAlive()) delegate.onSuccess(result);
				}

				@Override
				public void onError(Throwable t) {
					if (isAlive()) delegate.onError(t);
				}

				private boolean isAlive() {
					return !(destroyed && delegate.isBoundToActivity());
				}
			}).execute(TASK_EXECUTOR);
		}
	}
}
