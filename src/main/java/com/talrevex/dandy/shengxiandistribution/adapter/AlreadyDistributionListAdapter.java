/*
 * Fills a ListView with one row per already-delivered order from the list given to the
 * constructor. Each row shows the goods title, the order number, the arrival time and a cover
 * picture. Rows are inflated once and then reused through a ViewHolder kept in the view's tag, so
 * getView only rebinds text and the image. The adapter reads the caller's list object directly, so
 * changes to it appear only when the list view redraws.
 */
package com.talrevex.dandy.shengxiandistribution.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrevex.dandy.shengxiandistribution.R;
import com.talrevex.dandy.shengxiandistribution.bean.AlreadyYeyArriveBean;
import com.talrevex.dandy.shengxiandistribution.utils.DateUtils;
import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;

import java.util.ArrayList;
import java.util.List;

public class AlreadyDistributionListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This is the caller's list object itself. getCount, getItem and getView all index it by
	 * position.
	 */
	protected List<AlreadyYeyArriveBean> alreadyYeyArriveBeen;
	private LayoutInflater inflate;

	public AlreadyDistributionListAdapter(Context context,
			ArrayList<AlreadyYeyArriveBean> alreadyYeyArriveBeen) {
		this.context = context;
		this.alreadyYeyArriveBeen = alreadyYeyArriveBeen;
		inflate = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return alreadyYeyArriveBeen.size();
	}

	@Override
	public Object getItem(int position) {
		return alreadyYeyArriveBeen.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row is inflated and has its views looked up. A recycled row brings its
		// holder back through getTag, which skips the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflate.inflate(
					R.layout.item_for_already_distribution_list, null);
			holder.goodsNameTv = ((TextView) convertView
					.findViewById(R.id.item_tv_goods_name));
			holder.orderIdTv = ((TextView) convertView
					.findViewById(R.id.item_tv_order_id));
			holder.deliveryTimeTv = ((TextView) convertView
					.findViewById(R.id.item_tv_delivery_goods_time));
			holder.ivGoodsPic = (ImageView) convertView
					.findViewById(R.id.item_already_distribution_goods_pic);
			holder.allDetail = (RelativeLayout) convertView
					.findViewById(R.id.all_detail);
			convertView.setTag(holder);
		} else {
			holder = ((ViewHolder) convertView.getTag());
		}

		holder.goodsNameTv.setText(alreadyYeyArriveBeen.get(position)
				.getTitle());
		holder.orderIdTv.setText("订单"
				+ alreadyYeyArriveBeen.get(position).getOrder_num());
		// The arrival time is turned into a string by concatenating it with an empty string, then
		// passed to DateUtils.getDateToTimeString.
		holder.deliveryTimeTv.setText("送达时间 "
				+ DateUtils.getDateToTimeString("" +
						alreadyYeyArriveBeen.get(position).getArrive_time()));

		// HttpContents.setImagUrl builds the cover address, and Glide crops the picture to fill
		// the view. Calling into on a recycled ImageView replaces any load still pending for the
		// row that used it before.
		Glide.with(context)
				.load(HttpContents.setImagUrl(alreadyYeyArriveBeen.get(position).getCover()))
				.centerCrop()
				.into(holder.ivGoodsPic);

		return convertView;
	}

	/**
	 * Holds the row's views so that a recycled row skips the lookups.
	 */
	class ViewHolder {
		public TextView goodsNameTv;
		public TextView orderIdTv;
		public TextView deliveryTimeTv;
		public ImageView ivGoodsPic;
		public RelativeLayout allDetail;
	}



}
