/*
 * Backs an ExpandableListView in which each group row shows an order's number plus a time and a
 * date, both taken from the same getTime value. Each child row shows one of that order's goods,
 * with a picture loaded by Glide, a title and a price. Group and child views are each reused
 * through their own holder stored in the view tag. Ids are plain positions, and hasStableIds
 * returns false, so the list view does not keep ids across data changes.
 */
package com.talrevex.dandy.shengxiandistribution.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrevex.dandy.shengxiandistribution.R;
import com.talrevex.dandy.shengxiandistribution.bean.DistributionRecord1Bean;
import com.talrevex.dandy.shengxiandistribution.bean.DistributionRecordBean;
import com.talrevex.dandy.shengxiandistribution.utils.DateUtils;
import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;

import java.util.HashMap;
import java.util.List;

/**
 * Groups are orders from dispatchRecordLists and children are each order's goods; arrayList and
 * map are stored but not read.
 */
public class DistributionRecordAdapter extends BaseExpandableListAdapter {
	/**
	 * A group position indexes this list, and a child position indexes that order's getGoods()
	 * list. Every group needs a non-null goods list, because getChildrenCount calls size() on it.
	 */
	protected List<DistributionRecordBean> dispatchRecordLists;
	protected List<DistributionRecord1Bean> arrayList;
	/**
	 * 商品集合
	 */
	private HashMap<String, List<List<DistributionRecord1Bean>>> map;
	private Context context;
	private LayoutInflater childInflater;
	private LayoutInflater groupInflater;

	public DistributionRecordAdapter(Context context,
			List<DistributionRecordBean> dispatchRecordLists,
			List<DistributionRecord1Bean> arrayList,
			HashMap<String, List<List<DistributionRecord1Bean>>> map) {
		this.context = context;
		this.dispatchRecordLists = dispatchRecordLists;
		this.arrayList = arrayList;
		this.map = map;

		// Both inflaters come from the same system service. One inflates group rows and the other
		// inflates child rows.
		childInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		groupInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return dispatchRecordLists.get(groupPosition).getGoods().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only unique within their group, since they equal childPosition.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return dispatchRecordLists.get(groupPosition).getGoods().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dispatchRecordLists.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return dispatchRecordLists.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Returning false matches the position-based ids, which do not survive inserts or
		// removals.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Goods rows are display-only and are never reported as selectable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		parentGroupHolder holder;
		// A null convertView means a new group row is inflated and its holder built. Otherwise the
		// holder comes back from the tag.
		if (convertView == null) {

			convertView = groupInflater.inflate(
					R.layout.item_for_parent_group, null);

			holder = new parentGroupHolder();
			holder.orderId = (TextView) convertView
					.findViewById(R.id.tv_order_id);
			holder.orderTime = (TextView) convertView
					.findViewById(R.id.tv_order_time);
			holder.orderData = (TextView) convertView
					.findViewById(R.id.tv_order_data);

			convertView.setTag(holder);
		} else {
			holder = (parentGroupHolder) convertView.getTag();
		}

		holder.orderId.setText(dispatchRecordLists.get(groupPosition).getOrder_num());

		// The same getTime value feeds two formatters: getDateToTimeString fills the time field
		// and getDateToString fills the date field. Each receives the value as a string made by
		// concatenation.
		holder.orderTime.setText(DateUtils.getDateToTimeString(""+dispatchRecordLists.get(groupPosition).getTime()));
		holder.orderData.setText(DateUtils.getDateToString(""+dispatchRecordLists.get(groupPosition).getTime()));

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		childrenListHolder holder = null;
		if (convertView == null) {
			convertView = childInflater.inflate(
					R.layout.item_for_children_group, null);

			holder = new childrenListHolder();
			holder.pic = (ImageView) convertView
					.findViewById(R.id.iv_children_pic);
			holder.goodsName = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			holder.goodsPrice = (TextView) convertView
					.findViewById(R.id.tv_goods_price);

			convertView.setTag(holder);
		} else {
			holder = (childrenListHolder) convertView.getTag();
		}

		// This is the same nested Child element that getChild returns for these positions.
		DistributionRecordBean.Child child = dispatchRecordLists.get(groupPosition).getGoods().get(childPosition);
		Glide.with(context)
				.load(HttpContents.setImagUrl(child.getCover()))
				.centerCrop()
				.into(holder.pic);
		holder.goodsName.setText(child.getTitle());
		// The price is shown with the yuan sign in front of whatever getPrice turns into under
		// string concatenation.
		holder.goodsPrice.setText("¥"+child.getPrice());

		return convertView;
	}

	class childrenListHolder {
		public ImageView pic;
		public TextView goodsName;
		public TextView goodsPrice;
	}

	class parentGroupHolder {
		public TextView orderId;// 订单号
		public TextView orderTime;// 订单下单时间
		public TextView orderData;// 订单下单日期
		public ImageView isShow;// 是否展示
	}

}
