package com.jh.ccp.notice;

import static com.jh.ccp.chat.ChatScreens.pick;
import static com.jh.ccp.chat.ChatScreens.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jh.ccp.AppScreens;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.R;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.activity.NoticeActivity;
import com.jh.ccp.activity.PublishImgShowActivity;
import com.jh.ccp.activity.ShareDetailsActivity;
import com.jh.ccp.adapter.NoticeAdapter;
import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.dao.NoticeCommentDao;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.dao.NoticePraiseDao;
import com.jh.ccp.dao.task.ITaskCallBack;
import com.jh.ccp.view.ChooseHeadDialog;
import com.jh.ccp.view.RefreshListView;
import com.jh.util.GsonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import standin.StandIns;

/**
 * The micro-share jobs from the Explore tab against the stand-ins. 张伟 uses the app; 李娜 is a
 * second client of the web-service stand-in (plain HTTP under her ApplicationContext): each test
 * shows her posts, comments and praises in 张伟's feed and checks on the server what the app sent.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

	static {
		StandIns.startForTests();
	}

	private static final String ZHANG = "6f1c2a10-0001-4c5e-9a01-000000000001";
	private static final String LI = "6f1c2a10-0002-4c5e-9a01-000000000002";

	private NoticeActivity feed;

	/** uid posts a notice, dto being the rest of its JSON; answers its id. */
	static String post(String uid, String dto) {
		String id = UUID.randomUUID().toString();
		AppScreens.call("PublishNotice", uid, "{\"cusNoticeDto\":{\"id\":\"" + id + "\"," + dto + "}}");
		return id;
	}

	/** The JSON of a public text notice. */
	static String text(String text) {
		return "\"isPublic\":true,\"noticeContent\":\"" + text + "\"";
	}

	/** The JSON of a public link notice with text. */
	static String link(String text) {
		return "\"isPublic\":true,\"cusWebUrlDto\":{\"title\":\"示例\",\"url\":\"http://example.com/a\",\"content\":\""
				+ text + "\"}";
	}

	/** uid comments on the notice (replying to replyUid if not null). */
	static void comment(String uid, String noticeId, String text, String replyUid) {
		AppScreens.call("AddComment", uid, "{\"cusCommentDto\":{\"id\":\"" + UUID.randomUUID() + "\",\"noticeId\":\""
				+ noticeId + "\",\"cometContent\":\"" + text + "\",\"replyuid\":\"" + replyUid + "\"}}");
	}

	/** The notice as 李娜's client gets it, null once deleted. */
	static NoticeContentDTO seen(String id) {
		return GsonUtil.parseMessage(AppScreens.call("GetNoticeNewById", LI, "{\"noticeId\":\"" + id + "\"}"),
				NoticeContentDTO.class);
	}

	/** The newest notices 李娜's client gets. */
	static String herList() {
		return AppScreens.call("GetNoticeNew", LI, "{\"time\":0,\"pageCount\":50}");
	}

	static String unique(String text) {
		return text + System.nanoTime();
	}

	@After
	public void online() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.nonProxyHosts");
	}

	/** Sends every HTTP request of this JVM to a closed port, as if the network were down. */
	static void offline() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		System.setProperty("http.nonProxyHosts", "");
	}

	/** 张伟 signs in (the phone has its SD card); answers the home page. */
	static HomePagerActivity home() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return AppScreens.home("13800000001");
	}

	/** Explore, micro share: the feed. */
	private void openFeed(HomePagerActivity home) throws Exception {
		home.findViewById(R.id.tv_tab_explore).performClick();
		home.findViewById(R.id.micro_share).performClick();
		feed = (NoticeActivity) AppScreens.follow(home);
	}

	/** Hands the result the finished screen set to the screen that started it for one. */
	static void result(Activity caller, Activity done) {
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	private NoticeAdapter adapter() {
		ListView list = feed.findViewById(R.id.lv_notice);
		return (NoticeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The feed's row of the post whose text contains text, once it is shown. */
	private View row(String text) throws InterruptedException {
		View[] row = new View[1];
		AppScreens.waitFor(() -> (row[0] = find(text)) != null);
		return row[0];
	}

	private View find(String text) {
		ListView list = feed.findViewById(R.id.lv_notice);
		for (int i = 0; i < list.getChildCount(); i++) {
			for (int id : new int[] { R.id.tv_notice_text_content, R.id.tv_notice_text_link_content }) {
				TextView content = list.getChildAt(i).findViewById(id);
				if (content != null && content.isShown() && content.getText().toString().contains(text)) {
					return list.getChildAt(i);
				}
			}
		}
		return null;
	}

	/** The id of the feed's post with that text. */
	private String idOf(String text) {
		return adapter().getNoticeList().stream().filter(n -> text.equals(n.getNoticeContent())).findFirst().get().getId();
	}

	/** Pulls the feed down and lets go. */
	private void pull() {
		ListView list = feed.findViewById(R.id.lv_notice);
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 100, 0));
	}

	/** Taps the row's comment button, then praise or comment in the popup. */
	private void popup(View row, int button) {
		row.findViewById(R.id.iv_comment_notice).performClick();
		if (adapter().getPopupWindow() == null) {
			// a tap right after the popup closed only closes it
			row.findViewById(R.id.iv_comment_notice).performClick();
		}
		adapter().getPopupWindow().getContentView().findViewById(button).performClick();
	}

	/** Types text into the screen's comment box and taps send. */
	static void type(Activity screen, String text) {
		View box = screen.findViewById(R.id.editview);
		EditText input = box.findViewById(R.id.et_content);
		// the tap that focuses the box; Robolectric's activity reports the focus it is told
		assertTrue(input.requestFocus());
		shadowOf(screen).setCurrentFocus(input);
		input.setText(text);
		box.findViewById(R.id.btn_send).performClick();
	}

	/** The row's comment lines, one per child. */
	static LinearLayout comments(View row) {
		return row.findViewById(R.id.tv_notice_comment);
	}

	/** From a link post's card: the page, its menu "micro share", the text, visible to all, send. */
	private void shareLink(View row, String text) throws Exception {
		row.findViewById(R.id.rl_notice_link).performClick();
		Activity page = AppScreens.follow(feed);
		shadowOf(page).clickMenuItem(R.id.menu_link_micro_share);
		Activity publish = AppScreens.follow(page);
		((EditText) publish.findViewById(R.id.et_content)).setText(text);
		publish.findViewById(R.id.rl_visual).performClick();
		Activity visual = AppScreens.follow(publish);
		visual.findViewById(R.id.tv_visual_public).performClick();
		result(publish, visual);
		shadowOf(publish).clickMenuItem(R.id.menu_publish_notice);
		assertTrue(publish.isFinishing());
	}

	@Test
	public void linkSharedFromAPostReachesBothFeeds() throws Exception {
		String hers = unique("她的链接");
		post(LI, link(hers));
		openFeed(home());
		String mine = unique("我的链接");
		shareLink(row(hers), mine);
		row(mine);
		String list = herList();
		assertTrue(list.contains(mine));
		assertTrue(list.contains("http://example.com/a"));
	}

	@Test
	public void afterManyNewPostsTheFeedPagesThroughAllOfThem() throws Exception {
		String old = unique("旧");
		post(LI, text(old));
		HomePagerActivity home = home();
		openFeed(home);
		row(old);
		AppScreens.controller(feed).pause().stop().destroy();
		// more new posts than a page while the feed was closed
		String first = unique("新");
		post(LI, text(first));
		String last = null;
		for (int i = 0; i < 10; i++) {
			post(LI, text(last = unique("新")));
		}
		openFeed(home);
		row(last);
		RefreshListView list = feed.findViewById(R.id.lv_notice);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppScreens.waitFor(() -> adapter().getNoticeList().stream().anyMatch(n -> first.equals(n.getNoticeContent())));
	}

	/** The feed's write item: the text, a picture from the album and one from the camera; answers the screen. */
	private Activity write(String text) throws Exception {
		shadowOf(feed).clickMenuItem(R.id.menu_write_notice);
		Activity publish = AppScreens.follow(feed);
		((EditText) publish.findViewById(R.id.et_content)).setText(text);
		publish.findViewById(R.id.tv_add_pic).performClick();
		pick(publish, 1, new Intent().setData(Uri.fromFile(png(publish, 40, 30))));
		publish.findViewById(R.id.tv_add_pic).performClick();
		pick(publish, 0, new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		return publish;
	}

	@Test
	public void textWithTwoPicturesIsWrittenFromTheFeedAndReachesBothFeeds() throws Exception {
		openFeed(home());
		String text = unique("带图");
		shadowOf(write(text)).clickMenuItem(R.id.menu_publish_notice);
		AppScreens.waitFor(() -> find(text) != null && ((GridView) find(text).findViewById(R.id.gv_shai_pic)).getChildCount() == 2);
		// 李娜 gets it with the two uploaded pictures
		String[] urls = seen(idOf(text)).getPhotoUrl().split(",");
		assertEquals(2, urls.length);
		assertFalse(Arrays.equals(new URL(urls[0]).openStream().readAllBytes(), new URL(urls[1]).openStream().readAllBytes()));
		GridView grid = row(text).findViewById(R.id.gv_shai_pic);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity viewer = AppScreens.follow(feed);
		assertTrue(viewer instanceof PublishImgShowActivity);
		assertEquals(Arrays.asList(urls), viewer.getIntent().getStringArrayListExtra("noticeShow"));
	}

	@Test
	public void anEmptyPostIsRefusedAndOneWrittenOfflineIsResentByATap() throws Exception {
		openFeed(home());
		shadowOf(feed).clickMenuItem(R.id.menu_write_notice);
		Activity empty = AppScreens.follow(feed);
		((EditText) empty.findViewById(R.id.et_content)).setText(" \u3000\n ");
		shadowOf(empty).clickMenuItem(R.id.menu_publish_notice);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());
		offline();
		String text = unique("离线带图");
		shadowOf(write(text)).clickMenuItem(R.id.menu_publish_notice);
		// the pictures did not go up: the post shows them from the phone, marked failed
		AppScreens.waitFor(() -> find(text) != null && find(text).findViewById(R.id.rl_send_fail).isShown()
				&& ((GridView) find(text).findViewById(R.id.gv_shai_pic)).getChildCount() == 2);
		online();
		row(text).findViewById(R.id.rl_send_fail).performClick();
		AppScreens.waitFor(() -> herList().contains(text) && !find(text).findViewById(R.id.rl_send_fail).isShown());
		assertTrue(seen(idOf(text)).getPhotoUrl().matches("http://[^,]+,http://[^,]+"));
	}

	@Test
	public void commentsAndRepliesGoBothWays() throws Exception {
		String text = unique("评论");
		String id = post(LI, text(text));
		openFeed(home());
		popup(row(text), R.id.bt_notice_comment);
		String mine = unique("我评");
		type(feed, mine);
		AppScreens.waitFor(() -> seen(id).getNoticeComment().size() == 1);
		comment(LI, id, "她回", ZHANG);
		pull();
		AppScreens.waitFor(() -> find(text) != null && comments(find(text)).getChildCount() == 2);
		TextView hers = (TextView) comments(row(text)).getChildAt(1);
		assertEquals("李娜回复张伟: 她回", hers.getText().toString());
		// tapping her comment answers her
		hers.performClick();
		type(feed, "我回");
		AppScreens.waitFor(() -> seen(id).getNoticeComment().size() == 3);
		NoticeCommentDTO answer = seen(id).getNoticeComment().get(2);
		assertEquals("我回", answer.getCometContent());
		assertEquals(LI, answer.getReplyuid());
		// a long press on it offers copy, not delete
		comments(row(text)).getChildAt(1).performLongClick();
		ChooseHeadDialog menu = (ChooseHeadDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, menu.btnTwo.getVisibility());
		menu.findViewById(R.id.btn_one).performClick();
		ClipboardManager clip = (ClipboardManager) feed.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("她回", clip.getText().toString());
	}

	@Test
	public void aPictureWithOnlyItsThumbnailOpensItself() throws Exception {
		String text = unique("缩略图");
		String pic = "http://127.0.0.1:" + System.getProperty("standin.port") + "/s.jpg";
		post(LI, text(text) + ",\"smphoto_url\":\"" + pic + "\"");
		openFeed(home());
		GridView grid = row(text).findViewById(R.id.gv_shai_pic);
		AppScreens.waitFor(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(Arrays.asList(pic), AppScreens.follow(feed).getIntent().getStringArrayListExtra("noticeShow"));
	}

	@Test
	public void praiseAndTakeItBack() throws Exception {
		String text = unique("点赞");
		String id = post(LI, text(text));
		AppScreens.call("AddSupport", LI, "{\"noticeId\":\"" + id + "\"}");
		openFeed(home());
		assertEquals("李娜", praisers(row(text)));
		popup(row(text), R.id.bt_notice_praise);
		AppScreens.waitFor(() -> seen(id).getNoticeSupport().size() == 2);
		assertEquals("李娜,张伟", praisers(row(text)));
		popup(row(text), R.id.bt_notice_praise);
		AppScreens.waitFor(() -> seen(id).getNoticeSupport().size() == 1);
		assertEquals(LI, seen(id).getNoticeSupport().get(0).getSupport_UId());
		assertEquals("李娜", praisers(row(text)));
	}

	private static String praisers(View row) {
		return ((TextView) row.findViewById(R.id.tv_praise_username)).getText().toString();
	}

	@Test
	public void ownCommentAndPostAreDeleted() throws Exception {
		String text = unique("删除") + " http://example.com/b " + "长".repeat(140);
		String id = post(ZHANG, "\"isPublic\":false,\"authuids\":\"" + LI + "," + ZHANG + "\",\"noticeContent\":\"" + text + "\"");
		comment(ZHANG, id, "我的", "");
		comment(LI, id, "她的", "");
		openFeed(home());
		// a long text with a link opens in full
		row(text).findViewById(R.id.tv_notice_text_link_content).performClick();
		TextView full = AppScreens.follow(feed).findViewById(R.id.tv_content);
		assertEquals(text, full.getText().toString());
		// the visible-to list of a post for some people
		row(text).findViewById(R.id.iv_visual).performClick();
		GridView people = AppScreens.follow(feed).findViewById(R.id.gv_visible_personnel);
		assertEquals(2, people.getAdapter().getCount());
		comments(row(text)).getChildAt(0).performLongClick();
		((ChooseHeadDialog) ShadowDialog.getLatestDialog()).btnTwo.performClick();
		AppScreens.waitFor(() -> seen(id).getNoticeComment().size() == 1);
		assertEquals("她的", seen(id).getNoticeComment().get(0).getCometContent());
		row(text).findViewById(R.id.btn_delete_notice).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		AppScreens.waitFor(() -> seen(id) == null);
		assertNull(find(text));
	}

	@Test
	public void whatFailedOfflineIsSentWhenTheNetworkIsBack() throws Exception {
		String text = unique("离线");
		String id = post(LI, link(text));
		openFeed(home());
		offline();
		popup(row(text), R.id.bt_notice_comment);
		type(feed, "离线评论");
		popup(row(text), R.id.bt_notice_praise);
		String mine = unique("离线分享");
		shareLink(row(text), mine);
		AppScreens.waitFor(() -> find(mine) != null && find(mine).findViewById(R.id.rl_send_fail).isShown()
				&& NoticeCommentDao.getInstance(feed).getSendFailCommentList().size() == 1
				&& NoticePraiseDao.getInstance(feed).getSendFailPraiseList().size() == 1);
		online();
		// the network is back: failed comments and praises go out; a failed post waits for a tap on it
		feed.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppScreens.waitFor(() -> seen(id).getNoticeComment().size() == 1 && seen(id).getNoticeSupport().size() == 1);
		assertFalse(herList().contains(mine));
		row(mine).findViewById(R.id.rl_send_fail).performClick();
		AppScreens.waitFor(() -> herList().contains(mine) && !find(mine).findViewById(R.id.rl_send_fail).isShown());
	}

	@Test
	public void newCommentRaisesTheRemindAndItsMessageOpensTheDetails() throws Exception {
		String text = unique("消息");
		String id = post(ZHANG, text(text));
		HomePagerActivity home = home();
		home.findViewById(R.id.tv_tab_explore).performClick();
		comment(LI, id, "她说", "");
		// the explore tab's badge and the count in it
		View badge = home.findViewById(R.id.tv_share_tag);
		AppScreens.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) home.findViewById(R.id.fl_explore).findViewById(R.id.tv_mes_num)).getText().toString());
		openFeed(home);
		row(text);
		View header = feed.findViewById(R.id.notice_message);
		assertEquals(View.VISIBLE, header.getVisibility());
		header.performClick();
		Activity messages = AppScreens.follow(feed);
		ListView list = messages.findViewById(R.id.lv_notice_message);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShareDetailsActivity details = (ShareDetailsActivity) AppScreens.follow(messages);
		// she writes again while the details are open: they reload, then show the answer too
		comment(LI, id, "她又说", "");
		ListView lines = details.findViewById(R.id.lv_notice_comment);
		AppScreens.waitFor(() -> lines.getAdapter().getCount() == 2);
		type(details, "我答");
		AppScreens.waitFor(() -> seen(id).getNoticeComment().size() == 3);
		assertEquals(LI, seen(id).getNoticeComment().get(2).getReplyuid());
		assertEquals(3, lines.getAdapter().getCount());
		details.findViewById(R.id.btn_delete_notice).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		AppScreens.waitFor(() -> seen(id) == null && find(text) == null);
	}

	@Test
	public void detailsOpenedFromTheFeedUpdateItsRow() throws Exception {
		String text = unique("长文") + "很".repeat(140);
		String id = post(LI, text(text));
		openFeed(home());
		row(text).findViewById(R.id.tv_full_text).performClick();
		ShareDetailsActivity details = (ShareDetailsActivity) AppScreens.follow(feed);
		details.findViewById(R.id.iv_comment_notice).performClick();
		details.findViewById(R.id.bt_notice_praise).performClick();
		details.findViewById(R.id.bt_notice_comment).performClick();
		type(details, "详情评论");
		AppScreens.waitFor(() -> seen(id).getNoticeComment().size() == 1 && seen(id).getNoticeSupport().size() == 1);
		// up in the action bar (Robolectric's back press skips the screen's own finish)
		shadowOf(details).clickMenuItem(android.R.id.home);
		result(feed, details);
		assertEquals("张伟", praisers(row(text)));
		assertEquals("张伟: 详情评论", ((TextView) comments(row(text)).getChildAt(0)).getText().toString());
	}

	@Test
	public void aPersonsPostsOpenFromTheirName() throws Exception {
		String older = unique("她早");
		post(LI, text(older));
		openFeed(home());
		View row = row(older);
		String newer = unique("她新");
		post(LI, text(newer));
		row.findViewById(R.id.tv_notice_writer).performClick();
		ListView list = AppScreens.follow(feed).findViewById(R.id.lv_notice);
		AppScreens.waitFor(() -> text(list, 1).contains(newer));
		assertTrue(text(list, 2).contains(older));
	}

	/** Makes id the signed-in owner of the notices stored, as StoreUtils does after login. */
	private static void ownedBy(String id) {
		OrgUserInfoDTO.setInstance(new Gson().fromJson("{\"userId\":\"" + id + "\"}", OrgUserInfoDTO.class));
	}

	@Test
	public void aPostTheServerRefusesIsOnlyKeptAsUnsent() throws Exception {
		ownedBy("refused-owner");
		NoticeContentDTO notice = new NoticeContentDTO();
		notice.setId(UUID.randomUUID().toString());
		// 陈静 is in no organisation: the server answers code 1
		notice.setUsrId("6f1c2a10-0101-4c5e-9a01-000000000101");
		notice.setNoticeContent(unique("被拒"));
		notice.setNoticeTime(new Date());
		List<String> calls = new ArrayList<>();
		CCPApplication.getInstance().setSendNoticeCallBack(new ITaskCallBack() {
			@Override
			public void success() {
				calls.add("success");
			}

			@Override
			public void fail(Object obj) {
				calls.add("fail");
			}
		});
		CCPApplication.getInstance().sendNotice(notice);
		AppScreens.waitFor(() -> !calls.isEmpty());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("fail"), calls);
		assertEquals(1, NoticeMainDao.getInstance(RuntimeEnvironment.getApplication()).getNoticeById(notice.getId()).getSendState());
	}

	@Test
	public void aNoticeWithoutASendTimeFailsItsWholeBatch() {
		ownedBy("batch-owner");
		NoticeMainDao dao = NoticeMainDao.getInstance(RuntimeEnvironment.getApplication());
		NoticeContentDTO dated = new NoticeContentDTO();
		dated.setId("b-1");
		dated.setNoticeTime(new Date(1000L));
		NoticeContentDTO undated = new NoticeContentDTO();
		undated.setId("b-2");
		assertFalse(dao.addNoticeList(Arrays.asList(dated, undated)));
		assertNull(dao.getNoticeById("b-1"));
	}

	private static String text(ListView list, int child) {
		View row = list.getChildAt(child);
		return row == null ? "" : ((TextView) row.findViewById(R.id.tv_notice_text_content)).getText().toString();
	}
}
