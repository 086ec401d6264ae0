/*
 * Shows groups, optionally split into an often-used section and an all-groups section by
 * oftenUseCount. Each row shows the group's member avatars and its name, cut to ten characters,
 * plus a count in parentheses when positive. Unnamed groups get a name built once from the
 * manager's name and the group suffix, cached in names by group id.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.ccp.R;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.view.HeaderView;

import java.util.HashMap;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {
	private List<GroupInfoDTO> data;
	private LayoutInflater mInflater;
	private HashMap<String, String> names;
	/**
	 * -1 means no section headers: position < -1 never holds and no position equals -1.
	 */
	private int oftenUseCount = -1;
	private Context context;
	
	/**
	 * 构建对象
	 * 
	 * @param data
	 *            集合数据
	 */
	public GroupListAdapter(Context context, List<GroupInfoDTO> data) {
		this.names = new HashMap<String, String>();
		this.data = data;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public int getOftenUseCount() {
		return oftenUseCount;
	}

	public void setOftenUseCount(int oftenUseCount) {
		this.oftenUseCount = oftenUseCount;
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 *            集合数据
	 */
	public void updateListView(List<GroupInfoDTO> list) {
		// Replaces the list reference but keeps the names cache, so cached names survive updates.
		this.data = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}

	/**
	 * Bounds-checked; out-of-range positions or empty data return null. getView reads data
	 * directly instead.
	 */
	public GroupInfoDTO getItem(int position) {
		if (data != null && data.size() > 0 && position >= 0
				&& position < data.size()) {
			return data.get(position);
		} else {
			return null;
		}
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_group, null);
			holder = new ViewHolder();
			holder.titlelaLayout = (LinearLayout) convertView
					.findViewById(R.id.title_layout);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.title_text);
			holder.header = (HeaderView) convertView
					.findViewById(R.id.header_view);
			holder.name = (TextView) convertView.findViewById(R.id.tv_user_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Example: with oftenUseCount 3, row 0 gets the often-used header and row 3 the all-groups
		// header. With 0, row 0 gets only the all-groups header.
		if (position < oftenUseCount && position == 0) {
			holder.titlelaLayout.setVisibility(View.VISIBLE);
			holder.titleText.setText(R.string.str_group_often);
		} else if (position == oftenUseCount) {
			holder.titlelaLayout
					.setVisibility(View.VISIBLE);
			holder.titleText.setText(R.string.str_group_all);
		} else {
			holder.titlelaLayout
					.setVisibility(View.GONE);
		}
		GroupInfoDTO group = data.get(position);
		if (group != null) {
			holder.header.setGroupUrl(group.getMembers());
			String name = group.getGroupName();
			if (TextUtils.isEmpty(name)) {
				checkCacheData(group);
				// The name is computed once per group id, so a later change to the manager's name
				// is not reflected.
				name = names.get(group.getGroupId());
			}
			if (group.getCount() > 0) {
				holder.name.setText(subTitleString(name) + "(" + group.getCount() + ")");
			} else {
				holder.name.setText(subTitleString(name));
			}
			
		}
		return convertView;
	}

	/**
	 * Builds the fallback name at most once per group id; a missing manager gives only the group
	 * suffix.
	 */
	private void checkCacheData(GroupInfoDTO group) {
		if (!names.containsKey(group.getGroupId())) {
			// A manager missing from the local store gives the suffix alone.
			UserInfoDTO manager = UserInfoDao.getInstance(context)
					.getUserInfo(group.getManagerid());
			String name = (manager == null ? "" : manager.getName())
					+ context.getString(R.string.str_the_group);
			names.put(group.getGroupId(), name);
		}
	}

	/**
	 * Fills the cache if needed, so callers outside getView get the same fallback name the row
	 * shows.
	 */
	public String getUserName(GroupInfoDTO group) {
		checkCacheData(group);
		return names.get(group.getGroupId());
	}

	/**
	 * Names longer than ten characters become the first ten plus "..."; a twelve-character name
	 * shows ten characters and the ellipsis.
	 */
	private static String subTitleString(String name) {
		String temp = name;
		if (!TextUtils.isEmpty(temp) && temp.length() > 10) {
			temp = temp.substring(0, 10) + "...";
		}
		return temp;
	}

	class ViewHolder {
		LinearLayout titlelaLayout;
		HeaderView header;
		TextView titleText;
		TextView name;
	}
}
