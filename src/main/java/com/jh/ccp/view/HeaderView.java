package com.jh.ccp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.ccp.R;
import com.jh.ccp.utils.ImageLoader;
import com.jh.ccp.utils.ImageLoaderType;

public class HeaderView extends FrameLayout {
	
	private View headview;
	
	private TextView tv_header;
	
	private ImageView iv_header;
	
	public HeaderView(Context context) {
		super(context);
		if (!isInEditMode()) {
		    initView(context);
		}
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
		    initView(context);
		}
	}

	public HeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
		    initView(context);
		}
	}
	
	private void initView(Context context){ 
		headview = View.inflate(context, R.layout.friend_headview_layout, null);
		tv_header = (TextView) headview.findViewById(R.id.tv_header);
		iv_header = (ImageView) headview.findViewById(R.id.iv_header);
		addView(headview);
	}
	
	public void setImageResId(String name,int resID){
		if(TextUtils.isEmpty(name)){
			tv_header.setVisibility(View.GONE);
			iv_header.setVisibility(View.VISIBLE);
			iv_header.setImageResource(resID);
			ImageLoader.getInstance(getContext()).getImageViews().put(iv_header, "");
		}else{
			iv_header.setVisibility(View.GONE);
			tv_header.setVisibility(View.VISIBLE);
			tv_header.setText(name.substring(name.length() - 1));
		}
	}
	
	public void setGroupUrl(String members){
		tv_header.setVisibility(View.GONE);
		iv_header.setVisibility(View.VISIBLE);
		if(TextUtils.isEmpty(members)){
			iv_header.setImageResource(R.drawable.group_header);
			ImageLoader.getInstance(getContext()).getImageViews().put(iv_header, "");
		}else{
			ImageLoader.getInstance(getContext()).DisplayGroupHeader(getContext(), iv_header, members);
		}
	}
	
	public void setImageResource(String url,String name) {
		setImageResource(url, name, false);
	}
	
	public void setImageResource(String url,String name,boolean isScroll){
		
		if(TextUtils.isEmpty(url)){
			 setImageResId(name, R.drawable.ic_contact_picture);
		}else{
			tv_header.setVisibility(View.GONE);
			iv_header.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(getContext()).DisplayImage(url,
                  iv_header, 0, R.drawable.ic_contact_picture, ImageLoaderType.Photo);
		}
	}
	
	public void setImageBitmap(Bitmap bitmap) {
		tv_header.setVisibility(View.GONE);
		iv_header.setVisibility(View.VISIBLE);
		iv_header.setImageBitmap(bitmap);
	}
	
	public void setImageResource(int resid, String name) {
		setImageResource(resid, name, true);
	}

	public void setImageResource(int resid, boolean frame) {
		setImageResource(resid, "", frame);
	}

	public void setImageResource(int resid) {
		setImageResource(resid, "");
	}

	public void setImageResource(int resid, String name, boolean frame) {
		try {
		    tv_header.setVisibility(View.GONE);
		    iv_header.setVisibility(View.VISIBLE);
            iv_header.setImageResource(resid);
            ImageLoader.getInstance(getContext()).getImageViews().put(iv_header, "");
            if (!frame) {
                View frameLayout = (View) iv_header.getParent();
                frameLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            this.setImageResId(name, R.drawable.ic_contact_picture);
        }
	}
	
	
	

}
