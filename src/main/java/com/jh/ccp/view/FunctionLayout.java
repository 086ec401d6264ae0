package com.jh.ccp.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jh.app.util.BaseToastV;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.R;
import com.jh.ccp.activity.LocalContactsActivity;
import com.jh.ccp.activity.LocationActivity;
import com.jh.ccp.utils.FileUtils;
import com.jh.ccp.utils.MediaUtils;
import com.jh.common.collect.BaseCollectActivity;

public class FunctionLayout extends FrameLayout implements View.OnClickListener, MediaUtils.ShotOnClickListener {
	private ImageView mTakeimage;
	
	private ImageView mTakevideo;
	
	private ImageView mTakelocation;
	
	private ImageView mTakecard;
	
	private View view;
	
	private MediaUtils mediaUtils;

	public FunctionLayout(Context context) {
		super(context);
		initView(context);
	}

	public FunctionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public FunctionLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private OnShotClickListener shotClickListener;
	
	private Context con;
	private void initView(Context context){
		con=context;
		mediaUtils = new MediaUtils(con);
		view = View.inflate(context, R.layout.function_layout, null);
		mTakeimage= (ImageView) view.findViewById(R.id.iv_take_image);
		mTakevideo= (ImageView) view.findViewById(R.id.iv_take_video);
		mTakelocation= (ImageView) view.findViewById(R.id.iv_take_location);
		mTakecard= (ImageView) view.findViewById(R.id.iv_take_card);
		mTakeimage.setOnClickListener(this);
		mTakevideo.setOnClickListener(this);
		mTakelocation.setOnClickListener(this);
		mTakecard.setOnClickListener(this);
		mediaUtils.setShotOnClickListener(this);
		addView(view);
	} 

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(R.id.iv_take_card == id){
			startActivity(LocalContactsActivity.class, 4);
		}else if(R.id.iv_take_location == id){
			startActivity(LocationActivity.class, 5);
		}else{
			if(FileUtils.hasSD()){
				if(R.id.iv_take_image == id){	
							String url=CCPApplication.getInstance().getCCPShotUrl();
							if(TextUtils.isEmpty(url)){
								mediaUtils.showImageAlert(false);
							}else{
								mediaUtils.showImageAlert(true);
							}
						
				}else if(R.id.iv_take_video == id){
		            mediaUtils.showVideoAlert();
				}
			}else{
				showToast(R.string.str_toast_no_storage_hide);
			}
		}
		
	}
	
	public void setOnShotClickListener(OnShotClickListener listener) {
		shotClickListener = listener;
	}
	
	/**
	 * 切换显示与隐藏
	 */
	public void changeVisible() {
		int visible = getVisibility();
		if (visible == View.VISIBLE) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}

	public static interface OnShotClickListener {
		public void onShotClick();
	}
	private void showToast(int resid) {
		  BaseToastV.getInstance(con).showToastShort(con.getString(resid));
	}
	private void startActivity(Class<?> activityClass, int requestCode) {
		Intent i = new Intent(con,
				activityClass);
		((BaseCollectActivity) con).startActivityForResult(i, requestCode);
	}

	@Override
	public void onShot() {
		shotClickListener.onShotClick();
	}
	

}
