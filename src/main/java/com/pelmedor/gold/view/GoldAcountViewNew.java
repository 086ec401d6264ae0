/*
 * Shows the logged-in user's gold balance and transaction list. getNetDataNew queues a
 * GetRecordsTask on the shared executor. The task's doTask posts first to the account endpoint and
 * then to the records endpoint. Its onResult writes the balance and hands the records to
 * showRecords. A null lastId clears the list and reloads from the newest record; any other value
 * appends the next page.
 */
package com.pelmedor.gold.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.jh.paymentcomponent.task.ServiceClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.R;
import com.pelmedor.gold.cash.InterfaceUrlManager;
import com.pelmedor.gold.dto.GoldAccountDTO;
import com.pelmedor.gold.dto.GoldRecordDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 金币账户：余额与收支明细（需登录）
 */
public class GoldAcountViewNew extends LinearLayout {
	private TextView balanceView, emptyView;
	private LinearLayout recordList;

	public GoldAcountViewNew(Context context) {
		super(context);
		init();
	}

	public GoldAcountViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.gold_acount_view, this, true);
		balanceView = (TextView) findViewById(R.id.gold_acount_balance);
		emptyView = (TextView) findViewById(R.id.gold_acount_empty);
		recordList = (LinearLayout) findViewById(R.id.gold_acount_list);
	}

	/**
	 * 加载余额和收支明细
	 * @param lastId 从这条记录之后继续加载；null 时从最新的记录重新加载
	 */
	public void getNetDataNew(String lastId) {
		ConcurrenceExcutor.getInstance().appendTask(new GetRecordsTask(lastId));
	}

	/**
	 * Rows are inflated against the list without attaching them and then added, so the row
	 * layout's params apply.
	 */
	private void showRecords(String lastId, List<GoldRecordDTO> records) {
		if (lastId == null) {
			recordList.removeAllViews();
		}
		for (GoldRecordDTO record : records) {
			View item = LayoutInflater.from(getContext()).inflate(R.layout.gold_acount_item, recordList, false);
			((TextView) item.findViewById(R.id.gold_acount_item_remark)).setText(record.getRemark());
			((TextView) item.findViewById(R.id.gold_acount_item_time)).setText(record.getTime());
			((TextView) item.findViewById(R.id.gold_acount_item_amount)).setText(
					(record.getAmount() > 0 ? "+" : "") + record.getAmount());
			recordList.addView(item);
		}
		// Checked after adding, so an empty later page keeps the earlier rows and the empty view
		// stays hidden.
		emptyView.setVisibility(recordList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private class GetRecordsTask extends GoldViewTask {
		/**
		 * Kept so onResult knows whether to clear the list before adding rows.
		 */
		private String lastId;
		private GoldAccountDTO.Rsp account;
		private GoldRecordDTO.Rsp records;

		GetRecordsTask(String lastId) {
			super(GoldAcountViewNew.this.getContext());
			this.lastId = lastId;
		}

		@Override
		public void doTask() throws JHException {
			Map<String, String> req = new HashMap<String, String>();
			req.put("userId", ILoginService.getIntance().getLoginUserId());
			account = GsonUtil.parseMessage(ServiceClient.post(InterfaceUrlManager.GET_GOLD_ACCOUNT, req),
					GoldAccountDTO.Rsp.class);
			// The same map is reused, so the records request carries userId plus lastId; the
			// balance request was already sent without lastId.
			req.put("lastId", lastId);
			records = GsonUtil.parseMessage(ServiceClient.post(InterfaceUrlManager.GET_GOLD_RECORDS, req),
					GoldRecordDTO.Rsp.class);
		}

		@Override
		protected void onResult() {
			// Balance and records are applied separately, so one failed reply does not keep the
			// other from showing.
			if (account != null && account.getData() != null) {
				balanceView.setText(getResources().getString(R.string.gold_my_number, account.getData().getGold()));
			}
			if (records != null && records.getData() != null) {
				showRecords(lastId, records.getData());
			}
		}
	}
}
