/*
 * Chat input bar that switches between typing and hold-to-talk and toggles an emoji panel and a
 * more-functions panel, with at most one panel open at a time. Sent text, finished recordings and
 * screenshot requests go out through OnEditViewListener, which must be set before the user can
 * send, record or tap the shot button. Recording state lives in mRecorder, mRecordPath and
 * mRecordStart: a touch down on the record button starts a MediaRecorder, a release sends the
 * recording, and a cancel discards it.
 */
package com.jh.ccp.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.jh.app.util.BaseToastV;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.utils.CCPUtil;
import com.jh.ccp.utils.EmojiUtil;

import java.io.File;

/**
 * 聊天输入栏：文字和表情、发送、按住录音，以及“更多”面板（图片、视频、位置、名片）。
 */
public class ChatEditView extends FrameLayout implements View.OnClickListener,
		View.OnTouchListener, EmojiEditText.OnAddEmojiListener,
		FunctionLayout.OnShotClickListener {

	private Context con;

	private EmojiEditText mEmojiEt;

	private EmojiLayout mEmojiLayout;

	private FunctionLayout mFunctionLayout;

	private Button mRecord;

	private OnEditViewListener editViewListener;

	/**
	 * Null when no recording is running; stopRecord relies on this to skip its work.
	 */
	private MediaRecorder mRecorder;

	private String mRecordPath;

	/**
	 * Taken from elapsedRealtime, so wall-clock changes do not affect the measured length.
	 */
	private long mRecordStart;

	public ChatEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ChatEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ChatEditView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		con = context;
		View view = View.inflate(context, R.layout.chat_edit_view, null);
		mEmojiEt = (EmojiEditText) view.findViewById(R.id.et_content);
		mEmojiLayout = (EmojiLayout) view.findViewById(R.id.emoji_layout);
		mFunctionLayout = (FunctionLayout) view.findViewById(R.id.function_layout);
		mRecord = (Button) view.findViewById(R.id.btn_record);
		view.findViewById(R.id.iv_voice_mode).setOnClickListener(this);
		view.findViewById(R.id.iv_chat_more).setOnClickListener(this);
		view.findViewById(R.id.btn_send).setOnClickListener(this);
		mEmojiEt.setOnAddEmojiListener(this);
		mFunctionLayout.setOnShotClickListener(this);
		mRecord.setOnTouchListener(this);
		addView(view);
	}

	public void setOnEditViewListener(OnEditViewListener listener) {
		editViewListener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.btn_send == id) {
			String content = mEmojiEt.getText().toString();
			// The field is cleared before the callback, and empty text is passed on as is; any
			// filtering is left to the listener.
			mEmojiEt.setText("");
			editViewListener.onMessageSend(content);
		} else if (R.id.iv_voice_mode == id) {
			// 在文字输入和按住说话之间切换
			boolean toVoice = mRecord.getVisibility() != View.VISIBLE;
			mRecord.setVisibility(toVoice ? View.VISIBLE : View.GONE);
			// 输入框和其表情图标上的文字一起显示、隐藏
			((View) mEmojiEt.getParent()).setVisibility(toVoice ? View.GONE : View.VISIBLE);
			// Both panels and the keyboard close whichever way the bar switches.
			hidePanels();
			CCPUtil.hideSoftInputMethod(con);
		} else if (R.id.iv_chat_more == id) {
			mEmojiLayout.setVisibility(View.GONE);
			CCPUtil.hideSoftInputMethod(con);
			// The emoji panel closes first, so only the function panel can toggle open.
			mFunctionLayout.changeVisible();
		}
	}

	@Override
	public void onEmojiClick() {
		CCPUtil.hideSoftInputMethod(con);
		mFunctionLayout.setVisibility(View.GONE);
		mEmojiLayout.changeVisible(mEmojiEt);
	}

	@Override
	public void onEditClick() {
		hidePanels();
	}

	@Override
	public void onShotClick() {
		editViewListener.onShotClick();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			startRecord();
		} else if (action == MotionEvent.ACTION_UP) {
			stopRecord(true);
		} else if (action == MotionEvent.ACTION_CANCEL) {
			stopRecord(false);
		}
		// Always consumes the event, so the button never gets a normal click. ACTION_MOVE is
		// ignored, so sliding off the button still sends on release.
		return true;
	}

	/**
	 * 开始录音，文件保存在媒体目录
	 */
	private void startRecord() {
		new File(Constants.STORAGE_PATH_MEDIA).mkdirs();
		mRecordPath = Constants.STORAGE_PATH_MEDIA + System.currentTimeMillis() + ".amr";
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mRecordPath);
			mRecorder.prepare();
			mRecorder.start();
			// The start time is taken only after start() succeeds.
			mRecordStart = SystemClock.elapsedRealtime();
			mRecord.setText(R.string.str_release_to_send);
		} catch (Exception e) {
			// On any setup failure the recorder is released and nulled, so the matching stopRecord
			// only resets the button text.
			mRecorder.release();
			mRecorder = null;
			BaseToastV.getInstance(con).showToastShort(con.getString(R.string.str_record_fail));
		}
	}

	/**
	 * 结束录音
	 * 
	 * @param send
	 *            true交给监听发送，false丢弃
	 */
	private void stopRecord(boolean send) {
		// The label is reset first, so it is restored even when no recording is running.
		mRecord.setText(R.string.str_hold_to_talk);
		if (mRecorder == null) {
			return;
		}
		// Whole seconds, truncated: a 1.8 s hold gives 1, while a 0.9 s hold gives 0 and the file
		// is deleted.
		int time = (int) ((SystemClock.elapsedRealtime() - mRecordStart) / 1000);
		try {
			// stop() throws when no audio was captured; time is then forced to 0 so the file is
			// deleted.
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 时间太短，没有录到数据
			time = 0;
		}
		mRecorder.release();
		mRecorder = null;
		if (send && time > 0) {
			// The listener takes over the file; the other branch deletes it, covering both cancel
			// and too-short holds.
			editViewListener.onFinishedRecord(mRecordPath, time);
		} else {
			new File(mRecordPath).delete();
		}
	}

	private void hidePanels() {
		mEmojiLayout.setVisibility(View.GONE);
		mFunctionLayout.setVisibility(View.GONE);
	}

	/**
	 * 草稿：输入框的文字
	 */
	public String getEditContent() {
		return mEmojiEt.getText().toString();
	}

	public void setEditContent(String content) {
		if (TextUtils.isEmpty(content)) {
			mEmojiEt.setText("");
		} else {
			mEmojiEt.setText(EmojiUtil.getInstace().getEmoji(con, content));
			// Moves the cursor to the end of the restored draft.
			mEmojiEt.setSelection(mEmojiEt.getText().length());
		}
	}

	/**
	 * 返回键：有打开的面板时关闭它
	 * 
	 * @return true已关闭面板
	 */
	public boolean onBack() {
		// Closes one panel per back press, the emoji panel first.
		if (mEmojiLayout.getVisibility() == View.VISIBLE) {
			mEmojiLayout.setVisibility(View.GONE);
			return true;
		}
		if (mFunctionLayout.getVisibility() == View.VISIBLE) {
			mFunctionLayout.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/**
	 * 输入栏的事件
	 */
	public interface OnEditViewListener {

		/** 发送文字（含表情） */
		public void onMessageSend(String content);

		/** 录音结束，time为秒数 */
		public void onFinishedRecord(String filepath, int time);

		/** 发送截屏 */
		public void onShotClick();
	}
}
