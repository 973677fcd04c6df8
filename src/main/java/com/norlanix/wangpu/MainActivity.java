package com.norlanix.wangpu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.astuetz.viewpager.extensions.FixedTabsView;
import com.norlanix.wangpu.tasks.ArrivalCustomerCheckTask;
import com.norlanix.wangpu.tasks.ImageCropHandler;
import com.norlanix.wangpu.tasks.ImageCropHandlerRegister;
import com.norlanix.wangpu.util.DefaultTabsAdapter;
import com.norlanix.wangpu.util.ImageCropHelper;
import com.norlanix.wangpu.views.PersonalView;
import com.norlanix.wangpu.views.main.BusinessUnionView;
import com.norlanix.wangpu.views.main.SMSView;
import com.norlanix.wangpu.views.main.TrendsView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * The main screen: the pages under a tab strip. It takes the camera, album and crop results for
 * the pages' image handlers, and checks for arriving customers while it lives.
 */
public class MainActivity extends SherlockActivity implements ImageCropHandlerRegister,
		DefaultTabsAdapter.ViewInstantiateListener {

	private static final String PERSONAL_VIEW_HANDLER_KEY = "personal_view_handler";
	private static final long ARRIVAL_CHECK_PERIOD = 60 * 1000;

	private ViewPager viewPager;
	private Map<String, ImageCropHandler> cropHandlers = new HashMap<String, ImageCropHandler>();
	private String currentHandlerKey;
	private Timer arrivalCheckTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		DefaultTabsAdapter tabsAdapter = new DefaultTabsAdapter(this, getResources()
				.getStringArray(R.array.main_tabs));
		tabsAdapter.addView(TrendsView.class);
		tabsAdapter.addView(SMSView.class);
		tabsAdapter.addView(BusinessUnionView.class);
		tabsAdapter.addView(PersonalView.class);
		((DefaultTabsAdapter.DefaultPagerAdapter) tabsAdapter.getPagerAdapter())
				.setViewInstantiateListener(this);

		viewPager = (ViewPager) findViewById(R.id.main_pager);
		viewPager.setAdapter(tabsAdapter.getPagerAdapter());
		FixedTabsView tabs = (FixedTabsView) findViewById(R.id.main_tabs);
		tabs.setAdapter(tabsAdapter);
		tabs.setViewPager(viewPager);

		arrivalCheckTimer = new Timer(true);
		arrivalCheckTimer.schedule(new ArrivalCustomerCheckTask(getApplicationContext()), 0,
				ARRIVAL_CHECK_PERIOD);
	}

	@Override
	protected void onDestroy() {
		arrivalCheckTimer.cancel();
		super.onDestroy();
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	@Override
	public void viewInstantiated(View view) {
		if (view instanceof PersonalView) {
			final PersonalView personalView = (PersonalView) view;
			personalView.installCropHandlerRegister(this, PERSONAL_VIEW_HANDLER_KEY);
			personalView.getAvatar().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(MainActivity.this).setItems(R.array.avatar_choices,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									personalView.photoChoose(which);
								}
							}).show();
				}
			});
		}
	}

	@Override
	public void registerImageCropHandler(String key, ImageCropHandler handler) {
		cropHandlers.put(key, handler);
	}

	@Override
	public void setCurrentHandlerKey(String key) {
		currentHandlerKey = key;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ImageCropHandler handler = cropHandlers.get(currentHandlerKey);
		if (ImageCropHelper.onActivityResult(this, handler, requestCode, resultCode, data)) {
			handler.handleCroppedImage();
		}
	}
}
