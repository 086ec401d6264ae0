/*
 * Collects a target account and a coin amount and checks them when the submit button is tapped. It
 * then queues a TransferTask on ConcurrenceExcutor, which posts both values to the transfer
 * service. On a successful reply the view shows a toast, empties both fields and reloads the
 * balance through refreshGold. Otherwise it shows the server's message, or a generic failure text
 * when there is no reply.
 */
package com.pelmedor.gold.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;
import com.jh.paymentcomponent.task.ServiceClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.R;
import com.pelmedor.gold.cash.InterfaceUrlManager;
import com.pelmedor.gold.dto.ResultDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * 金币转账：把自己的金币转给另一个账号
 */
public class GoldTransferView extends LinearLayout implements View.OnClickListener {
	private TextView balanceView;
	private EditText accountEdit, numEdit;
	/**
	 * Bound to the main Looper, so the runnable posted by refreshGold runs on the UI thread
	 * whichever thread calls it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public GoldTransferView(Context context) {
		super(context);
		init();
	}

	public GoldTransferView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.gold_transfer_view, this, true);
		balanceView = (TextView) findViewById(R.id.gold_transfer_balance);
		accountEdit = (EditText) findViewById(R.id.gold_transfer_account);
		numEdit = (EditText) findViewById(R.id.gold_transfer_num);
		findViewById(R.id.gold_transfer_submit).setOnClickListener(this);
	}

	/**
	 * 刷新可转的金币数（可在任意线程调用）
	 */
	public void refreshGold() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ConcurrenceExcutor.getInstance().appendTask(new GetGoldTask(balanceView));
			}
		});
	}

	/**
	 * 清空输入
	 */
	public void clearValue() {
		accountEdit.setText("");
		numEdit.setText("");
	}

	@Override
	public void onClick(View v) {
		String account = accountEdit.getText().toString().trim();
		String num = numEdit.getText().toString().trim();
		// Accepts only a positive whole number of one to nine digits with no leading zero: "5" and
		// "999999999" pass, while "0", "05", "1.5" and "1000000000" fail. An account that is empty
		// after trimming also fails.
		if (TextUtils.isEmpty(account) || !num.matches("[1-9][0-9]{0,8}")) {
			BaseToastV.getInstance(getContext()).showToastShort(getContext().getString(R.string.gold_transfer_input));
			return;
		}
		ConcurrenceExcutor.getInstance().appendTask(new TransferTask(account, num));
	}

	private class TransferTask extends GoldViewTask {
		private String account, num;
		private ResultDTO result;

		TransferTask(String account, String num) {
			super(GoldTransferView.this.getContext());
			this.account = account;
			this.num = num;
		}

		@Override
		public void doTask() throws JHException {
			Map<String, String> req = new HashMap<String, String>();
			req.put("toAccount", account);
			req.put("amount", num);
			result = GsonUtil.parseMessage(ServiceClient.post(InterfaceUrlManager.TRANSFER_GOLD, req),
					ResultDTO.class);
		}

		@Override
		protected void onResult() {
			// Reached only through GoldViewTask.success. A failed request goes through fail
			// instead, which never calls onResult, so this class shows no toast for it.
			if (result != null && result.isIsSuccess()) {
				BaseToastV.getInstance(GoldTransferView.this.getContext()).showToastShort(
						getResources().getString(R.string.gold_transfer_ok));
				clearValue();
				refreshGold();
			} else {
				// A parsed reply that is not successful shows its own message; only a missing
				// reply falls back to the generic failure string.
				BaseToastV.getInstance(GoldTransferView.this.getContext()).showToastShort(
						result == null ? getResources().getString(R.string.gold_transfer_fail) : result.getMessage());
			}
		}
	}
}
