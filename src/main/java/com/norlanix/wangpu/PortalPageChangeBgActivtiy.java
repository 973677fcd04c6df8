/*
 * Shows the user's portal background screen: the current background, a grid of the user's uploaded
 * images, and server-supplied groups of stock images. It also offers an edit mode for deleting
 * uploads and an album pick for uploading a new one. On creation it registers itself as
 * Utils.SET_IMAGE_INFO_HANDLER and requests the template data with itself as the Retrofit
 * callback. success fills two parallel lists, grid URLs and history records, and builds one row
 * view per image group. A successful upload calls notifyDataForSet, which clears everything and
 * fetches again, while a successful delete removes the same index from both lists. After each
 * successful load it asks Utils.PORTAL_SET_IMAGE_HANDLER, when set, to reload its own data.
 */
package com.norlanix.wangpu;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.model.User;
import com.norlanix.wangpu.tasks.SetImageInfoHandler;
import com.norlanix.wangpu.util.GridViewPortalTemplateMineAdapter;
import com.norlanix.wangpu.util.ImageCropTool;
import com.norlanix.wangpu.views.MyGridViewNoScroll;
import com.norlanix.wangpu.views.PortalNetworkImageItemView;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * 功能描述: 选择门户背景和历史记录
 */
public class PortalPageChangeBgActivtiy extends SherlockActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		SetImageInfoHandler, Callback<RemoteService.MyPortalTemplate> {

	/**
	 * portalNetworkAddLayout receives one row per server image group from addNetworkLayout;
	 * notifyDataForSet empties it before each reload.
	 */
	private LinearLayout portalNetworkAddLayout,// 服务器基本数据适配
			historyImageLayout;

	/**
	 * Overview URLs shown in the grid; index i matches myPortalHistoryList index i, because
	 * success appends both from the same mines list, a delete removes the same position from both,
	 * and notifyDataForSet clears both.
	 */
	private List<String> imageUrlAddress;// 我的图片

	private ImageView currentImage;

	private View progressBar;

	private Uri imageUriForTakePhoto;

	private String imageAddressForTakePhoto;

	private AlertDialog deleDialog;

	/**
	 * Grid position tapped in edit mode; the dialog's confirm button reads it to pick which
	 * history entry to delete.
	 */
	private int selectedPosition;

	private GridViewPortalTemplateMineAdapter gridAdapter;

	private LinearLayout myListImageLayout;

	private MyGridViewNoScroll gridView;

	private ScrollView scrollViewLayout;

	/**
	 * True while the menu item offers to enter edit mode; each press of edit_id flips it.
	 */
	private boolean isEdit = true;// 要不要编辑

	private MenuItem myItem;

	/**
	 * When true, grid taps open the delete dialog instead of the image viewer.
	 */
	private boolean isClearMyImage;// 判断是否是编辑状态

	private List<RemoteService.MyPortalTemplateHistory> myPortalHistoryList;

	/**
	 * Set when there are no uploaded images, when the load returns nothing, or when there is no
	 * network at start; while true, edit mode cannot be entered.
	 */
	private boolean isMyImageNull;// 我的图片是否为空

	private View noWifiLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portal_set_image_info);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Set before the request; onClick sets it again before opening the album picker.
		Utils.SET_IMAGE_INFO_HANDLER = this;
		initView();
		if (Utils.isNetworkConnected(this)) {

			hideNoWifiLayout();

			progressBar.setVisibility(View.VISIBLE);
			try {

				// Passes this activity as the MyPortalTemplate callback, so the reply lands in
				// success or failure, both of which hide the progress bar; this catch only covers
				// an exception thrown while sending.
				User.getMyPortTemplate(this);

			} catch (Exception e) {
				Utils.showToastError(this, R.string.remote_server_error);
				progressBar.setVisibility(View.GONE);
			}
		} else {
			showNoWifiLayout();

			isMyImageNull = true;
			Utils.showToastError(this, R.string.login_network_error);
		}

	}

	/**
	 * @Description: 初始化view
	 */
	public void initView() {

		noWifiLayout = findViewById(R.id.no_wifi_layout_id);
		noWifiLayout.setOnClickListener(this);

		myListImageLayout = (LinearLayout) findViewById(R.id.my_network_layout);// “我的图片”的父layout
		historyImageLayout = (LinearLayout) findViewById(R.id.history_layout);
		historyImageLayout.setOnClickListener(this);
		scrollViewLayout = (ScrollView) findViewById(R.id.scroll_id);
		isClearMyImage = false;

		myPortalHistoryList = new ArrayList<RemoteService.MyPortalTemplateHistory>();
		portalNetworkAddLayout = (LinearLayout) findViewById(R.id.portal_add_network_image_layout);
		imageUrlAddress = new ArrayList<String>();
		currentImage = (ImageView) findViewById(R.id.current_image_id);
		progressBar = findViewById(R.id.progress_bar_id);
		gridView = (MyGridViewNoScroll) findViewById(R.id.my_pic_grid_id);
		gridAdapter = new GridViewPortalTemplateMineAdapter(this,
				imageUrlAddress, gridView);

		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
		((RelativeLayout) findViewById(R.id.from_album_layout_id))
				.setOnClickListener(this);

		// 拍照图片的临时地址
		imageAddressForTakePhoto = ImageCropTool.getDate().get(1) + "temp.png";
		imageUriForTakePhoto = Uri.parse(getResources().getString(
				R.string.folder_Promotion)
				+ imageAddressForTakePhoto);
		// Built once and reused for every delete; its buttons report to this activity's onClick.
		deleDialog = deleteDialog();
	}

	/**
	 * @param map
	 * @Description: 实现往布局中动态添加图片
	 */
	public void addNetworkLayout(
			HashMap<String, List<RemoteService.MyPortalTemplateClassify>> map) {
		// Entries come in HashMap iteration order, which Java leaves undefined, so the order of
		// groups on screen is not fixed.
		Iterator<Map.Entry<String, List<RemoteService.MyPortalTemplateClassify>>> iter = map
				.entrySet().iterator();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The single params object is shared by every row: a 10 px top and 20 px bottom margin on
		// each.
		layoutParams.setMargins(0, 10, 0, 20);
		while (iter.hasNext()) {

			Map.Entry<String, List<RemoteService.MyPortalTemplateClassify>> entry = iter.next();
			String key = entry.getKey();
			List<RemoteService.MyPortalTemplateClassify> val = entry.getValue();
			// Each row gets its own listener bound to its own list, so a tap's position indexes
			// that group's images.
			MyOnItemClick itemClick = new MyOnItemClick(val);
			PortalNetworkImageItemView itemView = new PortalNetworkImageItemView(
					this, key, val, itemClick);
			portalNetworkAddLayout.addView(itemView, layoutParams);
		}
	}

	/**
	 * Opens the viewer for one stock image in a group; the activity-level onItemClick handles the
	 * user's own uploads instead.
	 */
	public class MyOnItemClick implements AdapterView.OnItemClickListener {
		private List<RemoteService.MyPortalTemplateClassify> value;

		private Intent intent;

		private int id;

		private String imageUrl;

		private int portalId;

		public MyOnItemClick(List<RemoteService.MyPortalTemplateClassify> val) {
			this.value = val;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			this.id = value.get(position).id;
			this.portalId = value.get(position).portal_id;
			this.imageUrl = value.get(position).image;
			intent = new Intent(PortalPageChangeBgActivtiy.this,
					PortalShowImageActivity.class);
			intent.putExtra("TYPE", 1);
			// FROM is 1 here and 0 for the user's own uploads, which is how the two sources differ
			// in the extras sent to PortalShowImageActivity.
			intent.putExtra("FROM", 1);
			intent.putExtra("ID", this.id);
			intent.putExtra("PORTAL_ID", this.portalId);

			intent.putExtra("IMAGEURL", this.imageUrl);
			startActivity(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		myItem = item;
		switch (myItem.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.edit_id:
			// Edit mode needs the network because deleting calls the server; offline it shows the
			// no-network layout and leaves the mode unchanged.
			if (!Utils.isNetworkConnected(this)) {
				
				showNoWifiLayout();
				Utils.showToastError(this, R.string.login_network_error);
				break;
			}

			
			hideNoWifiLayout();

			if (isMyImageNull) {
				Utils.showToastError(this, "我的图片为空，请上传后再编辑");
				break;
			}

			// Entering edit mode sets the title to cancel, tells the adapter to showClear and
			// routes grid taps to the delete dialog; the else branch undoes each step, and both
			// scroll back to the top.
			if (isEdit) {
				isEdit = !isEdit;
				myItem.setTitle(getResources().getString(R.string.globa_cancel));
				isClearMyImage = true;
				gridAdapter.showClear(true);
				gridAdapter.notifyDataSetChanged();
				scrollViewLayout.scrollTo(0, 0);
			} else {
				// isEdit is false in this branch, so this sets it back to true.
				isEdit = isEdit ? false : true;
				myItem.setTitle(getResources().getString(R.string.edit));
				isClearMyImage = false;
				gridAdapter.showClear(false);
				gridAdapter.notifyDataSetChanged();
				scrollViewLayout.scrollTo(0, 0);
			}
			break;
		}
		// Every case ends here and returns the superclass result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_portal_set_image_info,
				menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 从相册中获得的照片
		case 9:
			// Code 9 is the album pick started in onClick; the picked file's Uri arrives as the
			// IMAGE_ADS extra and its string form starts the upload.
			if (data != null) {
				Uri uriAds = data.getParcelableExtra("IMAGE_ADS");
				String avatarUri = uriAds.toString();
				updateImage(avatarUri);
			}

			break;
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.no_wifi_layout_id:
			intent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(intent);
			// Finishing here means that leaving the settings screen returns to the previous
			// activity, not this one.
			finish();
			break;
		case R.id.from_album_layout_id:// 从相册中获得的照片
			Utils.SET_IMAGE_INFO_HANDLER = this;
			Utils.chooseType = 0;
			intent = new Intent(this, PickMultiActivity.class);
			intent.putExtra("is_multi", false);
			// The result comes back to onActivityResult under the same code 9; is_multi is passed
			// as false.
			startActivityForResult(intent, 9);

			break;
		
		case R.id.dialog_cancel_btn:
			deleDialog.dismiss();
			break;

		case R.id.dialog_sure_btn:
			progressBar.setVisibility(View.VISIBLE);
			// The history entry's image_id is what the server deletes; the position goes along so
			// the task can remove that same index from both lists afterwards.
			BindtaskForClearMyImage taskForClearMyImage = new BindtaskForClearMyImage(
					myPortalHistoryList.get(selectedPosition).image_id,
					selectedPosition);

			taskForClearMyImage.execute();

			deleDialog.dismiss();
			break;
		}
	}

	/**
	 * 功能描述: 删除用户拍照/上传的图片
	 */
	public class BindtaskForClearMyImage extends
			AsyncTask<String, Integer, RemoteService.OperationMessage> {
		public int image_id;

		public int position;

		public BindtaskForClearMyImage(int image_id, int position) {
			this.image_id = image_id;
			this.position = position;
		}

		@Override
		protected RemoteService.OperationMessage doInBackground(String... params) {
			RemoteService.OperationMessage resultItem = null;
			try {
				// Runs off the UI thread; an exception leaves resultItem null, which onPostExecute
				// reports as a server error.
				resultItem = User.deletePortalMy(image_id);
			} catch (Exception exp) {
			}
			return resultItem;
		}

		@Override
		protected void onPostExecute(RemoteService.OperationMessage result) {
			if (result == null) {
				Utils.showToastError(PortalPageChangeBgActivtiy.this,
						R.string.remote_server_error);
			} else {
				// Only an op of ok counts as success; any other op shows the server's message
				// text.
				if (result.op.equals("ok")) {
					Utils.showToastError(
							PortalPageChangeBgActivtiy.this,
							getResources().getString(R.string.delete_success));
					// Both parallel lists drop the same index to stay aligned.
					imageUrlAddress.remove(position);
					myPortalHistoryList.remove(position);
					gridAdapter.notifyDataSetChanged();
					if (imageUrlAddress.size() > 0) {
						isMyImageNull = false;
						myListImageLayout.setVisibility(View.VISIBLE);
					} else {
						// After the last image is deleted, the grid is hidden and edit mode ends.
						isMyImageNull = true;// 没有我的图片
						myListImageLayout.setVisibility(View.GONE);
						// myItem was stored by onOptionsItemSelected; the delete dialog is only
						// reachable in edit mode, so it is set by the time this runs.
						myItem.setTitle(getResources().getString(
								R.string.edit));
						isEdit = true;
						isClearMyImage = false;
						gridAdapter.showClear(false);
					}
				} else {
					Utils.showToastError(PortalPageChangeBgActivtiy.this,
							result.message);
				}

			}
			// The progress bar hides whatever the outcome.
			progressBar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}

	/***
	 * 功能描述: item的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (isClearMyImage) {

			selectedPosition = position;

			deleDialog.show();
		} else {
			Intent intent = new Intent(this, PortalShowImageActivity.class);
			intent.putExtra("TYPE", 1);
			intent.putExtra("FROM", 0);
			// The position indexes myPortalHistoryList directly, relying on it matching the order
			// of the grid's imageUrlAddress.
			intent.putExtra("ID", myPortalHistoryList.get(position).image_id);

			intent.putExtra("PORTAL_ID", myPortalHistoryList.get(position).portal_id);
			intent.putExtra("IMAGEURL", myPortalHistoryList.get(position).image);
			startActivity(intent);
		}

	}

	/**
	 * 功能描述: 删除单个图片
	 */
	public AlertDialog deleteDialog() {
		View view = View.inflate(this, R.layout.dialog_delete_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		AlertDialog dialog = builder.create();
		// Both buttons share the activity's onClick, which tells them apart by view id.
		view.findViewById(R.id.dialog_sure_btn).setOnClickListener(this);
		view.findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);
		return dialog;
	}

	/**
	 * 功能描述:上传图片结束以后刷新列表数据
	 */
	@Override
	public void notifyDataForSet() {

		// 清空原始数据
		myPortalHistoryList.clear();
		// Cleared first because success appends to these lists and adds group rows, so a reload
		// would otherwise duplicate entries.
		imageUrlAddress.clear();
		gridAdapter.notifyDataSetChanged();
		if (Utils.isNetworkConnected(this)) {

			progressBar.setVisibility(View.VISIBLE);

			hideNoWifiLayout();

			// Group rows are removed only when a request is about to be sent; offline the old rows
			// stay on screen.
			portalNetworkAddLayout.removeAllViews();
			try {

				User.getMyPortTemplate(PortalPageChangeBgActivtiy.this);

			} catch (Exception e) {
				Utils.showToastError(this, R.string.remote_server_error);
				progressBar.setVisibility(View.GONE);
			}
		} else {
			showNoWifiLayout();
			
			Utils.showToastError(this, R.string.login_network_error);
		}

	}

	/**
	 * 功能描述: 失败的方法
	 */
	@Override
	public void failure(RetrofitError error) {
		Utils.showToastError(this, R.string.remote_server_error);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 功能描述: 成功获取数据的方法
	 */
	@Override
	public void success(RemoteService.MyPortalTemplate result, Response r) {
		// 判断是否为空
		if (result != null) {
			// An empty mines list hides the My Images section and blocks edit mode; a non-empty
			// one shows it.
			if (result.mines.size() > 0) {
				isMyImageNull = false;
				myListImageLayout.setVisibility(View.VISIBLE);
			} else {
				isMyImageNull = true;
				myListImageLayout.setVisibility(View.GONE);
			}

			for (RemoteService.MyPortalTemplateHistory item : result.mines) {
				imageUrlAddress.add(item.overview_image);
			}
			myPortalHistoryList.addAll(result.mines);

			Utils.ImageLoadHandler(currentImage, result.current.image, 0);

			gridAdapter.notifyDataSetChanged();

			addNetworkLayout(result.images);
			// Each successful load, including the first, asks the theme screen registered here to
			// reload, so it reflects the change.
			if (Utils.PORTAL_SET_IMAGE_HANDLER != null) {
				Utils.PORTAL_SET_IMAGE_HANDLER.notifyDataForChange();
			}
		} else {
			// A null body counts as having no images, so edit mode stays blocked.
			myListImageLayout.setVisibility(View.GONE);
			isMyImageNull = true;
		}
		progressBar.setVisibility(View.GONE);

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

	@Override
	public void finishActivity() {
		finish();
	}

	/**
	 * @Description: 上传图片
	 * @param adsAddress
	 */
	@Override
	public void updateImage(String adsAddress) {
		// The constructor itself checks the network and sends the upload; the object's own
		// callbacks report the outcome.
		new BindTaskUploadImage(adsAddress);

	}

	/**
	 * 功能描述: 上传图片
	 */
	public class BindTaskUploadImage implements Callback<RemoteService.OperationResult> {

		/**
		 * 功能描述:传递uri过来
		 * 
		 * @param avatarUrl
		 */
		public BindTaskUploadImage(String avatarUrl) {

			if (Utils.isNetworkConnected(PortalPageChangeBgActivtiy.this)) {
				try {
					// new File(URI) needs an absolute file: URI; anything else throws and lands in
					// the catch as a server error toast. The file is sent as
					// application/octet-stream.
					User.uploadTemplateImage(new TypedFile(
							"application/octet-stream", new File(new URI(
									avatarUrl.toString()))), this);

				} catch (Exception exp) {
					Utils.showToastError(PortalPageChangeBgActivtiy.this,
							R.string.remote_server_error);
				}
			} else {
				Utils.showToastError(PortalPageChangeBgActivtiy.this,
						R.string.login_network_error);
			}

		}

		@Override
		public void failure(RetrofitError error) {
			// An upload failure only shows a toast; the lists stay as they were.
			Utils.showToastError(PortalPageChangeBgActivtiy.this,
					R.string.image_upload_failed);
		}

		@Override
		public void success(RemoteService.OperationResult result, Response response) {
			// A successful upload reloads the whole screen rather than appending the new image.
			notifyDataForSet();
		}
	}
}
