/*
 * Binds a list of chat messages to list rows, using a left bubble layout for received messages and
 * a right one for sent ones. For each row, getView reuses or builds a ViewHolder, sets click and
 * touch listeners, and hands off to initMessageView. initMessageView either shows a notice line or
 * fills in the avatar, the name and time line, and exactly one content view for the message's file
 * type. Clicks either toggle selection in check mode or open a viewer, player or detail screen for
 * the message. The adapter shares the message list with the singleton AudioPlayer, whose callback
 * redraws the list when playback changes.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.activity.ChatActivity;
import com.jh.ccp.activity.ContactDetailsActivity;
import com.jh.ccp.activity.MapViewActivity;
import com.jh.ccp.activity.PublishImgShowActivity;
import com.jh.ccp.activity.ShareLinkActivity;
import com.jh.ccp.activity.VideoPlayerActivity;
import com.jh.ccp.activity.VideoProgressActivity;
import com.jh.ccp.bean.AudioInfo;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.ContactInfo;
import com.jh.ccp.bean.NoticeLinkTypeDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.utils.AudioPlayer;
import com.jh.ccp.utils.CCPUtil;
import com.jh.ccp.utils.EmojiUtil;
import com.jh.ccp.utils.FileUtils;
import com.jh.ccp.utils.NetUtils;
import com.jh.ccp.utils.NewOnTouchListener;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.utils.ThemeUtils;
import com.jh.ccp.utils.TimeUtils;
import com.jh.ccp.view.CardView;
import com.jh.ccp.view.HeaderView;
import com.jh.ccp.view.LinkView;
import com.jh.ccp.view.LocationView;
import com.jh.ccp.view.PictrueView;
import com.jh.ccp.view.VideoView;
import com.jh.util.DensityUtil;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

public class ChatAdapter extends BaseAdapter {
	
	/**
	 * Shared with AudioPlayer and read by position throughout, so positions used by listeners and
	 * by the player refer to this list.
	 */
	private ArrayList<ChatEntity> entities;
	private Context con;
	/**
	 * Cache from user id to display name, filled while rows are rendered in showChatInfo. It is
	 * read by setUserName and getUserName, so a user whose rows have not been drawn yet has no
	 * entry.
	 */
	private HashMap<String, String> names = new HashMap<String, String>();
	/**
	 * While true, taps on messages and text toggle the row's selection in ChatActivity instead of
	 * opening content, and head taps are ignored.
	 */
	private boolean isCheckStyle;
	private View.OnClickListener reSendListener;
	private View.OnLongClickListener longClickListener;
	/**
	 * Still bubble drawables indexed by the send flag: entry 0 is the themed left drawable and
	 * entry 1 the right one. aniIds holds the matching playing animations.
	 */
	private ArrayList<Integer> normalIds = new ArrayList<Integer>();
	private ArrayList<Integer> aniIds = new ArrayList<Integer>();
	private UserInfoDao userDao;
	private ChatContentDao contentDao;
	private AudioPlayer player;
	
	public ChatAdapter(Context c, ArrayList<ChatEntity> entities) {
		con = c;
		this.entities = entities;
		contentDao = ChatContentDao.getInstance(con);
		userDao = UserInfoDao.getInstance(c);
		player = AudioPlayer.getInstance(con);
		// Registers a callback so that a playback change in the shared player redraws every row,
		// which is how showAudioView starts or stops the voice animation.
		player.setOnAudioAction(action);
		// Gives the player the same list, so its play index can be compared with adapter positions
		// in showAudioView.
		player.setChatEntitys(entities);
		int normalId = ThemeUtils.getThemeDrawable(R.drawable.btn_vic_left_3_classic, con);
		normalIds.add(normalId);
		normalIds.add(R.drawable.btn_vic_right_3);
		int aniId = ThemeUtils.getThemeDrawable(R.anim.animation_audio_left_play, con);
		aniIds.add(aniId);
		aniIds.add(R.anim.animation_audio_right_play);
	}
	
	class NewAudioAction implements AudioPlayer.AudioAction {

		@Override
		public void onNotify() {
			// Rebinds all visible rows, so only the row at the player's current index shows the
			// running animation.
			notifyDataSetChanged();
		}
		
	}

	private AudioPlayer.AudioAction action = new NewAudioAction();
	
	public void setCheckMode(boolean isCheck) {
		isCheckStyle = isCheck;
	}
	
	public boolean isCheckMode() {
		return isCheckStyle;
	}

	public void setOnReSendClickListener(View.OnClickListener reSendListener) {
		this.reSendListener = reSendListener;
	}
	
	public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}
	
	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The send flag doubles as the view type, so recycled views are only reused for rows with
		// the same bubble side. BaseAdapter needs this value to be in the range 0 to 1, matching
		// getViewTypeCount.
		return entities.get(position).getIssend();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only MES_SEND and MES_RECIVE lead to a layout being inflated here.
		int issend = getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			if (issend == Constants.MES_SEND) {
				convertView = View.inflate(con, R.layout.chat_item_right_layout, null);
				getHolder(convertView);
			} else if(issend == Constants.MES_RECIVE) {
				convertView = View.inflate(con, R.layout.chat_item_left_layout, null);
				getHolder(convertView);
			}
			holder = getHolder(convertView);
			// The holder is stored on the row view so that a recycled convertView skips the
			// findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The text view's parent is the bubble container. It carries the position tag that
		// OnMesClickListener and OnTextTouchListener read, and it takes the row's click and
		// long-click handling.
		View v = (View) holder.text.getParent();
		v.setTag(position);
		v.setOnLongClickListener(longClickListener);
		v.setOnClickListener(mesClickListener);
		
		// The head tag holds the position. showChatInfo separately stores the user-exists flag
		// under the Integer.MAX_VALUE key, and OnHeadClickListener reads both.
		holder.header.setTag(position);
		holder.header.setOnClickListener(headClickListener);

		holder.text.setOnTouchListener(textTouchListener);

		initMessageView(holder, position);
		
		return convertView;
	}
	
	private void initMessageView(ViewHolder holder, int position) {
		ChatEntity entity = entities.get(position);
		int mestype = entity.getFiletype();
		View view = (View) holder.header.getParent();
		// A negative file type marks a notice row: only the remind text shows the content, and the
		// whole avatar-and-bubble block is hidden.
		if (mestype < 0) {
			holder.remind.setVisibility(View.VISIBLE);
			view.setVisibility(View.GONE);
			String content = entity.getContent();
			holder.remind.setText(content);
		} else {
			holder.remind.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
			initCheckMode(holder, entity);
			showChatInfo(holder, entity);
			// Runs after hideAllFileLayout is not needed because remind is not among the views
			// that method hides. This call decides on its own whether the time line appears.
			showRemindTime(holder.remind, position, entity);
			// Must run before the type branch because every show method only turns its own views
			// on. Without it, a recycled holder would keep the previous message's content,
			// progress or fail views visible.
			hideAllFileLayout(holder);
			if (mestype == Constants.MES_TEXT) {
				showTextView(holder, entity);
			} else if (mestype == Constants.MES_AUDIO) {
				showAudioView(holder, entity, position);
			} else if (mestype == Constants.MES_IMAGE) {
				showPictrueView(holder, entity);
			} else if (mestype == Constants.MES_VIDEO) {
				showVideoView(holder, entity);
			} else if (mestype == Constants.MES_LOCATION) {
				showLocationView(holder, entity);
			} else if (mestype == Constants.MES_CARD) {
				showCardView(holder, entity);
			} else if (mestype == Constants.MES_LINK){
				showLinkView(holder, entity);
			} else if (mestype == Constants.MES_PICTXT){
				showPicTxtView(holder, entity,position);
				
			}
		}
	}
	
	/**
	 * Returns null for a user id that showChatInfo has not yet cached.
	 */
	public String getUserName(String userid) {
		return names.get(userid);
	}
	
	private void hideAllFileLayout(ViewHolder holder) {
		((View)holder.voice.getParent()).setVisibility(View.GONE);
		holder.text.setVisibility(View.GONE);
		holder.picTxt.setVisibility(View.GONE);
		holder.pictrue.setVisibility(View.GONE);
		holder.video.setVisibility(View.GONE);
		holder.voiceTag.setVisibility(View.GONE);
		holder.card.setVisibility(View.GONE);
		holder.location.setVisibility(View.GONE);
		holder.link.setVisibility(View.GONE);
		holder.time.setVisibility(View.GONE);
		holder.failImage.setVisibility(View.GONE);
		holder.failWord.setVisibility(View.GONE);
		holder.loadBar.setVisibility(View.GONE);
		// Drops the resend listener so a recycled row whose message is no longer failed cannot
		// trigger a resend.
		holder.failImage.setOnClickListener(null);
	}
	
	private void showSendFailButton(ViewHolder holder, ChatEntity entity) {
		if (holder != null) {
			holder.loadBar.setVisibility(View.GONE);
			holder.failImage.setVisibility(View.VISIBLE);
			holder.failWord.setVisibility(View.VISIBLE);
			// The entity tag is what reSendListener receives on the clicked fail icon to know
			// which message to resend.
			holder.failImage.setTag(entity);
			holder.failImage.setOnClickListener(reSendListener);
			holder.failImage.setImageResource(R.drawable.ic_send_fail);
		}
	}
	
	class OnTextTouchListener implements View.OnTouchListener {

		private NewOnTouchListener listener;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// In check mode every touch is consumed. Only ACTION_UP toggles the item, using the
			// position tag that getView put on the text's parent, so one tap toggles once.
			if (isCheckStyle) {
				if(MotionEvent.ACTION_UP == event.getAction()) {
					View parent = (View) v.getParent();
					int position = (Integer) parent.getTag();
					((ChatActivity)con).setItemCheck(position);
				}
				return true;
			}
			// Created lazily on the first touch outside check mode and then reused for every text
			// view in the list.
			if (null == listener) {
				listener = new NewOnTouchListener(con);
			}
			return listener.onTouch(v, event);
		}
		
	}
	private OnTextTouchListener textTouchListener = new OnTextTouchListener();
	
	private void showPicTxtView(ViewHolder holder, ChatEntity entity, int position) {
		holder.picTxt.setVisibility(View.VISIBLE);
		String content = entity.getContent();
		try {
			// The pic-text layout is built from the JSON content, with this adapter's click and
			// long-click listeners and the row position passed along. Malformed JSON is only
			// logged, leaving the layout in whatever state parsing reached.
			StringUtils.displayDefaltPicText(con, content, holder.picTxt, mesClickListener, picTxtLongClickListener,position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public class PicTxtLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
				// Delegates to ChatActivity, so this adapter must be created with a ChatActivity
				// context whenever pic-text rows are long-pressed.
				return ((ChatActivity)con).onLongClick(v);
		}
	}
	
	private PicTxtLongClickListener picTxtLongClickListener = new PicTxtLongClickListener();
	
	private void showTextView(ViewHolder holder, ChatEntity entity) {
		holder.text.setVisibility(View.VISIBLE);
		String content = entity.getContent();
		holder.text.setText(EmojiUtil.getInstace().getEmoji(con, content));
		// Send state matters only for outgoing messages. An isfail of 0 means still sending and
		// shows the spinner, while MES_FAIL shows the resend button. Other values show neither.
		int send = entity.getIssend();
		if (send == Constants.MES_SEND) {
			int isfail = entity.getIsfail();
			if (isfail == 0) {
				holder.loadBar.setVisibility(View.VISIBLE);
			} else if(isfail == Constants.MES_FAIL) {
				showSendFailButton(holder, entity);
			}
		}
	}

	private void showAudioView(ViewHolder holder, ChatEntity entity, int position) {
		View parent = (View) holder.voice.getParent();
		parent.setVisibility(View.VISIBLE);
		holder.time.setVisibility(View.VISIBLE);
		String localpath = entity.getLocalpath();
		// When no local path is stored yet, the JSON content is parsed once into a URL and a
		// duration. Both are written to the entity and persisted, so later renders skip the parse.
		if (TextUtils.isEmpty(localpath)) {
			String content = entity.getContent();
			if (!TextUtils.isEmpty(content)) {
				AudioInfo info = GsonUtil.fromJson(content, AudioInfo.class);
				if (info != null) {
					entity.setLocalpath(info.getUrl());
					entity.setDuration(info.getDuration());
					contentDao.updateAudioInfo(entity);
				}
			}
		}
		int duration = entity.getDuration();
		// The label is set from the duration in seconds before the variable is reused below to
		// hold the bubble width in pixels.
		holder.time.setText(duration + "''");

		// bubble width grows with the audio duration
		if (duration < 10) {
			duration = DensityUtil.dip2px(con, 40 + duration * 5);
		} else if(duration < 40) {
			duration = DensityUtil.dip2px(con, 70 + duration / 10 * 20);
		} else
			duration = DensityUtil.dip2px(con, 150);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				duration, ViewGroup.LayoutParams.WRAP_CONTENT);
		parent.setLayoutParams(params);
		int send = entity.getIssend();
		if (send == Constants.MES_SEND) {
			int isfail = entity.getIsfail();
			if (isfail == 0) {
				holder.loadBar.setVisibility(View.VISIBLE);
			} else if(isfail == Constants.MES_FAIL) {
				showSendFailButton(holder, entity);
			}
		} else {
			String filepath = entity.getLocalpath();
			// A received clip whose path is still a network URL starts a download through the
			// application, and its voice icon stays hidden for that render.
			if (URLUtil.isNetworkUrl(filepath)) {
				CCPApplication.getInstance().executeDownloadTask(entity, null);
				holder.voice.setVisibility(View.GONE);
			} else {
				holder.voice.setVisibility(View.VISIBLE);
			}
			int isread = entity.getIsread();
			// The unread dot is only turned on here. hideAllFileLayout has already hidden it for
			// read messages on recycled rows.
			if (isread != Constants.MES_READ) {
				holder.voiceTag.setVisibility(View.VISIBLE);
			}
		}
		
		// Only the row at the player's current index gets the animated drawable, indexed by the
		// send flag like normalIds. The cast assumes the animation resources are
		// AnimationDrawables.
		if (player.isPlayingAudio() && player.getPlayIndex() == position) {
			holder.voice.setImageResource(aniIds.get(send));
			AnimationDrawable animation = (AnimationDrawable) holder.voice.getDrawable();
			animation.start();
		} else {
			holder.voice.setImageResource(normalIds.get(send));
		}
	}

	private void showPictrueView(ViewHolder holder, ChatEntity entity) {
		holder.pictrue.setVisibility(View.VISIBLE);
		holder.pictrue.setContent(entity);
		// The progress overlay is hidden first so that received images and failed sends never show
		// it.
		holder.pictrue.setLoadVisible(View.GONE);
		if (entity.getIssend() == Constants.MES_SEND) {
			int isfail = entity.getIsfail();
			if (isfail == 0) {
				holder.pictrue.setLoadVisible(View.VISIBLE);
				holder.pictrue.setProgress(entity.getProgress());
			} else if(isfail == Constants.MES_FAIL) {
				showSendFailButton(holder, entity);
			}
		}
	}

	private void showVideoView(ViewHolder holder, ChatEntity entity) {
		holder.video.setVisibility(View.VISIBLE);
		holder.video.setContent(entity);
		holder.video.setSendState(View.GONE);
		// Video has an extra MES_PAUSE state for outgoing messages, which shows a pause control
		// instead of progress.
		int isfail = entity.getIsfail();
		if (entity.getIssend() == Constants.MES_SEND) {
			if (isfail == 0) {
				holder.video.setLoadVisible();
				holder.video.setProgress(entity.getProgress());
			} else if (isfail == Constants.MES_PAUSE) {
				holder.video.setPauseVisible();
			} else if (isfail == Constants.MES_FAIL) {
				showSendFailButton(holder, entity);
			}
		} 
	}
	
	private void showLocationView(ViewHolder holder, ChatEntity entity) {
		holder.location.setVisibility(View.VISIBLE);
		holder.location.setContent(entity);
		if (entity.getIssend() == Constants.MES_SEND) {
			int isfail = entity.getIsfail();
			if (isfail == 0) {
				holder.loadBar.setVisibility(View.VISIBLE);
			} else if(isfail == Constants.MES_FAIL) {
				showSendFailButton(holder, entity);
			}
		}
	}
	
	private void showCardView(ViewHolder holder, ChatEntity entity) {
		holder.card.setVisibility(View.VISIBLE);
		holder.card.setContent(entity);
		if (entity.getIssend() == Constants.MES_SEND) {
			int isfail = entity.getIsfail();
			if (isfail == 0) {
				holder.loadBar.setVisibility(View.VISIBLE);
			} else if(isfail == Constants.MES_FAIL) {
				showSendFailButton(holder, entity);
			}
		}
	}
	
	private void showLinkView(ViewHolder holder, ChatEntity entity) {
		holder.link.setVisibility(View.VISIBLE);
		holder.link.setContent(entity);
		if (entity.getIssend() == Constants.MES_SEND) {
			int isfail = entity.getIsfail();
			if (isfail == 0) {
				holder.loadBar.setVisibility(View.VISIBLE);
			} else if(isfail == Constants.MES_FAIL) {
				showSendFailButton(holder, entity);
			}
		}
	}
	
	/**
	 * Looks up every child view once. Both row layouts must contain all of these ids, because the
	 * show methods use the fields without null checks.
	 */
	private ViewHolder getHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.header = (HeaderView) view.findViewById(R.id.iv_header_view);
		holder.name = (TextView) view.findViewById(R.id.iv_friend_name);
		holder.remind = (TextView) view.findViewById(R.id.tv_remind);
		holder.time = (TextView) view.findViewById(R.id.iv_time);
		holder.checkBox = (ImageView) view.findViewById(R.id.cb_select);
		holder.text = (TextView) view.findViewById(R.id.tv_text);
		holder.voice = (ImageView) view.findViewById(R.id.iv_voice);
		holder.voiceTag = (ImageView) view.findViewById(R.id.iv_voice_tag);
		holder.failImage = (ImageView) view.findViewById(R.id.iv_state);
		holder.failWord = view.findViewById(R.id.tv_state);
		holder.loadBar = (ProgressBar) view.findViewById(R.id.progress_state);
		holder.pictrue = (PictrueView) view.findViewById(R.id.media_view);
		holder.video = (VideoView) view.findViewById(R.id.video_view);
		holder.card = (CardView) view.findViewById(R.id.card_view);
		holder.location = (LocationView)view.findViewById(R.id.location_view);
		holder.link = (LinkView)view.findViewById(R.id.link_view);
		holder.picTxt = (LinearLayout)view.findViewById(R.id.picTxt_view);
		return holder;
	}
	
	class OnMesClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Reads the position tag that getView set on the bubble container.
			int position = (Integer) v.getTag();
			if (isCheckStyle) {
				((ChatActivity)con).setItemCheck(position);
			} else {
				onMessageClick(position, v);
			}
		}
		
	}
	
	private boolean isNameVisible = true;
	
	public void setNameVisible(boolean isVisible) {
		isNameVisible = isVisible;
	}

	private OnMesClickListener mesClickListener = new OnMesClickListener();
	
	/**
	 * 聊天界面点击消息触发
	 */
	public void onMessageClick(int position, View view) {
		ChatEntity entity = entities.get(position);
		String content = entity.getContent();
		int filetype = entity.getFiletype();
		// Links, cards and locations open without checking storage. Image, pic-text, audio and
		// video need FileUtils.hasSD, and otherwise show a toast.
		if (Constants.MES_LINK == filetype) {
			startLinkActivity(content);
		} else if (Constants.MES_CARD == filetype) {
			startContactDetail(content, entity.getIssend());
		} else if (Constants.MES_LOCATION == filetype) {
			startMapActivity(entity);
		} else if(FileUtils.hasSD()) {
			if (Constants.MES_IMAGE == filetype || Constants.MES_PICTXT == filetype) {
				startImageShow(entity, view);
			} else if (Constants.MES_AUDIO == filetype) {
				// Playback is started by position, and the player reports back through
				// NewAudioAction to redraw the animation.
				player.startAudio(position, con);
			} else if(Constants.MES_VIDEO == filetype) {
				startVideoPlayer(entity);
			}
		} else {
			showToast(R.string.str_toast_no_storage_hide);
		}
	}

	private void startMapActivity (ChatEntity chat) {
		Intent i = new Intent(con, MapViewActivity.class);
		i.putExtra("chat", chat);
		con.startActivity(i);
	}
	
	private void startVideoPlayer(ChatEntity entity) {
		String filepath = entity.getLocalpath();
		// Remote videos need a connection and open VideoProgressActivity. Local files use
		// VideoPlayerActivity on Honeycomb and later, and CCPUtil.playVideo on older versions.
		if(URLUtil.isNetworkUrl(filepath)) {
			if(!NetUtils.isNetworkConnected(con)) {
				showToast(R.string.str_no_network);
			} else {
				Intent i = new Intent(con, VideoProgressActivity.class);
				i.putExtra("result", entity);
				con.startActivity(i);
			}
		} else {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Intent i = new Intent(con, VideoPlayerActivity.class);
				i.putExtra("result", entity);
				con.startActivity(i);
			} else {
				CCPUtil.playVideo(con, filepath);
			}
		}
	}
	

	
	private void startImageShow(ChatEntity entity, View view) {
		Bundle data = new Bundle();
		data.putString("imgShow", "chatShow");
		data.putString("chatId", entity.getChatid());
		data.putString("msgId", entity.getMessageid());
		// The image index is read from the clicked view's Integer.MAX_VALUE tag and defaults to 0
		// when none is set. For example, a plain image bubble with no tag opens at index 0.
		Object value = view.getTag(Integer.MAX_VALUE);
		if (null == value) {
			value = 0;
		}
		data.putInt("index", (Integer)value);
		PublishImgShowActivity.startViewPicToChat(con, data);
	}
	
	private void startContactDetail(String content, int issend) {
		// The card JSON supplies only a name and number, which are copied into a new UserInfoDTO
		// for the details screen. The boolean flag marks whether the current user sent the card.
		ContactInfo info = GsonUtil.fromJson(content, ContactInfo.class);
		UserInfoDTO userInfo = new UserInfoDTO();
		userInfo.setName(info.getName());
		userInfo.setTelPhone(info.getNumber());
		Bundle bundle = new Bundle();
		bundle.putString("contact_details",
				"contact_details_card");
		bundle.putBoolean("contact_myself_send",
				Constants.MES_SEND == issend);
		bundle.putSerializable("contact_details_bean", userInfo);
		ContactDetailsActivity.startActivity(con, bundle);
	}
	
	private void startLinkActivity(String content) {
		NoticeLinkTypeDTO typeDTO = GsonUtil.fromJson(content,
				NoticeLinkTypeDTO.class);
		Intent intent = new Intent(con, ShareLinkActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("noticeLink", typeDTO);
		intent.putExtras(bundle);
		con.startActivity(intent);
	}

	class OnHeadClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!isCheckStyle) {
				// The exists flag comes from showChatInfo. For a sent message the owner's details
				// are opened, and for a received one the sender's, matching the user whose avatar
				// the row shows.
				int tag = (Integer) v.getTag(Integer.MAX_VALUE);
				if (Constants.USER_EXIST == tag) {
					int position = (Integer) v.getTag();
					ChatEntity entity = entities.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("contact_details",
							"contact_details_id");
					if (entity.getIssend() == Constants.MES_SEND) {
						bundle.putSerializable(
								"contact_details_id",
								entity.getOwnerid());
					} else {
						bundle.putSerializable(
								"contact_details_id",
								entity.getFromid());
					}
					ContactDetailsActivity.startActivity(con, bundle);
				} else {
					showToast(R.string.str_user_not_exist);
				}
			}
		}
		
	}
	
	private OnHeadClickListener headClickListener = new OnHeadClickListener();
	
	private void showToast(int resid) {
		BaseToastV.getInstance(con).showToastShort(con.getString(resid));
	}
	
	private void showRemindTime(TextView remind, int position, ChatEntity entity) {
		Date nowDate;
		Date previousDate;
		long time = 0;
		nowDate = entity.getDate();
		// The first row always shows its time. Every other row shows it only when
		// TimeUtils.getTimeDifference against the previous message returns 3 or more, so close
		// messages share one time line.
		if (position > 0) {
			previousDate = entities.get(position - 1).getDate();
			time = TimeUtils.getTimeDifference(nowDate, previousDate);
		}

		if (time < 3 && position != 0) {
			remind.setVisibility(View.GONE);
		} else {
			remind.setVisibility(View.VISIBLE);
			String text = TimeUtils.formatDateTime(nowDate, con);
			remind.setText(text);
		}
	}
	
	private void initCheckMode(ViewHolder holder, ChatEntity entity) {
		if (isCheckStyle) {
			// In check mode the text view is made non-focusable. The checkbox background shows the
			// entity's check state on every bind, so recycled rows reflect the current selection.
			holder.text.setFocusable(false);
			holder.checkBox.setVisibility(View.VISIBLE);
			int checkId;
			if(entity.isCheck()) {
				checkId = R.drawable.cbx_selcet_pressed_classic;
			} else {
				checkId = R.drawable.cbx_selcet_naormal;
			}
			holder.checkBox.setBackgroundResource(checkId);
		} else {
			holder.text.setFocusable(true);
			holder.checkBox.setVisibility(View.GONE);
		}
	}
	
	private void showChatInfo(ViewHolder holder, ChatEntity entity) {
		int issend = entity.getIssend();
		String userid;
		// The avatar belongs to the sender for received messages and to the owner id for sent
		// ones.
		if (issend == Constants.MES_RECIVE) {
			userid = entity.getFromid();
		} else {
			userid = entity.getOwnerid();
		}
		UserInfoDTO user = userDao.getUserInfo(userid);
		// the header tag 11 / -11 tells the head click whether the user exists
		if(null != user) {
			String url = user.getHeaderIcon();
			// Caching the name here is what setUserName reads right after this, on the same bind.
			names.put(userid, user.getName());
			holder.header.setImageResource(url, user.getRealName());
			holder.header.setTag(Integer.MAX_VALUE, Constants.USER_EXIST);
		} else {
			holder.header.setImageResource("", "");
			holder.header.setTag(Integer.MAX_VALUE, Constants.USER_NOT_EXIST);
		}
		setUserName(entity, userid, holder.name);
	}

	private void setUserName(ChatEntity entity, String userid, TextView tv) {
		int chattype = entity.getChattype();
		int issend = entity.getIssend();
		// The name label is set only for received rows, and shown only in group chats while names
		// are enabled. A missing or empty cached name falls back to a placeholder string.
		if (issend == Constants.MES_RECIVE) {
			if (chattype == Constants.CHAT_GROUP && isNameVisible) {
				tv.setVisibility(View.VISIBLE);
				String name = names.get(userid);
				if (TextUtils.isEmpty(name)) {
					tv.setText(R.string.str_empty_name);
				} else {
					tv.setText(name);
				}
			} else {
				tv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Holds the child views of one inflated row, filled by getHolder and stored as the row view's
	 * tag.
	 */
	public class ViewHolder {
		private LocationView location;
		private TextView time;
		private PictrueView pictrue;
		private HeaderView header;
		private TextView name;
		private TextView remind;
		private ImageView checkBox;
		private ImageView failImage;
		private View failWord;
		private ProgressBar loadBar;
		private TextView text;
		private LinearLayout picTxt;
		private ImageView voice;
		private ImageView voiceTag;
		private VideoView video;
		private CardView card;
		private LinkView link;
	}
}
