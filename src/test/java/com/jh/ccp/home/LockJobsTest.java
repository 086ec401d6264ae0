package com.jh.ccp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;

import com.jh.ccp.AppScreens;
import com.jh.ccp.R;
import com.jh.ccp.activity.BaseActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.activity.LockScreenActivity;
import com.jh.ccp.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The pattern lock: set up from Settings, account and safety, by drawing a pattern twice; when the
 * app comes back from the background the lock screen asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest extends HomeScreens {

	private Activity account;

	/** 李娜 opens Explore, Settings, account and safety, the lock row. */
	private Activity setup() throws Exception {
		HomePagerActivity home = AppScreens.home("13800000002");
		home.findViewById(R.id.tv_tab_explore).performClick();
		account = open(open(home, R.id.setting), R.id.bt_account_mine);
		return open(account, R.id.tv_lock_setting);
	}

	/** The pattern 0-1-2-5 is drawn twice; 李娜 leaves the app and comes back: the lock screen. */
	private Activity lockScreen() throws Exception {
		Activity setup = setup();
		View pattern = setup.findViewById(R.id.lock_pattern);
		draw(pattern, 0, 1, 2, 5);
		assertEquals("确认解锁图案", text(setup, R.id.tv_drawing_tips));
		draw(pattern, 0, 1, 2, 5);
		assertTrue(setup.isFinishing());

		// the screens under this one were stopped when it came up; Robolectric never stops the
		// screens of earlier tests, which BaseActivity's static count still holds
		Field started = BaseActivity.class.getDeclaredField("mStartedCount");
		started.setAccessible(true);
		started.setInt(null, 1);
		Instrumentation system = new Instrumentation();
		system.callActivityOnStop(account);
		system.callActivityOnStart(account);
		system.callActivityOnResume(account);
		Activity lock = AppScreens.follow(account);
		assertTrue(lock instanceof LockScreenActivity);
		return lock;
	}

	@Test
	public void aPatternSetTwiceIsAskedForWhenTheAppComesBackAndUnlocksIt() throws Exception {
		Activity lock = lockScreen();
		View pattern = lock.findViewById(R.id.lock_pattern);
		draw(pattern, 0, 3, 6, 7);
		assertEquals("4次失败后，需要重新登录。", text(lock, R.id.tv_lock_tips));
		draw(pattern, 0, 1, 2, 5);
		assertTrue(lock.isFinishing());
		new Instrumentation().callActivityOnResume(account);
		assertNull(next());
	}

	@Test
	public void aShortOrADifferentSecondPatternIsNotKept() throws Exception {
		Activity setup = setup();
		View pattern = setup.findViewById(R.id.lock_pattern);
		draw(pattern, 0, 1, 2);
		assertEquals("至少连接4个点，请重试", ShadowToast.getTextOfLatestToast());
		draw(pattern, 0, 1, 2, 5);
		draw(pattern, 0, 1, 2, 4);
		assertEquals("与上一次绘制图案不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(setup.isFinishing());
		draw(pattern, 0, 1, 2, 5);
		assertTrue(setup.isFinishing());
	}

	@Test
	public void fiveWrongPatternsSignOut() throws Exception {
		Activity lock = lockScreen();
		for (int i = 0; i < 5; i++) {
			draw(lock.findViewById(R.id.lock_pattern), 0, 3, 6, 7);
		}
		assertTrue(AppScreens.started(lock) instanceof LoginActivity);
		assertTrue(AppScreens.launch() instanceof LoginActivity);
	}
}
