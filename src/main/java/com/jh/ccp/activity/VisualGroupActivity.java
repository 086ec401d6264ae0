/*
 * Lets the user pick a visibility scope and hands it back to the caller: tapping public, private
 * or a saved group calls back(), which sets the result and finishes. Saved groups come from
 * VisualGroupDao into mGroups, the list given to the adapter, and loadGroups() refills it and
 * updates the edit button. Creating a group is a two-step round trip. The new-group row opens
 * DeptListActivity to pick people, then onActivityResult asks for a name in a dialog before saving
 * and reloading. The adapter's flag marks edit mode, during which row taps do nothing.
 */
package com.jh.ccp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.adapter.VisualGroupAdapter;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.VisualRangeGroup;
import com.jh.ccp.dao.VisualGroupDao;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.view.AlertEditView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享的可见范围：公开、仅自己可见或自己建的分组。
 * 返回RESULT_OK，"visual"为可见人员ID（逗号分隔，公开为空），"groupName"为显示的名字。
 */
public class VisualGroupActivity extends BaseActivity implements View.OnClickListener {
	// 选人建分组
	private static final int REQUEST_PICK = 300;

	/**
	 * Refilled in place by loadGroups() instead of being replaced, so the instance passed to the
	 * adapter stays the one being refilled.
	 */
	private ArrayList<VisualRangeGroup> mGroups = new ArrayList<VisualRangeGroup>();
	private VisualGroupAdapter mAdapter;
	private Button mBtEdit;
	private VisualGroupDao mGroupDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visual_group);
		mActionBar.setTitle(getString(R.string.str_visible_range));
		mGroupDao = VisualGroupDao.getInstance(mContext);
		initView();
		loadGroups();
	}

	private void initView() {
		findViewById(R.id.tv_visual_public).setOnClickListener(this);
		findViewById(R.id.tv_visual_private).setOnClickListener(this);
		mBtEdit = (Button) findViewById(R.id.bt_edit);
		mBtEdit.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.lv_visual_group);
		mAdapter = new VisualGroupAdapter(mGroups, mContext);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap must not pick a group and close the screen.
				if (mAdapter.isFlag()) {
					return;
				}
				// Any position from mGroups.size() up is treated as the new-group row; with 3
				// groups, position 3 starts a pick.
				if (position < mGroups.size()) {
					VisualRangeGroup group = mGroups.get(position);
					back(group.getVisualRange(), group.getGroupName());
				} else {
					// 新建分组：先选人
					ArrayList<String> ids = new ArrayList<String>();
					// The current user's ID is passed as already picked, and search_check_count
					// matches that list's size of 1.
					ids.add(OrgUserInfoDTO.getInstance().getUserId());
					Intent intent = new Intent(mContext, DeptListActivity.class);
					intent.putStringArrayListExtra("contact_list", ids);
					intent.putExtra("search_check_count", ids.size());
					intent.putExtra("chatType", Constants.GROUP_INVITE);
					intent.putExtra("search_show_box", true);
					startActivityForResult(intent, REQUEST_PICK);
				}
			}
		});
	}

	private void loadGroups() {
		mGroups.clear();
		mGroups.addAll(mGroupDao.getVisualGroups());
		mAdapter.notifyDataSetChanged();
		setBtnText();
	}

	/**
	 * 编辑按钮的文字随编辑状态变化，没有分组时不显示（VisualGroupAdapter删完分组时调用）
	 */
	public void setBtnText() {
		mBtEdit.setText(mAdapter.isFlag() ? R.string.str_finish : R.string.str_edit);
		mBtEdit.setVisibility(mGroups.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_visual_public) {
			// An empty visual string stands for public.
			back("", getString(R.string.str_visual_public));
		} else if (id == R.id.tv_visual_private) {
			// Private scope is the current user's own ID alone.
			back(OrgUserInfoDTO.getInstance().getUserId(), getString(R.string.str_visual_private));
		} else if (id == R.id.bt_edit) {
			// Toggles edit mode, then updates the button label and redraws rows so they reflect
			// the new mode.
			mAdapter.setFlag(!mAdapter.isFlag());
			setBtnText();
			mAdapter.notifyDataSetChanged();
		}
	}

	private void back(String visual, String groupName) {
		Intent data = new Intent();
		data.putExtra("visual", visual);
		data.putExtra("groupName", groupName);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the people-pick request is handled; a null Intent means nothing came back.
		if (requestCode != REQUEST_PICK || data == null) {
			return;
		}
		// The picker returns its selection as JSON text; an empty pick saves nothing and shows no
		// dialog.
		List<String> ids = StringUtils.json2List(data.getStringExtra("result"));
		if (ids.isEmpty()) {
			return;
		}
		// IDs are stored joined by commas, e.g. [u1, u2] becomes "u1,u2", the same form back()
		// later returns for that group.
		final String visualRange = TextUtils.join(",", ids);
		// 给分组起名
		final AlertEditView nameView = new AlertEditView(mContext);
		nameView.setTitle(R.string.str_visual_group_name);
		nameView.setOnConfirmListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = nameView.getContentText().trim();
				VisualRangeGroup group = new VisualRangeGroup();
				// A blank or whitespace-only name falls back to the stock empty-name string, so
				// the group is still saved.
				group.setGroupName(TextUtils.isEmpty(name) ? getString(R.string.str_empty_name) : name);
				group.setVisualRange(visualRange);
				mGroupDao.addVisualGroup(group);
				// Reloading from the DAO rather than appending keeps mGroups matching what the DAO
				// returns.
				loadGroups();
			}
		});
		nameView.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen without a setResult call here.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
