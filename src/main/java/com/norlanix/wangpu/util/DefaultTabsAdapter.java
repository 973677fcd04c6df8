/*
 * Supplies tab buttons titled from a column array, paired with DefaultPagerAdapter, whose pages
 * are View classes added in order. Each page is built by reflection through a public (Context)
 * constructor on first request, then cached by position and reused. An optional
 * ViewInstantiateListener hears about each page once, when it is first built. getView casts the
 * context to Activity, so the adapter must be given an Activity.
 */
package com.norlanix.wangpu.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.astuetz.viewpager.extensions.TabsAdapter;
import com.norlanix.wangpu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultTabsAdapter implements TabsAdapter {

	private String[] columns;
	private Context context;
	private DefaultPagerAdapter pagerAdapter;

	public DefaultTabsAdapter(Context context, String[] columns) {
		this.context = context;
		this.columns = columns;
		pagerAdapter = new DefaultPagerAdapter(context);
	}

	@Override
	public View getView(int position) {
		Button tab = (Button) ((Activity) context).getLayoutInflater().inflate(
				R.layout.tab_fixed, null);

		// A position past the end of columns still gets a tab, keeping the layout's own text.
		if (position < columns.length)
			tab.setText(columns[position]);

		return tab;
	}

	/**
	 * The order of addView calls sets each page's position and the page count. Titles in columns
	 * are matched by that same index.
	 */
	public void addView(Class viewClass) {
		pagerAdapter.addView(viewClass);
	}

	public PagerAdapter getPagerAdapter() {
		return pagerAdapter;
	}

	public static class DefaultPagerAdapter extends PagerAdapter {

		private List<Class> views = new ArrayList<Class>();
		/**
		 * Built pages by position. A page is built only when its position is missing here.
		 */
		private Map<Integer, View> viewInstances = new HashMap<Integer, View>();
		private  ViewInstantiateListener viewInstantiateListener;

		protected transient Context mContext;

		public DefaultPagerAdapter(Context context) {
			mContext = context;
		}

		public void addView(Class viewClass) {
			views.add(viewClass);
		}
		
		public void setViewInstantiateListener(ViewInstantiateListener l){
			this.viewInstantiateListener =l;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		public View getTabView(int position) {
			return viewInstances.get(position);
		}

		/**
		 * On first request for a position, this constructs the view, adds it to the ViewPager,
		 * caches it and notifies the listener. Later requests return the cached view without
		 * adding it again. Any failure, such as a missing (Context) constructor or a class that is
		 * not a View, is caught, and null is returned.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			View view = null;
			try {
				if (viewInstances.get(position) == null) {
					view = (View) views
							.get(position)
							.getConstructor(Context.class)
							.newInstance(mContext);
					((ViewPager) container).addView(view);
					viewInstances.put(position, view);
					if (viewInstantiateListener!=null){
						viewInstantiateListener.viewInstantiated(view);
					}
				}else{
					view =  viewInstances.get(position);
				}
			} catch (Exception e) {
				e.printStackTrace();
				view = null;
			}
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity check, because instantiateItem returns the page view itself as its key
			// object.
			return view == object;
		}
	}
	/**
	 * Called once per page position, right after that page is first built.
	 */
	public  static interface ViewInstantiateListener {

		public void viewInstantiated(View view);
	}

}
