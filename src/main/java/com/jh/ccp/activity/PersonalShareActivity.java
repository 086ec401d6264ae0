package com.jh.ccp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.R;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeListReqDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.dao.task.ITaskCallBack;
import com.jh.ccp.dao.task.NoticeGetNewByUserTask;
import com.jh.ccp.utils.EmojiUtil;
import com.jh.ccp.utils.ImageLoader;
import com.jh.ccp.utils.TimeUtils;
import com.jh.ccp.view.OnRefreshListener;
import com.jh.ccp.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 某人的微分享（extra "userid"），点击进入详情
 */
public class PersonalShareActivity extends BaseActivity implements OnRefreshListener {
	// 每页条数
	private static final int PAGE_COUNT = 10;

	private RefreshListView mListView;
	private List<NoticeContentDTO> mNoticeList = new ArrayList<NoticeContentDTO>();
	private ShareAdapter mAdapter;
	private NoticeMainDao mNoticeDao;
	private String mUserId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_share);
		mUserId = getIntent().getStringExtra("userid");
		mNoticeDao = NoticeMainDao.getInstance(mContext);
		initView();
		initData();
	}

	private void initView() {
		UserInfoDTO user = UserInfoDao.getInstance(mContext).getUserInfo(mUserId);
		mActionBar.setTitle(user == null ? getString(R.string.str_micro_share) : user.getName());
		mListView = (RefreshListView) findViewById(R.id.lv_notice);
		mAdapter = new ShareAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - mListView.getHeaderViewsCount();
				if (index < 0 || index >= mNoticeList.size()) {
					return;
				}
				Intent intent = new Intent(mContext, ShareDetailsActivity.class);
				intent.putExtra("position", index);
				intent.putExtra("notice", mNoticeList.get(index));
				startActivityForResult(intent, 0);
			}
		});
	}

	private void initData() {
		reloadNotice();
		getNewNotice();
	}

	// 从本地读此人的：列表为空时读最新的一页，否则重读到已显示的最旧一条为止（新的加在前面，一次刷新最多一页）
	private void reloadNotice() {
		long oldest = 0;
		int count = PAGE_COUNT;
		if (!mNoticeList.isEmpty()) {
			oldest = lastTime();
			count = mNoticeList.size() + PAGE_COUNT;
		}
		List<NoticeContentDTO> list = mNoticeDao.getNotieListForUser(mUserId, Long.MAX_VALUE, count);
		mNoticeList.clear();
		for (NoticeContentDTO notice : list) {
			if (notice.getNoticeTime().getTime() >= oldest) {
				mNoticeList.add(notice);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void getNewNotice() {
		NoticeListReqDTO req = new NoticeListReqDTO();
		req.setTime(0);
		req.setPageCount(PAGE_COUNT);
		req.setUserId(mUserId);
		excuteTask(new NoticeGetNewByUserTask(req, new ITaskCallBack() {
			@Override
			public void success(Object obj) {
				// 新的满一页时与本地旧的之间可能有缺口：只显示最新一页，加载更多时再往前取
				if (obj != null && ((List<?>) obj).size() >= PAGE_COUNT) {
					mNoticeList.clear();
				}
				reloadNotice();
				mListView.hideHeaderView();
			}

			@Override
			public void fail() {
				mListView.hideHeaderView();
				showToast(R.string.str_no_network);
			}
		}));
	}

	@Override
	public void onDownPullRefresh() {
		getNewNotice();
	}

	@Override
	public void onLoadMoring() {
		NoticeActivity.loadMore(this, mListView, mAdapter, mNoticeList, mUserId);
	}

	private long lastTime() {
		return mNoticeList.get(mNoticeList.size() - 1).getNoticeTime().getTime();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (NoticeActivity.applyDetailsResult(mNoticeList, mNoticeDao, resultCode, data)) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 一行一条分享：时间、第一张图片、文字（链接分享显示标题）
	 */
	private class ShareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNoticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mNoticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_list_personal_share, null);
			}
			TextView time = (TextView) convertView.findViewById(R.id.tv_publish_time);
			ImageView pic = (ImageView) convertView.findViewById(R.id.iv_link_pic);
			TextView content = (TextView) convertView.findViewById(R.id.tv_notice_text_content);
			NoticeContentDTO notice = mNoticeList.get(position);
			time.setText(TimeUtils.formatDateTime(notice.getNoticeTime(), mContext));
			String url;
			String text;
			if (notice.getCusWebUrlDto() != null) {
				url = notice.getCusWebUrlDto().getFirstPicUrl();
				text = notice.getCusWebUrlDto().getContent();
				if (TextUtils.isEmpty(text)) {
					text = "【" + notice.getCusWebUrlDto().getTitle() + "】";
				}
			} else {
				url = TextUtils.isEmpty(notice.getSmphoto_url()) ? notice.getPhotoUrl()
						: notice.getSmphoto_url();
				text = notice.getNoticeContent();
			}
			if (TextUtils.isEmpty(url)) {
				pic.setVisibility(View.GONE);
			} else {
				pic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(mContext).DisplayImage(url.split(",")[0], pic,
						R.drawable.friends_sends_pictures_no);
			}
			content.setText(EmojiUtil.getInstace().getEmoji(mContext, text == null ? "" : text));
			return convertView;
		}
	}
}
