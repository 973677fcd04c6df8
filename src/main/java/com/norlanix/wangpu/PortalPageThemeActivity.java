/*
 * Shows the portal theme screen: a grid of server theme images with the one in use marked, the
 * current login image, and the user's own theme image. A tap on the right-hand layout opens the
 * background screen. loadData clears the lists and requests the data with this activity as the
 * Retrofit callback, and success refills them and tells the adapter which position to mark. It
 * registers itself as Utils.PORTAL_SET_IMAGE_HANDLER, so PortalPageChangeBgActivtiy can call
 * notifyDataForChange, which runs loadData again.
 */
package com.norlanix.wangpu;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.model.User;
import com.norlanix.wangpu.tasks.PortalSetImageHandler;
import com.norlanix.wangpu.util.GridViewPortalThemeAdapter;
import com.norlanix.wangpu.views.LoadingOnChangeView;
import com.norlanix.wangpu.views.MyGridViewNoScroll;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 功能描述: 门户图片选择页面
 */
public class PortalPageThemeActivity extends SherlockActivity implements View.OnClickListener,
		PortalSetImageHandler, AdapterView.OnItemClickListener, Callback<RemoteService.MyPortTheme> {

	private ScrollView viewAll;

	private RelativeLayout bottomRelayout;// 底部当前展示的View

	private TextView bottomText; // 底部显示的文本

	private LoadingOnChangeView progress;

	private MyGridViewNoScroll themeGridView;// 默认使用的主题图片GridView

	private LinearLayout loadImageLayout;

	private ImageView loadImage, historyThemeImage;// loadImage:底部手机当前主题图片 historyThemeImage:自己历史上传
													// 固定的只显示一张

	private GridViewPortalThemeAdapter themeAdapter;// 服务器返回大量图片的数据适配

	private List<RemoteService.MyPortThemeList> themeSource;

	/**
	 * Index in themeSource of the entry whose id equals result.mine.id; it keeps its previous
	 * value when no entry matches.
	 */
	private int currentThemeImageId;// 当前使用主题在列表中的位置

	private String historyThemeNormalImageUri;

	private List<String> imageUrlOriginalAddress;// 大图图片放大的时候使用，将图片传递过去，放大用的

	/**
	 * Null until a load succeeds, so taps on the current image are ignored before then; an empty
	 * string shows the no-photo toast instead.
	 */
	private String loadImageAddress; // 加载当前手机图片

	private View noWifiLayout;// 显示无网络的效果

	/**
	 * Set only by success, from result.mine.preview_url, and passed to the preview screen.
	 */
	private String previewUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portal_image_setting);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Registered before loading so the background screen can ask this instance to reload.
		Utils.PORTAL_SET_IMAGE_HANDLER = this;
		initView();
		loadData();
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.portal_set_image_preview:
			// Preview requires the network; offline it shows the no-network layout instead.
			if (Utils.isNetworkConnected(this)) {
				hideNoWifiLayout();
				Intent intent = new Intent(this, PreviewPortalActvitiy.class);
				intent.putExtra("preview_image", previewUrl);
				startActivity(intent);
			} else {
				showNoWifiLayout();
				Utils.showToastError(this, R.string.login_network_error);
			}

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_portal_set_image,
				menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * @Description: 初始化控制项
	 */
	public void initView() {

		noWifiLayout = findViewById(R.id.no_wifi_layout_id);
		bottomRelayout = (RelativeLayout) findViewById(R.id.load_image_id);
		bottomText = (TextView) findViewById(R.id.current_text_id);

		progress = (LoadingOnChangeView) findViewById(R.id.progress);
		viewAll = (ScrollView) findViewById(R.id.scroll_view_id);
		themeGridView = (MyGridViewNoScroll) findViewById(R.id.network_grid_id);

		loadImageLayout = (LinearLayout) findViewById(R.id.right_layout_id);
		loadImage = (ImageView) findViewById(R.id.load_image_view_id);

		historyThemeImage = (ImageView) findViewById(R.id.history_theme_image_id);// 历史上传的图片

		themeSource = new ArrayList<RemoteService.MyPortThemeList>(); // 主题数据源
		imageUrlOriginalAddress = new ArrayList<String>(); // 主题原始数据源URL
		themeAdapter = new GridViewPortalThemeAdapter(this, themeSource,
				themeGridView);// 适配数据
		themeGridView.setAdapter(themeAdapter);
		themeGridView.setOnItemClickListener(this);

		// 为控件添加监听事件
		noWifiLayout.setOnClickListener(this);
		loadImageLayout.setOnClickListener(this);
		loadImage.setOnClickListener(this);
	}

	/**
	 * @Description: 加载数据
	 */
	public void loadData() {

		//清空原始数据
		themeSource.clear();
		imageUrlOriginalAddress.clear();
		// Cleared before requesting because success appends; without this each reload would
		// duplicate the grid.
		themeAdapter.notifyDataSetChanged();

		if (Utils.isNetworkConnected(this)) {

			hideNoWifiLayout();

			progress.setVisibility(View.VISIBLE);
			viewAll.setVisibility(View.VISIBLE);
			try {

				// The reply arrives in success or failure; this catch only covers an exception
				// thrown while sending.
				User.getMyPortTheme(this);

			} catch (Exception exp) {
				Utils.showToastError(this, R.string.remote_server_error);
				bottomRelayout.setVisibility(View.GONE);

				progress.setVisibility(View.GONE);
			}
		} else {
			// Offline hides the whole scroll view and the bottom bar.
			showNoWifiLayout();
			bottomRelayout.setVisibility(View.GONE);
			Utils.showToastError(this, R.string.login_network_error);
			viewAll.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.no_wifi_layout_id:
			intent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(intent);
			// Finishing means that leaving settings returns to the previous activity, not this
			// one.
			finish();
			break;

		case R.id.load_image_view_id: // 当前手机内保存的图片
			if (loadImageAddress == null) {
				break;
			}
			if (loadImageAddress.equals("")) {
				Utils.showToastError(this, R.string.no_photo);
			} else {
				intent = new Intent(this, PortalShowImageActivity.class);
				intent.putExtra("TYPE", 3);
				intent.putExtra("FROM", 0);
				intent.putExtra("IMAGEURL", loadImageAddress);
				startActivity(intent);
			}

			break;

		case R.id.right_layout_id: // 右侧载入图片
			// Opens the background screen, which asks this page to reload through
			// PORTAL_SET_IMAGE_HANDLER after each of its successful loads.
			intent = new Intent(this, PortalPageChangeBgActivtiy.class);
			startActivity(intent);
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent(this, PortalShowImageActivity.class);
		// TYPE 0 marks a stock theme; no FROM extra is sent here, unlike the other viewer
		// launches.
		intent.putExtra("TYPE", 0);
		intent.putExtra("ID", themeSource.get(position).id);
		
		intent.putExtra("IMAGEURL", themeSource.get(position).template_image);
		startActivity(intent);

	}

	/**
	 * 功能描述: 网络请求失败执行的方法
	 */
	@Override
	public void failure(RetrofitError error) {
		bottomRelayout.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);

		Utils.showToastError(this, R.string.remote_server_error);

	}

	/**
	 * 功能描述: 网络请求成功执行的方法
	 */
	@Override
	public void success(RemoteService.MyPortTheme result, Response r) {
		progress.setVisibility(View.GONE);
		// 取出list中的数据
		if (result != null) {
			int index = 0;
			for (RemoteService.MyPortThemeList itemMyPort : result.template_images) {
				themeSource.add(itemMyPort);
				imageUrlOriginalAddress.add(itemMyPort.template_image
						.toString());
				// Example: ids 5, 8, 12 with mine.id 8 set currentThemeImageId to 1; if ids
				// repeat, the last match wins.
				if (result.mine.id == itemMyPort.id) {// 匹配相同的值
					currentThemeImageId = index;
				}
				index++;
			}

			// 设置默认上方展示的图片; shown again after an offline or failed load hid it
			bottomRelayout.setVisibility(View.VISIBLE);
			Utils.ImageLoadHandler(loadImage, result.current_login_image.image,
					0);
			loadImageAddress = result.current_login_image.image;
			bottomText.setText(getResources().getString(
					R.string.current_image));

			// 自己的图片展示
			Utils.ImageLoadHandler(historyThemeImage, result.mine.template_overview, 1);

			historyThemeNormalImageUri = result.mine.template_image.toString();

			themeAdapter.setDefaultChooseId(currentThemeImageId);

			themeAdapter.notifyDataSetChanged();

			previewUrl = result.mine.preview_url;

		} else {
			// A null body shows the Response's string form as the error toast.
			Utils.showToastError(this, r.toString());
		}
	}

	/**
	 * 功能描述:PortalSetImageHandler接口的实现
	 */
	@Override
	public void notifyDataForChange() {
		// Clears and reloads everything; the background screen calls this after each of its
		// successful loads.
		loadData();
	}

	
	public void showNoWifiLayout() {
		noWifiLayout.setVisibility(View.VISIBLE);
	}

	
	public void hideNoWifiLayout() {
		noWifiLayout.setVisibility(View.GONE);
	}
	
	@Override
	@TargetApi(5)
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the slide animation applies to this closing transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
