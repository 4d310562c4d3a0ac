/*
 * Shows a single page of a shared category list in a grid. The adapter treats pageIndex and
 * pageSize as a window of classifies starting at pageIndex * pageSize, so several adapters can
 * share one list, each showing its own slice. Each cell shows the category name and a circular
 * image loaded from its icon URL.
 */
package com.bridenix.pipe.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridenix.library.common.ImageLoader;
import com.bridenix.pipe.NetworkService.module.ClassifyData;
import com.bridenix.pipe.R;

import java.util.List;

public class ClassifyAdapter extends BaseAdapter {
	private Context context;
	private	Activity activity;
	private	List<ClassifyData> classifies;
	private int pageIndex;
	private int pageSize;
	private ImageLoader imageLoader;



	public ClassifyAdapter(Context context,Activity activity,List<ClassifyData> classifies,int pageIndex, int pageSize){
		this.context = context;
		this.activity = activity;
		this.classifies = classifies;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.imageLoader = ImageLoader.getInstance();
	}

	public ClassifyData getItemData(int position){
		// Positions are relative to the page, so position 3 on page 1 with pageSize 8 reads
		// overall index 11.
		return this.classifies.get(pageIndex * pageSize + position);
	}

	@Override
	public int getCount() {
		int count = 0;
		// A page is full when later items exist beyond it; otherwise it holds the remainder. With
		// 10 items and pageSize 8, page 0 has 8 and page 1 has 10 - 8 = 2.
		if(this.classifies.size() > (pageIndex + 1) * pageSize){
			count = pageSize;
		}else{
			count = this.classifies.size() - pageIndex * pageSize;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getItemData(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the overall index, so it stays unique across pages.
		return pageIndex * pageSize + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(this.context, R.layout.grid_item_view, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int index = pageIndex * pageSize + position;
		ClassifyData classify = this.classifies.get(index);
		if(classify != null){
			String name = classify.getCname();
			// Empty names and URLs are skipped, and the view keeps whatever it shows already.
			if(name != null && !name.equals("")){
				holder.nameView.setText(name);
			}
			String imageUrl = classify.getIocUrl();
			if(imageUrl != null && !imageUrl.equals("")){
				imageLoader.displayCircleImage(activity,imageUrl, holder.imageView);
			}
		}

		return convertView;
	}

	class ViewHolder {
		private ImageView imageView;
		private TextView nameView;
	}
}
