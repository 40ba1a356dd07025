/*
 * Shows the orders currently being delivered in a list. The String array passed to the
 * ArrayAdapter superclass supplies both the row count and each row's picture URL, while doingList
 * at the same position supplies the order number, title, meal-time label and distance. Pictures
 * load through Volley's NetworkImageView, using an ImageLoader backed by an in-memory LRU bitmap
 * cache. Taps on the confirm-delivery view go to a MyNumClickListener, which reads the row
 * position back from the view's tag.
 */
package com.talrevex.dandy.shengxiandistribution.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.talrevex.dandy.shengxiandistribution.R;
import com.talrevex.dandy.shengxiandistribution.bean.WaitDistributionBean2;

import java.util.ArrayList;
import java.util.List;

public class DoingDistributionListAdapter extends ArrayAdapter<String> {

	ImageLoader mImageLoader;
	private List<WaitDistributionBean2> doingList;
	private MyNumClickListener myNumClickListener;
	/**
	 * 配送中
	 */
	public static class ViewHolder {
		public TextView mOrder;// 订单
		public TextView goodsName;// 商品名称
		public TextView receiveTime;// 接货时间
		public TextView nowRange;// 当前距离
		public TextView tvReceived;// 确认送达
		public TextView cTvReceived;// 确认送达
		// 配送中详情
		public RelativeLayout rlDistributingDetail;
		// 商品图片
		public NetworkImageView goodsPic;
	}

	/**
	 * This single holder field is shared across calls. Each getView overwrites it before binding,
	 * so it only ever refers to the row currently being bound.
	 */
	private ViewHolder holder = null;

	public DoingDistributionListAdapter(Context context, int resource, String[] objects, ArrayList<WaitDistributionBean2> doingList, MyNumClickListener myNumClickListener) {
		super(context, resource, objects);
		this.doingList = doingList;

		// Each adapter instance builds its own Volley queue and its own bitmap cache, so cached
		// images are not shared between adapters.
		RequestQueue queue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(queue, new BitmapCache());

		this.myNumClickListener = myNumClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem returns the entry from the String array handed to super, which is used as the
		// picture URL. Because the row count comes from that array, doingList must be at least as
		// long and in the same order.
		final String url = getItem(position);

		String time = "";
		// A getZzw value of 1, 2 or 3 becomes the breakfast, lunch or dinner label. Any other
		// value leaves the label empty.
		switch (doingList.get(position).getZzw()) {
			case 1 :// 早上
				time = "早餐";
				break;
			case 2 :// 中午
				time = "午餐";
				break;
			case 3 :// 晚上
				time = "晚餐";
				break;
		}


		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_for_doing_distribution_list, null);

			// 初始化控件
			holder.mOrder = (TextView) convertView.findViewById(R.id.tv_order_id);
			holder.goodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
			holder.receiveTime = (TextView) convertView.findViewById(R.id.tv_receive_goods_time);
			holder.nowRange = (TextView) convertView.findViewById(R.id.tv_range2);
			holder.tvReceived = (TextView) convertView.findViewById(R.id.tv_received);
			holder.cTvReceived = (TextView) convertView.findViewById(R.id.tv_received_c);
			holder.rlDistributingDetail = (RelativeLayout) convertView
					.findViewById(R.id.rl_distributing_detail);
			holder.goodsPic = (NetworkImageView) convertView.findViewById(R.id.iv_goods_pic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}



		holder.mOrder.setText(doingList.get(position).getOrder_num());// 订单
		holder.goodsName.setText(doingList.get(position).getTitle());// 商品名称
		holder.receiveTime.setText(time);// 接货时间
		// The distance is divided by 1000 and followed by KM. For example, 2500 shows as 2KM if
		// getDistance returns an integer type, or as 2.5KM if it returns a floating type.
		holder.nowRange.setText(
				""+doingList.get(position).getDistance()/1000+"KM");// 当前距离


		// 设置商品图片
		holder.goodsPic.setDefaultImageResId(R.mipmap.pic_default);
		// The placeholder is set as both the default and the error image, so it is what shows
		// while the URL loads and when the load fails.
		holder.goodsPic.setErrorImageResId(R.mipmap.pic_default);
		holder.goodsPic.setImageUrl(url, mImageLoader);

		holder.cTvReceived.setOnClickListener(myNumClickListener);

		// The tag is reset to the position on every bind, so a recycled view reports the row it
		// now shows. MyNumClickListener casts this tag back to Integer.
		holder.cTvReceived.setTag(position);

		return convertView;
	}

	// 自定义点击事件的内容
	public static abstract class MyNumClickListener implements
			View.OnClickListener {

		/**
		 * Receives the row position stored in the clicked view's tag, together with the view
		 * itself.
		 */
		public abstract void myOnClick(int position, View v);

		@Override
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}

	}

	public class BitmapCache implements ImageLoader.ImageCache {

		private LruCache<String, Bitmap> mCache;

		public BitmapCache() {
			// The cache limit is one eighth of the maximum heap, in bytes. For example, a 256 MB
			// heap gives a 32 MB cache.
			int maxSize = (int) Runtime.getRuntime().maxMemory();
			int cacheSize = maxSize / 8;
			mCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Each entry is weighted by its pixel bytes. For example, a 100 by 100
					// ARGB_8888 bitmap has 400 bytes per row, so it costs 40000.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}

		@Override
		public Bitmap getBitmap(String url) {
			return mCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mCache.put(url, bitmap);
		}

	}

}
