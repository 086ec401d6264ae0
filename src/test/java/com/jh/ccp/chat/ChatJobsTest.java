/*
 * Checks the main chat jobs end to end under Robolectric, starting each from the home page of a
 * seed user. Tests reach chats and groups through ChatScreens, send through the real input or the
 * more panel, and wait with waitFor or sentRow because sending, receiving and downloading finish
 * after the click returns. Incoming traffic is made with AppScreens.say, and the results are
 * checked in three places: the rendered rows, the DAOs, and the shadow notification manager.
 */
package com.jh.ccp.chat;

import static com.jh.ccp.AppScreens.follow;
import static com.jh.ccp.AppScreens.home;
import static com.jh.ccp.AppScreens.say;
import static com.jh.ccp.AppScreens.waitFor;
import static com.jh.ccp.chat.ChatScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.ccp.AppScreens;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.R;
import com.jh.ccp.activity.GroupListActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.bean.PictrueInfo;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.GroupDao;
import com.jh.ccp.dao.SummaryDao;
import com.jh.util.GsonUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIns;

/**
 * The chat jobs, from the home page against the stand-ins: a text sent and
 * shown as sent, a camera and an album photo shown in the other user's chat, a message received,
 * one forwarded, a group created in the picker, a member removed; and an incoming message's
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	static {
		StandIns.startForTests();
	}

	@Test
	public void textWithEmojiIsSentAndShownAsSent() throws Exception {
		Activity chat = chatWith(home("13800000001"), "李娜");
		int n = count(chat);
		// the emoji icon at the input's right end opens the panel; its first emoji is [微笑]
		EditText input = (EditText) chat.findViewById(R.id.et_content);
		// Both events land at x = input.getWidth(), the input's right end, and share one time t,
		// so they form a tap on the emoji icon.
		long t = SystemClock.uptimeMillis();
		input.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, input.getWidth(), 1, 0));
		input.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, input.getWidth(), 1, 0));
		((GridView) chat.findViewById(R.id.gv_emoji)).performItemClick(null, 0, 0);
		input.append("你好 t1");
		click(chat, R.id.btn_send);
		CharSequence shown = ((TextView) sentRow(chat, n + 1).findViewById(R.id.tv_text)).getText();
		assertEquals("[微笑]你好 t1", shown.toString());
		// The emoji code is 4 characters, '[', two characters and ']', so spans over 0..4 must
		// hold exactly one ImageSpan while the text keeps the code.
		assertEquals(1, ((Spanned) shown).getSpans(0, 4, ImageSpan.class).length);
	}

	/**
	 * Native graphics make Bitmap compress and decode produce real images, which the byte
	 * comparison and the 48 and 40 pixel heights checked below depend on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's graphics mode
	public void cameraAndAlbumPhotosAreSentAndShowInTheOtherUsersChat() throws Exception {
		Activity chat = chatWith(home("13800000001"), "刘洋");
		int n = count(chat);
		more(chat, R.id.iv_take_image);
		// Item 0 is answered with a "data" extra holding a 64 x 48 bitmap.
		pick(chat, 0, new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		sentRow(chat, n + 1);
		// the file server keeps the compressed photo under the URL the message carries
		ChatEntity sent = ChatContentDao.getInstance(chat).getLastChatEntity(U1, U4);
		// The photo's URL comes from the PictrueInfo JSON, and the downloaded bytes must equal the
		// local compressed file byte for byte.
		try (InputStream in = new URL(GsonUtil.fromJson(sent.getContent(), PictrueInfo.class).getUrl()).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(sent.getLocalpath()).toPath()), in.readAllBytes());
		}
		more(chat, R.id.iv_take_image);
		// Item 1 is answered with the URI of a 40 x 40 PNG file.
		pick(chat, 1, new Intent().setData(Uri.fromFile(png(chat, 40, 40))));
		sentRow(chat, n + 2);
		// 刘洋 signs in on this phone: he gets both, and his chat shows the pictures it downloaded
		CCPApplication.getInstance().logOut(false, false);
		AppScreens.started(chat);
		// Home user 13800000004 is U4, the peer the two photos were sent to.
		Activity his = chatWith(home("13800000004"), "张伟");
		ListView list = messages(his);
		int m = count(his);
		// The camera photo was sent first, so it is the second-last row and the album photo the
		// last.
		ImageView camera = (ImageView) row(list, m - 2).findViewById(R.id.iv_pictrue);
		ImageView album = (ImageView) row(list, m - 1).findViewById(R.id.iv_pictrue);
		// The heights 48 and 40 match the two bitmaps as sent, so each cell shows its own
		// downloaded picture; the wait covers the downloads finishing.
		waitFor(() -> height(camera) == 48 && height(album) == 40);
	}

	private static int height(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight();
	}

	@Test
	public void receivedMessageIsShownAndItsAvatarOpensTheSender() throws Exception {
		Activity chat = chatWith(home("13800000001"), "刘洋");
		int n = count(chat);
		// From U4 to U1; the third argument 0 is the one the other text messages in these tests
		// use.
		say(U4, U1, 0, "收到 r1");
		waitFor(() -> count(chat) == n + 1);
		// Zero-based index n is the new row, because the count was n before it arrived.
		assertEquals("收到 r1", text(row(messages(chat), n), R.id.tv_text));
		row(messages(chat), n).findViewById(R.id.iv_header_view).performClick();
		assertEquals("刘洋", text(follow(chat).getWindow().getDecorView(), R.id.tv_name));
	}

	@Test
	public void messageIsForwardedToAColleague() throws Exception {
		Activity chat = chatWith(home("13800000001"), "李娜");
		ListView list = send(chat, "转发 f1");
		// count - 1 is the message just sent.
		longPress(list, count(chat) - 1, R.id.tv_forward);
		ListView users = (ListView) follow(chat).findViewById(R.id.list_view);
		Activity target = loaded(clickRow(users, indexOf(users, R.id.tv_user_name, "刘洋")));
		// The forward target opens as a chat whose chatId is U4.
		assertEquals(U4, target.getIntent().getStringExtra("chatId"));
		assertEquals("转发 f1", text(sentRow(target, count(target)), R.id.tv_text));
	}

	@Test
	public void managerRemovesAMemberAndQuits() throws Exception {
		GroupListActivity groups = groups(home("13800000001"));
		String id = createGroup(groups, "市场部", "研发部");
		Activity settings = settings(groupChat(groups, id));
		GridView grid = (GridView) settings.findViewById(R.id.gv_group_chat);
		// n is the grid size before removal; the manager's remove cell is the last one, at n - 1.
		int n = grid.getAdapter().getCount();
		// the manager's "−" cell, then the mark on 王芳
		row(grid, n - 1).findViewById(R.id.header_view).performClick();
		row(grid, indexOf(grid, R.id.tv_user_name, "王芳")).findViewById(R.id.remove_btn).performClick();
		waitFor(() -> grid.getAdapter().getCount() == n - 1);
		// getMembers is text, so contains checks that U3's id no longer appears in the stored
		// member list.
		assertFalse(GroupDao.getInstance(settings).findGroup(U1, id).getMembers().contains(U3));
		click(settings, R.id.quit_btn);
		ok();
		// After confirming quit, the screens the app starts are followed until the home page
		// shows.
		followTo(settings, HomePagerActivity.class);
		assertNull(GroupDao.getInstance(settings).findGroup(U1, id));
	}

	@Test
	public void incomingMessageNotifiesByTheRemindSettingsAndATapOpensTheChat() throws Exception {
		HomePagerActivity home = home("13800000004");
		// Explore, settings, reminders: no sound
		Activity setting = appSettings(home);
		click(setting, R.id.bt_remind_settings);
		// Tapping the prompt tone turns sound off, which the defaults check below relies on.
		click(follow(setting), R.id.bt_prompt_tone);
		// 李娜's chat set to "do not disturb", then closed
		Activity chat = chatWith(home, "李娜");
		Activity settings = settings(chat);
		click(settings, R.id.chb_shield);
		// Both screens are destroyed so the next message arrives with no chat open.
		AppScreens.controller(settings).pause().stop().destroy();
		AppScreens.controller(chat).pause().stop().destroy();
		say(U2, U4, 0, "免打扰 m1");
		// its summary is written after a notification would have been
		waitFor(() -> {
			MessageSummary m = SummaryDao.getInstance(home).getMessageSummary(U4, U2);
			return m != null && "免打扰 m1".equals(m.getContent());
		});
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification may have a ticker starting with the muted sender's name, whether left
		// from earlier or from this message.
		for (Notification earlier : shadowOf(nm).getAllNotifications()) {
			assertFalse(earlier.tickerText.toString().startsWith("李娜"));
		}
		say(U3, U4, 0, "通知 n1");
		// The expected ticker is the sender's name followed by the one-message string resource.
		String ticker = "王芳" + home.getString(R.string.str_recive_1_message);
		// Exactly one notification must exist and carry that ticker.
		waitFor(() -> shadowOf(nm).size() == 1 && ticker.equals(shadowOf(nm).getAllNotifications().get(0).tickerText));
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		// Defaults equal to DEFAULT_VIBRATE alone mean vibration stays on while sound is off.
		assertEquals(Notification.DEFAULT_VIBRATE, shown.defaults);
		// Sending the content intent starts the chat; follow picks up the screen it started from
		// home.
		shown.contentIntent.send();
		Activity opened = loaded(follow(home));
		assertEquals("通知 n1", text(row(messages(opened), count(opened) - 1), R.id.tv_text));
	}
}
