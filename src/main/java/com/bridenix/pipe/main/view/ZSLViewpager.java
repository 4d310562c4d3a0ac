/*
 * Splits a category list into pages of up to eight items and shows each page as a GridView inside
 * this pager. setClassifyData stores the list, activity and context, then calls populatePages,
 * which reads all three, so those fields must be set first. Each page's ClassifyAdapter receives
 * the full list plus its page index and page size. Tapping any item opens ZSLCategoryActivity with
 * the whole list and the clicked item's id.
 */
package com.bridenix.pipe.main.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bridenix.library.common.LogUtil;
import com.bridenix.pipe.NetworkService.module.ClassifyData;
import com.bridenix.pipe.R;
import com.bridenix.pipe.category.activity.ZSLCategoryActivity;
import com.bridenix.pipe.main.adapter.ClassifyAdapter;
import com.bridenix.pipe.main.adapter.ViewPagerAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZSLViewpager extends ViewPager {
	/**
	 * 每一页的View
	 */
	private List<View> pageViews;
	private Activity activity;
	private Context context;
	/**
	 * 分类数据
	 */
	private List<ClassifyData> classifyList;
	/**
	 * 每页显示的项目个数
	 */
	private int pageSize = 8;
	/**
	 * 分页数量
	 */
	private int pageCount;

	public ZSLViewpager(Context context) {
		super(context);
	}

	public ZSLViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * 按每页个数创建分页的GridView
	 */
	private void populatePages() {
		// Rounds up, so 17 items at 8 per page gives ceil(2.125) = 3 pages; an empty list gives 0
		// pages and an empty pager.
		pageCount = (int) Math.ceil(classifyList.size() * 1.0 / pageSize);
		pageViews = new ArrayList<View>();
		for (int i = 0; i < pageCount; i++) {
			GridView view = (GridView) View.inflate(context, R.layout.viewpager_item_gridview, null);
			view.setAdapter(new ClassifyAdapter(context, activity, classifyList, i, pageSize));
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LogUtil.log("", "分类界面的点击");
					Intent intent = new Intent(context, ZSLCategoryActivity.class);
					// The list goes in as a Serializable extra, so its runtime type must be
					// serializable; the item id, cast to int, is sent as topSelect.
					intent.putExtra("classify", (Serializable) classifyList);
					intent.putExtra("topSelect", (int) id);
					context.startActivity(intent);
				}
			});
			pageViews.add(view);
		}
		// Pages are rebuilt from scratch on each call, so a second setClassifyData replaces every
		// page.
		setAdapter(new ViewPagerAdapter(pageViews));
	}

	public void setClassifyData(Activity activity, Context context, List<ClassifyData> classifyList) {
		this.classifyList = classifyList;
		this.context = context;
		this.activity = activity;
		populatePages();
	}
}
