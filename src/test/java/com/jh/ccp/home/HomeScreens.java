package com.jh.ccp.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.ccp.AppScreens;
import com.jh.ccp.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/**
 * Base of the home page job tests: starts the stand-ins; taps that open a screen, dialogs, list
 * rows and pattern drawing.
 */
abstract class HomeScreens {

	static {
		StandIns.startForTests();
	}

	static final String ZHANG = "6f1c2a10-0001-4c5e-9a01-000000000001";
	static final String LI = "6f1c2a10-0002-4c5e-9a01-000000000002";
	static final String WANG = "6f1c2a10-0003-4c5e-9a01-000000000003";
	static final String LIU = "6f1c2a10-0004-4c5e-9a01-000000000004";

	/** Taps view id of the screen and returns the screen it opens. */
	static Activity open(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		return AppScreens.follow(screen);
	}

	/** The next activity the app asked to start (taken off the list). */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Taps OK in the dialog on top. */
	static void ok() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	/** The position of the list row whose TextView textId shows text, as the adapter draws it now; -1 if none. */
	static int index(ListView list, int textId, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView view = list.getAdapter().getView(i, null, list).findViewById(textId);
			if (view != null && text.equals(view.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/** That row's view. */
	static View row(ListView list, int textId, String text) {
		return list.getAdapter().getView(index(list, textId, text), null, list);
	}

	/** Draws a pattern through the given cells (row * 3 + column) on a LockPatternView with a finger. */
	static void draw(View pattern, int... cells) {
		long t = SystemClock.uptimeMillis();
		float w = pattern.getWidth() / 3f;
		for (int i = 0; i <= cells.length; i++) {
			int cell = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, action, w * (cell % 3 + .5f),
					pattern.getHeight() / 3f * (cell / 3 + .5f), 0));
		}
	}
}
