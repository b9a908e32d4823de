package com.evsavio.android.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * Runs a task on the calling thread when its period has passed since it last ran (or since
 * the PeriodicTask was created).
 */
public class PeriodicTask {
	private final String name;
	private final Runnable task;
	private final Clock clock;
	private final long periodMillis;
	private long lastRun;

	public PeriodicTask(String name, Runnable task, Clock clock, long periodMillis) {
		this.name = name;
		this.task = task;
		this.clock = clock;
		this.periodMillis = periodMillis;
		lastRun = clock.now();
	}

	/**
	 * @param restartPeriod Whether the next period counts from this run (true), or keeps to the
	 *     schedule of the periods that have already passed (false).
	 */
	public void runIfDue(boolean restartPeriod) {
		long now = clock.now();
		long elapsed = now - lastRun;
		if (elapsed < periodMillis) {
			return;
		}
		Log.i("PeriodicTask", "Running [" + name + "], " + elapsed + " ms since its last run");
		lastRun = restartPeriod ? now : now - elapsed % periodMillis;
		task.run();
	}

	public interface Clock {
		long now();
	}

	/**
	 * Milliseconds since boot, sleep included.
	 */
	public static class SystemBootClock implements Clock {
		public long now() {
			return SystemClock.elapsedRealtime();
		}
	}
}
