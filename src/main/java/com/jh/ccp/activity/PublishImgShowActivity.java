package com.jh.ccp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.PictrueInfo;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.task.SaveImageTask;
import com.jh.ccp.utils.ImageLoader;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片浏览：聊天中的图片（chatShow）或微分享的图片（noticeShow），可保存和转发
 */
@SuppressWarnings("deprecation")
public class PublishImgShowActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	private Gallery mGallery;

	/** 图片地址（本地路径或网络地址） */
	private ArrayList<String> mUrls = new ArrayList<String>();

	/** 聊天图片对应的消息，与mUrls一一对应 */
	private List<ChatEntity> mEntities;

	private boolean isChatShow;

	private int mIndex;

	/**
	 * 打开图片浏览
	 * 
	 * @param data
	 *            imgShow、index，以及chatId、msgId或noticeShow
	 */
	public static void startViewPicToChat(Context context, Bundle data) {
		Intent intent = new Intent(context, PublishImgShowActivity.class);
		intent.putExtras(data);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_img_show);

		initView();
		initData();
	}

	private void initView() {
		mGallery = (Gallery) findViewById(R.id.gallery);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_forward).setOnClickListener(this);
		mGallery.setOnItemSelectedListener(this);
	}

	private void initData() {
		Bundle data = getIntent().getExtras();
		int index = data.getInt("index", 0);
		isChatShow = "chatShow".equals(data.getString("imgShow"));
		if (isChatShow) {
			String ownerid = OrgUserInfoDTO.getInstance().getUserId();
			String msgId = data.getString("msgId");
			mEntities = ChatContentDao.getInstance(mContext).getImageChatEntitys(ownerid,
					data.getString("chatId"));
			// 按时间先后排列，图文消息拆出的图片也按原顺序，第index张在该消息第一张之后index位
			Collections.reverse(mEntities);
			mIndex = -1;
			for (int i = 0; i < mEntities.size(); i++) {
				ChatEntity entity = mEntities.get(i);
				mUrls.add(getImagePath(entity));
				if (mIndex < 0 && entity.getMessageid().equals(msgId)) {
					mIndex = i + index;
				}
			}
			if (mIndex < 0) {
				mIndex = 0;
			}
		} else {
			ArrayList<String> urls = data.getStringArrayList("noticeShow");
			if (urls != null) {
				mUrls.addAll(urls);
			}
			mIndex = index;
		}
		mGallery.setAdapter(new ImageAdapter());
		if (mIndex < mUrls.size()) {
			mGallery.setSelection(mIndex);
		}
		setIndexTitle();
	}

	/**
	 * 原图地址：本地路径，没有时取消息内容里的地址
	 */
	private String getImagePath(ChatEntity entity) {
		String path = entity.getLocalpath();
		if (TextUtils.isEmpty(path)) {
			PictrueInfo info = GsonUtil.fromJson(entity.getContent(), PictrueInfo.class);
			if (info != null) {
				path = info.getUrl();
			}
		}
		return path;
	}

	private void setIndexTitle() {
		mActionBar.setTitle((mIndex + 1) + "/" + mUrls.size());
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		mIndex = position;
		setIndexTitle();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		if (mIndex >= mUrls.size()) {
			return;
		}
		int id = v.getId();
		if (R.id.btn_save == id) {
			excuteTask(new SaveImageTask(mUrls.get(mIndex), mContext));
		} else if (R.id.btn_forward == id) {
			forward();
		}
	}

	/**
	 * 转发当前图片：聊天图片为类型1，微分享图片为类型2
	 */
	private void forward() {
		Intent intent = new Intent(mContext, UserInfoListActivity.class);
		Bundle bundle = new Bundle();
		if (isChatShow) {
			intent.putExtra("type", 1);
			bundle.putSerializable("chatEntity", mEntities.get(mIndex));
		} else {
			String url = mUrls.get(mIndex);
			PictrueInfo info = new PictrueInfo();
			info.setUrl(url);
			info.setThumbnail(url);
			ChatEntity entity = new ChatEntity();
			entity.setFiletype(Constants.MES_IMAGE);
			entity.setContent(GsonUtil.format(info));
			entity.setLocalpath(url);
			entity.setThumbnail(url);
			intent.putExtra("type", 2);
			bundle.putSerializable("chatEntity", entity);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return mUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(mContext);
				image.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			ImageLoader.getInstance(mContext).DisplayImage(mUrls.get(position), image,
					R.drawable.friends_sends_pictures_no);
			return image;
		}
	}
}
