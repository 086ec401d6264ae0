/*
 * Two Robolectric tests of the menu library on a bare Activity. The first builds the main and
 * "more" menu views, checks how many entries each holds and their titles, then clicks the first
 * main entry and expects HomePagerActivity to be started. The second feeds a hand-built JHMenuItem
 * to DefaultMenuClickHandler. Before a moreentry value is set, click reports false; once it is set
 * to "0", click reports true and starts the item's activity.
 */
package com.jh.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.ccp.activity.AboutActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.common.test.R;
import com.jh.menu.view.linear.MainMenuView;
import com.jh.menu.view.linear.MoreMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuLibraryTest {

	@Test
	public void menusAreBuiltFromMenuitemXmlAndAClickStartsTheItemsActivity() {
		// setup() runs the activity through create, start and resume, so the menu views get a live
		// context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MainMenuView main = new MainMenuView(activity);
		MoreMenuView more = new MoreMenuView(activity);

		assertEquals(2, main.getChildCount());
		assertEquals("消息", ((TextView) main.getChildAt(0).findViewById(R.id.but_title)).getText().toString());
		assertEquals("金币", ((TextView) main.getChildAt(1).findViewById(R.id.but_title)).getText().toString());
		assertEquals(1, more.getChildCount());
		// The more menu's single child is itself a group whose second entry carries the About
		// title.
		ViewGroup group = (ViewGroup) more.getChildAt(0);
		assertEquals(2, group.getChildCount());
		assertEquals("关于", ((TextView) group.getChildAt(1).findViewById(R.id.title)).getText().toString());

		main.getChildAt(0).performClick();
		// This started intent is read from the application's shadow, while the second test reads
		// it from the activity's shadow.
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(HomePagerActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void anItemWithoutConstructorOrMoreentryTagIsClickedWithoutACrash() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The item gets only an id, a name and an activity class, with no moreentry value yet.
		JHMenuItem item = new JHMenuItem();
		item.setId("about");
		item.setName("关于");
		item.setInvokeActivity(AboutActivity.class.getName());
		DefaultMenuClickHandler handler = new DefaultMenuClickHandler();
		// without a moreentry tag the item launches nothing
		assertFalse(handler.click(activity, item));
		// a regular item with only an activity tag starts it
		item.setMoreentry("0");
		assertTrue(handler.click(activity, item));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
	}
}
