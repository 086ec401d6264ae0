/*
 * Loads every stored user, sorts them by pinyin and fills two shared lists in CCPApplication.
 * mUserList gets the sorted users. mMarkUserList gets the same users with the entries collected in
 * tempMarkList in front of them, and those entries are sorted on their own. The callbacks only
 * signal completion.
 */
package com.jh.ccp.dao.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.utils.ContactCommUtil;
import com.jh.ccp.utils.PinyinComparator;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadUserInfoListTask extends BaseTask{
	private List<UserInfoDTO> tempUserList;
	private PinyinComparator pinyinComparator = new PinyinComparator();
	private Context mContext;
	private ITaskCallBack callBack;
	/**
	 * 设置不在组织架构里的人
	 */
	private List<UserInfoDTO> tempMarkList = new ArrayList<UserInfoDTO>();
	public LoadUserInfoListTask(Context context,ITaskCallBack callBack){
		this.mContext = context;
		this.callBack = callBack;
	}
	
	@Override
	public void doTask() throws JHException {
		tempUserList = UserInfoDao.getInstance(mContext).getUserInfo();
		ContactCommUtil.setListDataSortLetters(tempUserList,true,null,tempMarkList);
		CCPApplication.mMarkUserList.clear();
		CCPApplication.mMarkUserList.addAll(tempUserList);
        if(CCPApplication.mMarkUserList!=null&&CCPApplication.mMarkUserList.size()>0){
        	Collections.sort(CCPApplication.mMarkUserList,pinyinComparator);
        }
        CCPApplication.mUserList.clear();
		// mUserList is copied here, before the marked entries are put in front, so those entries
		// are not added to it.
		CCPApplication.mUserList.addAll(CCPApplication.mMarkUserList);
		Collections.sort(tempMarkList, pinyinComparator);
		// Inserting at index 0 keeps the marked entries together as one block ahead of the
		// pinyin-sorted main list.
		CCPApplication.mMarkUserList.addAll(0, tempMarkList);
	}

	@Override
	public void fail(String errorMessage) {
		if(callBack!=null){
			callBack.fail();
		}
	}

	@Override
	public void success() {
		if(callBack!=null){
			callBack.success();
		}
	}

}
