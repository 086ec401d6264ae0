/*
 * Stand-in for the maker's contacts component ContactDetailActivity: a plain screen that shows
 * the contact it is given (name and id); startActivity opens it.
 */
package com.jh.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ContactDetailActivity extends Activity {

	/** The market screen the contacts component returns to. */
	public static Class<?> marketMainActivity;

	public static void startActivity(Context context, String id, String name) {
		context.startActivity(new Intent(context, ContactDetailActivity.class).putExtra("id", id).putExtra("name", name));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("联系商家");
		TextView contact = new TextView(this);
		contact.setGravity(Gravity.CENTER);
		contact.setTextSize(18);
		contact.setText(getIntent().getStringExtra("name") + "\n" + getIntent().getStringExtra("id"));
		setContentView(contact);
	}
}
