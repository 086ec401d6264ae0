package com.jh.ccp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.bean.HasFeatureDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.ReqUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.dao.task.CheckEmployeeManageTask;
import com.jh.ccp.dao.task.ITaskCallBack;
import com.jh.ccp.dao.task.UpdateUserInfoTask;
import com.jh.ccp.message.protocol.CCPSocketApi;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.view.HeaderView;
import com.jh.ccp.view.InputDialog;
import com.jh.common.messagecenter.protocal.SocketException;

/**
 * 个人资料：显示当前用户，点击一项用InputDialog修改，提交成功后保存到本地并通知通讯录刷新
 */
public class PersonalInfoActivity extends BaseActivity {

	/** 可修改的项：行id、修改类型、标题 */
	private static final int[][] ITEMS = {
			{ R.id.rl_name, Constants.SET_NAME, R.string.str_name },
			{ R.id.rl_signature, Constants.SET_SIGNATURE, R.string.str_signature },
			{ R.id.rl_telphone, Constants.SET_PHONE, R.string.str_telphone },
			{ R.id.rl_company_phone, Constants.SET_BUSINESS_PHONE, R.string.str_company_phone },
			{ R.id.rl_email, Constants.SET_EMAIL, R.string.str_email } };

	private HeaderView mHead;
	private TextView mTvName, mTvSignature, mTvTelPhone, mTvCompanyPhone, mTvEmail;
	private TextView mTvDept, mTvPosition, mTvAccount;
	/** 当前用户 */
	private UserInfoDTO mUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getString(R.string.str_personal_info));
		setContentView(R.layout.activity_personal_info);
		initView();
		initData();
	}

	private void initView() {
		mHead = (HeaderView) findViewById(R.id.iv_head);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvSignature = (TextView) findViewById(R.id.tv_signature);
		mTvTelPhone = (TextView) findViewById(R.id.tv_telphone);
		mTvCompanyPhone = (TextView) findViewById(R.id.tv_company_phone);
		mTvEmail = (TextView) findViewById(R.id.tv_email);
		mTvDept = (TextView) findViewById(R.id.tv_dept);
		mTvPosition = (TextView) findViewById(R.id.tv_position);
		mTvAccount = (TextView) findViewById(R.id.tv_account);
		for (final int[] item : ITEMS) {
			findViewById(item[0]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showInputDialog(item[1], getString(item[2]));
				}
			});
		}
	}

	private void initData() {
		String userId = OrgUserInfoDTO.getInstance().getUserId();
		mUser = UserInfoDao.getInstance(mContext).getUserInfo(userId);
		if (mUser == null) {
			mUser = OrgUserInfoDTO.getInstance().toUserInfoDTO();
		}
		showUser();
	}

	private void showUser() {
		mHead.setImageResource(mUser.getHeaderIcon(), mUser.getName());
		mTvName.setText(mUser.getName());
		mTvSignature.setText(mUser.getSignature());
		mTvTelPhone.setText(mUser.getTelPhone());
		mTvCompanyPhone.setText(mUser.getCompanyPhone());
		mTvEmail.setText(mUser.getEmail());
		mTvDept.setText(mUser.getDeptName());
		mTvPosition.setText(mUser.getPositionName());
		mTvAccount.setText(mUser.getLoginAccount());
	}

	private void showInputDialog(final int type, String title) {
		new InputDialog(mContext, title, new InputDialog.OnCustomDialogListener() {
			@Override
			public void back(String text) {
				if (type == Constants.SET_NAME && text.trim().length() == 0) {
					showToast(R.string.str_content_cannot_be_empty);
				} else {
					save(type, text.trim());
				}
			}
		}).show();
	}

	/**
	 * 提交修改后的资料
	 */
	private void save(int type, String value) {
		final UserInfoDTO user = mUser.clone();
		switch (type) {
		case Constants.SET_NAME:
			user.setName(value);
			break;
		case Constants.SET_SIGNATURE:
			user.setSignature(value);
			break;
		case Constants.SET_PHONE:
			user.setTelPhone(value);
			break;
		case Constants.SET_BUSINESS_PHONE:
			user.setCompanyPhone(value);
			break;
		case Constants.SET_EMAIL:
			user.setEmail(value);
			break;
		default:
			break;
		}
		ReqUserInfoDTO req = new ReqUserInfoDTO();
		req.setUserId(user.getUserId());
		req.setEmployeeId(user.getEmployeeId());
		req.setName(user.getName());
		req.setSignature(user.getSignature());
		req.setTelPhone(user.getTelPhone());
		req.setCompanyPhone(user.getCompanyPhone());
		req.setEmail(user.getEmail());
		req.setHeaderIcon(user.getHeaderIcon());
		req.setGender(user.getGender());
		showLoading(getString(R.string.str_modifying));
		excuteTask(new UpdateUserInfoTask(req, new ITaskCallBack() {
			@Override
			public void success() {
				reloadOrgUserInfo(user);
			}

			@Override
			public void fail() {
				hideLoading();
				showToast(R.string.str_modify_failed);
			}
		}));
	}

	/**
	 * 重新取当前用户的组织信息并保存，更新本地通讯录，通知其他人和通讯录界面
	 */
	private void reloadOrgUserInfo(final UserInfoDTO user) {
		HasFeatureDTO hasFeatureDTO = new HasFeatureDTO();
		hasFeatureDTO.setEmployeeId(user.getEmployeeId());
		excuteTask(new CheckEmployeeManageTask(hasFeatureDTO, new ITaskCallBack() {
			@Override
			public void success(Object obj) {
				hideLoading();
				StoreUtils.getInstance().saveOrgUserInfo(mContext, (OrgUserInfoDTO) obj);
				UserInfoDao.getInstance(mContext).updateUserInfo(user);
				try {
					CCPSocketApi.getInstance(mContext).modifyUserInfo();
				} catch (SocketException e) {
					// 未连接消息中心时，其他人在下次同步通讯录时得到修改
					e.printStackTrace();
				}
				sendBroadcast(new Intent(Constants.ACTION_UPDATE_CONTACT_LIST));
				mUser = user;
				showUser();
				showToast(R.string.str_modify_success);
			}

			@Override
			public void fail() {
				hideLoading();
				showToast(R.string.str_modify_failed);
			}

			@Override
			public void fail(Object obj) {
				hideLoading();
				showToast(obj.toString());
			}
		}));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
