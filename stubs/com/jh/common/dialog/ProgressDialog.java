/*
 * Stand-in for the maker's framework class ProgressDialog: the platform progress dialog.
 */
package com.jh.common.dialog;

import android.content.Context;

@SuppressWarnings("deprecation")
public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
	}
}
