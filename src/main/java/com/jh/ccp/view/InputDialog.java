package com.jh.ccp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jh.ccp.R;

public class InputDialog extends Dialog {
	
	private OnCustomDialogListener customDialogListener;
	
	EditText etName ;

	private String name;

	public InputDialog(Context context, String name, OnCustomDialogListener customDialogListener) {
		super(context);
		this.name=name;
		this.customDialogListener = customDialogListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_input_text_dialog);
		setTitle(name);
		etName = (EditText) findViewById(R.id.et_input_text);
		Button clickBtn = (Button) findViewById(R.id.bt_send); 
		clickBtn.setOnClickListener(clickListener); //注册按钮点击事件 
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {  
		  
	    @Override  
	    public void onClick(View v) {  
	    	customDialogListener.back(String.valueOf(etName.getText()));  
	        dismiss();  
	    }  
	}; 
	
	public static interface OnCustomDialogListener {  
		public void back(String text);  
    } 
}
