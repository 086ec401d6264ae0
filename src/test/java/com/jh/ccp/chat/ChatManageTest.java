/*
 * Checks what a user does with messages, chat settings and groups, each starting from a seed
 * user's home page under Robolectric. Tests move between screens with the ChatScreens helpers and
 * check results both on screen and through ChatContentDao, SummaryDao and GroupDao. Where the app
 * must react to another client, a CenterClient for another user sends the group-protocol messages.
 * One test cuts HTTP by setting JVM proxy properties; the @After method clears them so later tests
 * reach the file server again.
 */
package com.jh.ccp.chat;

import static com.jh.ccp.AppScreens.controller;
import static com.jh.ccp.AppScreens.follow;
import static com.jh.ccp.AppScreens.home;
import static com.jh.ccp.AppScreens.say;
import static com.jh.ccp.AppScreens.waitFor;
import static com.jh.ccp.chat.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;

import com.jh.ccp.AppScreens;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.activity.ChatActivity;
import com.jh.ccp.activity.ChatSettingActivity;
import com.jh.ccp.activity.GroupListActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.GroupDao;
import com.jh.ccp.dao.SummaryDao;
import com.jh.ccp.message.CenterClient;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** What a user does with a chat's messages, its settings and groups. */
@RunWith(RobolectricTestRunner.class)
public class ChatManageTest {

	static {
		StandIns.startForTests();
	}

	/**
	 * Clearing only http.proxyHost is enough: without a host, Java's HTTP handler sends requests
	 * directly and ignores the port and nonProxyHosts properties. The method also runs partway
	 * through a test.
	 */
	@After
	public void online() {
		System.clearProperty("http.proxyHost");
	}

	@Test
	public void photoThatFailedToUploadIsResentAndSavedFromTheViewer() throws Exception {
		Activity chat = chatWith(home("13800000003"), "李娜");
		int n = count(chat);
		// the file server cannot be reached: every HTTP request goes to a closed port
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Port 1 on the loopback address is the closed port every request is sent to.
		System.setProperty("http.proxyPort", "1");
		// Java's default http.nonProxyHosts lets localhost and 127.* bypass the proxy; emptying it
		// sends local requests to the closed port too.
		System.setProperty("http.nonProxyHosts", "");
		more(chat, R.id.iv_take_image);
		pick(chat, 1, new Intent().setData(Uri.fromFile(png(chat, 40, 40))));
		// A visible iv_state on row n is the failed-upload mark the test waits for.
		waitFor(() -> count(chat) == n + 1 && row(messages(chat), n).findViewById(R.id.iv_state).getVisibility() == View.VISIBLE);
		online();
		// With the proxy cleared, tapping the failed mark sends the photo again.
		row(messages(chat), n).findViewById(R.id.iv_state).performClick();
		tapBubble(sentRow(chat, n + 1));
		click(follow(chat), R.id.btn_save);
		// Formatting with an empty argument gives the toast text that comes before the saved path.
		String done = chat.getString(R.string.str_toast_save_img, "");
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(done + Constants.STORAGE_PATH_IMG));
		// The rest of the toast after that prefix is the saved file's path, and the file must not
		// be empty.
		assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(done.length())).length() > 0);
	}

	@Test
	public void olderMessagesShowOnPull() throws Exception {
		HomePagerActivity home = home("13800000003");
		// 16 messages from U2 to U3 are sent, one more than the 15 the chat shows when it opens.
		for (int i = 0; i < 16; i++) {
			say(U2, U3, 0, "第" + i + "条");
		}
		waitFor(() -> "第15条".equals(ChatContentDao.getInstance(home).getLastChatEntity(U3, U2).getContent()));
		Activity chat = chatWith(home, "李娜");
		ListView list = messages(chat);
		// Of 16 stored, only 15 are shown, leaving one older message for the pull to load.
		assertEquals(15, count(chat));
		String first = text(row(list, 0), R.id.tv_text);
		// scrolled to the top, the user pulls the list down
		list.setSelection(0);
		View pull = chat.findViewById(R.id.pull_refresh_view);
		long t = SystemClock.uptimeMillis();
		// The gesture is a down at y = 10 followed by moves to 200 and 300, a 290-pixel pull on
		// the refresh view.
		for (int y : new int[] { 10, 200, 300 }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		waitFor(() -> count(chat) > 15);
		// Older rows are added above, so the former first row moves down by count - 15; with one
		// more row the count is 16 and it is now row 1.
		assertEquals(first, text(row(list, count(chat) - 15), R.id.tv_text));
	}

	@Test
	public void longPressCopiesDeletesAndSelectsSeveralAndADraftIsKept() throws Exception {
		HomePagerActivity home = home("13800000004");
		Activity chat = chatWith(home, "王芳");
		send(chat, "复制 c1");
		send(chat, "删除 c2");
		ListView list = send(chat, "多选 c3");
		int n = count(chat);
		// Row n - 3 is the first of the three messages just sent.
		longPress(list, n - 3, R.id.tv_copy);
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("复制 c1", clip.getPrimaryClip().getItemAt(0).getText().toString());
		longPress(list, n - 2, R.id.tv_delete);
		// After the delete, the third message has moved up into row n - 2.
		assertEquals("多选 c3", text(row(list, n - 2), R.id.tv_text));
		// "more" selects the row; a tap on another adds it; delete and confirm removes both
		longPress(list, n - 2, R.id.tv_more);
		tapBubble(row(list, n - 3));
		click(chat, R.id.iv_delete);
		ok();
		// The select-several delete removed two rows and the earlier single delete one, so n - 3
		// rows remain.
		assertEquals(n - 3, count(chat));
		for (ChatEntity left : ChatContentDao.getInstance(chat).findChatContents(U4, U3, 0)) {
			// The pattern is two characters, a space, then c1, c2 or c3, so none of the three test
			// messages may stay stored.
			assertFalse(left.getContent().matches(".. c[123]"));
		}
		// text left in the input is kept as the chat's draft
		((EditText) chat.findViewById(R.id.et_content)).setText("草稿 d1");
		chat.onBackPressed();
		MessageSummary summary = SummaryDao.getInstance(chat).getMessageSummary(U4, U3);
		// Leaving with text in the input stores a summary with filetype 8 whose content is that
		// text.
		assertEquals(8, summary.getFiletype());
		assertEquals("草稿 d1", summary.getContent());
		// Reopening the same chat puts the draft back in the input.
		assertEquals("草稿 d1", text(chatWith(home, "王芳").getWindow().getDecorView(), R.id.et_content));
	}

	@Test
	public void singleChatSettingsPinSearchClearAndWidenToAGroup() throws Exception {
		Activity chat = chatWith(home("13800000001"), "刘洋");
		send(chat, "历史 h1");
		send(chat, "之后 h2");
		Activity settings = settings(chat);
		click(settings, R.id.chb_head_chat);
		// pinned, left and back, unpinned, left and back: not pinned; then pinned again
		controller(settings).pause().resume();
		click(settings, R.id.chb_head_chat);
		controller(settings).pause().resume();
		// Pinned then unpinned across a round trip must leave the summary not pinned; the next
		// toggle pins it again.
		assertFalse(SummaryDao.getInstance(chat).getMessageSummary(U1, U4).isTop());
		click(settings, R.id.chb_head_chat);
		click(settings, R.id.rl_search_chat_history);
		Activity history = follow(settings);
		((EditText) history.findViewById(R.id.et_search)).setText("历史 h1");
		ListView hits = (ListView) history.findViewById(R.id.lv_history);
		// Only the first message matches the search text, so there is exactly one hit.
		assertEquals(1, hits.getAdapter().getCount());
		Activity found = clickRow(hits, 0);
		waitFor(() -> count(found) > 1);
		// Opening the hit loads the history around it, and the later message is its last row.
		assertEquals("之后 h2", text(row(messages(found), count(found) - 1), R.id.tv_text));
		click(settings, R.id.rl_clear_chat_history);
		ok();
		// back in the chat: it reloads empty, and the chat is pinned
		settings.finish();
		controller(settings).pause();
		returnResult(chat, settings);
		// The round trip makes the chat reload from the now-cleared store.
		controller(chat).pause().resume();
		waitFor(() -> count(chat) == 0);
		// Clearing the history keeps the pin set just before.
		assertTrue(SummaryDao.getInstance(chat).getMessageSummary(U1, U4).isTop());
		// "+" in a single chat: a group of the peer, the user and the picks opens
		settings = settings(chat);
		GridView grid = (GridView) settings.findViewById(R.id.gv_group_chat);
		// In a single chat, the grid's last cell is "+".
		row(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.header_view).performClick();
		Activity group = followTo(pickMembers(settings, "市场部"), ChatActivity.class);
		GroupInfoDTO made = GroupDao.getInstance(group).findGroup(U1, group.getIntent().getStringExtra("chatId"));
		// Members are ordered peer (U4), signed-in user (U1), then the picked department's U3.
		assertEquals("[\"" + U4 + "\",\"" + U1 + "\",\"" + U3 + "\"]", made.getMembers());
	}

	@Test
	public void messageIsForwardedToAGroupFoundBySearch() throws Exception {
		HomePagerActivity home = home("13800000003");
		String id = createGroup(groups(home), "研发部");
		Activity chat = chatWith(home, "李娜");
		// Forwards the message just sent, the chat's last row.
		longPress(send(chat, "群转发 gf1"), count(chat) - 1, R.id.tv_forward);
		// the "groups" row, then the search box: initials of another name, then of "王芳的群"
		Activity groups = clickRow((ListView) follow(chat).findViewById(R.id.list_view), 0);
		ListView list = (ListView) groups.findViewById(R.id.list_view);
		waitFor(() -> groupIds(list).contains(id));
		SearchView search = find(groups.getWindow().getDecorView(), SearchView.class);
		// These initials do not match the group, so it must drop out of the filtered list.
		search.setQuery("zwdq", false);
		waitFor(() -> !groupIds(list).contains(id));
		search.setQuery("wfdq", false);
		waitFor(() -> groupIds(list).contains(id));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// With the matching initials, every remaining row's name starts with the same group
			// name.
			assertTrue(text(row(list, i), R.id.tv_user_name).startsWith("王芳的群"));
		}
		Activity target = clickRow(list, indexOfGroup(list, id));
		assertEquals(id, target.getIntent().getStringExtra("chatId"));
		// loaded makes sure the target has shown its stored messages before the last one is
		// checked.
		assertEquals("群转发 gf1", text(sentRow(target, count(loaded(target))), R.id.tv_text));
	}

	@Test
	public void inContactModeTheGroupsRowOpensTheGroupListWhereAGroupIsMade() throws Exception {
		Activity settings = appSettings(home("13800000002"));
		click(settings, R.id.bt_change_contact);
		// tv_gril is the dialog choice that switches the home page to contact mode.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_gril).performClick();
		HomePagerActivity contactMode = (HomePagerActivity) follow(settings);
		click(contactMode, R.id.tv_tab_contacts);
		// In contact mode the first child of fl_contacts is the people list.
		ListView people = (ListView) ((ViewGroup) contactMode.findViewById(R.id.fl_contacts)).getChildAt(0);
		// Row 0 now reads as the groups row.
		assertEquals(contactMode.getString(R.string.str_group), text(row(people, 0), R.id.tv_user_name));
		// the people under it still open as the person tapped
		String first = text(row(people, 1), R.id.tv_user_name);
		// Row 1 still opens the details of the person it shows.
		assertEquals(first, text(clickRow(people, 1).getWindow().getDecorView(), R.id.tv_name));
		row(people, 0).performClick();
		GroupListActivity groups = (GroupListActivity) follow(contactMode);
		waitFor(() -> groups.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		// the picker lists people, not departments
		String id = createGroup(groups, "王芳");
		// The signed-in U2 becomes manager of the group it made.
		assertEquals(U2, GroupDao.getInstance(groups).findGroup(U2, id).getManagerid());
	}

	@Test
	public void groupSettingsAddRenameAndQuit() throws Exception {
		GroupListActivity groups = groups(home("13800000002"));
		String id = createGroup(groups, "市场部");
		Activity settings = settings(groupChat(groups, id));
		GridView grid = (GridView) settings.findViewById(R.id.gv_group_chat);
		// 王芳 leaves the group while its settings are open
		try (CenterClient wang = new CenterClient(U3)) {
			int before = grid.getAdapter().getCount();
			// The quit message carries key/value pairs: sender U3, the group id, and isManager
			// "0".
			wang.send("CCP_GROUP_MSG", "USER_QUIT_GROUP", "fromuid", U3, "groupid", id, "isManager", "0");
			waitFor(() -> grid.getAdapter().getCount() == before - 1);
		}
		int n = grid.getAdapter().getCount();
		// "+" sits before the manager's "−"
		row(grid, n - 2).findViewById(R.id.header_view).performClick();
		returnResult(settings, pickMembers(settings, "张伟"));
		waitFor(() -> grid.getAdapter().getCount() == n + 1);
		// The added member takes position n - 2, ahead of "+" and "−".
		assertEquals("张伟", text(row(grid, n - 2), R.id.tv_user_name));
		// After U3 quit and U1 was added, the members are U2 then U1.
		assertEquals("[\"" + U2 + "\",\"" + U1 + "\"]", GroupDao.getInstance(settings).findGroup(U2, id).getMembers());
		click(settings, R.id.group_name_layout);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.et_content)).setText("项目组 g1");
		rename.findViewById(R.id.btn_ok).performClick();
		// The new name shows once the rename has gone through.
		waitFor(() -> "项目组 g1".equals(text(settings.getWindow().getDecorView(), R.id.group_name)));
		click(settings, R.id.quit_btn);
		ok();
		followTo(settings, HomePagerActivity.class);
	}

	@Test
	public void groupSettingsOpenWithTheMembersFromTheConversations() throws Exception {
		// 李娜 makes a group with 张伟 and he makes one with her; he writes in each (his message is
		// the group's id)
		try (CenterClient zhang = new CenterClient(U1)) {
			HomePagerActivity home = home("13800000002");
			// U2 makes a group with U1 from the group list.
			String created = createGroup(groups(home), "张伟");
			zhang.drain();
			zhang.send("CCP_GROUP_MSG", "CREATE_GROUP", "fromuid", U1, "phtourl", "", "grpusers", "[\"" + U2 + "\"]",
					"grpname", "周会");
			// ids holds the group U2 made and the id U1's create request came back with.
			String[] ids = { created, zhang.await("CCP_GROUP_MSG", "CREATE_GROUP", p -> true).get("groupid") };
			SummaryDao summaries = SummaryDao.getInstance(home);
			for (String id : ids) {
				// Each group gets one message whose content is its own id, so its summary row can
				// be found by that text.
				zhang.send("CCP_GROUP_MSG", "SEND_MSG", "fromuid", U1, "groupid", id, "msgid", id + "-m",
						"msg", "{\"content\":\"" + id + "\",\"filetype\":0}");
				// Waits for the summary so the home list can show the conversation.
				waitFor(() -> summaries.getMessageSummary(U2, id) != null);
			}
			// A pause and resume of home refreshes its summary list.
			controller(home).pause().resume();
			openSettingsWithMembers(home, ids);
			// she signs in again: the new home page's group list replaces the stored groups
			CCPApplication.getInstance().logOut(false, false);
			AppScreens.started(home);
			HomePagerActivity again = home("13800000002");
			// Waits until the stored members of U1's group no longer contain a double-quote
			// character.
			waitFor(() -> !String.valueOf(GroupDao.getInstance(again).findGroup(U2, ids[1]).getMembers()).contains("\""));
			openSettingsWithMembers(again, ids);
		}
	}

	/** Each group's conversation, then its settings: they show 张伟 and 李娜. */
	private static void openSettingsWithMembers(HomePagerActivity home, String[] ids) throws Exception {
		ListView list = (ListView) home.findViewById(R.id.lv_summary);
		// Waiting until the list matches the stored summaries ensures both group rows are present
		// before searching.
		waitFor(() -> list.getAdapter().getCount() == SummaryDao.getInstance(home).findMessageSummarys(U2).size());
		for (String id : ids) {
			// The summary row reads sender name, a colon, then the message content, which is the
			// group id.
			Activity settings = settings(clickRow(list, indexOf(list, R.id.tv_mes_content, "张伟:" + id)));
			assertTrue(settings instanceof ChatSettingActivity);
			GridView grid = (GridView) settings.findViewById(R.id.gv_group_chat);
			// indexOf throws an AssertionError when no row matches, so these two calls act as
			// checks that both members are listed.
			indexOf(grid, R.id.tv_user_name, "张伟");
			indexOf(grid, R.id.tv_user_name, "李娜");
		}
	}

}
