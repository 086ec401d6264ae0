/*
 * Drives the gold hub end to end. It signs in a seed account and starts GoldMainActivity the way
 * the explore tab does. It then checks the balance, the two earn rows with the second marked new,
 * and the account page's single ledger entry.
 */
package com.pelmedor.gold;

import static com.jh.ccp.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Explore tab → "我的金币": the gold hub shows the user's gold, the earn methods (new ones marked)
 * and, on the account page, the ledger, all from the gold stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GoldMainActivityTest {

	@Test
	public void goldHubShowsBalanceEarnMethodsAndLedger() throws Exception {
		GoldTestSupport.start();
		GoldTestSupport.login("13800000002");

		// what ExploreView's "我的金币" does
		GoldMainActivity.startGoldApp(RuntimeEnvironment.getApplication());
		// startGoldApp only queues an intent on the application, so the test takes that intent and
		// builds the activity from it itself.
		Intent started = GoldTestSupport.nextStarted();
		GoldMainActivity activity = Robolectric.buildActivity(GoldMainActivity.class, started).setup().get();
		TextView title = activity.findViewById(R.id.tv_title);
		assertEquals("我的金币", title.getText().toString());

		TextView number = activity.findViewById(R.id.gold_my_number);
		// The balance and the earn rows appear after setup, so they are waited for instead of
		// asserted at once.
		waitFor(() -> "金币：100".equals(number.getText().toString()));
		LinearLayout earn = activity.findViewById(R.id.gold_my_earn_list);
		waitFor(() -> earn.getChildCount() == 2);
		assertEquals("好运来抽奖", ((TextView) earn.getChildAt(0).findViewById(R.id.gold_earn_name)).getText().toString());
		assertEquals("刮刮乐", ((TextView) earn.getChildAt(1).findViewById(R.id.gold_earn_name)).getText().toString());
		// a new user has used no earn method yet
		waitFor(() -> earn.getChildAt(1).findViewById(R.id.gold_earn_new).getVisibility() == View.VISIBLE);

		activity.findViewById(R.id.ll_title).performClick();
		activity.findViewById(R.id.rl_acount).performClick();
		// The account page replaces the hub inside the same activity, so the same title view now
		// reads 金币账户.
		assertEquals("金币账户", title.getText().toString());
		LinearLayout records = activity.findViewById(R.id.gold_acount_list);
		// The seed account's ledger holds one entry, the new-user reward that makes up the whole
		// balance of 100 checked above.
		waitFor(() -> records.getChildCount() == 1);
		assertEquals("新用户奖励",
				((TextView) records.getChildAt(0).findViewById(R.id.gold_acount_item_remark)).getText().toString());
		assertEquals("+100",
				((TextView) records.getChildAt(0).findViewById(R.id.gold_acount_item_amount)).getText().toString());
	}
}
