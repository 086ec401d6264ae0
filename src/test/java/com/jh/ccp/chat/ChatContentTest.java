/*
 * Checks under Robolectric that voice, location, contact cards, video, text shared from another
 * app and shake screenshots each go from a chat to a bubble that opens them. Each test records the
 * row count n, triggers a send through the ChatScreens helpers, and waits with sentRow for row n +
 * 1 (or n + 2) to show as sent. It then either reads the stored entity through ChatContentDao or
 * taps the bubble and follows the screen that opens. The device services the app reads are given
 * their values through Robolectric shadows before the app asks for them: the recorder's output
 * file, media metadata, the media player, the contacts provider and sensors.
 */
package com.jh.ccp.chat;

import static com.jh.ccp.AppScreens.follow;
import static com.jh.ccp.AppScreens.home;
import static com.jh.ccp.AppScreens.say;
import static com.jh.ccp.AppScreens.waitFor;
import static com.jh.ccp.chat.ChatScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.activity.LocationActivity;
import com.jh.ccp.activity.VideoPlayerActivity;
import com.jh.ccp.bean.AudioInfo;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.VideoInfo;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.utils.AudioPlayer;
import com.jh.ccp.view.ChatEditView;
import com.jh.util.GsonUtil;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import standin.StandIns;

/** Voice, the "more" panel's contents and shared links: sent from a chat and opened from their bubbles. */
@RunWith(RobolectricTestRunner.class)
public class ChatContentTest {

	static {
		StandIns.startForTests();
	}

	@Test
	public void voiceIsRecordedUploadedSentAndPlayed() throws Exception {
		Activity chat = chatWith(home("13800000002"), "王芳");
		// Taking the count before sending lets sentRow(chat, n + 1) wait for exactly one new row,
		// whatever history the chat opened with.
		int n = count(chat);
		// Switching to voice mode is what makes btn_record the active input.
		click(chat, R.id.iv_voice_mode);
		View record = chat.findViewById(R.id.btn_record);
		// The down and up events carry the same time t, so the recorded length cannot come from
		// the event times; it comes from the looper clock that idleFor advances below.
		long t = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// a device's recorder writes the file the recorder was given; here the test does
		Field recorder = ChatEditView.class.getDeclaredField("mRecorder");
		// The field is private, so getDeclaredField alone cannot read it until access is opened.
		recorder.setAccessible(true);
		// The recorder lives on the chat_edit view, and its shadow reports the output path the app
		// chose when recording started on ACTION_DOWN.
		String path = shadowOf((MediaRecorder) recorder.get(chat.findViewById(R.id.chat_edit))).getOutputPath();
		Files.write(new File(path).toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
		// Advancing the paused main looper by 3 seconds runs the app's timed work and moves its
		// clock, so up arrives 3 s after down; that gap is what the row shows as 3'' and the
		// stored AudioInfo holds as 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		View row = sentRow(chat, n + 1);
		assertEquals("3''", text(row, R.id.iv_time));
		// U2 is the signed-in user and U3 the peer, so the last entity between them is the voice
		// message just sent; its content is the AudioInfo JSON.
		String audio = ChatContentDao.getInstance(chat).getLastChatEntity(U2, U3).getContent();
		assertEquals(3, GsonUtil.fromJson(audio, AudioInfo.class).getDuration());
		// ShadowMediaPlayer plays only sources registered with it; this entry gives the recorded
		// path 3000 ms of media and a delay of 0, so tapping the bubble can start playback.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		tapBubble(row);
		assertTrue(AudioPlayer.getInstance(chat).isPlaying());
	}

	@Test
	public void locationAndCardAreSentAndOpenTheMapAndTheCard() throws Exception {
		Activity chat = chatWith(home("13800000002"), "刘洋");
		int n = count(chat);
		// The location item starts LocationActivity for a result; the test builds that activity
		// itself from the intent the chat started.
		more(chat, R.id.iv_take_location);
		// the user steps away from the map before it has loaded, and comes back
		Activity location = Robolectric.buildActivity(LocationActivity.class,
				shadowOf(chat).getNextStartedActivity()).create().start().postCreate(null).resume().pause().resume().visible().get();
		// Send is enabled only once the map has a position, so waiting on it waits for the load
		// after the pause and resume.
		waitFor(() -> location.findViewById(R.id.menu_btn_send).isEnabled());
		click(location, R.id.menu_btn_send);
		// Hands the location screen's result to the chat and idles the main looper, so the
		// location message is sent before the bubble is looked for.
		returnResult(chat, location);
		tapBubble(sentRow(chat, n + 1));
		// the map shows the address of the device position the location settings give
		Properties settings = new Properties();
		settings.load(new InputStreamReader(chat.getAssets().open("amap.properties"), StandardCharsets.UTF_8));
		// The address shown is compared with the asset's "address" entry rather than a fixed
		// string, so it follows whatever position the asset sets.
		assertEquals(settings.getProperty("address"), text(follow(chat).getWindow().getDecorView(), R.id.tv_address));
		// the phone book has one contact; its card is sent and opens
		RoboCursor book = new RoboCursor();
		book.setColumnNames(List.of(Phone.DISPLAY_NAME, Phone.NUMBER));
		book.setResults(new Object[][] { { "周明", "13512345678" } });
		// Every query the app makes on Phone.CONTENT_URI now returns this cursor: two columns and
		// a single row.
		shadowOf(chat.getContentResolver()).setCursor(Phone.CONTENT_URI, book);
		more(chat, R.id.iv_take_card);
		Activity contacts = follow(chat);
		// Row 0 is the only contact in the cursor.
		clickRow((ListView) contacts.findViewById(R.id.list_view), 0);
		returnResult(chat, contacts);
		// The location message took row n + 1, so the card is row n + 2.
		tapBubble(sentRow(chat, n + 2));
		View card = follow(chat).getWindow().getDecorView();
		assertEquals("周明", text(card, R.id.tv_name));
		// The check only requires the number to appear somewhere in the phone text, not to be its
		// whole content.
		assertTrue(text(card, R.id.tv_phone).contains("13512345678"));
	}

	@Test
	public void videoIsSentAndAReceivedOneIsDownloadedPlayedAndSaved() throws Exception {
		Activity chat = chatWith(home("13800000003"), "李娜");
		int n = count(chat);
		File clip = new File(chat.getCacheDir(), "clip.mp4");
		// The clip is 2048 zero bytes; the same count is checked on the saved copy at the end.
		Files.write(clip.toPath(), new byte[2048]);
		// the device's media engine reads the clip's length, size and middle frame
		DataSource source = DataSource.toDataSource(clip.getAbsolutePath());
		// Duration is given in milliseconds; 7000 ms is stored in the sent VideoInfo as 7.
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "7000");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		// The frame time is in microseconds: half of 7000 ms is 3500 ms, or 3,500,000 µs.
		ShadowMediaMetadataRetriever.addFrame(source, 3500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		more(chat, R.id.iv_take_video);
		// Item 1 of the media dialog is answered with the clip's file URI as the picked data.
		pick(chat, 1, new Intent().setData(Uri.fromFile(clip)));
		sentRow(chat, n + 1);
		// Here U3 is the signed-in user and U2 the peer.
		String video = ChatContentDao.getInstance(chat).getLastChatEntity(U3, U2).getContent();
		assertEquals(7, GsonUtil.fromJson(video, VideoInfo.class).getDuration());
		// 李娜 sends it back: its bubble downloads it, then plays it; save keeps a copy
		say(U2, U3, 3, video);
		// Row n + 2 counts the sent video plus the incoming one, and the incoming one sits at
		// zero-based index n + 1.
		waitFor(() -> count(chat) == n + 2);
		tapBubble(row(messages(chat), n + 1));
		// followTo keeps following each started screen, so any screen opened before the player is
		// passed over.
		Activity player = followTo(chat, VideoPlayerActivity.class);
		String local = ((ChatEntity) player.getIntent().getSerializableExtra("result")).getLocalpath();
		click(player, R.id.btn_save);
		// The saved copy keeps the downloaded file's name, placed under the media storage folder.
		File saved = new File(Constants.STORAGE_PATH_MEDIA, new File(local).getName());
		waitFor(saved::exists);
		// 2048 bytes, the clip's full size, shows the download and the copy are both whole.
		assertEquals(2048, saved.length());
	}

	@Test
	public void textSharedFromAnotherAppIsSentAsALinkThatOpens() throws Exception {
		HomePagerActivity home = home("13800000001");
		// setPackage limits the share to this app, so resolveActivity can only find the app's own
		// share target.
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(home.getPackageName())
				.putExtra(Intent.EXTRA_SUBJECT, "示例 s1").putExtra(Intent.EXTRA_TEXT, "看看 https://example.com/s1");
		String target = home.getPackageManager().resolveActivity(share, 0).activityInfo.name;
		// The target class is loaded by the name the package manager resolved, so the test follows
		// whichever activity the manifest declares for the share.
		Activity pick = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), share).setup().get();
		ListView users = (ListView) pick.findViewById(R.id.list_view);
		// loaded waits until the chat shows its stored messages, so the shared link is counted
		// among them.
		Activity chat = loaded(clickRow(users, indexOf(users, R.id.tv_user_name, "刘洋")));
		tapBubble(sentRow(chat, count(chat)));
		WebView page = (WebView) follow(chat).findViewById(R.id.webView);
		// Only the link part of EXTRA_TEXT reaches the web view, without the words before it.
		assertEquals("https://example.com/s1", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void shakeTakesAScreenshotThatIsSentFromTheChat() throws Exception {
		HomePagerActivity home = home("13800000003");
		click(home, R.id.tv_tab_explore);
		click(home, R.id.setting);
		// Shake-to-screenshot is switched on in the app settings before the chat opens.
		click(follow(home), R.id.bt_shaking_screen);
		Activity chat = chatWith(home, "李娜");
		int n = count(chat);
		// The event goes to every listener registered with the shadow SensorManager, which
		// includes the app's shake listener if it registered one.
		shadowOf((SensorManager) chat.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
						.setValues(new float[] { 25, 3, 9 }).build());
		more(chat, R.id.iv_take_image);
		// the photo dialog now offers "send screenshot" as its third item
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		sentRow(chat, n + 1);
		// The check reads the last stored entity from U3 to U2 directly, so it does not depend on
		// how the row is drawn.
		assertEquals(2, ChatContentDao.getInstance(chat).getLastChatEntity(U3, U2).getFiletype());
	}
}
