/*
 * Fills a grid cell for each user who liked a share, showing only an avatar keyed by name. The
 * user id of each NoticePraiseDTO is looked up in UserInfoDao; when the user is unknown, a null id
 * gives an empty name and any other id a shortened one, with no avatar URL.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jh.ccp.R;
import com.jh.ccp.bean.NoticePraiseDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.view.HeaderView;

import java.util.List;

public class ShareSupportAdatper extends BaseAdapter {
	private Context mContext;
	private List<NoticePraiseDTO> mPraiseList;
	private UserInfoDao mUserDao;

	/**
	 * Keeps the given list reference; a null list gives zero cells through getCount.
	 */
	public void setmPraiseList(List<NoticePraiseDTO> mPraiseList) {
		this.mPraiseList = mPraiseList;
	}

	public ShareSupportAdatper(Context ctx) {
		this.mContext = ctx;
		this.mUserDao=UserInfoDao.getInstance(ctx);
	}

	@Override
	public int getCount() {
		return mPraiseList == null ? 0 : mPraiseList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPraiseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_grid_support, null);
		}
		String name;
		String headerUrl;
		// The lookup runs on every bind, since nothing about the user is cached on the recycled
		// cell.
		UserInfoDTO userInfo = mUserDao.getUserInfo(mPraiseList.get(position).getSupport_UId());
		if (userInfo != null) {
			name = userInfo.getName();
			headerUrl = userInfo.getHeaderIcon();
		} else {
			if (mPraiseList.get(position).getSupport_UId() == null) {
				name = "";
			} else {
			// Users missing from the local store fall back to the first five characters of their
			// id; an id shorter than five characters throws here.
			name = mPraiseList.get(position).getSupport_UId().substring(0, 5);
			}
			headerUrl = null;
		}
		HeaderView headerview=(HeaderView)convertView.findViewById(R.id.header_view);
		headerview.setImageResource(headerUrl,name);
		return convertView;
	}

}
