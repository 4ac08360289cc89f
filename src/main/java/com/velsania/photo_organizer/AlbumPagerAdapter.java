/*
 * PagerAdapter whose pages are prebuilt views. keys gives the page order and viewMap maps each key
 * to its View. Instantiating a page adds the mapped view to the container, and destroying a page
 * removes it again.
 */
package com.velsania.photo_organizer;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumPagerAdapter extends PagerAdapter {
	private ArrayList keys = null;
	private HashMap viewMap = null;
	
	public AlbumPagerAdapter() {
		keys = new ArrayList();
		viewMap = new HashMap();
	}
	
	public AlbumPagerAdapter(ArrayList keys, HashMap viewMap) {
		this.keys = keys;
		this.viewMap = viewMap;
	}
	
	/**
	 * Replaces both collections by reference and notifies the pager; it returns this so calls can
	 * be chained.
	 */
	public AlbumPagerAdapter setData(ArrayList keys, HashMap viewMap) {
		this.keys = keys;
		this.viewMap = viewMap;
		notifyDataSetChanged();
		return this;
	}
	
	public HashMap getViewMap() {
		return viewMap;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) viewMap.get(keys.get(position)));
	}

	@Override
	public int getCount() {
		int count = 0;
		try {
			// A null keys list counts as zero pages instead of throwing.
			count = keys.size();
		} catch(NullPointerException exception) {}
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView((View) viewMap.get(keys.get(position)));
		return viewMap.get(keys.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are matched by identity because instantiateItem returns the view itself as the
		// page object.
		return view != null && object != null && view == (View) object;
	}

}
