/*
 * Holds the shared constants for the chat client: intent-extra and preference key strings,
 * broadcast action strings, integer codes for message kinds, states, request types and themes, and
 * the file-server and storage paths. Most fields are compile-time constants, which javac copies
 * into every class that reads them, so changing one means rebuilding those classes. The
 * file-server URLs, GROUP_MAX and the STORAGE_PATH family are computed instead, once, when the
 * class is first initialized, in declaration order, from the AddressConfig and AppSystem
 * singletons, which must be ready before any code reads them. Each URL joins the configured
 * address and the fixed path segment with no separator added, so the address itself must end in
 * one. The download URLs end in an empty fileURL= parameter, so the file reference is appended
 * straight onto the string. Each storage directory is STORAGE_PATH plus a suffix; for example,
 * STORAGE_PATH_CACHE_MEDIA is STORAGE_PATH + ".Cache/" + "Media/".
 */
package com.jh.ccp;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;

/**
 * The class is never instantiated; every member is a public static final field. If groupMax in
 * appId.xml is missing or not a whole number, Integer.parseInt throws NumberFormatException during
 * static initialization, which surfaces as ExceptionInInitializerError and leaves the computed
 * fields unreadable from then on. Reads of inlined compile-time constants such as TAG or
 * CHAT_SINGLE never trigger this initialization, but reads of GROUP_MAX, the URLs or the storage
 * paths do. Integer codes are unique only within their own group.
 */
public class Constants {

	// 文件上传服务地址
	public static final String UPLOAD_FILE_URL = AddressConfig.getInstance().getAddress("FileServerAddress") + "Pelmedor.JAP.BaseApp.FileServer.UI" + "/FileManage/UploadFile";
	// 文件下载服务地址
	public static final String DOWNLOAD_FILE_URL = AddressConfig.getInstance().getAddress("FileServerAddress") + "Pelmedor.JAP.BaseApp.FileServer.UI" + "/FileManage/GetFile?fileURL=";
	// CCP文件上传服务地址
	public static final String CCP_UPLOAD_FILE_URL = AddressConfig.getInstance().getAddress("CCPFileServerAddress") + "Pelmedor.JAP.BaseApp.FileServer.UI" + "/FileManage/UploadFile";
	// CCP文件下载服务地址
	public static final String CCP_DOWNLOAD_FILE_URL = AddressConfig.getInstance().getAddress("CCPFileServerAddress") + "Pelmedor.JAP.BaseApp.FileServer.UI" + "/FileManage/GetFile?fileURL=";
	// 应用标识
	public static final String TAG = "YOUR_APP_ID";
	// 群组人数限制
	public static final int GROUP_MAX = Integer.parseInt(AppSystem.getInstance().readXMLFromAssets("appId.xml", "groupMax"));

	/**
	 * These are the tag strings for picture-display contexts, from here through PUBLISH_ADD_PIC.
	 * All nine values differ from one another, and String.equals is case-sensitive, so their mixed
	 * casing (chatShow, wallshowpic, publishADD) must be matched exactly wherever they are
	 * compared.
	 */
	public static final String CHAT_SHOW_PIC = "chatShow";
	public static final String IMG_SHOW = "imgShow";
	/**
	 * The name is spelled NOTIC but the value is noticeShow, so callers should reference the
	 * constant rather than retyping either spelling.
	 */
	public static final String NOTIC_SHOW_PIC = "noticeShow";
	public static final String WALL_SHOW_PIC = "wallshowpic";
	public static final String HEADER_SHOW_PIC = "headerShow";
	public static final String IMGZOOM = "imgzoom";
	public static final String SELECT_SHOW_PIC = "selectshowpic";
	public static final String CLEAR_SHOW_PIC = "clearshowpic";
	public static final String PUBLISH_ADD_PIC = "publishADD";
	// 全局变量
	/** 查询key */
	public static final String SEARCH_CHECK_USERID = "search_check_userid";
	/** 查询key */
	public static final String SEARCH_CHECK_COUNT = "search_check_count";
	/** 查询key */
	public static final String SEARCH_CHECK_LIST = "search_check_list";
	/** 查询列表key */
	public static final String SEARCH_SHOW_BOX = "search_show_box";
	/** 上次消息Id */
	public static final String MSG_ID = "msgId";
	/** 上次消息时间 */
	public static final String MSG_DATE = "msgDate";

	// sharedPreferences key
	/** 用户姓名key */
	public static final String NAME = "Name";
	/** 用户签名key */
	public static final String SIGNATURE = "Signature";
	/** 用户公司电话key */
	public static final String COMPANYPHONE = "CompanyPhone";
	/** 用户邮箱key */
	public static final String EMAIL = "Email";
	/** 用户电话key */
	public static final String TELPHONE = "TelPhone";
	/** 用户头像key */
	public static final String HEADERICON = "HeaderIcon";
	/** 用户全屏key */
	public static final String SCREENCAPBITMAP = "ScreenCapBitmap";
	/** 用户性别key */
	public static final String GENDER = "Gender";

	/**
	 * This is integer code 0, the same value as NOTICE_LINK, CHAT_GROUP, MES_NEW, MES_TEXT,
	 * VIDEO_PLAY and other zero codes below. It can be told apart from them only by context; a
	 * switch that mixes it with another group's codes would match both.
	 */
	public static final int UPDATE_LIST = 0;

	/** 客户端类型：Android */
	public static final String CLIENT_ANDROID = "1";

	/** 大图片显示Bitmap传递 */
	public static final String BITMAP = "bitmap";

	/** 是否传图片和文件 */
	public static final String ISTRANS = "istrans";
	/** 调用相机 */
	public static final int CAMERA = 1;
	/** 调用相册 */
	public static final int ALBUM = 2;
	/** 扫一扫传递地址 */
	public static final String RESULT = "result";
	/** 扫一扫返回结果 */
	public static final int RETURN_SCAN_RESULT = 5;

	/** 扫描自动对焦 */
	public static final int AUTO_FOCUS = 1;
	/** 扫描重绘 */
	public static final int RESTART_PREVIEW = 2;
	/** 扫描解码 */
	public static final int DECODE = 7;
	/** 扫描成功 */
	public static final int DECODE_SUCCEEDED = 3;
	/** 扫描失败 */
	public static final int DECODE_FAILED = 4;
	/** 扫描退出 */
	public static final int QUIT = 8;

	/** 下载通知公告 */
	public static final int GET_NOTICE_TIMEOUT = 88;
	/** 新消息数量 */
	public static final int NOTICE_MESSAGE_NEW = 77;
	/** 网络异常 */
	public static final int NO_NETWORK = 99;
	/**
	 * 返回已经列表变化,通知刷新页面
	 */
	public static final int RESULT_DELETE = 1001;
	/**
	 * 返回将要列表变化,通知刷新页面
	 */
	public static final int RESULT_BRING = 1002;
	
	/**
	 * 拉取新消息
	 */
	public static final String NOTICE_PUSH_NEW = "addnotice";
	/**
	 * 公告客户端告知服务器手机推送
	 */
	public static final String NOTICE_PUSH_COM = "com";
	/**
	 * 极光推送客服业务通知
	 */
	public static final String NOTICE_PUSH_SUP = "sup";

	/** 删除通知公告 */
	public static final String NOTIC_DELETE = "com.jh.ccp.delete_notice";
	/** 连接成功 */
	public static final String SOCKET_OPEN = "socket_open";
	/** 连接关闭 */
	public static final String SOCKET_CLOSE = "socket_colse";
	/** 刷新联系人列表 */
	public static final String ACTION_UPDATE_CONTACT_LIST = "action_update_contact_list";
	/**
	 * This is the action string for star-mark changes, whose states are STAR_MARK (1) and
	 * STAR_MARK_NO (0). Like ACTION_UPDATE_CONTACT_LIST, its value is just its own name in lower
	 * case, so it must stay distinct from every other action string defined here.
	 */
	public static final String ACTION_UPDATE_STAR_MARK = "action_update_star_mark";
	// 聊天界面类路径
	public static final String PATH_CHAT_ACTIVITY = "com.jh.ccp.activity.ChatActivity";
	// 意图Action
	public static final String ACTION_CHAT_ACTIVITY = "android.intent.action.CHAT";
	// 聊天类型传递
	public static final String CHATTYPE = "chatType";

	/** 服务广播 */
	public static final String SERVICEFILTER = "com.jh.ccp.message.servicefilter";
	/** 移动应用拉取消息 */
	public static final int NOTICE_LINK = 0;
	/** 更新点赞标志 */
	public static final String ACTION_MANUAL_UPDATE = "action_manual_update";

	/** 聊天 */
	public static final String CHART = "chat";
	// 传递实体类(单人聊天->ChatId,群聊->GroupId)
	public static final String CHATID = "chatId";
	// 传递名称(单人聊天->对方Name,群聊->GroupName)
	public static final String CHATNAME = "chatName";
	// 传递头像(单人聊天->对方Url,群聊->GroupUrl)
	public static final String CHATURL = "chatUrl";

	/** 群聊天 */
	public static final int CHAT_GROUP = 0;
	/** 单聊天 */
	public static final int CHAT_SINGLE = 1;
	/** 传递实体类 */
	public static final String CHAT_ENTITY = "chatEntity";
	/** 聊天信息传递 */
	public static final String CHAT_HISTORY = "chat_history";
	/** 从聊吧过来 */
	public static final String CHAT_FROM_DESK = "chat_from_desk";

	/** 流的更新方向为最新 */
	public static final int MES_NEW = 0;
	/** 流的更新方向为最旧 */
	public static final int MES_OLD = 1;
	/** 服务端重定向 */
	public static final int LAUNCH_PRODUCT_QUERY = 6;
	/** 发送 */
	public static final int MES_SEND = 1;
	/** 接收 */
	public static final int MES_RECIVE = 0;
	/** 成功 */
	public static final int MES_SUCCESS = 2;
	/** 失败 */
	public static final int MES_FAIL = 1;
	/** 暂停 */
	public static final int MES_PAUSE = 3;
	/** 读过 */
	public static final int MES_READ = 0;
	/** 未读过 */
	public static final int MES_UNREAD = 1;
	/** 创建群 */
	public static final int GROUP_CREATE = 0;
	/** 邀请进入群 */
	public static final int GROUP_INVITE = 1;
	/** 群正常 */
	public static final int GROUP_NORMAL = 0;
	/** 群已失效 */
	public static final int GROUP_INVALID = 1;
	/** 单聊邀请进入 */
	public static final int SINGLE_INVITE = 2;

	/** 消息图片加载 */
	public static final int MES_LOADING = 0;
	/** 消息文字 */
	public static final int MES_TEXT = 0;
	/** 消息语音 */
	public static final int MES_AUDIO = 1;
	/** 消息图片 */
	public static final int MES_IMAGE = 2;
	/** 消息视频 */
	public static final int MES_VIDEO = 3;
	/** 消息卡片 */
	public static final int MES_CARD = 4;
	/** 消息链接 */
	public static final int MES_LINK = 5;
	/** 消息位置 */
	public static final int MES_LOCATION = 6;
	/** 消息图文 */
	public static final int MES_PICTXT = 7;
	/** 消息草稿 */
	public static final int MES_DRAFT = 8;
	/** 修改名称/姓名 */
	public static final int SET_NAME = 3;
	/** 修改个人签名 */
	public static final int SET_SIGNATURE = 4;
	/** 修改手机号 */
	public static final int SET_PHONE = 5;
	/** 修改邮箱 */
	public static final int SET_EMAIL = 6;
	/** 设置办公电话 */
	public static final int SET_BUSINESS_PHONE = 7;
	/** 设置头像 */
	public static final int SET_HEADVIEW = 8;
	/** 设置组名称 */
	public static final int SET_GROUP_NAME = 9;
	/** 不是新数据 */
	public static final int MES_INVALID = -10;
	/** 用户已经存在 */
	public static final int USER_EXIST = 11;
	/** 用户不存在 */
	public static final int USER_NOT_EXIST = -11;
	/** 通知 */
	public static final int NOTIFY = -1;

	/** 加星标 */
	public static final int STAR_MARK = 1;
	/** 没有星标 */
	public static final int STAR_MARK_NO = 0;

	/** 群聊天成员群主 */
	public static final String GROUP_CHAT_MANAGER = "1";
	/** 群聊天成员普通成员 */
	public static final String GROUP_CHAT_MEMBERS = "0";

	/** 已经是最新版本 */
	public static final int NO_UPDATE = 1;
	/** 经常使用的群组 */
	public static final int GROUP_OFTEN_USE = 1;
	/** 群聊传递 */
	public static final String GROUP_ID = "group_id";
	/** 不经常使用群组 */
	public static final int GROUP_NOT_OFTEN_USE = 0;
	/** 选择显示传递(列表栏目事件回调) */
	public static final String TYPE = "type";
	/** 按部门查询 */
	public static final int SEARCH_USERINFO = 1;
	/** 群组信息查询 */
	public static final int SEARCH_GROUPINFO = 2;
	/** 群聊查询 */
	public static final int SEARCH_CHAT_GROUP = 3;
	/** 单聊查询 */
	public static final int SEARCH_CHAT_SINGLE = 4;
	/** 根据ChatEntity查询 */
	public static final int SEARCH_CHATENTITY = 5;
	/** 联系人拼音录入索引排序序列首部分 */
	public static final String CONTACT_SORT_LETTER = "☆";

	/** 联系人真实的可用可见 */
	public static final int ENABLE = 1;
	/** 不可用不可见 */
	public static final int NOT_ENABLE = 0;

	/** 部门列表数据包 */
	public static final String DEPT_DATA_LIST = "dept_data_list";
	/** 部门列表页面视图 */
	public static final String DEPT_LIST_VIEW_MODEL = "dept_list_view_model";
	/** 是列表编辑视图 */
	public static final boolean LIST_SELECT_MODEL = true;
	/** 是列表普通视图 */
	public static final boolean LIST_NORMAL_MODEL = false;

	/** 是否展示搜索框 */
	public static final String IS_SEARCH = "isSearch";
	/** 菜单默认ID */
	public static final int MENU_DEFAULT_ID = 0x515;
	/** 传递用户id */
	public static final String USER_ID = "user_id";

	/** 进度条上层显示1 */
	public static final int VISIBLE_RANGE = 3;

	/** 视频开始播放 */
	public static final int VIDEO_PLAY = 0;
	/** 视频暂停播放 */
	public static final int VIDEO_PAUSE = 1;
	/** 视频播放完成 */
	public static final int VIDEO_COMPLE = 2;

	/** 文件存储路径 */
	public static final String STORAGE_PATH = AppSystem.getInstance().getAppDirPath();
	// Image图像资源目录
	public static final String STORAGE_PATH_IMG = Constants.STORAGE_PATH + "Image/";
	//App内部裁剪Screenshot图像资源目录
	public static final String STORAGE_SCREENSHOT_IMG = Constants.STORAGE_PATH + "Screenshot/";
	// Apk更新安装文件目录
	public static final String STORAGE_PATH_Apk = Constants.STORAGE_PATH + "Apk/";
	// 日志目录
	public static final String STORAGE_PATH_LOG = Constants.STORAGE_PATH + "Logs/";
	// 音视频目录
	public static final String STORAGE_PATH_MEDIA = Constants.STORAGE_PATH + "Media/";
	// 缓存目录
	public static final String STORAGE_PATH_CACHE = Constants.STORAGE_PATH + ".Cache/";
	// 缓存音视频目录
	public static final String STORAGE_PATH_CACHE_MEDIA = Constants.STORAGE_PATH_CACHE + "Media/";
	// 缓存图像目录
	public static final String STORAGE_PATH_CACHE_IMAGE = Constants.STORAGE_PATH_CACHE + "Image/";
	// 缓存图片目录（打开大图）
	public static final String STORAGE_PATH_CACHE_PHOTO_IMAGE = Constants.STORAGE_PATH_CACHE + "PhotoImage/";
	// 缓存缩略图目录
	public static final String STORAGE_PATH_CACHE_THUMBNAIL = Constants.STORAGE_PATH_CACHE + "Thumbnail/";

	/** 旧版用户 */
	public static final String OLD_USER_201 = "201";
	/** 旧版用户 */
	public static final String OLD_USER_202 = "202";
	/** 旧版用户 */
	public static final String OLD_USER_400 = "400";
	/** 旧版用户 */
	public static final String OLD_USER_401 = "401";
	/** 旧版用户 */
	public static final String OLD_USER_402 = "402";
	/** 旧版用户 */
	public static final String OLD_USER_403 = "403";
	/** 旧版用户 */
	public static final String OLD_USER_404 = "404";
	/** 旧版用户 */
	public static final String OLD_USER_500 = "500";
	/** 旧版用户 */
	public static final String OLD_USER_600 = "600";
	/** 旧版用户 */
	public static final String OLD_USER_601 = "601";

	/** 意图跳转传递 */
	public static final String CONTACT_DETAILS = "contact_details";
	/** 组名 */
	public static final String GROUP_DETAILS = "group_details";
	/** 个人名片传递 */
	public static final String CONTACT_DETAILS_CARD = "contact_details_card";
	/** ID传递 */
	public static final String CONTACT_DETAILS_ID = "contact_details_id";
	/** 联系人Bean传递 */
	public static final String CONTACT_DETAILS_BEAN = "contact_details_bean";
	/** 联系人列表传递 */
	public static final String CONTACT_LIST = "contact_list";
	/** 联系人自己传递 */
	public static final String CONTACT_MYSELF_SEND = "contact_myself_send";
	/** UI跳转传递TAG */
	public static final String HOME_TAB_INDEX = "home_tab_index";
	/** 组头像获取 */
	public static final String GROUP_SHOW_ICON = "group_show_icon";

	/** 成员列表 */
	public static final String MEMBERS = "members";

	/** 单图的index传递 */
	public static final String PIC_INDEX = "index";

	/** 用户在线状态 */
	public static final String USER_STATUS_ONLINE = "1";

	// 主题色
	public static final int THEME_CLASSIC = 1;
	/**
	 * Theme codes run from 1 to 4, starting at THEME_CLASSIC, with no gaps; a new theme would take
	 * 5. That value is already used by TRANSMIT_CHAT, SET_PHONE, MES_LINK and RETURN_SCAN_RESULT,
	 * which is harmless only while theme codes are compared among themselves.
	 */
	public static final int THEME_BLUE = 2;
	public static final int THEME_GREEN = 3;
	/**
	 * THEME_RED is the highest theme code defined here, and it shares the value 4 with codes such
	 * as MES_CARD, TRANSMIT_LOCATION and DECODE_FAILED.
	 */
	public static final int THEME_RED = 4;

	/** 转发消息 */
	public static final int TRANSMIT_CHAT = 5;
	/** 转发图片 */
	public static final int TRANSMIT_IMG = 1;
	/** 转发通告图片 */
	public static final int TRANSMIT_NOTIC_IMG = 2;
	/** 转发视频 */
	public static final int TRANSMIT_VIDEO = 3;
	/** 转发位置 */
	public static final int TRANSMIT_LOCATION = 4;
	/** 转发分享 */
	public static final int TRANSMIT_SHARE = 6;

	/** 选择图片类型 */
	public static final int SELECT_PIC_TYPE = 1;
	/** 选择通知图片类型 */
	public static final int SELECT_PIC_TYPE_NOTICE = 2;

}
