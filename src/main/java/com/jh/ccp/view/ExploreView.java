package com.jh.ccp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.ActivityManager;
import com.jh.ccp.R;
import com.jh.ccp.activity.AboutActivity;
import com.jh.ccp.activity.FeaturesActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.activity.LocalContactsActivity;
import com.jh.ccp.activity.NoticeActivity;
import com.jh.ccp.activity.PersonalInfoActivity;
import com.jh.ccp.activity.SettingActivity;
import com.jh.ccp.activity.ShareAppActivity;
import com.jh.ccp.activity.ShareDetailsActivity;
import com.jh.ccp.activity.ShareLinkActivity;
import com.jh.ccp.bean.MicroShareDTO;
import com.jh.ccp.bean.NoticeLinkTypeDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.dao.task.ITaskCallBack;
import com.jh.ccp.dao.task.NoticeGetByIdTask;
import com.jh.ccp.utils.HttpUtils;
import com.jh.ccp.utils.StoreUtils;
import com.jh.common.app.application.AddressConfig;
import com.pelmedor.gold.GoldMainActivity;

public class ExploreView extends LinearLayout implements View.OnClickListener{
	private int count;
	private View mVMicro;
	private View mPersonalInfo;
	private View mShareApp;
	private View mAbout;
	private View mSetting;
	private View mCreateApp;
	private View mMyOrder;
	private View mFeatures;
	private View mMyGold;
	private View mAddFriends;
	private View mVAddFriends;
	private Context mContext;
	private Intent intent;
	private HeaderView mHeaderView;
    private TextView mMesNum;
    private View mRlShareNew;
    private boolean isNewMes = false;
    private String userid;
    private Handler handler = new Handler();
	public ExploreView(final Context context) {
		super(context);
		initView(context);
	}
	
	public ExploreView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@SuppressLint("NewApi")
	public ExploreView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(final Context ctx) {
		mContext = ctx;
		intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ScrollView v = (ScrollView) View.inflate(mContext, R.layout.view_explore_view, null);
		
		mVMicro = v.findViewById(R.id.micro_share);
		mPersonalInfo = v.findViewById(R.id.personal_info);
		mMyGold = v.findViewById(R.id.my_gold);
		mShareApp = v.findViewById(R.id.share_app);
		mSetting = v.findViewById(R.id.setting);
		mCreateApp = v.findViewById(R.id.create_app);
		mMyOrder = v.findViewById(R.id.my_order);
		mFeatures = v.findViewById(R.id.function_features);
		mAbout = v.findViewById(R.id.about);
		
		 if(OrgUserInfoDTO.getInstance().isHasAddEmployee()) {
			mAddFriends = v.findViewById(R.id.my_add_friends);
			mVAddFriends = v.findViewById(R.id.v_add_friends);
			mAddFriends.setVisibility(View.VISIBLE);
			mVAddFriends.setVisibility(View.VISIBLE);
			mAddFriends.setOnClickListener(this);
	     }
		 
		mVMicro.setOnClickListener(this);
		mPersonalInfo.setOnClickListener(this);
		mMyGold.setOnClickListener(this);
		mShareApp.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		mCreateApp.setOnClickListener(this);
		mMyOrder.setOnClickListener(this);
		mFeatures.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mHeaderView = (HeaderView) v.findViewById(R.id.hv_user);
		mMesNum = (TextView) v.findViewById(R.id.tv_mes_num);
		mRlShareNew = v.findViewById(R.id.iv_share_new);
		userid= OrgUserInfoDTO.getInstance().getUserId(); 
        //统计未读消息个数，并显示
		long time = StoreUtils.getInstance().getNoticeMessageShowTime(mContext, userid);
        count = NoticeMainDao.getInstance(mContext).getNoticeMessageCount(userid,time);
        if ( count > 0) {
            mMesNum.setVisibility(View.VISIBLE);
            mMesNum.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            mMesNum.setVisibility(View.GONE);
        }
		addView(v);
	}	
	
	@Override
	public void onClick(View v) {
		if (v == mVMicro) {
			hideShareRemind();
			if(Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)){
					intent.setClass(getContext(), NoticeActivity.class);
					mContext.startActivity(intent);
			}else{
			BaseToastV.getInstance(getContext()).showToastShort(
					getContext().getString(R.string.str_toast_no_storage_hide));
			}
		}  else if (v == mPersonalInfo) {
			intent.setClass(getContext(), PersonalInfoActivity.class);
			mContext.startActivity(intent);
		} else if (v == mMyGold) {
			GoldMainActivity.startGoldApp(mContext);
		} else if (v == mSetting) {
			intent.setClass(getContext(), SettingActivity.class);
			mContext.startActivity(intent);
		} else if (v == mShareApp) {
			intent.setClass(getContext(), ShareAppActivity.class);
			mContext.startActivity(intent);
		}  else if (v == mCreateApp) {
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(HttpUtils.CREATE_APP_URL));
			mContext.startActivity(intent);
		} else if (v == mMyOrder) {
			NoticeLinkTypeDTO link = new NoticeLinkTypeDTO();
			link.setUrl(AddressConfig.getInstance().getAddress("BTPAddress") + "Mobile/MyOrderList?user=" + userid);
		    Bundle bundle = new Bundle();
		    bundle.putSerializable("noticeLink", link);
		    intent.putExtras(bundle);
		    intent.putExtra("type",1);
	        intent.setClass(mContext, ShareLinkActivity.class);
	        mContext.startActivity(intent);
        } else if(v == mFeatures){
        	intent.setClass(mContext, FeaturesActivity.class);
            mContext.startActivity(intent);
        } else if(v == mAbout){
        	intent.setClass(mContext, AboutActivity.class);
            mContext.startActivity(intent);
        } else if(v ==mAddFriends) {
        	Intent intent = new Intent(mContext, LocalContactsActivity.class);
    		Bundle bundle = new Bundle();
    		bundle.putInt("wicth", 1);
    		bundle.putBoolean("is_show_add_icon", true);
    		intent.putExtras(bundle);
    		mContext.startActivity(intent);
    	}
	}

    //是否提示有新的公共号消息或新的通知
    public int showShareRemind(MicroShareDTO share) {
    	String type = share.getType();
    	String uid = share.getUid();
    	int isAddCount = 0;
    	if (!uid.equals(userid)) {
	        NoticeActivity activity = (NoticeActivity) ActivityManager.getActivity(NoticeActivity.class.getName());
	        if("addnotice".equals(type)){
	            StoreUtils.getInstance().setNoticeNewTime(mContext, userid, share.getTime());
	            mRlShareNew.setVisibility(View.VISIBLE);
	            UserInfoDTO userInfo = UserInfoDao.getInstance(mContext).getUserInfo(uid);
	            if (null != userInfo){
	            	isNewMes = true;
	            	mHeaderView.setImageResource(userInfo.getHeaderIcon(), userInfo.getName());
	            }else{
	            	if (isNewMes){
	            		mHeaderView.setImageResource(11,uid);
	            	}else{
	            		mRlShareNew.setVisibility(View.GONE);
	            	}
	            }
	            if (activity != null) {
	                activity.updateNow();//刷新页面
	            }
	        }else{
	            StoreUtils.getInstance().setNoticeMessageTime(mContext,userid, share.getTime());
	        	ConcurrenceExcutor.getInstance().appendTask(new NoticeGetByIdTask(share.getNoticeId(),new ITaskCallBack() {
					@Override
					public void success() {
						handler.post(new Runnable() {
		    			    @Override
		    			    public void run() {
		    			    	//统计未读消息个数，并显示
		    			        long time = StoreUtils.getInstance().getNoticeMessageShowTime(mContext, userid);
		    			        if(time == 0) { //没有清空时间时，取读取到新消息的时间-60秒作为该时间点
		    			        	count = 1;
		    				        StoreUtils.getInstance().setNoticeMessageShowTime(mContext, userid, share.getTime() - 1000 * 60);
		    			        }else{
		    			        	count = NoticeMainDao.getInstance(mContext).getNoticeMessageCount(userid, time);
		    			        }
		    			        if ( count > 0) {
		    			            mMesNum.setVisibility(View.VISIBLE);
		    			            mMesNum.setText(count > 99 ? "99+" : String.valueOf(count));
		    			            ((HomePagerActivity)mContext).setShareTag(count);
		    			            
		    			            if (activity != null) {
		    			                activity.setMessageHeader();
		    			            }
		    			            ShareDetailsActivity shareDetailsActivity = (ShareDetailsActivity)ActivityManager.getActivity(ShareDetailsActivity.class.getName());
									if(null != shareDetailsActivity) {
										shareDetailsActivity.updateNow();
									}
		    			        } else {
		    			            mMesNum.setVisibility(View.GONE);
		    			        }
		    			    }
		    			});
					}
				}));
	        	isAddCount = 1;
	        }
    	} else {
    		isAddCount = 1;
    	}
        return isAddCount;
    }
    
    public void hideShareRemind() {
        isNewMes = false;
        ((HomePagerActivity)mContext).cancelShareTag();
        mRlShareNew.setVisibility(View.GONE);
    }
    public void hideShareNum() {
		mMesNum.setVisibility(View.GONE);
	}
    
	public void setShareNum(int count) {
		mMesNum.setVisibility(View.VISIBLE);
		mMesNum.setText(count > 99 ? "99+" : String.valueOf(count));
	}
}
