/*
 * Builds one-line labels for bank cards, each made of the bank name, a debit-card suffix and the
 * last four digits in parentheses, so "...1234" gives "(1234)". Every call inflates a fresh view
 * and ignores convertView.
 */
package com.privovex.onepurse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovex.onepurse.R;
import com.privovex.onepurse.bean.BankCardBean;

import java.util.List;

public class CardListAdapter extends BaseAdapter {
	private Context context;
	private List<BankCardBean> list;

	public CardListAdapter(Context context, List<BankCardBean> list) {
		this.context = context;
		this.list = list;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers read the card from their own list by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BankCardBean bean = list.get(position);
		View view = View.inflate(context, R.layout.dialog_text_view, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		String bankName = bean.bankName;
		String cardNumber = bean.cardNumber;
		// The card number needs at least four characters, or subSequence throws.
		String show = bankName + "借记卡(" + cardNumber.subSequence(cardNumber.length() - 4, cardNumber.length()) + ")";
		tv.setText(show);
		return view;
	}
}
