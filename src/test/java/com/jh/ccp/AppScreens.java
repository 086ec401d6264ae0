package com.jh.ccp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.DeptListElement;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.message.CCPMessageHandler;
import com.jh.ccp.utils.NotifcationUtils;
import com.jh.ccp.utils.AudioPlayer;
import com.jh.ccp.utils.CCPUtil;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.util.GsonUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * Test helper: runs the app as the system would under Robolectric. It starts the launcher, creates
 * the activities the app starts, waits for the executor's results on the main Looper, and types
 * into the login screen.
 */
public final class AppScreens {

	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();
	/** Message-center fields whose values are GBK; the others are UTF-8. */
	private static final List<String> GBK_FIELDS = List.of("msg", "grpname", "groupname", "grplist", "msgjson");

	private AppScreens() {
	}

	/** Runs the main Looper until the condition holds (at most 10 s). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** A CCPService call to the web-service stand-in from user uid's phone; returns the reply. */
	public static String call(String method, String uid, String json) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:"
					+ System.getProperty("standin.port") + "/CCPService.svc/" + method).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("ApplicationContext", URLEncoder.encode("{\"userId\":\"" + uid + "\"}", "UTF-8"));
			c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The charset of a message-center field's value. */
	public static Charset charset(String field) {
		return Charset.forName(GBK_FIELDS.contains(field) ? "GBK" : "UTF-8");
	}

	/** Writes a message-center frame of name/value pairs in SocketApi's wire form. */
	public static void frame(DataOutputStream out, String... fields) throws IOException {
		Map<String, byte[]> frame = new LinkedHashMap<>();
		for (int i = 0; i < fields.length; i += 2) {
			frame.put(fields[i], fields[i + 1].getBytes(charset(fields[i])));
		}
		SocketApi.writeFrame(out, frame);
	}

	/** Reads a message-center frame in SocketApi's wire form; returns its fields as text. */
	public static Map<String, String> frame(DataInputStream in) throws IOException {
		Map<String, String> fields = new LinkedHashMap<>();
		for (Map.Entry<String, byte[]> field : SocketApi.readFrame(in).entrySet()) {
			fields.put(field.getKey(), new String(field.getValue(), charset(field.getKey())));
		}
		return fields;
	}

	/** Another user's client sends a chat message; returns once the message center handled it. */
	public static void say(String from, String to, int filetype, String content) throws IOException {
		try (Socket socket = new Socket("127.0.0.1", Integer.getInteger("standin.messagePort"))) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			frame(out, "xns", "CCP_LOGIN_MSG", "cmd", "LOGIN", "userid", from, "appid", "ccp-app");
			frame(out, "xns", "CCP_CHAT_MSG", "cmd", "SEND_MSG", "fromuid", from, "touid", to, "msgid",
					UUID.randomUUID().toString(), "msg", GsonUtil.format(Map.of("content", content, "filetype", filetype)),
					"appid", "ccp-app");
			socket.shutdownOutput();
			socket.getInputStream().readAllBytes();
		}
	}

	/** Waits until the app starts a screen (from a worker thread) and follows it. */
	public static Activity started(Activity from) throws Exception {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return follow(from);
	}

	/**
	 * Starts the launcher activity of the manifest and follows what it starts. It is a new app run:
	 * the statics a new process starts without (Robolectric keeps them from test to test) are
	 * emptied and the message-center connection of an earlier run is closed. As on a device, the
	 * app's task is then the running task (MessageUtils.isForeground reads it).
	 */
	public static Activity launch() throws Exception {
		SocketApi.getInstance(RuntimeEnvironment.getApplication()).closeSocket();
		OrgUserInfoDTO.setInstance(null);
		CCPApplication.mUserList = new ArrayList<UserInfoDTO>();
		CCPApplication.mMarkUserList = new ArrayList<UserInfoDTO>();
		CCPApplication.mGroupList = new ArrayList<GroupInfoDTO>();
		CCPApplication.mChatEntities = new ArrayList<ChatEntity>();
		CCPApplication.mDeptRootList = new ArrayList<DeptListElement>();
		CCPApplication.isLoadingUser = false;
		// the voice player keeps the receiver it registered with an earlier run's application
		Field player = AudioPlayer.class.getDeclaredField("instance");
		player.setAccessible(true);
		player.set(null, null);
		// so do the message handler and the notifier (they read the remind settings through it)
		Field con = CCPMessageHandler.class.getDeclaredField("con");
		con.setAccessible(true);
		con.set(CCPMessageHandler.getInstance(), RuntimeEnvironment.getApplication());
		Field notifier = NotifcationUtils.class.getDeclaredField("instance");
		notifier.setAccessible(true);
		notifier.set(null, null);
		// a tap on the settings screen is dropped within 500 ms of the last tap of an earlier run
		Field lastClick = CCPUtil.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0).activityInfo.name;
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), name);
		task.baseActivity = task.topActivity;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		return follow(create(Class.forName(name), launcher));
	}

	/** The controller of an activity that launch or follow created (to pause or resume it). */
	public static ActivityController<? extends Activity> controller(Activity activity) {
		return CONTROLLERS.get(activity);
	}

	private static Activity create(Class<?> type, Intent intent) {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
		CONTROLLERS.put(c.get(), c);
		return c.get();
	}

	/** Creates each activity the app started, until none is left; returns the last one. */
	public static Activity follow(Activity current) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			current = create(Class.forName(next.getComponent().getClassName()), next);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return current;
	}

	/**
	 * Signs a seed user (password 123456) in from the launcher, passes the first-login guide and
	 * waits for the contacts to be stored; returns the home page.
	 */
	public static HomePagerActivity home(String account) throws Exception {
		Activity screen = launch();
		typeLogin(screen, account, "123456");
		screen = started(screen);
		while (!(screen instanceof HomePagerActivity)) {
			screen.findViewById(R.id.btn_next).performClick();
			screen = follow(screen);
		}
		waitFor(() -> UserInfoDao.getInstance(RuntimeEnvironment.getApplication()).getUserInfo().size() > 3);
		return (HomePagerActivity) screen;
	}

	/** Types account and password into the login screen and taps login. */
	public static void typeLogin(Activity login, String account, String password) {
		((EditText) login.findViewById(R.id.et_account)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}
}
