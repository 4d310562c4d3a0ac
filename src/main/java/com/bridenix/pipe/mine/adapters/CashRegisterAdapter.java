/*
 * Binds cash register records into list rows through CommonAdapter.convert, splitting each apply
 * date and account date string into a leading date part and a trailing time part.
 */
package com.bridenix.pipe.mine.adapters;

import android.content.Context;

import com.bridenix.library.common.CommonAdapter;
import com.bridenix.library.common.ViewHolder;
import com.bridenix.pipe.R;
import com.bridenix.pipe.mine.model.ZSLCashRegisterBean;

import java.util.List;

public class CashRegisterAdapter extends CommonAdapter<ZSLCashRegisterBean>{

	@SuppressWarnings("unchecked")
	public CashRegisterAdapter(Context context, List<ZSLCashRegisterBean> datas,
                               int layoutId) {
		super(context, datas, layoutId);
	}

	@Override
	public void convert(ViewHolder viewHolder, ZSLCashRegisterBean t) {
		// The first ten characters go to the year view and everything from index 10 on goes to the
		// hour view; a string shorter than ten characters throws StringIndexOutOfBoundsException.
		viewHolder.setText(R.id.tv_applyYear, t.getApplyDate().substring(0, 10));
		viewHolder.setText(R.id.tv_applyHour, t.getApplyDate().substring(10));
		viewHolder.setText(R.id.tv_money, t.getApplyMoney());
		viewHolder.setText(R.id.tv_settlementYear, t.getAccountDate().substring(0, 10));
		viewHolder.setText(R.id.tv_settlementHour, t.getAccountDate().substring(10));
		
		if ("1".equals(t.getState())) {
			viewHolder.setText(R.id.tv_state, "");
		}else {
			viewHolder.setText(R.id.tv_state, "");
		}
	}

}
