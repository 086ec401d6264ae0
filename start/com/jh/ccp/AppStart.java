package com.jh.ccp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.StandIns;

/**
 * The start: starts the stand-in servers, then the app in Robolectric (its host here). Robolectric
 * creates CCPApplication from the manifest; this starts the launcher activity and follows the
 * activities it starts, as the system would. It prints the visible texts of the screen that is up
 * and writes a PNG of it to target/screen.png.
 *
 * mvn -q test -Dtest=AppStart [-Dlogin=account:password]
 * With -Dlogin the account and password are typed into the login screen and login is tapped;
 * the screen that follows is shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	static {
		StandIns.startForTests();
	}

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.jh.ccp");
		String launcherClass = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0).activityInfo.name;
		Activity screen = follow(Robolectric.buildActivity(
				Class.forName(launcherClass).asSubclass(Activity.class), launcher).setup().get());
		String login = System.getProperty("login");
		if (login != null && !login.isEmpty()) {
			String[] parts = login.split(":", 2);
			AppScreens.typeLogin(screen, parts[0], parts[1]);
			for (int i = 0; i < 300 && shadowOf(screen.getApplication()).peekNextStartedActivity() == null; i++) {
				idle();
			}
			screen = follow(screen);
		}
		show(screen);
	}

	/** Starts each activity that the current one started, until none is left, and returns the last. */
	private static Activity follow(Activity current) throws Exception {
		idle();
		Intent next;
		while ((next = shadowOf(current.getApplication()).getNextStartedActivity()) != null) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			current = Robolectric.buildActivity(type, next).setup().get();
			idle();
		}
		return current;
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void show(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("Screen: " + screen.getClass().getName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PNG: target/screen.png");
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (!shown.isEmpty()) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
