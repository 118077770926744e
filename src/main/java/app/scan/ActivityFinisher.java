/*
 * Finishes the wrapped activity from any of three triggers: a dialog button click, a dialog
 * cancel, or being run as a task; both dialog callbacks delegate to run().
 */
package app.scan;

import android.app.Activity;
import android.content.DialogInterface;

public final class ActivityFinisher implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, Runnable {

	private final Activity activity;

	public ActivityFinisher(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(final DialogInterface dialogInterface) {
		run();
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int i) {
		run();
	}

	@Override
	public void run() {
		this.activity.finish();
	}

}
