/*
 * Shows a fixed list of prebuilt views as ViewPager pages, adding each page's view on demand and
 * removing it when the pager drops it.
 */
package com.bridenix.pipe.main.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private List<View> pages;

	public ViewPagerAdapter(List<View> pages){
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return this.pages != null ? this.pages.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		// The view itself is the page key, which is why isViewFromObject compares by identity.
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
