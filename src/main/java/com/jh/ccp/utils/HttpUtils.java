/*
 * Builds the CCP web service endpoint addresses as constants from the CCPAddress entry of
 * AddressConfig. Each service address is that configured address, then "CCPService.svc/", then the
 * operation name. So the configured address must end with its own path separator. CREATE_APP_URL
 * is appended to the configured address directly, outside the service path.
 */
package com.jh.ccp.utils;

import com.jh.common.app.application.AddressConfig;

/**
 * CCP服务的地址，都由设置文件中的CCPAddress拼成。
 */
public class HttpUtils {

	/**
	 * Evaluated once when the class loads; later changes to the configured address are not picked
	 * up by any of these constants.
	 */
	private static final String CCP_SERVICE = AddressConfig.getInstance().getAddress("CCPAddress") + "CCPService.svc/";

	// 组织登录
	public static final String ORGLOGIN = CCP_SERVICE + "OrgLogin";
	// 获取员工信息
	public static final String GET_EMPLOYEE_INFO = CCP_SERVICE + "GetEmployeeInfo";
	// 修改员工信息
	public static final String UPDATE_EMPLOYEE_INFO = CCP_SERVICE + "UpdateEmployeeInfo";
	// 获取部门和人员
	public static final String GET_DEPT_AND_USER_INFO = CCP_SERVICE + "GetDeptAndUserInfo";
	// 邀请码注册
	public static final String REGISTER_BY_CODE = CCP_SERVICE + "RegisterByCode";
	// 自动邀请注册
	public static final String REGISTER_BY_CODE_AUTO = CCP_SERVICE + "RegisterByCodeAuto";
	// 发布分享
	public static final String PUBLISH_NOTICE = CCP_SERVICE + "PublishNotice";
	// 获取分享
	public static final String GET_NOTICE = CCP_SERVICE + "GetNotice";
	// 获取新分享
	public static final String GET_NOTICE_NEW = CCP_SERVICE + "GetNoticeNew";
	// 获取某人的新分享
	public static final String GET_NOTICE_NEW_BY_USER = CCP_SERVICE + "GetNoticeNewByUser";
	// 获取某人的分享
	public static final String GET_NOTICE_BYUSER = CCP_SERVICE + "GetNoticeByUser";
	// 按ID获取分享
	public static final String GET_NOTICE_NEW_BY_ID = CCP_SERVICE + "GetNoticeNewById";
	// 删除分享
	public static final String DEL_NOTICE = CCP_SERVICE + "DelNotice";
	// 发表评论
	public static final String ADD_COMMENT = CCP_SERVICE + "AddComment";
	// 删除评论
	public static final String DEL_COMMENT = CCP_SERVICE + "DelComment";
	// 赞或取消赞
	public static final String ADD_SUPPORT = CCP_SERVICE + "AddSupport";
	// 创建应用的网页
	public static final String CREATE_APP_URL = AddressConfig.getInstance().getAddress("CCPAddress") + "CreateApp";
}
