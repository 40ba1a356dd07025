/*
 * Lists messages, showing each one's content plus a date and a time that both come from its
 * getTime value. addNewsItem appends to the same list object the caller supplied.
 */
package com.talrevex.dandy.shengxiandistribution.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrevex.dandy.shengxiandistribution.R;
import com.talrevex.dandy.shengxiandistribution.bean.MyMessage1;
import com.talrevex.dandy.shengxiandistribution.utils.DateUtils;

import java.util.List;

public class MyMessageAdapter1 extends BaseAdapter {

	private Context context;
	private List<MyMessage1> list;
	private final LayoutInflater inflate;

	public MyMessageAdapter1(Context context, List<MyMessage1> list) {
		this.context = context;
		this.list = list;
		inflate = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no view holder here, so every bind, fresh or recycled, looks its three
		// TextViews up again with findViewById.
		if (convertView == null) {
			convertView = inflate.inflate(
					R.layout.item_for_my_message_list, null);
		}
		TextView messageContentTv = ((TextView) convertView
				.findViewById(R.id.item_tv_message_content));
		messageContentTv.setText(list.get(position)
				.getContent());
		TextView dataTv = ((TextView) convertView
				.findViewById(R.id.tv_data));

		// Date and time come from the same getTime value. getDateToString fills the date field and
		// getDateToTimeString fills the time field.
		dataTv.setText("" + DateUtils.getDateToString("" + list.get(position).getTime()));

		TextView timeTv = ((TextView) convertView
				.findViewById(R.id.tv_time));

		timeTv.setText("" + DateUtils.getDateToTimeString("" + list.get(position).getTime()));
		return convertView;
	}


	/**
	 * This appends to the caller's list itself. The list view shows the new item only after
	 * notifyDataSetChanged is called on this adapter.
	 */
	public void addNewsItem(MyMessage1 newsitem) {
		list.add(newsitem);
	}

}
