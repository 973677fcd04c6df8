package com.norlanix.wangpu;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockActivity;
import com.astuetz.viewpager.extensions.FixedTabsView;
import com.norlanix.wangpu.util.DefaultTabsAdapter;

/**
 * The main screen: the pages under a tab strip.
 */
public class MainActivity extends SherlockActivity {

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		DefaultTabsAdapter tabsAdapter = new DefaultTabsAdapter(this, getResources()
				.getStringArray(R.array.main_tabs));

		viewPager = (ViewPager) findViewById(R.id.main_pager);
		viewPager.setAdapter(tabsAdapter.getPagerAdapter());
		FixedTabsView tabs = (FixedTabsView) findViewById(R.id.main_tabs);
		tabs.setAdapter(tabsAdapter);
		tabs.setViewPager(viewPager);
	}

	public ViewPager getViewPager() {
		return viewPager;
	}
}
