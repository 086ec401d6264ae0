/*
 * Turns a clicked menu item into an action. A regular item tries four sources in a fixed order and
 * uses only the first non-empty one: a static factory method followed by viewActivity, a
 * no-argument instance followed by viewActivity, an explicit activity intent, and finally a view
 * intent for a URL. An item whose moreentry trims to "1" opens a fixed discover activity instead.
 * Caught errors are printed and give false; true means a call or launch went through.
 */
package com.jh.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DefaultMenuClickHandler implements IMenuClickHandler{

	@Override
	public boolean click(Context context,JHMenuItem item) {
		// Regular items need a non-empty name other than "discover" and moreentry "0". A null name
		// or "discover" with moreentry "1" falls to the next branch. A null moreentry launches
		// nothing.
		if(!TextUtils.isEmpty(item.getName())&&!item.getName().equals("discover")&&item.getMoreentry()!=null&&item.getMoreentry().trim().equals("0")){
			
		
			
				// Each field checked in this chain is trimmed before the empty test; a null
				// constructor, class name, activity or URL counts as empty.
				if (item.getConstructor()!=null&&!TextUtils.isEmpty(item.getConstructor().trim())) {
					try{
						String constructor=item.getConstructor().trim();
						Class<?> c = Class.forName(item.getInvokeClassName().trim());
						// The constructor field names a no-argument method of the class from
						// invokeClassName. It is called with the Class object as receiver, so it
						// must be static, and whatever it returns becomes the instance.
						Method method=c.getDeclaredMethod(constructor);
						Object instance=method.invoke(c);
						 // viewActivity(Context) is looked up on the same class and called on that
						 // instance, so the factory must return an object of that class or a
						 // subclass.
						 method=c.getDeclaredMethod("viewActivity", Context.class);	
						method.invoke(instance, context);
						return true;
						
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						return false;
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					    return false;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					    return false;
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					    return false;
					}
			}else if (item.getInvokeClassName()!=null&&!TextUtils.isEmpty(item.getInvokeClassName().trim())) {
			
				
				try {
					Class<?> c = Class.forName(item.getInvokeClassName().trim());
					Method method=c.getDeclaredMethod("viewActivity", Context.class);	
					// newInstance needs an accessible no-argument constructor; for an abstract
					// class or an interface it raises InstantiationException, which returns false.
					method.invoke(c.newInstance(), context);
					return true;
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				    return false;
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				    return false;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				    return false;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				    return false;
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				    return false;
				} catch (InstantiationException e) {
					e.printStackTrace();
					return false;
				}
			
				
			}else if(item.getInvokeActivity()!=null&&!TextUtils.isEmpty(item.getInvokeActivity().trim())){
					try {
						Class<?> c = Class.forName(item.getInvokeActivity().trim());
						// Explicit intent that names the activity class directly.
						Intent intent = new Intent(context, c);
						context.startActivity(intent);
						return true;
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						return false;
						}
			}else if (item.getURL()!=null&&!TextUtils.isEmpty(item.getURL().trim())) {
				
				String url=item.getURL().trim();
				Uri uri=Uri.parse(url);
				// Any URI is handed to ACTION_VIEW; a scheme no app handles launches nothing.
				Intent it=new Intent(Intent.ACTION_VIEW  ,uri);
				try {
					context.startActivity(it);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			   }
			}else if(item.getMoreentry()!=null&&!TextUtils.isEmpty(item.getMoreentry().trim())&&item.getMoreentry().trim().equals("1")){
				try {
					// The class is loaded by name at run time, so a build without it returns
					// false.
					Class<?> c = Class.forName("com.jh.news.menu.moreentry.DiscoverActivity");
					Intent intent = new Intent(context, c);
					context.startActivity(intent);
					return true;
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					return false;
				}
			}
		// Reached when no branch matched, for instance a regular item whose four sources are all
		// empty, or after an IllegalArgumentException in the factory branch.
		return false;
	}

}
