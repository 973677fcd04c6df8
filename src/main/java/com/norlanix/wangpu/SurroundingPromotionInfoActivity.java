package com.norlanix.wangpu;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.astuetz.viewpager.extensions.FixedTabsView;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.util.DefaultTabsAdapter;
import com.norlanix.wangpu.views.SurroundingPromotionInfoItemAdEffectView;
import com.norlanix.wangpu.views.SurroundingPromotionInfoItemBaseInfoView;

/**
 * 广告详情: the base facts and the effect of the ad passed as "ITEM_COUNT_KEY", two pages under
 * a tab strip.
 */
public class SurroundingPromotionInfoActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surround_promotion_info);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		RemoteService.SurroundPromotionItem item = (RemoteService.SurroundPromotionItem) getIntent()
				.getSerializableExtra("ITEM_COUNT_KEY");
		final View[] pages = { new SurroundingPromotionInfoItemBaseInfoView(this, item),
				new SurroundingPromotionInfoItemAdEffectView(this, item) };

		ViewPager pager = (ViewPager) findViewById(R.id.info_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Only the tab buttons of DefaultTabsAdapter are used; the pages take the item.
		FixedTabsView tabs = (FixedTabsView) findViewById(R.id.info_tabs);
		tabs.setAdapter(new DefaultTabsAdapter(this, getResources().getStringArray(
				R.array.surround_promotion_info_tabs)));
		tabs.setViewPager(pager);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
