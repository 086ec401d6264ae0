/*
 * A horizontal menu bar built from the main-menu items that MenuConfig loads. Each constructor
 * stores the context and then runs initSubMenu, which reads the item list and adds one inflated
 * icon-and-title view per item. Each child gets an equal weight, carries its JHMenuItem as its tag
 * and gets a click listener from MenuBinder. setVisiableById later uses those tags to show or hide
 * an item by its id.
 */
package com.jh.menu.view.linear;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.common.test.R;
import com.jh.menu.JHMenuItem;
import com.jh.menu.MenuBinder;
import com.jh.menu.MenuConfig;

import java.util.List;

/**
 * Each constructor builds the whole menu, so a new instance reads MenuConfig again.
 */
public class MainMenuView extends LinearLayout {
	List<JHMenuItem> items;
	/**
	 * Holds the instance that getInstance creates, along with the context that was first passed to
	 * it.
	 */
	private static MainMenuView mainMenuView;
	private MenuBinder binder;
	private Context context;
	private View view;

	public MainMenuView(Context context) {
		super(context); 
		init(context,null);
	}

	@SuppressLint("NewApi")
	public MainMenuView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);  
		init(context,attrs);
		binder = MenuBinder.getInstance(context);  
	}   
	/**
	 * The context is used only on the first call, which builds the view with the one-argument
	 * constructor. Later calls return the same view, whatever context they pass.
	 */
	public static synchronized MainMenuView getInstance(Context context) {
		if (mainMenuView == null) {   
			mainMenuView = new MainMenuView(context);
		} 
		return mainMenuView;

	}


	/**
	 * getItemView reads the context field, so init must assign it before this runs.
	 */
	private void initSubMenu(Context context) {   
		initData();   
		binder = MenuBinder.getInstance(context);
		setOrientation(HORIZONTAL); 
		setFocusableInTouchMode(true);
		setFocusable(true);
		requestFocus();
		for (int i = 0; i < items.size(); i++) { 
			View childView = getItemView(items.get(i));
			childView.setTag(items.get(i));
			// Each child gets FILL_PARENT width and weight 1, so the items share the bar's width
			// equally; four items each get a quarter.
			LinearLayout.LayoutParams	params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
						1.0f); 
			binder.setClickListener(childView, items.get(i));
			addView(childView, params); 
		}

	}

	protected View getItemView(JHMenuItem item) { 
		 View childView = initView(context); 
		 ImageView image = (ImageView) childView.findViewById(R.id.but_image);
		 TextView textView = (TextView) childView
					.findViewById(R.id.but_title);  
		 textView.setText(item.getName());
		 // Looks up the drawable named by the item's icon string in this package. An unknown name
		 // gives 0, which is then logged and passed to setImageResource.
		 int resID = this.getResources().getIdentifier(item.getIcon(), "drawable",this.getPackageName()); 
			Log.i("resid", resID + ";");   
		 image.setImageResource(resID);  
		 return childView;
	}  
 
	private View initView(Context context) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		return layoutInflater.inflate(R.layout.mainmenutem, null); 
	
		
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	public MainMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}

	/**
	 * The context must be stored before initSubMenu, because getItemView and initData read this
	 * field.
	 */
	private void init(Context context,AttributeSet attrs) {
		this.context = context;
		initSubMenu(context);
		binder = MenuBinder.getInstance(context);
	}

	private void initData() {
		MenuConfig.getInstance().init(context);   
		items = MenuConfig.getInstance().getMainMenuItemList();
	}

	public void setBinder(MenuBinder binder) {
		this.binder = binder;
	}


	/**
	 * Only children whose tag is a JHMenuItem with a non-empty id equal to the given id change
	 * visibility. Children without a tag are skipped.
	 */
	public void setVisiableById(int visibility,String id){
		for(int index = 0; index < this.getChildCount(); index++){
			 View view = this.getChildAt(index);
			 if(view.getTag() != null){
				 String itemid = ((JHMenuItem)view.getTag()).getId();
				 if(itemid != null && !"".equals(itemid) && itemid.equals(id)){
					 view.setVisibility(visibility);
				 }
			 }
		}
	}

}
