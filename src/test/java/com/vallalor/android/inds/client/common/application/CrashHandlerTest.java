/*
 * Checks the application's handling of an uncaught exception: the crash must kill the process and
 * start Activity_CrashResponse, and the positive button of that screen's dialog must broadcast
 * "Broadcast_close_application" and finish the screen.
 */
package com.vallalor.android.inds.client.common.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	/** An uncaught exception ends the process and opens the crash screen; its dialog closes the program. */
	@Test
	public void uncaughtExceptionLeadsToCrashScreenThatClosesTheApp() throws Exception {
		CTSIApplication app = (CTSIApplication) RuntimeEnvironment.getApplication();
		// The exception is thrown on its own thread and joined, so it reaches the
		// uncaught-exception handling before the checks run.
		Thread worker = new Thread(() -> {
			throw new RuntimeException("boom");
		}, "worker");
		worker.start();
		worker.join();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity_CrashResponse.class.getName(), started.getComponent().getClassName());

		ActivityController<Activity_CrashResponse> screen = Robolectric.buildActivity(
				Activity_CrashResponse.class, started).setup();
		// Idling the main looper lets the crash screen show its dialog before the latest dialog is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast sent is checked, so earlier broadcasts do not matter.
		assertEquals("Broadcast_close_application", broadcasts.get(broadcasts.size() - 1).getAction());
		assertTrue(screen.get().isFinishing());
	}
}
