/*
 * Stand-in for the maker's market component MarketMainActivity: an empty screen.
 */
package com.jh.market.activity;

import android.app.Activity;

public class MarketMainActivity extends Activity {
}
