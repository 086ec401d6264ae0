/*
 * Exercises four DAOs against Robolectric's application context: chat messages, conversation
 * summaries, user records, and notices with their comments and praise. Each test writes rows
 * through a DAO obtained with getInstance(context), reads them back through the same DAO, and
 * asserts ordering, duplicate handling, updates and deletes. The user and notice tests first set
 * the OrgUserInfoDTO singleton with signIn. The user test shows UserInfoDao takes the owner from
 * that singleton rather than from an argument. Distinct owner ids per test keep counts such as
 * list sizes free of rows from other tests.
 */
package com.jh.ccp.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeMessage;
import com.jh.ccp.bean.NoticePraiseDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The DAOs store rows in DBHelper's schema and read them back as their callers
 * expect. Each test uses its own owner, so rows of other tests do not matter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoStorageTest {

	/**
	 * Set before every test and passed to each DAO's getInstance call.
	 */
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	/** Makes ownerId the signed-in user, as StoreUtils does after login. */
	private void signIn(String ownerId) {
		// Gson builds the user from a one-field JSON object, so only userId is set; ownerId is
		// concatenated unescaped and must not contain a double quote.
		OrgUserInfoDTO.setInstance(new Gson().fromJson("{\"userId\":\"" + ownerId + "\"}", OrgUserInfoDTO.class));
	}

	/**
	 * Builds a one-to-one message (chattype 1) sent by the peer and already marked read; the same
	 * epoch millis fill date and localDate, so 1000L gives new Date(1000) in both.
	 */
	private ChatEntity chat(String owner, String chatId, String msgId, String content, long date) {
		ChatEntity entity = new ChatEntity();
		entity.setOwnerid(owner);
		entity.setChatid(chatId);
		entity.setChattype(1);
		entity.setFromid(chatId);
		entity.setContent(content);
		entity.setDate(new Date(date));
		entity.setLocalDate(new Date(date));
		entity.setMessageid(msgId);
		entity.setIsread(1);
		return entity;
	}

	@Test
	public void chatMessagesAreStoredAndReadBackNewestFirst() {
		ChatContentDao dao = ChatContentDao.getInstance(context);
		assertTrue(dao.addChatContent(chat("chat-owner", "peer", "m1", "你好", 1000L)));
		assertTrue(dao.addChatContent(chat("chat-owner", "peer", "m2", "在吗", 2000L)));
		// a message pushed twice is stored once
		assertFalse(dao.addChatContent(chat("chat-owner", "peer", "m2", "在吗", 2000L)));

		// Page 0 of the owner/peer conversation is expected newest first: m2 (date 2000) at index
		// 0 and m1 (date 1000) at index 1, with m1's content and date unchanged after the round
		// trip.
		List<ChatEntity> page = dao.findChatContents("chat-owner", "peer", 0);
		assertEquals(2, page.size());
		assertEquals("m2", page.get(0).getMessageid());
		assertEquals("你好", page.get(1).getContent());
		assertEquals(1000L, page.get(1).getDate().getTime());

		// updateChatSendState saves the isfail value of an entity read back by message id, so
		// re-reading m1 gives 2; the latest message for the peer is still m2.
		ChatEntity sent = dao.getChatEntityToMsgId("chat-owner", "m1");
		sent.setIsfail(2);
		dao.updateChatSendState(sent);
		assertEquals(2, dao.getChatEntityToMsgId("chat-owner", "m1").getIsfail());
		assertEquals("m2", dao.getLastChatEntity("chat-owner", "peer").getMessageid());
	}

	@Test
	public void summaryIsInsertedThenUpdatedAndHiddenOnDelete() {
		SummaryDao dao = SummaryDao.getInstance(context);
		MessageSummary summary = new MessageSummary();
		summary.setOwnerid("summary-owner");
		summary.setChatid("peer");
		summary.setChattype(1);
		summary.setFromid("peer");
		summary.setContent("你好");
		summary.setCount(1);
		summary.setMessageDate(new Date(1000L));
		// Both calls use the same owner and chatid; the single row asserted below shows the first
		// call inserts and the second overwrites content, count and date.
		dao.updateMessageSummary(summary);
		summary.setContent("在吗");
		summary.setCount(2);
		summary.setMessageDate(new Date(2000L));
		dao.updateMessageSummary(summary);

		List<MessageSummary> summaries = dao.findMessageSummarys("summary-owner");
		assertEquals(1, summaries.size());
		assertEquals("在吗", summaries.get(0).getContent());
		assertEquals(2000L, summaries.get(0).getMessageDate().getTime());
		// Nothing pinned this summary, so isTop is false; findUnReadSummary maps the chatid to the
		// count from the second update, 2.
		assertFalse(summaries.get(0).isTop());
		assertEquals(Integer.valueOf(2), dao.findUnReadSummary("summary-owner").get("peer"));

		// After deleteMessageSummary, findMessageSummarys must return nothing for this owner.
		dao.deleteMessageSummary("summary-owner", "peer");
		assertTrue(dao.findMessageSummarys("summary-owner").isEmpty());
	}

	@Test
	public void usersAreInsertedOrUpdatedForTheSignedInOwner() {
		// No owner is passed to the DAO below, yet the stored record's ownerid must be user-owner,
		// so it comes from this signed-in user.
		signIn("user-owner");
		UserInfoDao dao = UserInfoDao.getInstance(context);
		UserInfoDTO user = new UserInfoDTO();
		user.setUserId("u-1");
		user.setName("张伟");
		user.setDeptId("d-1");
		user.setIsEnable(true);
		UserInfoDTO disabled = new UserInfoDTO();
		disabled.setUserId("u-2");
		disabled.setName("李娜");
		// Both users are passed in a new ArrayList; the second one has no deptId and is never
		// enabled.
		dao.updateOrInsertUserInfos(new ArrayList<UserInfoDTO>(Arrays.asList(user, disabled)), false);
		user.setName("张伟伟");
		user.setStarMark(1);
		// The second call carries u-1 again with a new name and star mark 1, so the existing row
		// must be updated and no second u-1 row added.
		dao.updateOrInsertUserInfos(new ArrayList<UserInfoDTO>(Arrays.asList(user)), false);

		UserInfoDTO stored = dao.getUserInfo("u-1");
		assertEquals("张伟伟", stored.getName());
		assertEquals("user-owner", stored.getOwnerid());
		assertTrue(stored.isIsEnable());
		// The no-argument getUserInfo returns one user, although u-2 is still found by id, so that
		// list leaves out u-2. getStarMarkUserInfos returns u-1 first after its star mark was set.
		assertEquals(1, dao.getUserInfo().size());
		assertEquals("u-1", dao.getStarMarkUserInfos().get(0).getUserId());
		assertNotNull(dao.getUserInfo("u-2"));
	}

	@Test
	public void noticeIsStoredWithItsCommentAndPraise() {
		signIn("notice-owner");
		NoticeContentDTO notice = new NoticeContentDTO();
		notice.setId("n-1");
		notice.setUsrId("notice-owner");
		notice.setNoticeContent("今天发布新版本");
		notice.setIsPublic(true);
		notice.setNoticeTime(new Date(1000L));
		NoticeCommentDTO comment = new NoticeCommentDTO();
		comment.setNoticeId("n-1");
		comment.setCometUsrId("u-2");
		comment.setCometContent("恭喜");
		comment.setCometTime(new Date(2000L));
		notice.getNoticeComment().add(comment);
		NoticePraiseDTO praise = new NoticePraiseDTO();
		praise.setNoticeId("n-1");
		praise.setSupport_UId("u-3");
		praise.setSupportTime(3000L);
		notice.getNoticeSupport().add(praise);
		NoticeMainDao dao = NoticeMainDao.getInstance(context);
		// The comment and the praise travel in the notice's nested lists; getNoticeById returning
		// both below shows addNotice stores all three.
		assertTrue(dao.addNotice(notice));

		NoticeContentDTO stored = dao.getNoticeById("n-1");
		assertEquals("今天发布新版本", stored.getNoticeContent());
		assertTrue(stored.isIsPublic());
		assertEquals(1, stored.getNoticeComment().size());
		assertEquals("恭喜", stored.getNoticeComment().get(0).getCometContent());
		// The test never sets the comment's id, yet the id on the in-memory comment must equal the
		// stored one.
		assertEquals(comment.getId(), stored.getNoticeComment().get(0).getId());
		assertEquals(1, stored.getNoticeSupport().size());
		assertEquals("u-3", stored.getNoticeSupport().get(0).getSupport_UId());
		// getNotieList takes a time bound and a count; with the current time and 10 it returns the
		// single notice this test stored.
		assertEquals(1, dao.getNotieList(System.currentTimeMillis(), 10).size());

		// the author sees the praise (newest) and the comment among his messages
		List<NoticeMessage> messages = dao.getNoitceMessage("notice-owner", 10);
		// The praise (time 3000) comes before the comment (time 2000), so the author's messages
		// run newest first; counting from time 0 finds both.
		assertEquals(2, messages.size());
		assertEquals("u-3", messages.get(0).getUserid());
		assertEquals("恭喜", messages.get(1).getContent());
		assertEquals(2, dao.getNoticeMessageCount("notice-owner", 0L));

		assertTrue(dao.deleteNotice("n-1"));
		assertEquals(null, dao.getNoticeById("n-1"));
		// deleteNotice also removes the notice's comments, since NoticeCommentDao finds none for
		// n-1 afterwards.
		assertTrue(NoticeCommentDao.getInstance(context).getNoticeCommentList("n-1").isEmpty());
	}
}
