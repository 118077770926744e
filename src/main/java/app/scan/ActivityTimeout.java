/*
 * Keeps at most one pending finish task on a single daemon thread, so the activity closes 300
 * seconds after the latest restartTimer call; the constructor starts the first countdown.
 */
package app.scan;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Finishes the activity 300 seconds after the timer was last (re)started.
 */
public final class ActivityTimeout {

	private final Activity activity;
	private final ScheduledExecutorService executor;
	/**
	 * Null whenever no countdown is pending; restartTimer and shutdown both clear it through
	 * cancelTimeout before acting.
	 */
	private ScheduledFuture timeoutTask;

	public ActivityTimeout(final Activity activity) {
		this.executor = Executors.newSingleThreadScheduledExecutor(new ActivityTimeout.DaemonThreadFactory());
		this.timeoutTask = null;
		this.activity = activity;
		this.restartTimer();
	}

	private void cancelTimeout() {
		if (this.timeoutTask != null) {
			// Passing true interrupts the task if it is already running; otherwise it simply never
			// fires.
			this.timeoutTask.cancel(true);
			this.timeoutTask = null;
		}
	}

	public void restartTimer() {
		this.cancelTimeout();
		this.timeoutTask = this.executor.schedule(new ActivityFinisher(this.activity), 300L, TimeUnit.SECONDS);
	}

	public void shutdown() {
		this.cancelTimeout();
		// After this, a later restartTimer call would be rejected by the executor.
		this.executor.shutdown();
	}

	private static final class DaemonThreadFactory implements ThreadFactory {

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			thread.setDaemon(true);
			return thread;
		}

	}

}
