package com.jh.ccp.chat;

import static com.jh.ccp.AppScreens.follow;
import static com.jh.ccp.AppScreens.started;
import static com.jh.ccp.AppScreens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.ccp.R;
import com.jh.ccp.activity.GroupListActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.utils.MediaPickActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper for the chat jobs: reaches chats, groups and settings from the home page as a user
 * does and answers the system screens the app opens. U1..U4 are the seed users 13800000001..4
 * (张伟, 李娜, 王芳, 刘洋).
 */
public final class ChatScreens {

	static final String U1 = "6f1c2a10-0001-4c5e-9a01-000000000001";
	static final String U2 = "6f1c2a10-0002-4c5e-9a01-000000000002";
	static final String U3 = "6f1c2a10-0003-4c5e-9a01-000000000003";
	static final String U4 = "6f1c2a10-0004-4c5e-9a01-000000000004";

	private ChatScreens() {
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Home: contacts, "contacts" row, the colleague, "send message"; returns the loaded chat. */
	static Activity chatWith(HomePagerActivity home, String name) throws Exception {
		ListView list = (ListView) headerRow(home, 0).findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter().getCount() > 0);
		Activity details = clickRow(list, indexOf(list, R.id.tv_user_name, name));
		click(details, R.id.btn_message);
		return loaded(follow(details));
	}

	/** Home: contacts tab, header row i of the directory (0 contacts, 1 groups). */
	static Activity headerRow(HomePagerActivity home, int i) throws Exception {
		click(home, R.id.tv_tab_contacts);
		ListView tree = (ListView) home.findViewById(R.id.fl_contacts).findViewById(R.id.list_view);
		row(tree, i).performClick();
		return follow(home);
	}

	/** Home: the explore tab, its settings row; returns the settings screen. */
	static Activity appSettings(HomePagerActivity home) throws Exception {
		click(home, R.id.tv_tab_explore);
		click(home, R.id.setting);
		return follow(home);
	}

	/** Waits until the chat shows the stored messages it opened with (15 at most). */
	static Activity loaded(Activity chat) throws Exception {
		int stored = ChatContentDao.getInstance(chat).findChatContents(OrgUserInfoDTO.getInstance().getUserId(),
				chat.getIntent().getStringExtra("chatId"), 0).size();
		waitFor(() -> count(chat) == stored);
		return chat;
	}

	static ListView messages(Activity chat) {
		return (ListView) chat.findViewById(R.id.lv_chat_message);
	}

	static int count(Activity chat) {
		return messages(chat).getAdapter().getCount();
	}

	/** Waits until the chat shows n rows, the last one as sent; returns that row. */
	static View sentRow(Activity chat, int n) throws Exception {
		waitFor(() -> count(chat) == n && sent(row(messages(chat), n - 1)));
		return row(messages(chat), n - 1);
	}

	private static boolean sent(View row) {
		return row.findViewById(R.id.progress_state).getVisibility() == View.GONE
				&& row.findViewById(R.id.iv_state).getVisibility() == View.GONE
				&& row.findViewById(R.id.ll_load).getVisibility() != View.VISIBLE;
	}

	/** Types a text, taps send, waits until it shows as sent; returns the message list. */
	static ListView send(Activity chat, String text) throws Exception {
		((EditText) chat.findViewById(R.id.et_content)).setText(text);
		click(chat, R.id.btn_send);
		waitFor(() -> text.equals(text(row(messages(chat), count(chat) - 1), R.id.tv_text)));
		sentRow(chat, count(chat));
		return messages(chat);
	}

	/** Opens the chat's "more" panel and taps one of its items. */
	static void more(Activity chat, int item) {
		click(chat, R.id.iv_chat_more);
		click(chat, item);
	}

	static void tapBubble(View row) {
		((View) row.findViewById(R.id.tv_text).getParent()).performClick();
	}

	/** Long-presses a row's bubble and taps an action of the menu it opens. */
	static void longPress(ListView list, int position, int action) {
		((View) row(list, position).findViewById(R.id.tv_text).getParent()).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(action).performClick();
	}

	/** Taps OK in the confirmation dialog just shown. */
	static void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}

	/** The chat's settings item, once the chat has read its group or colleague; returns the settings screen. */
	static Activity settings(Activity chat) throws Exception {
		waitFor(() -> text(chat.getWindow().getDecorView(), R.id.title).length() > 0);
		shadowOf(chat).clickMenuItem(R.id.menu_textfield);
		return follow(chat);
	}

	/** Home: the groups row; returns the group list once loaded. */
	static GroupListActivity groups(HomePagerActivity home) throws Exception {
		GroupListActivity groups = (GroupListActivity) headerRow(home, 1);
		waitFor(() -> groups.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		return groups;
	}

	/** The list's "create" item, rows ticked in the picker, OK; returns the new group's id. */
	static String createGroup(GroupListActivity groups, String... captions) throws Exception {
		Set<String> ids = groupIds((ListView) groups.findViewById(R.id.list_view));
		shadowOf(groups).clickMenuItem(R.id.menu_group_create);
		Activity picker = pickMembers(groups, captions);
		waitFor(picker::isFinishing);
		returnResult(groups, picker);
		Set<String> after = groupIds((ListView) groups.findViewById(R.id.list_view));
		after.removeAll(ids);
		return after.iterator().next();
	}

	/** In the member picker "from" started: ticks the rows and taps OK. */
	static Activity pickMembers(Activity from, String... captions) throws Exception {
		Activity picker = follow(from);
		ListView tree = (ListView) picker.findViewById(R.id.list_view);
		waitFor(() -> tree.getAdapter().getCount() > 1);
		for (String caption : captions) {
			row(tree, indexOf(tree, R.id.caption, caption)).findViewById(R.id.box_layout).performClick();
		}
		click(picker, R.id.btn_ok);
		return picker;
	}

	/** The group in the list, then "send message" in its details; returns the chat. */
	static Activity groupChat(GroupListActivity groups, String id) throws Exception {
		ListView list = (ListView) groups.findViewById(R.id.list_view);
		Activity details = clickRow(list, indexOfGroup(list, id));
		click(details, R.id.btn_send_message);
		Activity chat = follow(details);
		waitFor(() -> text(chat.getWindow().getDecorView(), R.id.title).length() > 0);
		return chat;
	}

	static int indexOfGroup(ListView list, String id) {
		int row = 0;
		while (!id.equals(((GroupInfoDTO) list.getAdapter().getItem(row)).getGroupId())) {
			row++;
		}
		return row;
	}

	static Set<String> groupIds(ListView list) {
		Set<String> ids = new HashSet<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((GroupInfoDTO) list.getAdapter().getItem(i)).getGroupId());
		}
		return ids;
	}

	/** Position of the first row whose view id shows the text. */
	static int indexOf(AdapterView<?> list, int id, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View view = row(list, i).findViewById(id);
			if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** A row as the list's adapter shows it now. */
	static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a row (header rows count) and follows what it starts. */
	static Activity clickRow(ListView list, int position) throws Exception {
		list.performItemClick(row(list, position), position, position);
		return follow((Activity) list.getContext());
	}

	/** Hands the result "to" finished with back to "from". */
	static void returnResult(Activity from, Activity to) {
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Follows what the app starts, waiting for each, until a screen of the type shows. */
	static Activity followTo(Activity from, Class<? extends Activity> type) throws Exception {
		while (!type.isInstance(from)) {
			from = started(from);
		}
		return from;
	}

	/** Taps an item of the dialog shown, answers the camera/album MediaPickActivity opens with data. */
	public static void pick(Activity chat, int which, Intent data) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, which, which);
		Intent request = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity pick = Robolectric.buildActivity(MediaPickActivity.class, request).setup().get();
		shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), Activity.RESULT_OK, data);
		returnResult(chat, pick);
	}

	/** A picture file of the given size in the app's cache folder. */
	public static File png(Activity screen, int w, int h) throws Exception {
		File file = new File(screen.getCacheDir(), "pic" + w + "x" + h + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The first view of a type in a view tree (an action bar's action view). */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
