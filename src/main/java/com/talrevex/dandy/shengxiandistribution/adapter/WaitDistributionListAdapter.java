/*
 * Shows orders waiting to be delivered, one row each. The String array passed to the ArrayAdapter
 * superclass gives the row count and each row's picture URL, and the bean list at the same
 * position gives the title, order number, distance and time-of-day label. The shared fields holder
 * and time are filled during getView and read by the helpers initTime and initColor, so those
 * helpers only work when called from inside getView, after the holder is set. A static flag on
 * WaitDistributionFragment decides whether the "deliver this" button in every row is enabled. Taps
 * reach a MyClickListener along with the row position stored in the tag.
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
import com.talrevex.dandy.shengxiandistribution.bean.WaitDistributionBean3;
import com.talrevex.dandy.shengxiandistribution.fragment.WaitDistributionFragment;

import java.util.List;

public class WaitDistributionListAdapter extends ArrayAdapter<String> {
	ImageLoader mImageLoader;
	/**
	 * This field is shared between getView and initColor and always refers to the row currently
	 * being bound.
	 */
	private ViewHolder holder;

	public class ViewHolder {
		public TextView goodsNameTv;
		public TextView orderIdTv;
		public TextView currentRangeTv;
		public TextView receiveGoodsTimeTv;
		public TextView distributionThis;
		public NetworkImageView image;
		public RelativeLayout cDistributionThis;
		public RelativeLayout cAll;
	}

	private List<WaitDistributionBean3> list;
	private MyClickListener mListener;
	/**
	 * initTime writes this field and getView reads it straight afterward. It holds only the label
	 * for the row being bound.
	 */
	private String time = "";

	public WaitDistributionListAdapter(Context context, int resource,
			String[] objects, List<WaitDistributionBean3> list,MyClickListener myClickListener) {
		super(context, resource, objects);
		RequestQueue queue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(queue, new BitmapCache());
		this.list=list;
		this.mListener=myClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The string from the superclass array is the picture URL. The list must be at least as
		// long as that array and in the same order.
		final String url = getItem(position);

		holder = null;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_for_wait_distribution_list, null);
			holder.goodsNameTv = ((TextView) convertView
					.findViewById(R.id.item_tv_goods_name));
			holder.orderIdTv = ((TextView) convertView
					.findViewById(R.id.item_tv_order_id));
			holder.currentRangeTv = ((TextView) convertView
					.findViewById(R.id.item_tv_range));
			holder.receiveGoodsTimeTv = ((TextView) convertView
					.findViewById(R.id.item_tv_receive_goods_time));
			holder.distributionThis = ((TextView) convertView
					.findViewById(R.id.distribution_this));
			holder.image = ((NetworkImageView) convertView
					.findViewById(R.id.item_wait_distribution_goods_pic));
			holder.cAll=(RelativeLayout)convertView.findViewById(R.id.all_c);
			holder.cDistributionThis=(RelativeLayout)convertView.findViewById(R.id.distribution_this_c);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置商品图片
		holder.image.setDefaultImageResId(R.mipmap.pic_default);
		holder.image.setErrorImageResId(R.mipmap.pic_default);
		holder.image.setImageUrl(url, mImageLoader);

		holder.goodsNameTv.setText(list.get(position)
				.getTitle());
		holder.orderIdTv.setText(list.get(position)
				.getOrder_num());

		// The distance is divided by 1000 and followed by KM. For example, 2500 shows as 2KM for
		// an integer type or 2.5KM for a floating type.
		holder.currentRangeTv
		.setText(
				"" + list.get(position).getDistance() / 1000+"KM");

		// The listener is attached and the tag set to this position on every bind, so a recycled
		// row reports its current position when tapped.
		holder.cDistributionThis.setOnClickListener(mListener);
		holder.cDistributionThis.setTag(position);
		// initTime must run before the setText below, because it fills the shared time field for
		// this position.
		initTime(position);

		holder.receiveGoodsTimeTv.setText(time);

		// initColor also works on the holder field, so it has to run after holder is set for this
		// row.
		initColor();

		return convertView;
	}

	private void initColor() {
		// This static flag is read at bind time and applies to every row. When it is true the
		// button turns green and can be tapped; otherwise it gets the other background and is
		// disabled. Rows already on screen keep their state until they are rebound.
		if(WaitDistributionFragment.booleanEmpty){
			holder.distributionThis.setBackgroundResource(R.color.green);
			holder.cDistributionThis.setEnabled(true);
			holder.cDistributionThis.setClickable(true);
			holder.cDistributionThis.setFocusable(true);
		}else{
			holder.distributionThis.setBackgroundResource(R.drawable.bt_shape_shouye);
			holder.cDistributionThis.setEnabled(false);
			holder.cDistributionThis.setClickable(false);
			holder.cDistributionThis.setFocusable(false);
		}
	}

	private void initTime(int position) {
		time = "";
		// A getZzw value of 1, 2 or 3 becomes the morning, noon or evening label. Any other value
		// leaves time empty because of the reset above.
		switch (list.get(position).getZzw()) {
			case 1 :// 早上
				time = "早上";
				break;
			case 2 :// 中午
				time = "中午";
				break;
			case 3 :// 晚上
				time = "晚上";
				break;
		}
	}

	public abstract static class MyClickListener implements View.OnClickListener{

		public abstract void myOnClick(int position, View v);

		@Override
		public void onClick(View v) {
			// The tag must be the Integer position set in getView.
			myOnClick((Integer) v.getTag(), v);
		}
	}

	public class BitmapCache implements ImageLoader.ImageCache {

		private LruCache<String, Bitmap> mCache;

		public BitmapCache() {
			// The limit is one eighth of the maximum heap, in bytes. For example, 512 MB gives 64
			// MB, and the sizeOf below weighs each bitmap by its row bytes times its height.
			int maxSize = (int) Runtime.getRuntime().maxMemory();
			int cacheSize = maxSize / 8;
			mCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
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
