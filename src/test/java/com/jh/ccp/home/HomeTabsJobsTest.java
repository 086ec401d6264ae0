/*
 * Drives the home page's message, contacts and explore tabs against a local server through
 * AppScreens, with one signed-in account per test. Chat traffic and server actions are started
 * with AppScreens.say and AppScreens.call. Their effects reach the UI asynchronously, so the tests
 * poll with AppScreens.waitFor. The HomeScreens helpers do the tapping: open taps a view and
 * follows to the activity it starts, next takes the next started intent off the application's
 * queue, and index and row find list rows by the text the adapter draws.
 */
package com.jh.ccp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.jh.ccp.AppScreens;
import com.jh.ccp.R;
import com.jh.ccp.activity.*;
import com.jh.common.share.ShareView;
import com.pelmedor.gold.GoldMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/**
 * The home page's three tabs, run from the launcher against the stand-ins: conversations that
 * colleagues' phones start, the department tree and the colleague search, and the explore rows
 * (among them the update check of 关于 and 分享).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsJobsTest extends HomeScreens {

	/** The app's package on the stand-in store. */
	private static final String APP = "http://127.0.0.1:" + System.getProperty("standin.port") + "/GameFiles/apk/ccp-app.apk";

	@Test
	public void conversationsShowNewestThenPinnedFirstWithUnreadCountsAndOpenTheChat() throws Exception {
		// After sign-in, two messages are sent, WANG's before LI's, so LI's conversation is the
		// newest.
		HomePagerActivity home = AppScreens.home("13800000004");
		AppScreens.say(WANG, LIU, 0, "周报发了");
		AppScreens.say(LI, LIU, 0, "下午三点开会");
		ListView list = home.findViewById(R.id.lv_summary);
		// Both rows must be drawn before the assertions run; index rebuilds each row on every
		// poll, so the rows may appear in either order.
		AppScreens.waitFor(() -> index(list, R.id.tv_mes_content, "下午三点开会") >= 0
				&& index(list, R.id.tv_mes_content, "周报发了") >= 0);
		// The row shows the contact's name for the sender. 王芳's single message gives an unread
		// count of 1, and the newer 李娜 row sorts above hers.
		assertEquals("李娜", text(row(list, R.id.tv_mes_content, "下午三点开会"), R.id.tv_friend_name));
		assertEquals("1", text(row(list, R.id.tv_friend_name, "王芳"), R.id.tv_mes_num));
		assertTrue(index(list, R.id.tv_friend_name, "李娜") < index(list, R.id.tv_friend_name, "王芳"));

		// 王芳's chat opens from her row; its settings pin it, and home lists it first again
		int wang = index(list, R.id.tv_friend_name, "王芳");
		// performItemClick needs the row view and its position; the position is also passed as the
		// id.
		list.performItemClick(row(list, R.id.tv_friend_name, "王芳"), wang, wang);
		Activity chat = AppScreens.follow(home);
		AppScreens.waitFor(() -> "王芳".equals(text(chat, R.id.title)));
		shadowOf(chat).clickMenuItem(R.id.menu_textfield);
		Activity settings = AppScreens.follow(chat);
		settings.findViewById(R.id.chb_head_chat).performClick();
		// Settings is paused and home resumed directly. Home is expected to show 王芳's pinned row
		// at index 0 only after its onResume, even though 李娜's conversation is newer.
		new Instrumentation().callActivityOnPause(settings);
		new Instrumentation().callActivityOnResume(home);
		AppScreens.waitFor(() -> index(list, R.id.tv_friend_name, "王芳") == 0);
	}

	@Test
	public void contactsOpenAtTheOwnDepartmentAndAColleagueIsCalledStarredAndMessaged() throws Exception {
		HomePagerActivity home = AppScreens.home("13800000004");
		// The contacts tab opens at the user's own department: 刘洋 is listed, but 王芳 only appears
		// once 市场部 is expanded.
		home.findViewById(R.id.tv_tab_contacts).performClick();
		ListView tree = home.findViewById(R.id.fl_contacts).findViewById(R.id.list_view);
		AppScreens.waitFor(() -> index(tree, R.id.caption, "刘洋") >= 0);
		assertEquals(-1, index(tree, R.id.caption, "王芳"));
		// Each tap goes to the row's ll_bg child; after 市场部 expands, 王芳's row is looked up in the
		// redrawn tree.
		row(tree, R.id.caption, "市场部").findViewById(R.id.ll_bg).performClick();
		row(tree, R.id.caption, "王芳").findViewById(R.id.ll_bg).performClick();
		Activity details = AppScreens.follow(home);
		assertEquals("王芳", text(details, R.id.tv_name));

		// Call queues a dial intent for her number, star switches the button to the cancel label,
		// and message starts ChatActivity with her id as the chatId extra.
		details.findViewById(R.id.btn_call).performClick();
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000003", dial.getDataString());
		details.findViewById(R.id.btn_star).performClick();
		assertEquals(details.getString(R.string.str_cancel_star_mark), text(details, R.id.btn_star));
		details.findViewById(R.id.btn_message).performClick();
		Intent chat = next();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(WANG, chat.getStringExtra("chatId"));

		// the contacts row lists the starred colleague first; the groups row opens the groups
		tree.getAdapter().getView(0, null, tree).performClick();
		Activity contacts = AppScreens.follow(home);
		assertTrue(contacts instanceof ContactListActivity);
		ListView people = contacts.findViewById(R.id.list_view);
		AppScreens.waitFor(() -> people.getAdapter().getCount() > 0);
		View first = people.getAdapter().getView(0, null, people);
		// The first row of the contact list has the ☆ header and shows the starred 王芳.
		assertEquals("☆", text(first, R.id.title_text));
		assertEquals("王芳", text(first, R.id.tv_user_name));
		tree.getAdapter().getView(1, null, tree).performClick();
		assertEquals(GroupListActivity.class.getName(), next().getComponent().getClassName());

		// after the settings' contacts update reloads them all, she is unstarred from her details
		home.findViewById(R.id.tv_tab_explore).performClick();
		// The settings contacts update asks for confirmation, so ok taps the dialog before the
		// success toast is awaited.
		open(open(home, R.id.setting), R.id.bt_update_contact);
		ok();
		AppScreens.waitFor(() -> "通讯录更新成功".equals(ShadowToast.getTextOfLatestToast()));
		// The details screen opened earlier is reused. Tapping star now starts another activity,
		// which follow takes, and the button then shows the star label again.
		details.findViewById(R.id.btn_star).performClick();
		AppScreens.follow(details);
		assertEquals(details.getString(R.string.str_star_mark), text(details, R.id.btn_star));
	}

	@Test
	public void searchFindsAColleagueByPinyinAndOpensThem() throws Exception {
		HomePagerActivity home = AppScreens.home("13800000004");
		// The tree must show 刘洋 before the search runs.
		ListView tree = home.findViewById(R.id.fl_contacts).findViewById(R.id.list_view);
		AppScreens.waitFor(() -> index(tree, R.id.caption, "刘洋") >= 0);
		SearchView search = home.getWindow().getDecorView().findViewById(R.id.menu_search_item);
		// With submit set to false the query is only typed. The pinyin prefix wangf must match
		// exactly one colleague, whose details show 王芳.
		search.setQuery("wangf", false);
		// Results are drawn in a second ListView, child 1 of fl_contacts, while fl_contacts itself
		// stays visible.
		ListView found = (ListView) ((ViewGroup) home.findViewById(R.id.fl_contacts)).getChildAt(1);
		assertEquals(View.VISIBLE, home.findViewById(R.id.fl_contacts).getVisibility());
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		Activity details = AppScreens.follow(home);
		assertTrue(details instanceof ContactDetailsActivity);
		assertEquals("王芳", text(details, R.id.tv_name));
		// Clearing the query hides the result list again.
		search.setQuery("", false);
		assertEquals(View.GONE, found.getVisibility());
	}

	@Test
	public void exploreRowsOpenTheirScreensAndACommentOnMyPostShowsTheBadgeUntilTheFeedOpens() throws Exception {
		// Storage is marked mounted before sign-in, so the state holds for every screen this test
		// opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomePagerActivity home = AppScreens.home("13800000001");
		home.findViewById(R.id.tv_tab_explore).performClick();
		String notice = UUID.randomUUID().toString();
		// ZHANG publishes a notice with a fresh id and LI comments on it. The signed-in account
		// must then see a badge of 1 on the share row.
		AppScreens.call("PublishNotice", ZHANG, "{\"cusNoticeDto\":{\"id\":\"" + notice
				+ "\",\"isPublic\":true,\"noticeContent\":\"新产品上线\"}}");
		AppScreens.call("AddComment", LI, "{\"cusCommentDto\":{\"id\":\"" + UUID.randomUUID()
				+ "\",\"noticeId\":\"" + notice + "\",\"cometContent\":\"恭喜\"}}");
		TextView badge = home.findViewById(R.id.tv_share_tag);
		AppScreens.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());

		// Each pair maps an explore row id to the activity class it must open. Every open taps
		// home again, so each row is reached from the same page.
		Object[][] rows = { { R.id.micro_share, NoticeActivity.class }, { R.id.personal_info, PersonalInfoActivity.class },
				{ R.id.setting, SettingActivity.class }, { R.id.share_app, ShareAppActivity.class },
				{ R.id.about, AboutActivity.class }, { R.id.function_features, FeaturesActivity.class },
				{ R.id.my_add_friends, LocalContactsActivity.class } };
		for (Object[] row : rows) {
			assertEquals(row[1], open(home, (Integer) row[0]).getClass());
		}
		// The badge is gone once the notice feed (micro_share, the first row) has been opened.
		assertEquals(View.GONE, badge.getVisibility());
		// The gold row is checked only through the class name of the next started intent.
		home.findViewById(R.id.my_gold).performClick();
		assertEquals(GoldMainActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheVersionAndChecksForUpdates() throws Exception {
		HomePagerActivity home = AppScreens.home("13800000001");
		home.findViewById(R.id.tv_tab_explore).performClick();
		Activity about = open(home, R.id.about);
		// The version line is the app name followed by " V1.0".
		assertEquals(about.getString(R.string.app_name) + " V1.0", text(about, R.id.app_version));
		// With the installed version equal to the server's 1.0, the check reports that the app is
		// up to date.
		about.findViewById(R.id.about_update).performClick();
		AppScreens.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// an older install is told of the seed's 1.0 and where to get it
		shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName()).versionName = "0.9";
		// With Robolectric's package info lowered to 0.9, the same check reports V1.0 and the APP
		// download address.
		about.findViewById(R.id.about_update).performClick();
		AppScreens.waitFor(() -> ("发现新版本 V1.0，下载地址：" + APP).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareAppHandsTheAppsShareContentToTheShareChooser() throws Exception {
		HomePagerActivity home = AppScreens.home("13800000001");
		home.findViewById(R.id.tv_tab_explore).performClick();
		Activity share = open(home, R.id.share_app);
		ShareView targets = share.findViewById(R.id.qrcode_shareview);
		((GridView) targets.getChildAt(2)).performItemClick(null, 0, 0);
		// peek waits for the intent without taking it off the queue; next then takes it.
		AppScreens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the app's share line followed by the APP address.
		assertEquals("企业聊天 同事聊天、公司通知，一个应用就够了，快来下载 " + APP, send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
