package com.jh.ccp.message;

import static com.jh.ccp.message.SingleChatDeliveryTest.U1;
import static com.jh.ccp.message.SingleChatDeliveryTest.U2;
import static com.jh.ccp.message.SingleChatDeliveryTest.U3;
import static com.jh.ccp.message.SingleChatDeliveryTest.U4;
import static com.jh.ccp.message.SingleChatDeliveryTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jh.ccp.AppScreens;
import com.jh.ccp.R;
import com.jh.ccp.activity.ChatActivity;
import com.jh.ccp.activity.GroupDetailsActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.DeptListElement;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.GroupDao;
import com.jh.ccp.dao.SummaryDao;
import com.jh.ccp.utils.StringUtils;
import com.jh.common.messagecenter.protocal.SocketApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.StandIns;

/**
 * Group chat through the message-center stand-in, the app being one member and plain clients of
 * the stand-in ({@link CenterClient}) the others: a group made in the app's picker carries
 * messages both ways; a member's app follows the group's changes from the center's notices; on a
 * new phone the group list and then a group's members are fetched into GroupDao.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobsTest {

	static {
		StandIns.startForTests();
	}

	@Test
	public void groupCreatedWithAColleagueCarriesMessagesBothWays() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		HomePagerActivity home = AppScreens.home("13800000001");
		// Try-with-resources closes the client's socket at the end, which ends its daemon reader
		// thread through the IOException it then gets.
		try (CenterClient wang = new CenterClient(U3)) {
			// the group list, create; tick the 市场部 (王芳) in the picker, OK
			Activity groups = groupList(home);
			shadowOf(groups).clickMenuItem(R.id.menu_group_create);
			// The picker's start intent is kept so that receiveResult can later hand the picker's
			// result back to the group list under the same request.
			Intent pick = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			Activity picker = AppScreens.follow(groups);
			ListView depts = (ListView) picker.findViewById(R.id.list_view);
			// The department rows load asynchronously; more than one row means the list has been
			// filled in, not only a first row.
			AppScreens.waitFor(() -> depts.getAdapter().getCount() > 1);
			int row = 0;
			// A linear search by caption that assumes a 市场部 row exists.
			while (!"市场部".equals(((DeptListElement) depts.getAdapter().getItem(row)).getCaption())) {
				row++;
			}
			// getView builds a fresh view for that position, and clicking its box layout ticks the
			// department in the adapter's state.
			depts.getAdapter().getView(row, null, depts).findViewById(R.id.box_layout).performClick();
			// Draining before OK leaves only packets caused by the creation in the client's
			// buffer, so the backlog from its login cannot satisfy the await below.
			wang.drain();
			picker.findViewById(R.id.btn_ok).performClick();
			AppScreens.waitFor(picker::isFinishing);
			// Robolectric does not deliver activity results by itself, so the picker's result code
			// is handed to the group list by hand.
			shadowOf(groups).receiveResult(pick, shadowOf(picker).getResultCode(), null);

			// The group id comes from the client's creation notice, which is filtered to notices
			// whose fromuid is the app user U1.
			Map<String, String> created = wang.await("CCP_GROUP_MSG", "CREATE_GROUP_NOTIFY", p -> U1.equals(p.get("fromuid")));
			String groupId = created.get("groupid");
			// Members are compared as the stored string, so the order and the Gson form must match
			// exactly, for example ["…0001","…0003"] for U1 then U3.
			assertEquals(ids(U1, U3), GroupDao.getInstance(app).findGroup(U1, groupId).getMembers());

			ChatActivity.startChatActivity(groups, 0, groupId);
			Activity chat = AppScreens.follow(groups);
			((EditText) chat.findViewById(R.id.et_content)).setText("大家好");
			chat.findViewById(R.id.btn_send).performClick();
			// The msg field carries the JSON the app writes around the text, so only containment
			// is checked.
			wang.await("CCP_GROUP_MSG", "PUSH_MSG", p -> groupId.equals(p.get("groupid")) && p.get("msg").contains("大家好"));

			wang.send("CCP_GROUP_MSG", "SEND_MSG", "fromuid", U3, "groupid", groupId,
					"msgid", UUID.randomUUID().toString(), "msg", text("收到"));
			// The summary's content changing to the reply shows the incoming packet was fully
			// handled, so the last stored entity is the reply itself.
			AppScreens.waitFor(() -> "收到".equals(SummaryDao.getInstance(app).getMessageSummary(U1, groupId).getContent()));
			ChatEntity got = ChatContentDao.getInstance(app).getLastChatEntity(U1, groupId);
			assertEquals(U3, got.getFromid());
			assertEquals(0, got.getChattype());
		}
	}

	@Test
	public void aMemberSeesTheGroupCreatedChangedAndRenamed() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AppScreens.home("13800000002");
		GroupDao groups = GroupDao.getInstance(app);
		try (CenterClient zhang = new CenterClient(U1); CenterClient wang = new CenterClient(U3)) {
			// grpusers leaves out the creator, yet the stored members below include U1 first.
			zhang.send("CCP_GROUP_MSG", "CREATE_GROUP", "fromuid", U1, "phtourl", "", "grpusers", ids(U2, U3), "grpname", "周会");
			// The creator's answer reuses the CREATE_GROUP command and carries the new groupid.
			String groupId = zhang.await("CCP_GROUP_MSG", "CREATE_GROUP", p -> true).get("groupid");
			AppScreens.waitFor(() -> groups.findGroup(U2, groupId) != null);
			assertEquals("周会", groups.findGroup(U2, groupId).getGroupName());
			assertEquals(ids(U1, U2, U3), groups.findGroup(U2, groupId).getMembers());

			zhang.send("CCP_GROUP_MSG", "INVITE_JOIN_GROUP", "fromuid", U1, "groupid", groupId, "usersinvited", ids(U4));
			// Each change waits for the member list it produces before the next one is sent, so
			// the notices reach the app one at a time and in order.
			AppScreens.waitFor(() -> groups.findGroup(U2, groupId).getMembers().equals(ids(U1, U2, U3, U4)));
			zhang.send("CCP_GROUP_MSG", "DELETE_GRPUSER", "fromuid", U1, "groupid", groupId, "delusers", ids(U4));
			AppScreens.waitFor(() -> groups.findGroup(U2, groupId).getMembers().equals(ids(U1, U2, U3)));
			wang.send("CCP_GROUP_MSG", "USER_QUIT_GROUP", "fromuid", U3, "groupid", groupId, "isManager", "0");
			AppScreens.waitFor(() -> groups.findGroup(U2, groupId).getMembers().equals(ids(U1, U2)));
			zhang.send("CCP_GROUP_MSG", "CCP_MODIFY_GROUP", "fromuid", U1, "groupid", groupId, "groupname", "周例会");
			AppScreens.waitFor(() -> "周例会".equals(groups.findGroup(U2, groupId).getGroupName()));
			// One system line per notice (create, invite, remove, quit, rename) makes five; they
			// are compared as a set, so their order is not checked.
			AppScreens.waitFor(() -> ChatContentDao.getInstance(app).findChatContents(U2, groupId, 0).size() == 5);
			Set<String> lines = new HashSet<>();
			for (ChatEntity line : ChatContentDao.getInstance(app).findChatContents(U2, groupId, 0)) {
				lines.add(line.getContent());
			}
			assertEquals(Set.of("你,王芳已被张伟邀请加入群聊", "刘洋已被张伟邀请加入群聊", "刘洋已被张伟移出群聊",
					"王芳已退出群聊", "张伟修改群名称为“周例会”"), lines);
		}
	}

	@Test
	public void groupsAndMembersAreFetchedOnANewPhone() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// the app is not running (an earlier test of this JVM may have left its connection open)
		SocketApi.getInstance(app).closeSocket();
		String groupId;
		try (CenterClient zhang = new CenterClient(U1)) {
			zhang.send("CCP_GROUP_MSG", "CREATE_GROUP", "fromuid", U1, "phtourl", "", "grpusers", ids(U4), "grpname", "季度计划");
			groupId = zhang.await("CCP_GROUP_MSG", "CREATE_GROUP", p -> true).get("groupid");
		}
		// 刘洋's other phone takes the creation notice
		try (CenterClient other = new CenterClient(U4)) {
			// Waiting for the notice here shows that the center has handled the creation before
			// the app logs in.
			other.await("CCP_GROUP_MSG", "CREATE_GROUP_NOTIFY", p -> groupId.equals(p.get("groupid")));
		}
		HomePagerActivity home = AppScreens.home("13800000004");
		GroupDao groups = GroupDao.getInstance(app);
		AppScreens.waitFor(() -> groups.findGroup(U4, groupId) != null);
		assertEquals("季度计划", groups.findGroup(U4, groupId).getGroupName());
		// The count of 2 is the creator U1 plus U4.
		assertEquals(2, groups.findGroup(U4, groupId).getCount());

		Activity list = groupList(home);
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		AppScreens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		int row = 0;
		while (!groupId.equals(((GroupInfoDTO) rows.getAdapter().getItem(row)).getGroupId())) {
			row++;
		}
		// The click passes the rebuilt row view, its position and the position again as the item
		// id.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		// the members came with the group list or come now (the stored form differs)
		AppScreens.waitFor(() -> List.of(U1, U4).equals(StringUtils.json2List(groups.findGroup(U4, groupId).getMembers())));
		// getNextStartedActivity shows that the row click opened the group's details screen.
		assertEquals(GroupDetailsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aGroupOfSomeoneOutsideTheOrganisationIsListedAndTheirQuitNoted() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		HomePagerActivity home = AppScreens.home("13800000002");
		// 陈静 (13900000001) is not among the colleagues the app stores
		String chen = "6f1c2a10-0101-4c5e-9a01-000000000101";
		try (CenterClient client = new CenterClient(chen)) {
			// The group has an empty name, so the app's list has to build a caption on its own.
			client.send("CCP_GROUP_MSG", "CREATE_GROUP", "fromuid", chen, "phtourl", "", "grpusers", ids(U2, U3), "grpname", "");
			String groupId = client.await("CCP_GROUP_MSG", "CREATE_GROUP", p -> true).get("groupid");
			AppScreens.waitFor(() -> GroupDao.getInstance(app).findGroup(U2, groupId) != null);
			ListView rows = (ListView) groupList(home).findViewById(R.id.list_view);
			AppScreens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
			int row = 0;
			while (!groupId.equals(((GroupInfoDTO) rows.getAdapter().getItem(row)).getGroupId())) {
				row++;
			}
			// The caption is the creator's empty name followed by 的群 and the member count, 3 for
			// chen, U2 and U3.
			assertEquals("的群(3)", ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.tv_user_name)).getText().toString());
			// isManager "1" marks the quitter as the manager, so the app's line also names the
			// member who becomes the new owner.
			client.send("CCP_GROUP_MSG", "USER_QUIT_GROUP", "fromuid", chen, "groupid", groupId, "isManager", "1");
			AppScreens.waitFor(() -> ChatContentDao.getInstance(app).findChatContents(U2, groupId, 0).stream()
					.anyMatch(line -> "已退出群聊，李娜成为新群主".equals(line.getContent())));
		}
	}

	/** Home: contacts tab, the "群组" row; returns the group list. */
	static Activity groupList(HomePagerActivity home) throws Exception {
		home.findViewById(R.id.tv_tab_contacts).performClick();
		ListView tree = (ListView) home.findViewById(R.id.fl_contacts).findViewById(R.id.list_view);
		// Row index 1 of the contacts tree is taken to be the 群组 row; clicking it starts the group
		// list, which follow returns.
		tree.getAdapter().getView(1, null, tree).performClick();
		return AppScreens.follow(home);
	}

	/** An id list as the packets carry it. */
	static String ids(String... ids) {
		// Gson writes the varargs array as a JSON array of strings, the id-list form the packets
		// carry.
		return new Gson().toJson(ids);
	}
}
