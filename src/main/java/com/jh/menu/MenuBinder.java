/*
 * Process-wide singleton that stores a menu item on a view as a tag and sends that view's clicks
 * to a swappable handler, DefaultMenuClickHandler by default.
 */
package com.jh.menu;

import android.content.Context;
import android.view.View;

import com.jh.common.test.R;

public class MenuBinder {

	private static MenuBinder binder;
	private Context mContext;
	
	private MenuBinder(Context context){
		mContext = context;
	}


	public static synchronized MenuBinder getInstance(Context context) {
		if(binder == null){
			// Only the first caller's context is kept and used for every click.
			binder = new MenuBinder(context);
		}
		return binder;
	}
	
	private IMenuClickHandler handler = new DefaultMenuClickHandler();

	public void setHandler(IMenuClickHandler handler){
		this.handler = handler;
	}
	
	public void setClickListener(View view,JHMenuItem menu){
		view.setTag(R.id.menu_tag, menu);
		view.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			JHMenuItem menu = (JHMenuItem) v.getTag(R.id.menu_tag);
		    // Views without the tag are ignored, and the handler's result is dropped.
		    if(menu != null){
		    	handler.click(mContext, menu);
		    }
		}
	};
}
