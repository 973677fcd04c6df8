/*
 * Lists customers as rows showing a masked mobile number, a name, and either a loyalty icon or a
 * check box, depending on the isCheck flag given at construction. Selection is kept in mSelectMap
 * keyed by position rather than on the recycled views, and every position starts selected.
 * Check-box changes, setCheckBox and getSelectItems all read or write that map, and getSelectItems
 * turns the selected positions back into trimmed mobile numbers.
 */
package com.norlanix.wangpu.viewpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlanix.wangpu.R;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.model.Customer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SmsMarkAdapter extends BaseAdapter {

	private Context ctx;
	private List<Customer> source;
	/**
	 * Keys are indexes into source, filled by the constructor for 0 through size minus 1.
	 */
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();// 用来装载选中的item
	private boolean isCheck;

	public SmsMarkAdapter(Context context, List<Customer> sour, boolean isCheck) {
		this.ctx = context;
		this.source = sour;
		this.isCheck = isCheck;

		// Marks every position as selected to begin with; for example, three customers give
		// {0=true, 1=true, 2=true}.
		Integer i = 0;
		for (Customer c : sour) {
			mSelectMap.put(i, true);
			i++;
		}

	}

	@Override
	public int getCount() {
		return source.size();
	}

	@Override
	public Object getItem(int position) {
		return source.get(position);
	}

	@Override
	public long getItemId(int id) {

		return id;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup parentview) {
		holder _holder = new holder();

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.activity_sms_list_item,
					null);
			_holder.phone_number = (TextView) view
					.findViewById(R.id.mobile_number);
			_holder.contact_name = (TextView) view
					.findViewById(R.id.contact_name);
			_holder.add = (ImageButton) view.findViewById(R.id.add_contact);
			_holder.call = (ImageButton) view.findViewById(R.id.call_phone);
			_holder.contact_icon = (ImageView) view
					.findViewById(R.id.contact_icon);

			_holder.checkBox = (CheckBox) view.findViewById(R.id.check_id);
			view.setTag(_holder);
		} else {
			_holder = (holder) view.getTag();
		}
		// In check mode the check box takes the loyalty icon's place in the row.
		if (this.isCheck) {
			_holder.contact_icon.setVisibility(View.GONE);
			_holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			_holder.contact_icon.setVisibility(View.VISIBLE);
			_holder.checkBox.setVisibility(View.GONE);
		}
		String name = source.get(position).displayName;
		// The mobile is trimmed and then masked by Utils.numberEncryption before it is displayed.
		_holder.phone_number.setText(Utils.numberEncryption(source
				.get(position).mobile.trim()));
		// The add and call buttons are hidden in every row.
		_holder.call.setVisibility(View.GONE);
		_holder.add.setVisibility(View.GONE);
		this.determineCustomerLoyalty(source.get(position),_holder.contact_icon);
		// A null display name is shown as 未知.
		if(name!=null)
			_holder.contact_name.setText(name);
		else
			_holder.contact_name.setText("未知");
		// The listener is replaced before setChecked, so restoring the stored state writes back
		// into this position and not into the position a recycled row showed before.
		_holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mSelectMap.put(position, isChecked);
					}
				});
		_holder.checkBox.setChecked(mSelectMap.containsKey(position) ? mSelectMap
				.get(position) : false);
		return view;
	}

	/**
	 * 确定用户的忠诚度
	 */
	private void determineCustomerLoyalty(Customer customer,
			ImageView loyaltyImage) {
		// set the loyalty representative image icon
		if (customer.loyalty == Customer.LOYALTY_LOYAL)
			loyaltyImage.setImageResource(R.drawable.customer_loyal);
		else if (customer.loyalty == Customer.LOYALTY_NORMAL)
			loyaltyImage.setImageResource(R.drawable.customer_normal);
		else if (customer.loyalty == Customer.LOYALTY_LOOSE)
			loyaltyImage.setImageResource(R.drawable.customer_loose);
		else if (customer.loyalty == Customer.LOYALTY_LOST)
			loyaltyImage.setImageResource(R.drawable.customer_lost);
	}

	/**
	 * Row subviews cached in the view's tag after the first inflation.
	 */
	class holder {
		CheckBox checkBox;
		TextView phone_number;
		TextView contact_name;
		ImageButton add;
		ImageButton call;
		ImageView contact_icon;
	}

	/*
	 * 向外部提供接口，返回选中的customer的手机号码
	 */
	public List<String> getSelectItems() {
		// Walks the map and collects the trimmed mobile of each position marked true, in HashMap
		// iteration order rather than list order.
		List<String> list = new ArrayList<String>();
		for (Iterator<Map.Entry<Integer, Boolean>> it = mSelectMap.entrySet()
				.iterator(); it.hasNext();) {
			Map.Entry<Integer, Boolean> entry = it.next();
			if (entry.getValue() == true) {
				list.add(source.get(entry.getKey()).mobile.toString().trim());
			}
		}
		return list;
	}
	/**
	 * Flips the stored flag for a position, so true becomes false and back. The check box itself
	 * is not touched; the row shows the new state when it is next bound.
	 */
	public void setCheckBox(int position){
		if(mSelectMap.get(position)==true){
			mSelectMap.put(position, false);
		}
		else
			mSelectMap.put(position, true);
	}

}
