/*
 * Binds a list of bank cards to rows showing the bank icon, the bank name, and the last four
 * characters of the card number followed by the card type. Rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.meldarel.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.bean.entity.BankCard;
import com.meldarel.market.utils.ImageLoader;

import java.util.List;

public class TiXianBankListAdapter extends BaseAdapter {

	private Context context;
	List<BankCard> bankCardList;

	public TiXianBankListAdapter(Context context, List<BankCard> bankCardList) {
		this.context = context;
		this.bankCardList = bankCardList;
	}

	@Override
	public int getCount() {
		return bankCardList.size();
	}

	@Override
	public Object getItem(int position) {
		return bankCardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.tixian_banklist_item, null);
			vh = new ViewHolder();
			vh.bankicon_iv = (ImageView) view.findViewById(R.id.bankicon_iv);
			vh.bankname_tv = (TextView) view.findViewById(R.id.bankname_tv);
			vh.banknumber_tv = (TextView) view.findViewById(R.id.banknumber_tv);

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		BankCard bankCard = bankCardList.get(position);
		String icon_url = bankCard.getIcon_url();
		ImageLoader.load(context, icon_url, vh.bankicon_iv);

		vh.bankname_tv.setText(bankCard.getBank_name());

		String cardnumber = bankCard.getCard_number();
		// Card numbers must have at least four characters, or substring throws. For example, a
		// 16-character number yields characters 12 through 15.
		String last4number = cardnumber.substring(cardnumber.length() - 4);

		String cardtype = bankCard.getCard_type();
		// The last four characters and the card type follow a fixed prefix, with no separator
		// between them.
		vh.banknumber_tv.setText("尾号" + last4number + cardtype);

		return view;
	}

	/**
	 * An inner, non-static class, so each holder keeps a reference to its adapter.
	 */
	public class ViewHolder {
		private ImageView bankicon_iv;
		private TextView bankname_tv;
		private TextView banknumber_tv;
	}
}
