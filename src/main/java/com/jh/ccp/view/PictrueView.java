package com.jh.ccp.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jh.ccp.R;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.PictrueInfo;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.utils.ImageLoader;
import com.jh.ccp.utils.StoreUtils;
import com.jh.util.GsonUtil;

/**
 * Chat picture bubble: the thumbnail and, while a sent picture uploads, its progress.
 */
public class PictrueView extends FrameLayout {

	private Context con;

	private ImageView mPictrue;

	private View mLoadLayout;

	private ProgressBar mProgress;

	public PictrueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public PictrueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PictrueView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		con = context;
		View view = View.inflate(context, R.layout.pictrue_view_layout, null);
		mPictrue = (ImageView) view.findViewById(R.id.iv_pictrue);
		mLoadLayout = view.findViewById(R.id.ll_load);
		mProgress = (ProgressBar) view.findViewById(R.id.pb_horizontal);
		addView(view);
	}

	public void setContent(ChatEntity entity) {
		String thumbnail = entity.getThumbnail();
		// A received picture only has the PictrueInfo JSON; its addresses are written back so
		// later binds skip parsing.
		if (TextUtils.isEmpty(thumbnail)) {
			PictrueInfo info = GsonUtil.fromJson(entity.getContent(), PictrueInfo.class);
			if (info != null) {
				entity.setLocalpath(info.getUrl());
				thumbnail = info.getThumbnail();
				entity.setThumbnail(thumbnail);
				ChatContentDao.getInstance(con).updatePictrueInfo(entity);
			}
		}
		// With auto-load off, a picture still on the server is not fetched for the bubble.
		if (URLUtil.isNetworkUrl(thumbnail)
				&& !StoreUtils.getInstance().getAutoLoadImg(con, entity.getOwnerid())) {
			mPictrue.setImageResource(R.drawable.friends_sends_pictures_no);
		} else {
			ImageLoader.getInstance(con).DisplayImage(thumbnail, mPictrue,
					R.drawable.friends_sends_pictures_no);
		}
	}

	public void setLoadVisible(int visible) {
		mLoadLayout.setVisibility(visible);
	}

	public void setProgress(int progress) {
		mProgress.setProgress(progress);
	}

}
