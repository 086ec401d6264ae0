/*
 * Runs the profile and settings screens reached from the Explore tab as the 13800000004 account.
 * It checks name edits, password changes, language, theme, cache clearing, clearing chats and
 * logout. Most tests arrive through explore, which also stores the home page in the home field for
 * later list checks. A language or theme change restarts the home page, so again and shows walk
 * back to Settings from the restarted activity. Settings drops a tap that comes within 500 ms of
 * the previous one, so the paths that tap it again quickly sleep first.
 */
package com.jh.ccp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.res.Resources;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jh.ccp.AppScreens;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.activity.LoginActivity;
import com.jh.ccp.bean.OrgUserInfoDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The profile and settings screens reached from the Explore tab, run as 刘洋 against the
 * stand-ins. Changes the server keeps (name, password) are put back at the end of their test.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends HomeScreens {

	/**
	 * Set by explore, or directly, so a test can still reach the home page's lists after moving to
	 * other screens; JUnit makes a new instance for each test.
	 */
	private HomePagerActivity home;

	/** 刘洋 signs in; the Explore tab's row rowId is tapped. */
	private Activity explore(int rowId) throws Exception {
		home = AppScreens.home("13800000004");
		home.findViewById(R.id.tv_tab_explore).performClick();
		return open(home, rowId);
	}

	/**
	 * Explore, then Settings, then the row rowId.
	 */
	private Activity settings(int rowId) throws Exception {
		return open(explore(R.id.setting), rowId);
	}

	/** The home page the chooser restarted, then Explore, Settings and row rowId again. */
	private Activity again(Activity chooser, int rowId) throws Exception {
		// The chooser's change restarts the home page; follow takes that new activity, which must
		// be a HomePagerActivity.
		Activity restarted = AppScreens.follow(chooser);
		assertTrue(restarted instanceof HomePagerActivity);
		restarted.findViewById(R.id.tv_tab_explore).performClick();
		Activity settings = open(restarted, R.id.setting);
		Thread.sleep(500); // the settings screen drops a tap within 500 ms of the last one
		return open(settings, rowId);
	}

	@Test
	public void aNameEditedInPersonalInfoIsSentAndTheContactsShowIt() throws Exception {
		Activity info = explore(R.id.personal_info);
		// The contacts tree lives on the home page, so each name change is checked there as well
		// as on the profile screen.
		ListView contacts = home.findViewById(R.id.fl_contacts).findViewById(R.id.list_view);
		AppScreens.waitFor(() -> index(contacts, R.id.caption, "刘洋") >= 0);
		// The name goes to 刘洋洋 and then back to 刘洋, so the server's record ends as it began. Each
		// round waits for the tree to show the name before checking the profile text and the
		// OrgUserInfoDTO singleton.
		for (String name : new String[] { "刘洋洋", "刘洋" }) {
			info.findViewById(R.id.rl_name).performClick();
			// The name row opens an input dialog, and the newest dialog is the one just shown.
			Dialog input = ShadowDialog.getLatestDialog();
			((EditText) input.findViewById(R.id.et_input_text)).setText(name);
			input.findViewById(R.id.bt_send).performClick();
			AppScreens.waitFor(() -> index(contacts, R.id.caption, name) >= 0);
			assertEquals(name, text(info, R.id.tv_name));
			assertEquals(name, OrgUserInfoDTO.getInstance().getName());
		}
	}

	@Test
	public void thePasswordIsChangedWithTheOldOne() throws Exception {
		Activity account = settings(R.id.bt_account_mine);
		// The account screen shows the phone number used to sign in.
		assertEquals("13800000004", text(account, R.id.tv_current_account));
		// the second change only passes if the first took; it puts the seed password back
		for (String[] pw : new String[][] { { "123456", "654321" }, { "654321", "123456" } }) {
			// Each change uses a fresh screen opened from the account row; the screen finishing is
			// the only success the test checks.
			Activity change = open(account, R.id.bt_reset_password);
			((EditText) change.findViewById(R.id.et_old_password)).setText(pw[0]);
			((EditText) change.findViewById(R.id.et_new_password)).setText(pw[1]);
			((EditText) change.findViewById(R.id.et_confirm_password)).setText(pw[1]);
			change.findViewById(R.id.btn_ok).performClick();
			AppScreens.waitFor(change::isFinishing);
		}
	}

	/** Home's tabs, then Explore, Settings: the rows account, language and log out read texts; returns Settings. */
	private Activity shows(Activity home, String... texts) throws Exception {
		// texts holds six labels in order: the three tabs, then the account, language and logout
		// rows. The first two settings rows are read from their first child TextView.
		assertTrue(home instanceof HomePagerActivity);
		assertEquals(texts[0], text(home, R.id.tv_tab_message));
		assertEquals(texts[1], text(home, R.id.tv_tab_contacts));
		assertEquals(texts[2], text(home, R.id.tv_tab_explore));
		home.findViewById(R.id.tv_tab_explore).performClick();
		Activity settings = open(home, R.id.setting);
		assertEquals(texts[3], ((TextView) ((ViewGroup) settings.findViewById(R.id.bt_account_mine)).getChildAt(0)).getText().toString());
		assertEquals(texts[4], ((TextView) ((ViewGroup) settings.findViewById(R.id.bt_i18n)).getChildAt(0)).getText().toString());
		assertEquals(texts[5], text(settings, R.id.logout));
		Thread.sleep(500); // the settings screen drops a tap within 500 ms of the last one
		return settings;
	}

	@Test
	public void englishChosenShowsHomeAndSettingsInEnglishAlsoAtTheNextLaunchAndChineseBringsThemBack() throws Exception {
		// Choosing English restarts the home page; follow gets it, and shows checks the English
		// labels.
		Activity language = settings(R.id.bt_i18n);
		language.findViewById(R.id.rb_english).performClick();
		String[] english = { "Messages", "Contacts", "Explore", "Account and security", "Language", "Log out" };
		shows(AppScreens.follow(language), english);
		// the next launch is a new process: its resources start in the system's language (Chinese
		// here) and CCPApplication starts again
		Application app = RuntimeEnvironment.getApplication();
		// The application's own configuration is reset to the system locale and applied with
		// updateConfiguration. onCreate then runs again, and the launch below must still come up
		// in English, so the choice is kept.
		app.getResources().getConfiguration().locale = Resources.getSystem().getConfiguration().locale;
		app.getResources().updateConfiguration(app.getResources().getConfiguration(), null);
		app.onCreate();
		language = open(shows(AppScreens.launch(), english), R.id.bt_i18n);
		// The English button is checked on the new launch; choosing Chinese then restores the
		// Chinese labels.
		assertTrue(((RadioButton) language.findViewById(R.id.rb_english)).isChecked());
		language.findViewById(R.id.rb_chinese).performClick();
		shows(AppScreens.follow(language), "消息", "通讯录", "发现", "账号与安全", "多语言", "退出登录");
	}

	@Test
	public void theChosenThemeIsKeptAfterTheRestart() throws Exception {
		Activity theme = settings(R.id.bt_theme);
		GridView grid = theme.findViewById(R.id.gv_theme);
		// Theme 1 is picked through its rl_select_theme child.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.rl_select_theme).performClick();
		GridView again = again(theme, R.id.bt_theme).findViewById(R.id.gv_theme);
		// After the restart only theme 1 shows the tag.
		assertEquals(View.VISIBLE, again.getAdapter().getView(1, null, again).findViewById(R.id.tag).getVisibility());
		assertEquals(View.GONE, again.getAdapter().getView(0, null, again).findViewById(R.id.tag).getVisibility());
		// a row that showed the chosen theme, reused for another one
		assertEquals(View.GONE, again.getAdapter().getView(0, again.getAdapter().getView(1, null, again), again).findViewById(R.id.tag).getVisibility());
	}

	@Test
	public void clearCacheDeletesTheCachedFiles() throws Exception {
		// A 4096-byte file goes into the image cache directory, which is created if absent, before
		// Settings opens.
		File cached = new File(Constants.STORAGE_PATH_CACHE_IMAGE, "cached.jpg");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[4096]);
		}
		Activity cache = settings(R.id.bt_clear_cache);
		cache.findViewById(R.id.bt_clear).performClick();
		// The toast marks the end of the clear; the file must then be gone, and the size shown
		// must equal the formatted text for 0 bytes.
		AppScreens.waitFor(() -> cache.getString(R.string.str_toast_clear_finish).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
		assertEquals(Formatter.formatFileSize(cache, 0), text(cache, R.id.tv_cache_size));
	}

	@Test
	public void clearingAllChatsEmptiesTheConversations() throws Exception {
		home = AppScreens.home("13800000004");
		// A conversation row is created first so the clear has something to remove.
		AppScreens.say(WANG, LIU, 0, "要清掉的消息");
		ListView list = home.findViewById(R.id.lv_summary);
		AppScreens.waitFor(() -> index(list, R.id.tv_mes_content, "要清掉的消息") >= 0);
		home.findViewById(R.id.tv_tab_explore).performClick();
		open(open(home, R.id.setting), R.id.bt_clear_chart_history);
		// ok confirms the clear dialog. Home's onResume is called directly, and its conversation
		// list must then empty.
		ok();
		new Instrumentation().callActivityOnResume(home);
		AppScreens.waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void logoutShowsLoginAndSoDoesTheNextStart() throws Exception {
		Activity settings = explore(R.id.setting);
		// Logout asks for confirmation. After ok the settings screen starts the login screen, and
		// a fresh launch lands there too, so the sign-in is not kept.
		settings.findViewById(R.id.logout).performClick();
		ok();
		assertTrue(AppScreens.started(settings) instanceof LoginActivity);
		assertTrue(AppScreens.launch() instanceof LoginActivity);
	}
}
