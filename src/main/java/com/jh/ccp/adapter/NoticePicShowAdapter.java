/*
 * Serves square ImageViews for a share's pictures, sized from the screen width by how many there
 * are, with images loaded through ImageLoader over a placeholder drawable. Callers fill the list
 * from getPicUrlList() and then notify the adapter.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jh.ccp.CCPApplication;
import com.jh.ccp.R;
import com.jh.ccp.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 微分享的图片九宫格：一张图占屏宽的2/3，多张图每张占屏宽的1/4
 */
public class NoticePicShowAdapter extends BaseAdapter {
	private Context mContext;
	// 图片地址，调用者直接清空和添加
	private ArrayList<String> mPicUrlList = new ArrayList<String>();

	public NoticePicShowAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Returns the field itself, so edits take effect once the adapter is notified.
	 */
	public List<String> getPicUrlList() {
		return mPicUrlList;
	}

	@Override
	public int getCount() {
		return mPicUrlList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPicUrlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			image = (ImageView) convertView;
		}
		// 与列表设置的列宽一致的正方形
		int size = getCount() == 1 ? CCPApplication.screenWidth * 2 / 3
				: CCPApplication.screenWidth / 4;
		image.setLayoutParams(new AbsListView.LayoutParams(size, size));
		ImageLoader.getInstance(mContext).DisplayImage(mPicUrlList.get(position),
				image, R.drawable.friends_sends_pictures_no);
		return image;
	}
}
