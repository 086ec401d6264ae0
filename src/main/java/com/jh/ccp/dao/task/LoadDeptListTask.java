/*
 * Builds the department tree from the local database and publishes it as the application-wide root
 * list. doTask takes the first department returned for parent id "0" as the root and fills in its
 * children through ContactCommUtil. It then stores a copy of that tree in
 * CCPApplication.mDeptRootList. Both callbacks are empty, so callers see the result only through
 * that shared field.
 */
package com.jh.ccp.dao.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.bean.DeptInfoDTO;
import com.jh.ccp.bean.DeptListElement;
import com.jh.ccp.dao.DeptInfoDao;
import com.jh.ccp.utils.ContactCommUtil;
import com.jh.ccp.utils.DeptComparator;
import com.jh.ccp.utils.DeptInfoComparator;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.List;

public class LoadDeptListTask extends BaseTask{
	private Context mContext;
	private DeptListElement element;
	private DeptComparator deptComparator = new DeptComparator();
	private DeptInfoComparator deptInfoComparator = new DeptInfoComparator();

	public LoadDeptListTask(Context context){
		this.mContext = context;
	}
	
	@Override
	public void doTask() throws JHException {
		List<DeptInfoDTO> deptList = DeptInfoDao.getInstance(mContext).getDeptInfo("0");
		// If there is no top-level department, the shared root list keeps its previous value.
		if(deptList!=null&&deptList.size()>0){
			element = new DeptListElement(deptList.get(0).getDeptId(), deptList.get(0).getDeptName(), true, false, null, deptList.get(0), false);
			ContactCommUtil.getEelement(mContext,element,deptComparator,deptInfoComparator);
			DeptListElement rootElement = element.copyElement(null);
			if(rootElement!=null){
				setCacheData(rootElement);
			}
		}
		
	}
	
	private void setCacheData(DeptListElement rootElement) {
		ArrayList<DeptListElement> tempList = new ArrayList<DeptListElement>();
		if(rootElement != null){
			tempList.add(rootElement);
		}
		// The shared field gets a new list instead of a changed one, so code still holding the old
		// list does not see the change.
		CCPApplication.mDeptRootList = tempList;
	}

	@Override
	public void fail(String errorMessage) {

	}

	@Override
	public void success() {
        
	}
	
}
