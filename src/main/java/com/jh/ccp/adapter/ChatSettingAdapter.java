/*
 * Draws a chat's member grid from a list it extends with one or two blank placeholder entries at
 * the end. getView() locates the placeholders by subtracting mTailCount from the count. The first
 * becomes the add button wired to mAddListener, and the one after it, present for the group
 * manager, toggles remove mode. In remove mode each member other than the manager shows a remove
 * mark whose tag holds its row, so mRemoveListener can tell which member was tapped. Listeners are
 * read at bind time, so they should be set before rows are drawn.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.ccp.R;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.view.HeaderView;

import java.util.List;

/**
 * 聊天设置的成员表格。构造时在成员列表末尾加上空的占位项：“+”（添加成员），
 * 当前用户是群主时再加“−”（进入删除模式）。列表按引用持有，与调用者共用。
 */
public class ChatSettingAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserInfoDTO> mUserInfos;
	/**
	 * Compared with the current user in the constructor and with each member's ID in remove mode.
	 */
	private String mManagerId;
	/** 末尾占位项的个数：群主2个，其他1个 */
	private int mTailCount;
	private boolean isShowRemoveIcon = false;
	private OnClickListener mRemoveListener;
	private OnClickListener mAddListener;

	public ChatSettingAdapter(Context context, List<UserInfoDTO> users, String managerId) {
		mContext = context;
		mUserInfos = users;
		mManagerId = managerId;
		// The caller's own list gains the placeholder, so anyone reading that list afterwards sees
		// the extra entries too.
		users.add(new UserInfoDTO());
		mTailCount = 1;
		// A null manager ID counts as not the current user, so just the add placeholder is
		// appended.
		if (managerId != null && managerId.equals(OrgUserInfoDTO.getInstance().getUserId())) {
			users.add(new UserInfoDTO());
			mTailCount = 2;
		}
	}

	public void setRemoveLisener(OnClickListener listener) {
		mRemoveListener = listener;
	}

	public void setAddLisener(OnClickListener listener) {
		mAddListener = listener;
	}

	/**
	 * 是否显示成员的删除标记；可在消息线程中调用，由调用者刷新表格
	 */
	public void setShowRemoveIcon(boolean isShow) {
		isShowRemoveIcon = isShow;
	}

	@Override
	public int getCount() {
		return mUserInfos.size();
	}

	@Override
	public UserInfoDTO getItem(int position) {
		return mUserInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_group_setting, null);
			holder.headImage = (HeaderView) convertView.findViewById(R.id.header_view);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.removeImage = (ImageView) convertView.findViewById(R.id.remove_btn);
			holder.removeWord = convertView.findViewById(R.id.tv_remove);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so the remove mark and head click listener are cleared before each
		// bind.
		holder.removeImage.setVisibility(View.GONE);
		holder.removeWord.setVisibility(View.GONE);
		holder.headImage.setOnClickListener(null);
		// Example: 4 members seen by the manager gives count 6 and tail 2, so position 4 is add
		// and 5 is the remove-mode toggle; for others count is 5, tail 1, and position 4 is add.
		int addPos = getCount() - mTailCount;
		if (position == addPos) {
			// 添加成员
			holder.headImage.setImageResource(R.drawable.ic_add_member);
			holder.nameText.setText(R.string.str_add);
			holder.headImage.setOnClickListener(mAddListener);
		} else if (position > addPos) {
			// 删除模式切换
			holder.headImage.setImageResource(R.drawable.ic_del_member);
			holder.nameText.setText(R.string.str_delete);
			holder.headImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips remove mode and redraws the whole grid so every member row picks up or
					// drops its mark.
					setShowRemoveIcon(!isShowRemoveIcon);
					notifyDataSetChanged();
				}
			});
		} else {
			UserInfoDTO user = mUserInfos.get(position);
			holder.headImage.setImageResource(user.getHeaderIcon(), user.getName());
			holder.nameText.setText(user.getName());
			// 删除模式下群主以外的成员显示删除标记
			if (isShowRemoveIcon && !user.getUserId().equals(mManagerId)) {
				holder.removeImage.setVisibility(View.VISIBLE);
				holder.removeWord.setVisibility(View.VISIBLE);
				// The row number is stored on the view so mRemoveListener can read back which
				// member to remove.
				holder.removeImage.setTag(position);
				holder.removeImage.setOnClickListener(mRemoveListener);
			}
		}
		return convertView;
	}

	class ViewHolder {
		public HeaderView headImage;
		public TextView nameText;
		public ImageView removeImage;
		public View removeWord;
	}
}
