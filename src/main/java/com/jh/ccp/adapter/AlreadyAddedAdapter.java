/*
 * Supplies an Android list or grid with one avatar cell per user, reusing cell views through a
 * holder kept in each view's tag. getView asks getItem for the user, which returns null for any
 * position outside the list. It then shows either the user's name with no image resource, or a
 * fallback drawable with an empty name.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jh.ccp.R;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

public class AlreadyAddedAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Holds the list exactly as the constructor received it, and it may be null; getCount then
	 * reports zero.
	 */
	private List<UserInfoDTO> mAddedUsers = new ArrayList<UserInfoDTO>();

	public AlreadyAddedAdapter(Context context, List<UserInfoDTO> users) {
		mContext = context;
		mAddedUsers = users;
	}

	@Override
	public int getCount() {
		return mAddedUsers == null ? 0 : mAddedUsers.size();
	}

	@Override
	public UserInfoDTO getItem(int position) {
		if (mAddedUsers != null
				&& mAddedUsers.size() > 0
				&& position >= 0
				&& position < mAddedUsers.size()) {
			return mAddedUsers.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view that carries no holder tag is inflated again rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_list_images, null);
			holder.image = (HeaderView) convertView
					.findViewById(R.id.added_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With position 3 on a three-user list, getItem returns null, so the fallback drawable is
		// shown.
		UserInfoDTO bean = getItem(position);
		if (bean != null) {
			holder.image.setImageResource(null,bean.getName());
		} else {
			holder.image.setImageResource(R.drawable.bg_options_user, "");
		}
		return convertView;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	private static class ViewHolder {
		public HeaderView image;
	}
}
