/*
 * Feeds a city list grouped by province into ZSLPinnedHeaderListView, and it assumes that cities
 * from one province sit next to each other in items. Each row shows a city name and, on the first
 * row of its province, the province title. The pinned header learns from getHeaderState whether
 * the row at a position ends a group, and configureHeader writes that row's province into the
 * header. onScroll passes the first visible position to the list so the header updates as the user
 * scrolls.
 */
package com.bridenix.pipe.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridenix.pipe.R;
import com.bridenix.pipe.main.module.City;
import com.bridenix.pipe.main.module.ZSLItemEntity;
import com.bridenix.pipe.main.view.ZSLPinnedHeaderListView;

import java.util.List;

public class CityListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, ZSLPinnedHeaderListView.PinnedHeaderAdapter {

	/**
	 * Set once, from the first view handed out by getView.
	 */
	private View firstView;							// 记录第一个item
	private boolean pendingFirstView = true;	// 是否需要记录第一个item
	private Context context;
	private List<ZSLItemEntity> items;
	private LayoutInflater inflater;

	public CityListAdapter(Context context , List<ZSLItemEntity> items){
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(this.context);
	}

	/**
	 * 判断position对于的项目是否是该组的第一个
	 * @param position
	 * @return
     */
	private boolean isProvinceStart(int position){
		boolean isProvinceStart = false;
		// Position 0 always starts a group; elsewhere a new group begins when the province differs
		// from the previous row's, and a null item or province counts as no start.
		if(position == 0) {
			isProvinceStart = true;
		}else if(position < 0){
			isProvinceStart = false;
		}else{
			ZSLItemEntity item = (ZSLItemEntity) getItem(position);
			ZSLItemEntity lastItem = (ZSLItemEntity) getItem(position - 1);
			if(item != null && lastItem != null){
				String itemProvince = item.getProvice();
				String lastItemProvince = lastItem.getProvice();
				if(lastItemProvince != null && itemProvince != null){
					isProvinceStart = !itemProvince.equals(lastItemProvince);
				}
			}
		}
		return isProvinceStart;
	}

	/**
	 * 判断position对于的项目是否是该组的最后对后一个
	 * @param position
	 * @return
     */
	private boolean isProvinceEnd(int position){
		boolean isProvinceEnd = false;
		// For the final row getItem(position + 1) returns null, so the last row never counts as a
		// group end.
		ZSLItemEntity item = (ZSLItemEntity) getItem(position);
		ZSLItemEntity nextItem = (ZSLItemEntity) getItem(position + 1);
		if(item != null && nextItem != null){
			String itemProvince = item.getProvice();
			String nextItemProvince = nextItem.getProvice();
			if(itemProvince != null && nextItemProvince != null){
				isProvinceEnd = !itemProvince.equals(nextItemProvince);
			}
		}
		return isProvinceEnd;
	}
	/**
	 * 抬头状态：没有数据或位置无效时为 0，该组最后一项为 2，其余为 1
     */
	@Override
	public int getHeaderState(int position) {

		int result = 0;
		// Example with provinces A, A, B: position 0 gives 1, position 1 gives 2 because B
		// follows, and position 2 gives 1 because it has no next row.
		if(getCount() == 0 || position < 0){
			result = 0;
		}else{
			boolean isProvinceEnd = isProvinceEnd(position);
			if(isProvinceEnd){
				result = 2;
			}else{
				result = 1;
			}
		}
		return result;
	}

	/**
	 * 设置抬头
	 * @param header
	 * @param position
	 * @param alpha
     */
	@Override
	public void configureHeader(View header, int position, int alpha) {
		ZSLItemEntity item = (ZSLItemEntity)getItem(position);
		String province = item.getProvice();
		// An empty province leaves the header with whatever text it already shows.
		if(!TextUtils.isEmpty(province)){
			TextView provinceView = (TextView) header.findViewById(R.id.header);
			provinceView.setText(province);
		}
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		// Positions at or past the count return null rather than throwing.
		if(items != null && position < getCount()){
			item = items.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_loction_listview, null);
			holder = new ItemViewHolder();
			holder.titleView = (TextView )convertView.findViewById(R.id.title);
			holder.contentView = (TextView )convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder)convertView.getTag();
		}
		// Only the first view produced by this adapter is recorded, whether it was inflated or
		// recycled.
		if (pendingFirstView) {
			firstView = convertView;
			pendingFirstView = false;
		}
		ZSLItemEntity item = (ZSLItemEntity) getItem(position);
		City city = item.getCity();
		holder.contentView.setText(city.getName());

		// The title shows only on a group's first row and is hidden on others, because recycled
		// rows may still show an earlier title.
		if (isProvinceStart(position)) {
			holder.titleView.setText(item.getProvice());
			holder.titleView.setVisibility(View.VISIBLE);
		} else {
			holder.titleView.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a ZSLPinnedHeaderListView has a header to update, and other list types are ignored.
		if (view instanceof ZSLPinnedHeaderListView) {
			((ZSLPinnedHeaderListView)view).updatePinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private class ItemViewHolder{
		TextView titleView;
		TextView contentView;
	}


}
