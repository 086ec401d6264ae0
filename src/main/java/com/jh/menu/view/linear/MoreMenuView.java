/*
 * A vertical list of grouped "more" menu entries, read from MenuConfig's more-menu groups. Each
 * group becomes its own vertical LinearLayout stacked in this view. Each entry is an inflated row
 * with an icon and title and a click listener from MenuBinder. Each row's background frame depends
 * on where it sits in its group, so a group draws as one framed block.
 */
package com.jh.menu.view.linear;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.common.test.R;
import com.jh.menu.JHMenuItem;
import com.jh.menu.MenuBinder;
import com.jh.menu.MenuConfig;
import com.jh.menu.MenuGroup;

import java.util.List;

public class MoreMenuView extends LinearLayout {
	private List<MenuGroup> moreMenu;
	private MenuBinder binder;
	private Context context;
	private ImageView icon;
	private TextView title;

	/**
	 * The context is stored before initMoreMenu because both initData and initView read the field.
	 */
	public MoreMenuView(Context context) {
		super(context);
		this.context = context;
		initMoreMenu(context);
		binder = MenuBinder.getInstance(context);
	}

	public MoreMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initMoreMenu(context);
		binder = MenuBinder.getInstance(context);
	}

	private void initMoreMenu(Context context) {
		initData();
		setOrientation(LinearLayout.VERTICAL);
		initView();

	}

	private void initData() {
		MenuConfig.getInstance().init(context);
		moreMenu = MenuConfig.getInstance().getMoreMenuItemList();
	}

	/**
	 * The return value is the icon view of the last row inflated; initMoreMenu does not use it.
	 */
	private View initView() {
		binder = MenuBinder.getInstance(context);
		for (MenuGroup menuGroup : moreMenu) {
			List<JHMenuItem> items = menuGroup.getItems();
			LinearLayout linear = new LinearLayout(context);
			LayoutParams lp = new LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			// setMargins takes pixels, so the 47 gap above each group does not scale with screen
			// density.
			lp.setMargins(0, 47, 0, 0);
			linear.setLayoutParams(lp);
			linear.setOrientation(LinearLayout.VERTICAL);
			for (int i = 0; i < items.size(); i++) {
				LayoutInflater inf = LayoutInflater.from(context);
				View view = inf.inflate(R.layout.more_menu_item, null);
				// icon and title are fields that are overwritten on every row; afterwards they
				// point at the last row's views.
				icon = (ImageView) view.findViewById(R.id.icon);
				title = (TextView) view.findViewById(R.id.title);
				int resId = this.getResources().getIdentifier(
						items.get(i).getIcon(), "drawable", this.getPackageName());
				icon.setImageResource(resId);
				title.setText(items.get(i).getName());
				// Picks a frame by position. With 1 item it gets "all". With 3 items, index 0 gets
				// "up", index 1 "middle" and index 2 "down". With 2 items there is no middle: they
				// get "up" and then "down".
				if (items.size() == 1) {
					view.setBackgroundResource(R.drawable.setting_frame_all);
				}
				if(items.size() > 1 &&  i==0 ){
					view.setBackgroundResource(R.drawable.setting_frame_up);
				}
				if(items.size() > 1 && i > 0 && i<(items.size()-1)){
					view.setBackgroundResource(R.drawable.setting_frame_middle);
				}
				if(items.size() > 1 && i > 0&& i==(items.size()-1)){
					view.setBackgroundResource(R.drawable.setting_frame_down);
				}
				linear.addView(view);
				binder.setClickListener(view, items.get(i));
			}
			addView(linear);
		}
		return icon;

	}

	public String getPackageName() {
		return context.getPackageName();
	}

}
