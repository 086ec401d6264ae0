package com.jh.ccp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.jh.ccp.AppScreens;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.R;
import com.jh.ccp.dao.DeptInfoDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.common.login.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/**
 * The start and the login jobs, run from the launcher against the stand-in servers: a user who is
 * not logged in lands on the login screen (a logged-in one on the home page); typing an account and
 * password there and tapping login either reaches the home page with the contacts stored, or shows
 * LoginActivity's message.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	static {
		StandIns.startForTests();
	}

	@Test
	public void theStartShowsLoginWhenLoggedOutAndHomeWhenLoggedIn() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CCPApplication);
		Activity screen = AppScreens.launch();
		assertTrue(screen instanceof LoginActivity);
		// nothing saved yet: account and password empty under their hints, login not yet possible
		for (int[] f : new int[][] { { R.id.et_account, R.string.str_input_account },
				{ R.id.et_password, R.string.str_input_password } }) {
			EditText field = screen.findViewById(f[0]);
			assertTrue(field.isShown());
			assertEquals("", field.getText().toString());
			assertEquals(screen.getString(f[1]), field.getHint().toString());
		}
		assertFalse(screen.findViewById(R.id.btn_login).isEnabled());

		// once signed in, the next start opens the home page on its messages tab
		AppScreens.home("13800000002");
		screen = AppScreens.launch();
		assertTrue(screen instanceof HomePagerActivity);
		assertTrue(screen.findViewById(R.id.tv_tab_message).isSelected());
		assertTrue(screen.findViewById(R.id.lv_summary).isShown());
	}

	@Test
	public void loginReachesHomeWithContactsStored() throws Exception {
		Activity login = AppScreens.launch();
		AppScreens.typeLogin(login, "13800000002", "123456");
		Activity guide = AppScreens.started(login);
		// the first login shows the guide; its last page opens the home page
		assertTrue(guide instanceof FirstGuideActivity);
		while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
			guide.findViewById(R.id.btn_next).performClick();
		}
		Activity home = AppScreens.follow(guide);
		assertTrue(home instanceof HomePagerActivity);
		assertTrue(login.isFinishing());
		assertTrue(SharedPreferencesUtil.getInstance().isLogin());

		// the contacts tab syncs the directory into the database and the application's lists
		Context app = RuntimeEnvironment.getApplication();
		AppScreens.waitFor(() -> !CCPApplication.mDeptRootList.isEmpty());
		assertEquals("李娜", UserInfoDao.getInstance(app).getUserInfo("6f1c2a10-0002-4c5e-9a01-000000000002").getName());
		assertEquals("示例科技", DeptInfoDao.getInstance(app).getDeptInfo("0").get(0).getDeptName());
		assertEquals("示例科技", CCPApplication.mDeptRootList.get(0).getCaption());
	}

	@Test
	public void wrongPasswordOrAUserOutsideTheOrgIsTurnedAwayWithTheMappedMessage() throws Exception {
		Activity login = AppScreens.launch();
		AppScreens.typeLogin(login, "13800000003", "654321");
		String expected = login.getString(R.string.str_toast_password_wrong);
		AppScreens.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertFalse(SharedPreferencesUtil.getInstance().isLogin());

		AppScreens.typeLogin(login, "13900000001", "123456");
		AppScreens.waitFor(() -> "您不是该组织的用户".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertFalse(SharedPreferencesUtil.getInstance().isLogin());
	}
}
