/*
 * Stand-in for the maker's share panel ShareView: a title, a grid with one "share" target and a
 * cancel button. Tapping the target asks the host for the share content; shareContentToOthers
 * hands the text to the system share chooser (ACTION_SEND).
 */
package com.jh.common.share;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

public class ShareView extends LinearLayout {

	public interface cancleButton {
		void click();
	}

	public interface ShareContentEvent {
		void getShareContent();
	}

	private final TextView title;
	private final View upLine;
	private final GridView grid;
	private final View downLine;
	private final Button cancel;
	private cancleButton cancelListener;
	private ShareContentEvent contentEvent;
	private String url;
	private String shareTitle;
	private HashMap<Integer, String> contentMap;

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		title = new TextView(context);
		title.setText("分享到");
		title.setGravity(Gravity.CENTER);
		addView(title);
		upLine = line(context);
		grid = new GridView(context);
		grid.setNumColumns(3);
		grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				new String[] { "分享" }));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (contentEvent != null) {
					contentEvent.getShareContent();
				}
			}
		});
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		downLine = line(context);
		cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.click();
				}
			}
		});
		addView(cancel);
	}

	private View line(Context context) {
		View line = new View(context);
		line.setBackgroundColor(0xffcccccc);
		addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return line;
	}

	public void setGridView(int columns, int spacing) {
		grid.setNumColumns(columns);
		grid.setHorizontalSpacing(spacing);
		grid.setVerticalSpacing(spacing);
	}

	public void setCancleButton(cancleButton listener) {
		this.cancelListener = listener;
	}

	public void setShareContentEvent(ShareContentEvent event) {
		this.contentEvent = event;
	}

	/**
	 * Whether an installed app accepts shared text.
	 */
	public boolean checkSupportShare() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		return !getContext().getPackageManager().queryIntentActivities(send, 0).isEmpty();
	}

	public void setShareContentMap(String url, String title, HashMap<Integer, String> contentByPlatform,
			String imageUrl, String message, String appName) {
		this.url = url;
		this.shareTitle = title;
		this.contentMap = contentByPlatform;
	}

	/**
	 * Opens the system share chooser with the content set last.
	 */
	public void shareContentToOthers() {
		String text = null;
		if (contentMap != null && !contentMap.isEmpty()) {
			text = contentMap.values().iterator().next();
		}
		if (text == null) {
			text = (shareTitle == null ? "" : shareTitle + " ") + (url == null ? "" : url);
		}
		final Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, shareTitle).putExtra(Intent.EXTRA_TEXT, text);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent chooser = Intent.createChooser(send, "分享");
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(chooser);
			}
		});
	}

	public void setShareTitleVisibility(int visibility) {
		title.setVisibility(visibility);
	}

	public void setShareDownLineVisibility(int visibility) {
		downLine.setVisibility(visibility);
	}

	public void setShareUpLineVisibility(int visibility) {
		upLine.setVisibility(visibility);
	}

	public void setCancleButtonVisibile(boolean visible) {
		cancel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
