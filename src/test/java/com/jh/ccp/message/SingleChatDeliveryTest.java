package com.jh.ccp.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.jh.ccp.AppScreens;
import com.jh.ccp.R;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.SummaryDao;
import com.jh.common.messagecenter.protocal.SocketApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.StandIns;

/**
 * Single chat through the message-center stand-in: the app is one user, a plain client of the
 * stand-in ({@link CenterClient}) the other. A message to the app user is stored, summarised and
 * notified when it arrives online, and comes in the offline batch at the next login.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleChatDeliveryTest {

	static final String U1 = "6f1c2a10-0001-4c5e-9a01-000000000001";
	static final String U2 = "6f1c2a10-0002-4c5e-9a01-000000000002";
	static final String U3 = "6f1c2a10-0003-4c5e-9a01-000000000003";
	static final String U4 = "6f1c2a10-0004-4c5e-9a01-000000000004";

	static {
		StandIns.startForTests();
	}

	/** A chat packet's msg as the app writes it. */
	static String text(String content) {
		return "{\"content\":\"" + content + "\",\"filetype\":0}";
	}

	@Test
	public void messageToAnOnlineUserIsStoredSummarisedAndNotified() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppScreens.home("13800000002");
		String msgid = UUID.randomUUID().toString();
		try (CenterClient wang = new CenterClient(U3)) {
			wang.send("CCP_CHAT_MSG", "SEND_MSG", "fromuid", U3, "touid", U2, "msgid", msgid, "msg", text("在线的消息"));
			AppScreens.waitFor(() -> SummaryDao.getInstance(app).getMessageSummary(U2, U3) != null
					&& "在线的消息".equals(SummaryDao.getInstance(app).getMessageSummary(U2, U3).getContent()));
		}
		assertEquals("在线的消息", ChatContentDao.getInstance(app).getChatEntityToMsgId(U2, msgid).getContent());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("王芳" + app.getString(R.string.str_recive_1_message),
				shadowOf(nm).getAllNotifications().get(0).tickerText);
	}

	@Test
	public void messageToAnOfflineUserArrivesAtItsNextLogin() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// the app is not running (an earlier test of this JVM may have left its connection open)
		SocketApi.getInstance(app).closeSocket();
		try (CenterClient zhang = new CenterClient(U1)) {
			for (String text : new String[] {"离线一", "离线二"}) {
				String msgid = UUID.randomUUID().toString();
				zhang.send("CCP_CHAT_MSG", "SEND_MSG", "fromuid", U1, "touid", U3, "msgid", msgid, "msg", text(text));
				zhang.await("CCP_CHAT_MSG", "SEND_MSG", p -> msgid.equals(p.get("msgid")));
			}
		}
		AppScreens.home("13800000003");
		AppScreens.waitFor(() -> SummaryDao.getInstance(app).getMessageSummary(U3, U1) != null);
		List<String> stored = new ArrayList<>();
		for (ChatEntity entity : ChatContentDao.getInstance(app).findChatContents(U3, U1, 0)) {
			stored.add(entity.getContent());
		}
		assertTrue(stored.containsAll(List.of("离线一", "离线二")));
		MessageSummary summary = SummaryDao.getInstance(app).getMessageSummary(U3, U1);
		assertEquals("离线二", summary.getContent());
		assertEquals(stored.size(), summary.getCount());
	}
}
