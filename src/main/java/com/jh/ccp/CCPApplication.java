/*
 * Serves as the app-wide Application: onCreate wires up the socket connection, message service,
 * language, contact and market handlers and a connectivity receiver, then retries notice praises
 * and comments that failed to send. Chat messages go through sendMessage, which either queues a
 * text send task or uploads the attached file first, while notifyData and updateChatDb push send
 * results to the open chat screen and to the chat and summary tables. Notices with pictures are
 * compressed, then each picture is uploaded, and the notice is published only after every listed
 * upload succeeds. A single-thread executor orders audio uploads, chat database updates and logout
 * cleanup, and static lists hold user, group, department and chat caches that logOut empties.
 */
package com.jh.ccp;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.activity.LanguageActivity;
import com.jh.ccp.activity.LoginActivity;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.DeptListElement;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.bean.NoticeCommentDeleteReqDTO;
import com.jh.ccp.bean.NoticeCommentReqDTO;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeContentReqDTO;
import com.jh.ccp.bean.NoticePraiseDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.PictrueInfo;
import com.jh.ccp.bean.UploadFile;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.callback.VideoDownloadListener;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.NoticeCommentDao;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.dao.NoticePraiseDao;
import com.jh.ccp.dao.SummaryDao;
import com.jh.ccp.dao.task.ITaskCallBack;
import com.jh.ccp.dao.task.LoadDeptListTask;
import com.jh.ccp.dao.task.LoadUserInfoListTask;
import com.jh.ccp.dao.task.NoticCommentDeleteTask;
import com.jh.ccp.dao.task.NoticeCommentTask;
import com.jh.ccp.dao.task.NoticeCompressPic;
import com.jh.ccp.dao.task.NoticePraiseTask;
import com.jh.ccp.dao.task.NoticePublishTask;
import com.jh.ccp.dao.task.SendMessageTask;
import com.jh.ccp.message.CCPDownLoadListener;
import com.jh.ccp.message.CCPMessageHandler;
import com.jh.ccp.message.CCPMessageLisener;
import com.jh.ccp.message.CCPUploadListener;
import com.jh.ccp.message.OnMessageSendListener;
import com.jh.ccp.service.MessageService;
import com.jh.ccp.utils.AudioPlayer;
import com.jh.ccp.utils.FileUtils;
import com.jh.ccp.utils.ImageLoader;
import com.jh.ccp.utils.MyUploadListener;
import com.jh.ccp.utils.NetUtils;
import com.jh.ccp.utils.NotifcationUtils;
import com.jh.ccp.utils.StoreUtils;
import com.jh.common.app.application.AppSystem;
import com.jh.common.application.IUserInfo;
import com.jh.common.application.PublicApplication;
import com.jh.common.download.DownloadService;
import com.jh.common.login.AccountSafeActivity;
import com.jh.common.login.DoAfterLogout;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.common.share.webservice.ShareAppIdServiceFromServer;
import com.jh.common.upload.UpLoadService;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.DefaultSquareMsgObserver;
import com.jh.contact.util.MessageHandlerUtil;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.contact.util.SquareMessageHandler;
import com.jh.market.activity.MarketMainActivity;
import com.jh.market.callback.PushMessageHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * app的主Application， 保存整个app的上下文
 */
@SuppressLint({"HandlerLeak", })
public class CCPApplication extends PublicApplication {
    // Set to this object in onCreate; getInstance hands it to code that has no Context, and the
    // DAO and service calls below use it as their Context.
    private static CCPApplication mInstance = null;

    // After setScreen runs, screenWidth is never larger than screenHeight, so both hold
    // portrait-oriented pixel sizes whatever the rotation was at start-up.
    public static  int screenWidth = 0;
    public static  int screenHeight = 0; //屏幕的宽高
    private boolean isDownload;

    // True from the moment loadUserInfoList queues the user task until that task reports success
    // or failure.
    public static boolean isLoadingUser = false;

    // Process-wide in-memory caches shared through static access; clearDataCache empties them on
    // logOut but keeps the same list objects, so references held elsewhere stay valid.
    public static List<ChatEntity> mChatEntities = new ArrayList<ChatEntity>();
    public static List<UserInfoDTO> mUserList = new ArrayList<UserInfoDTO>();
    public static List<GroupInfoDTO> mGroupList = new ArrayList<GroupInfoDTO>();
    public static List<UserInfoDTO> mMarkUserList = new ArrayList<UserInfoDTO>();

    public static ArrayList<DeptListElement> mDeptRootList = new ArrayList<DeptListElement>();

    /**
     * 资讯列表状态
     */
    private int noticeListViewPosition;
    // These values live only in memory on the Application, so they outlast activity recreation but
    // are lost when the process ends.
    private int noticeListViewTop;
    private int noticeSize;
    private long noticeGetTime;
    private long noticeExitTime;

    
    public int getNoticeListViewPosition() {
        return noticeListViewPosition;
    }

    public void setNoticeListViewPosition(int noticeListViewPosition) {
        this.noticeListViewPosition = noticeListViewPosition;
    }

    public int getNoticeListViewTop() {
        return noticeListViewTop;
    }

    public void setNoticeListViewTop(int noticeListViewTop) {
        this.noticeListViewTop = noticeListViewTop;
    }

    public int getNoticeSize() {
        return noticeSize;
    }

    public void setNoticeSize(int noticeSize) {
        this.noticeSize = noticeSize;
    }

    public long getNoticeGetTime() {
        return noticeGetTime;
    }

    public void setNoticeGetTime(long noticeGetTime) {
        this.noticeGetTime = noticeGetTime;
    }

    public long getNoticeExitTime() {
        return noticeExitTime;
    }

    public void setNoticeExitTime(long noticeExitTime) {
        this.noticeExitTime = noticeExitTime;
    }

    //用户信息加载完成后的回调接口类
    private CCPMessageLisener.OnLoadUserDataListener loadUserListener;
    //消息发送后更新列表的回调接口类
    private OnMessageSendListener sendListener;

    // Opened from the assets in onCreate and left null if that fails; startSound passes it to
    // AudioPlayer each time.
    private AssetFileDescriptor send;

    // Handed to each NoticePublishTask and told fail() when compressing or uploading notice
    // pictures fails; it may be null, which those failure paths check.
    private ITaskCallBack sendNoticeCallBack;

    public void setSendNoticeCallBack(ITaskCallBack sendNoticeCallBack) {
        this.sendNoticeCallBack = sendNoticeCallBack;
    }

    public void setLoadUserListener(CCPMessageLisener.OnLoadUserDataListener loadUserListener) {
        this.loadUserListener = loadUserListener;
    }

    // Single worker thread created in onCreate, so audio uploads, updateChatDb writes and
    // clearUserData run one at a time in submission order; these methods need onCreate to have run
    // first.
    private Executor executor;

    @Override
    public void onCreate() {
        // Set before super.onCreate() and before any SocketApi.getInstance call in this method.
        SocketApi.setMessageCenterPort(3888);
        super.onCreate();
        LanguageActivity.applyLanguage(this);   //应用保存的语言
        ShareAppIdServiceFromServer.getShareAppId(this);
        // Assigned before any of the steps below that pass mInstance as their Context.
        mInstance = this;
        isDownload = false;
        setScreen();
        executor = Executors.newSingleThreadExecutor();
        AppSystem.getInstance().setContext(this);  //初始化实例
        // Registers the repeat-login callback and the chat message handler on the shared socket
        // instance.
        SocketApi.getInstance(this).setCallBack(callBack);
        SocketApi.getInstance(this).addMessageHandler(CCPMessageHandler.getInstance());
        registerConnctionReceiver();    //注册广播接收器

        NoticeMainDao.getInstance(mInstance).updataSendFailNotice();
        startMessageService();

        // Failed notice actions are retried at once only when a network is already up; otherwise
        // mReceiver retries them when connectivity returns.
        if(NetUtils.isNetworkConnected(mInstance)){
            sendFailNotice();
        }

        try {
            // If the asset cannot be opened, the error is only printed and send stays null.
            send = getAssets().openFd("send_audio.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }

        setContact();
    }


    // Connects the contact and market modules to this app: their activity links point at
    // MarketMainActivity and HomePagerActivity, the notification icon is set, and push, message
    // and square-message handlers are registered that onTerminate later unregisters.
    private void setContact() {
        ContactDetailActivity.marketMainActivity = MarketMainActivity.class;
        NotificationUtilAdviews.marketMainActivity = MarketMainActivity.class;
        AdvertiseSetting.getInstance(this).setHomePaper(HomePagerActivity.class.getName());
        ContactDetailHelper.getInstance(this).updateAllState();
        NotificationUtilAdviews.getInstance().setNotificationIcon(R.drawable.ic_launcher);
        PushMessageHandler.getInstance().registerPushMessage(this);
        MessageHandlerUtil.getInstance().registerHandler(this);

        SquareMessageHandler.getInstance(this).registerSquareMessage();
        SquareMessageHandler.getInstance(this).addObserver(new DefaultSquareMsgObserver());
    }

    private void setScreen() {
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        // Swaps the two values with XOR when the display reports landscape, e.g. 1280x720 becomes
        // width 720 and height 1280.
        if(screenWidth > screenHeight){
            screenWidth = screenWidth ^ screenHeight;
            screenHeight = screenWidth ^ screenHeight;
            screenWidth = screenWidth ^ screenHeight;
        }
    }

    // Listens for connectivity changes so failed notice actions are retried whenever the device
    // reconnects.
    private void registerConnctionReceiver() {
        IntentFilter filter = new IntentFilter();  
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); 
        filter.setPriority(java.lang.Integer.MAX_VALUE);
        registerReceiver(mReceiver, filter);
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            // The connectivity broadcast arrives both when a network is lost and when one is
            // gained, so the retry runs only when NetUtils reports a connection.
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))  
            {   
                if(NetUtils.isNetworkConnected( mInstance ))
                	sendFailNotice();
            }  
        }  
    };


    private Intent mesService;
    /**
     * 启动消息服务
     */
    public void startMessageService() {
        // Called from onCreate; startService on a service that is already running only delivers
        // another start request and does not create a second instance.
        mesService = new Intent(this, MessageService.class);
        startService(mesService);
    }

    /**
     * 添加表情时候的缩放大小
     * @return
     */
    public float calculateEmojiSize() {
        // The larger of the two ratios is taken and capped at 1: a 480x800 screen gives 0.625 and
        // 0.6, so 0.625; a 720x1280 screen gives 1.0 and 0.9, so 1. Before setScreen has run both
        // fields are 0 and the result is 0.
        float heightRatio = (float) (screenHeight / 1280.0);
        float widthRatio = (float) (screenWidth / 800.0);
        float base = heightRatio > widthRatio ? heightRatio : widthRatio;
        return base < 1 ? base : 1;
    }

    public void startSound() {
        // Plays the descriptor opened in onCreate; if opening failed, null is passed on.
        AudioPlayer.getInstance(this).startSound(send);
    }


    // Plain holders: nothing in this class uses them beyond their getters and setters.
    private String takePhotoUrl;
    private String ccp_shot_url;
    
    public String getTakePhotoUrl() {
    	return takePhotoUrl;
    }

    public void setTakePhotoUrl(String path) {
    	takePhotoUrl = path;
    }
    
    public String getCCPShotUrl() {
    	return ccp_shot_url;
    }

    public void setCCPShotUrl(String path) {
        ccp_shot_url = path;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    /**
     * 上传资源文件
     * @param entity
     * @param isTb
     */
    public void executeUploadTask(ChatEntity entity, boolean isTb) {
        // Sets the shared UpLoadService singleton to the chat server's upload and download URLs
        // before every upload, so each upload here uses them whatever they were last set to.
        setWebFileUrl();

        String localPath = "";
        // isTb picks the thumbnail path instead of the full local file.
        if (isTb){//上传缩率图
            localPath = entity.getThumbnail();
        }else {
            localPath = entity.getLocalpath();
        }
        // The file name is the part after the last '/', e.g. dir/img.jpg gives img.jpg; a path
        // without '/' is used whole because lastIndexOf returns -1 and the substring starts at 0.
        String fileName = localPath.substring(localPath.lastIndexOf("/") + 1);
        // The message id is the upload key, and CCPUploadListener gets the entity and flag so the
        // result can be tied back to this message.
        UpLoadService.getInstance().executeRetryUploadTask(localPath, fileName, entity.getMessageid(), new CCPUploadListener(entity, isTb));
    }

    private void setWebFileUrl() {
        UpLoadService.getInstance().setUPLOAD_SERVICE_URL(Constants.CCP_UPLOAD_FILE_URL);
        UpLoadService.getInstance().setDownloadPREFIX(Constants.CCP_DOWNLOAD_FILE_URL);
    }

    /**
     * 图片文件上传
     * @param entity
     */
    public void uploadImageTask(ChatEntity entity) {
        // Images upload the full local file, not the thumbnail.
        executeUploadTask(entity, false);
    }

    /**
     * 语音文件上传
     * @param entity
     */
    public void uploadAudioTask(final ChatEntity entity) {
        // Unlike images, audio is uploaded with the synchronous retry call on the single-thread
        // executor, so audio messages upload one after another in the order they were sent.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                setWebFileUrl();
                String localPath = entity.getLocalpath();
                String fileName = localPath.substring(localPath.lastIndexOf("/") + 1);
                UpLoadService.getInstance().syncRetryUploadTask(localPath, fileName, entity.getMessageid(), new CCPUploadListener(entity, false));
            }
        });
    }

    /**
     * 下载视频文件
     */
    public void executeDownloadTask(ChatEntity entity, VideoDownloadListener listener) {
        // The entity's local path is used as the download source here; the saved file gets a
        // timestamp name with the URL's extension, e.g. a URL ending in clip.mp4 at time 12345 is
        // saved as 12345.mp4 in the media cache directory. The URL must contain a '.' for the
        // extension to be found.
        String mediaUrl = entity.getLocalpath();
        String fileName = System.currentTimeMillis() + mediaUrl.substring(mediaUrl.lastIndexOf("."));
        String localPath = Constants.STORAGE_PATH_CACHE_MEDIA + fileName;
        DownloadService.getInstance().executeRetryDownloadTask(mediaUrl, localPath, new CCPDownLoadListener(entity, listener));
    }

    public void executeSendMessageTask(final ChatEntity entity) {
        // addTaskFirst puts the send at the head of the shared queue, ahead of appended tasks such
        // as notice retries.
        ConcurrenceExcutor.getInstance().addTaskFirst(new SendMessageTask(entity, this));
    }

    public void sendMessage(final ChatEntity entity) {
        String content = entity.getContent();

        // Empty content means the message carries a file, which is uploaded first by type; a file
        // type other than audio, image or video is neither uploaded nor sent here.
        if (TextUtils.isEmpty(content)){
            int type = entity.getFiletype();
            if (Constants.MES_AUDIO == type){//语音
                CCPApplication.getInstance().uploadAudioTask(entity);
            }else if (Constants.MES_IMAGE == type){//图片
                CCPApplication.getInstance().uploadImageTask(entity);
            }else if (Constants.MES_VIDEO == type){//文件
                // Video goes through the same asynchronous upload as images, with the full file.
                CCPApplication.getInstance().executeUploadTask(entity, false);
            }
        }else {
            executeSendMessageTask(entity);
        }
    }
    
    /**
     * 设置或者重置消息发送后的回调接口
     * @param listener
     */
    public void setOnMessageSendListener(OnMessageSendListener listener) {
        // Pass null when the chat screen closes; notifyData then falls back to reloading the home
        // page summaries.
        sendListener = listener;
    }
    
    // Runs on the caller's thread: the open chat screen is updated if there is one, otherwise the
    // home page reloads its summaries, and in both cases the chat row and the summary's send state
    // are written.
    public void notifyData(final ChatEntity entity) {
        if (sendListener != null) {      //如果聊天界面没有退出，如果退出之后，设置为null;
            sendListener.update(entity);
        }else {
            HomePagerActivity home = ActivityManager.getHomePagerActivity();
            if (home != null){
                home.reLoadSummarys();
            }
        }
        ChatContentDao.getInstance(mInstance).updateChatContent(entity);
        SummaryDao.getInstance(mInstance).updateMessageState(entity.getOwnerid(), entity.getChatid(), entity.getIsfail());
    }
    
    // Same database writes as notifyData, but queued on the executor and without the home page
    // fallback when no chat screen is listening.
    public void updateChatDb(final ChatEntity entity) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (sendListener != null) {      //如果聊天界面没有退出，如果退出之后，设置为null;
                    sendListener.update(entity);
                }
                ChatContentDao.getInstance(mInstance).updateChatContent(entity);
                SummaryDao.getInstance(mInstance).updateMessageState(entity.getOwnerid(), entity.getChatid(), entity.getIsfail());
            }
        });
    }
    
    public void showToast(int id){
        BaseToastV.getInstance(this).showToastShort(this.getString(id));
    }
    
    public void showToast(String msg){
        BaseToastV.getInstance(this).showToastShort(msg);
    }

    // Carries the two logout flags through to clearUserData once the account logout has finished.
    class AfterLogout implements DoAfterLogout {

        private boolean isOther;
        private boolean isForbidden;

        public AfterLogout(boolean isOther, boolean isForbidden) {
            this.isOther = isOther;
            this.isForbidden = isForbidden;
        }

        @Override
        public void doAfterLogout() {
           clearUserData(isOther, isForbidden);
        }
    }

    // The in-memory lists are emptied at once on the calling thread, while the socket, database
    // and login-screen cleanup waits for the logout callback.
    public void logOut(boolean isOther, boolean isForbidden) {
        AccountSafeActivity.logoutNoReAnonymousLogin(mInstance, new AfterLogout(isOther, isForbidden));
        clearDataCache();
    }

    private void clearDataCache() {
        if (mChatEntities != null)
            mChatEntities.clear();
        if (mUserList != null)
            mUserList.clear();
        if (mMarkUserList != null)
            mMarkUserList.clear();
        if (mGroupList != null)
            mGroupList.clear();
        if (mDeptRootList != null)
            mDeptRootList.clear();
    }

    public void clearUserData(final boolean isOther, final boolean isForbidden) {
        // Queued on the executor so it runs after earlier chat writes, in this order: socket
        // closed, notifications cleared, the current user's pending messages updated, stored user
        // info cleared, login flag reset, then the login screen opened with both flags.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SocketApi.getInstance(mInstance).closeSocket();         //关闭socket
                NotifcationUtils.getInstance(mInstance).clear();

                String ownerId = CCPMessageHandler.getInstance().getCurrentUserId();
                ChatContentDao.getInstance(mInstance).updateAllMessageState(ownerId);    //更新数据库未完成的消息状态为失败

                StoreUtils.getInstance().clearOrgUserInfo(mInstance);
                StoreUtils.getInstance().setHasLogin(mInstance, false);
                LoginActivity.startLogin(mInstance, isOther, isForbidden);
            }
        });
    }


    // Returns the object stored by onCreate; synchronized so concurrent callers share one
    // instance.
    public static synchronized CCPApplication getInstance() {
        if ( mInstance == null ) {
            mInstance = new CCPApplication();
        }
        return mInstance;
    }

    @Override
    public void onTerminate() {
        // Undoes the registrations made in setContact.
        super.onTerminate();
        MessageHandlerUtil.getInstance().unregisterHandler(this);
        PushMessageHandler.getInstance().unregisterPushMessage(this);
        SquareMessageHandler.getInstance(this).unregeditSquareMessage();
        SquareMessageHandler.getInstance(this).clearAllObserver();
    }

    /**
     * 发送失败的 资讯
     */
    private void sendFailNotice() {
        // Nothing is retried unless a user is logged in; tasks are appended to the end of the
        // shared queue with a null callback, so their results are not reported back here.
        if(SharedPreferencesUtil.getInstance().isLogin()){
            ConcurrenceExcutor instance = ConcurrenceExcutor.getInstance();
            List<NoticePraiseDTO> sendFailPraiseList = NoticePraiseDao.getInstance(mInstance).getSendFailPraiseList();
          List<NoticeCommentDTO> sendFailCommentList = NoticeCommentDao.getInstance(this).getSendFailCommentList();
            if(sendFailPraiseList != null && sendFailPraiseList.size() >0){
                for (NoticePraiseDTO noticePraiseDTO : sendFailPraiseList) {
                  // Praise records whose issupport is 1 are skipped; every other failed praise is
                  // resent.
                  if (noticePraiseDTO.getIssupport() == 1) {
                    continue;
                  }
                  NoticePraiseTask noticePraiseTask = new NoticePraiseTask(noticePraiseDTO, null);
                     instance.appendTask(noticePraiseTask);
                }
            }
            if(sendFailCommentList != null && sendFailCommentList.size() > 0){
                for (NoticeCommentDTO noticeCommentDTO : sendFailCommentList) {
                    // A failed comment marked deleted is retried as a delete request built from
                    // the comment id, its notice id and the current user's id; any other failed
                    // comment is resent as a new comment.
                    if(noticeCommentDTO.isDelete()){
                      NoticeCommentDeleteReqDTO noticeCommentDeleteReqDTO = new NoticeCommentDeleteReqDTO();
                      noticeCommentDeleteReqDTO.setCometid(noticeCommentDTO.getId());
                      noticeCommentDeleteReqDTO.setNoticeid(noticeCommentDTO.getNoticeId());
                      noticeCommentDeleteReqDTO.setUsrid(OrgUserInfoDTO.getInstance().getUserId());
                        NoticCommentDeleteTask noticCommentDeleteTask = new NoticCommentDeleteTask(noticeCommentDeleteReqDTO, null);
                        instance.appendTask(noticCommentDeleteTask);
                    }else{
                        NoticeCommentReqDTO req = new NoticeCommentReqDTO();
                        req.setCusCommentDto(noticeCommentDTO);
                        NoticeCommentTask task = new NoticeCommentTask(req, null);
                        instance.appendTask(task);
                    }

                }
            }
        }

    }

    public void sendNotice(final NoticeContentDTO notice){
        // photoUrl holds comma-separated local picture paths, e.g. a.jpg,b.jpg gives a two-element
        // array for compression.
        final String photoUrl = notice.getPhotoUrl();

        final NoticeContentReqDTO noticeReq = new NoticeContentReqDTO();
        noticeReq.setCusNoticeDto(notice);

        // With no pictures the notice is published at once; with pictures it is compressed,
        // uploaded and published later from uploadPic.
        if(TextUtils.isEmpty(photoUrl)){//无图片上传
            sendNotice(noticeReq);
        }else{//有图片
            final String [] arr = photoUrl.split(",");
            NoticeCompressPic noticeCompressPic = new NoticeCompressPic(new ITaskCallBack(){
                @Override
                public void success(Object result) {
                    List<PictrueInfo> upPicPath = (List<PictrueInfo>) result;
                    uploadPic(upPicPath, notice, noticeReq);
                }

                @Override
                public void fail() {
                    // On compression failure the notice is stored with send state 1 and the
                    // caller's callback, if set, is told.
                    super.fail();
                    notice.setSendState(1);
                    NoticeMainDao.getInstance(mInstance).addNotice(notice);
                    if(sendNoticeCallBack != null){
                        sendNoticeCallBack.fail();
                    }
                }
            }, arr);
            // Compression is appended to the end of the queue, while the publish step later goes
            // to the front.
            ConcurrenceExcutor.getInstance().appendTask(noticeCompressPic);
        }
    }

    // Uploads each compressed picture, fills in its remote and thumbnail URLs as each succeeds,
    // and after the last one rewrites the notice's photo and thumbnail lists, stores the notice
    // and publishes it.
    private void uploadPic(List<PictrueInfo> upPicPath, final NoticeContentDTO notice, final NoticeContentReqDTO noticeReq) {
        List<String> imageUrls = new ArrayList<String>();
        for(PictrueInfo pictrueInfo:upPicPath){
            if(!TextUtils.isEmpty(pictrueInfo.getUrl())){
                imageUrls.add(pictrueInfo.getUrl());
            }
        }
        final boolean isOne;
        // isOne counts every compressed entry, including ones without a URL; a single picture gets
        // a square thumbnail two-thirds of the screen width, e.g. 720 wide gives 480x480, while
        // several use FileUtils' default size.
        if(upPicPath.size() == 1){
            isOne = true;
        }else{
            isOne = false;
        }
        final UploadFile uploadFile = new UploadFile();
        // The counter starts at the number of pictures and is decremented on each successful
        // upload; the notice is published only when it reaches zero. Empty paths are left out of
        // the list and the counter, since they are never uploaded.
        uploadFile.setUploadCount(imageUrls.size());
        final List<UploadFile.UploadFileInner> uploadList = uploadFile.getUploadList();
      for (String picPath : imageUrls) {
        UploadFile.UploadFileInner uploadFileInner = uploadFile.new UploadFileInner();
        if (TextUtils.isEmpty(picPath)) {
          continue;
        }
        uploadFileInner.setFilePath(picPath);
        uploadList.add(uploadFileInner);
        String name = picPath.substring(picPath.lastIndexOf("/") + 1);
        setWebFileUrl();
        // Each picture's inner GUID serves as its upload key.
        UpLoadService.getInstance().executeRetryUploadTask(picPath, name, uploadFileInner.getGuid(),
            new MyUploadListener(uploadFileInner) {

              @Override
              public void setUpAllSize(float filesize) {

              }

              @Override
              public void setUploadedSize(float size) {

              }

              @Override
              public void success(String filePath, String url) {
                // Uploads can finish in any order, but the joined lists below follow uploadList,
                // which keeps the original picture order.
                uploadFile.setUploadCount(uploadFile.getUploadCount() - 1);
                inner.setFileUrl(url);
                String thumbnailUrl;
                if (isOne) {
                  thumbnailUrl = FileUtils.getImageThumbnail(
                      url, screenWidth * 2 / 3, screenWidth * 2 / 3);
                } else {
                  thumbnailUrl = FileUtils.getImageThumbnail(url);
                }
                ImageLoader.getInstance(mInstance).getBitmap(thumbnailUrl, screenWidth, screenWidth);
                inner.setFileThumbUrl(thumbnailUrl);

                if (uploadFile.getUploadCount() == 0) {
                  String urls = "";
                  String thumbnailUrls = "";
                  for (UploadFile.UploadFileInner uploadedInner : uploadList) {
                    urls = urls + uploadedInner.getFileUrl() + ",";
                    thumbnailUrls +=uploadedInner.getFileThumbUrl() + ",";
                  }
                  // Each URL was followed by a comma, so the last character is removed: uploads u1
                  // and u2 give u1,u2.
                  urls = urls.substring(0, urls.length() - 1);
                  thumbnailUrls = thumbnailUrls.substring(0, thumbnailUrls.length() - 1);
                  notice.setPhotoUrl(urls);
                  notice.setSmphoto_url(thumbnailUrls);
                  NoticeMainDao.getInstance(mInstance).addNotice(notice);
                  sendNotice(noticeReq);
                }
              }

              @Override
              public void failed(String filePath, Exception e) {
                super.failed(filePath, e);
                // A failed picture stores the notice with send state 1 and reports fail; failure
                // does not lower the count, so that picture cannot bring it to zero.
                notice.setSendState(1);
                NoticeMainDao.getInstance(mInstance).addNotice(notice);
                if(sendNoticeCallBack != null){
                    sendNoticeCallBack.fail();
                }
              }
            });
      }
    }

    private void sendNotice(NoticeContentReqDTO noticeReq) {
        // Goes to the head of the queue with sendNoticeCallBack, so the publish result reaches
        // whoever set that callback.
        NoticePublishTask noticePublishTask = new NoticePublishTask(noticeReq, sendNoticeCallBack);
        ConcurrenceExcutor.getInstance().addTaskFirst(noticePublishTask);
    }




    /**
     * 重复登录时的回调接口
     */
    private SocketApi.RepeateLogin callBack = new SocketApi.RepeateLogin() {

        // When the socket reports a repeated login, logout runs with isOther true; unlike logOut,
        // the in-memory lists are not cleared here.
        @Override
        public void callBack() {
        	AccountSafeActivity.logoutNoReAnonymousLogin(mInstance, new AfterLogout(true,false));
        }
    };

    @Override
    public void getUserInfo(IUserInfo iUserInfo) {
        // The stored organisation user info is loaded into the OrgUserInfoDTO singleton first, so
        // the id, name and header icon passed on come from what was saved.
        super.getUserInfo(iUserInfo);
        StoreUtils.getInstance().getOrgUserInfo(mInstance);
        String userid = OrgUserInfoDTO.getInstance().getUserId();
        String name = OrgUserInfoDTO.getInstance().getName();
        String uri = OrgUserInfoDTO.getInstance().getHeaderIcon();
        iUserInfo.userInfo(userid, name, uri);
    }

    public void loadUserInfoList(BaseActivity activity) {
        isLoadingUser = true;
        activity.excuteTask(new LoadUserInfoListTask(activity, new ITaskCallBack() {

			// Only success notifies loadUserListener; both outcomes clear the loading flag.
			@Override
			public void success() {
				isLoadingUser = false;
				if (loadUserListener != null) {
					loadUserListener.onSuccess();
				}
			}

			@Override
			public void fail() {
				isLoadingUser = false;
			}
		}));

        // The department list is loaded as a separate task and does not affect isLoadingUser.
        activity.excuteTask(new LoadDeptListTask(activity));
    }

}
