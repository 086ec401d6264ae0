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

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.UUID;

import standin.StandIns;

/**
 * Base of the home page job tests: starts the stand-ins; taps that open a screen, dialogs, list
 * rows, pattern drawing, and other users' phones (a message-center and a web-service client).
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

	/** Waits until the app starts a screen (from a worker thread) and returns it. */
	static Activity started(Activity from) throws Exception {
		AppScreens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return AppScreens.follow(from);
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

	/** Another user's phone sends a text message to the user "to" through the message center. */
	static void sendAs(String from, String to, String text) throws Exception {
		String[][] packets = { { "xns", "CCP_LOGIN_MSG", "cmd", "LOGIN", "appid", "ccp-app", "userid", from },
				{ "xns", "CCP_CHAT_MSG", "cmd", "SEND_MSG", "appid", "ccp-app", "fromuid", from, "touid", to,
						"msgid", UUID.randomUUID().toString(), "msg", "{\"content\":\"" + text + "\"}" } };
		try (Socket socket = new Socket("127.0.0.1", Integer.getInteger("standin.messagePort"))) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			for (String[] fields : packets) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				DataOutputStream b = new DataOutputStream(body);
				for (int i = 0; i < fields.length; i += 2) {
					byte[] value = fields[i + 1].getBytes("msg".equals(fields[i]) ? "GBK" : "UTF-8");
					b.writeShort(fields[i].length());
					b.writeBytes(fields[i]);
					b.writeInt(value.length);
					b.write(value);
				}
				out.writeInt(body.size());
				body.writeTo(out);
			}
			socket.shutdownOutput();
			socket.getInputStream().readAllBytes();
		}
	}
}
