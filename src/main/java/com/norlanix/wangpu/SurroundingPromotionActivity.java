/*
 * Lists nearby promotions page by page from the server and lets the user open, modify, disable,
 * enable or delete one. onCreate builds the views and requests page 1. The activity is its own
 * list callback, so success appends each non-empty page to source and advances page, and pulling
 * up at the end of the list requests the next one. A long press records the row in
 * longSelectPosition and toggles a bottom action menu over a mask; the disable, enable and delete
 * buttons open a confirm dialog whose sure button starts an ActionClass request for that row.
 * After a successful disable or enable, and whenever notifyDataForChange runs, the list is cleared
 * and reloaded from page 1.
 */
package com.norlanix.wangpu;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListViewTwo;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.model.User;
import com.norlanix.wangpu.tasks.SurroundingPromotionHandler;
import com.norlanix.wangpu.util.SurroundPromotionAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 周边促销的select页面
 * 
 */
public class SurroundingPromotionActivity extends SherlockActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		View.OnClickListener, SurroundingPromotionHandler,
		Callback<List<RemoteService.SurroundPromotionItem>> {
	private ListView listView;
	/**
	 * Next page number to request: reset to 1 before each full reload and raised only after a
	 * non-empty page arrives.
	 */
	private int page;
	private PullToRefreshListViewTwo mPullRefreshListView;
	private List<RemoteService.SurroundPromotionItem> source;// 数据源
	private SurroundPromotionAdapter myAdapter;
	/**
	 * Action chosen in actionDialog (0 disable, 1 enable, 2 delete); ActionClass.success reads it
	 * when the response arrives.
	 */
	private int actionType;
	private RelativeLayout actionModifyLayout;
	private RelativeLayout actionDisableLayout;
	private RelativeLayout actionEnableLayout;
	private RelativeLayout actionDeleteLayout;
	private RelativeLayout actionCancelLayout;
	private LinearLayout actionLayout;
	private RelativeLayout maskView;
	private View progressView;
	/**
	 * Index into source of the last long-pressed row; the confirm dialog, ActionClass and the
	 * modify branch all read it.
	 */
	private int longSelectPosition;
	private LinearLayout selectedItemLayout;
	private AlertDialog sureDialog; // 弹出的确认dialog

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity as the shared SurroundingPromotionHandler, so a
		// notifyDataForChange call reaches this instance and reloads its list.
		Utils.surroundingPromotionHandler = this;
		setContentView(R.layout.activity_surround_promotion);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// initView must run first: the request below reports into success or failure, which use
		// source, the adapter and the progress views set up there.
		initView();
		getSurroundPromotionData();
	}

	/**
	 * 初始化界面
	 */
	public void initView() {
		// 页数初始化
		page = 1;
		// loading动画
		progressView = findViewById(R.id.arrival_loading_indicator);
		maskView = (RelativeLayout) findViewById(R.id.mask_layout_id);
		actionLayout = (LinearLayout) findViewById(R.id.action_layout_id);
		// 修改按钮
		actionModifyLayout = (RelativeLayout) findViewById(R.id.modify_layout_id);
		// 禁用活动
		actionDisableLayout = (RelativeLayout) findViewById(R.id.disable_layout_id);
		// 启用
		actionEnableLayout = (RelativeLayout) findViewById(R.id.enable_layout_id);
		// 删除活动
		actionDeleteLayout = (RelativeLayout) findViewById(R.id.delete_layout_id);
		// 取消活动
		actionCancelLayout = (RelativeLayout) findViewById(R.id.cancel_layout_id);
		
		maskView.setOnClickListener(this);
		actionDisableLayout.setOnClickListener(this);
		actionDeleteLayout.setOnClickListener(this);
		actionCancelLayout.setOnClickListener(this);
		actionEnableLayout.setOnClickListener(this);
		actionLayout.setOnClickListener(this);
		actionModifyLayout.setOnClickListener(this);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView = (PullToRefreshListViewTwo) findViewById(R.id.list_id);
		// Pull-down does nothing; only pull-up at the list end fetches the next page.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshViews) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshViews) {
						getSurroundPromotionData();

					}
				});
		// The (false, true) proxy selects the end-side loading layout, the one shown when pulling
		// up, so these labels describe loading more.
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel(getResources().getString(R.string.up_load_more));
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(
						getResources().getString(R.string.up_loading));
		mPullRefreshListView
				.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(getResources().getString(R.string.up_release_load));
		
		listView = mPullRefreshListView.getRefreshableView();
		listView.setSelector(R.color.tranlate);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// source is handed to the adapter only here; later code edits this list and calls
		// notifyDataSetChanged instead of passing a new list.
		source = new ArrayList<RemoteService.SurroundPromotionItem>();
		myAdapter = new SurroundPromotionAdapter(this, source);
		listView.setAdapter(myAdapter);

	}

	/**
	 * 创建禁用、启用或删除的确认dialog
	 * 
	 * @param type 0 禁用, 1 启用, 2 删除
	 */
	public AlertDialog actionDialog(int type) {
		AlertDialog dialog = null;
		// Stored so the shared sure-button handler in onClick knows which request to send.
		actionType = type;
		View dialogView = View.inflate(SurroundingPromotionActivity.this,
				R.layout.dialog_delete_layout, null);
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
				SurroundingPromotionActivity.this);
		builder.setView(dialogView);
		dialog = builder.create();
		TextView confirmText = (TextView) dialogView
				.findViewById(R.id.prompt_text);
		// Both dialog buttons route to this activity's onClick, switched by their view ids.
		dialogView.findViewById(R.id.dialog_sure_btn).setOnClickListener(this);
		String promotion = getResources().getString(R.string.globa_ok);
		switch (type) {
		case 0:
			promotion += getResources().getString(R.string.disable);
			break;
		case 1:
			promotion += getResources().getString(R.string.enable);
			break;
		case 2:
			promotion += getResources().getString(R.string.delete);
			break;
		case 3:

			break;
		}
		// Builds the prompt as the OK text plus the action word, two spaces, the row's name and a
		// question mark, all from the row at longSelectPosition.
		confirmText.setText(new StringBuilder(promotion).append("  ")
				.append(source.get(longSelectPosition).name).append("?")
				.toString());
		dialogView.findViewById(R.id.dialog_cancel_btn).setOnClickListener(
				this);
		return dialog;

	}

	public void startWithItem(Intent mIntent,
			RemoteService.SurroundPromotionItem item) {
		Bundle mBundle = new Bundle();
		// The receiving screen reads the item from this Serializable extra under ITEM_COUNT_KEY.
		mBundle.putSerializable("ITEM_COUNT_KEY", item);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void getSurroundPromotionData() {
		try {
			// The activity itself is the callback, so the page of items lands in success or
			// failure below.
			User.getSurroundPromotion(page, this);
		} catch (Exception e) {
		}
	}

	public class ActionClass implements Callback<RemoteService.OperationMessage> {

		/**
		 * Sends the request as soon as the object is built; any action other than 0, 1 or 2 sends
		 * nothing. The row id is taken from longSelectPosition at construction time.
		 */
		public ActionClass(int action) {
			switch (action) {
			case 0:
				try {
					User.disableAd(source.get(longSelectPosition).id, this);
				} catch (Exception e) {
				}
				break;
			case 1:
				try {
					User.enableAd(source.get(longSelectPosition).id, this);
				} catch (Exception e) {
				}
				break;
			case 2:
				try {
					User.deleteAd(source.get(longSelectPosition).id, this);
				} catch (Exception e) {
				}
				break;
			}
		}

		@Override
		public void failure(RetrofitError error) {
			// Hides only the overlay spinner that the sure button showed; the list stays
			// unchanged.
			findViewById(R.id.progress_id).setVisibility(View.GONE);

		}

		@Override
		public void success(RemoteService.OperationMessage message,
				Response response) {
			if (message.op.equals("ok")) {
				// A delete removes just that row locally. For example, deleting row 2 of 5 leaves
				// 4 rows and keeps page as it was.
				if (actionType == 2) {
					source.remove(longSelectPosition);
					myAdapter.notifyDataSetChanged();
					Utils.showToastError(SurroundingPromotionActivity.this,
							R.string.delete_success);
					findViewById(R.id.progress_id).setVisibility(View.GONE);
				} else {
					// Disable and enable change a row's state, so the whole list is fetched again
					// from page 1; the main success callback then hides the spinner.
					source.clear();
					myAdapter.notifyDataSetChanged();
					page = 1;
					getSurroundPromotionData();
				}
			} else {
				// The server refused (e.g. the ad is gone): stop the spinner and say why.
				findViewById(R.id.progress_id).setVisibility(View.GONE);
				Utils.showToastError(SurroundingPromotionActivity.this, message.message);
			}
		}
	}

	/**
	 * 显示或影藏底部menu
	 * 
	 * @param isHide
	 */

	public void bottomMenuAnima(boolean isHide) {
		// The isShown checks make repeated calls harmless: hiding a hidden menu or showing a
		// visible one starts no animation.
		if (isHide) {
			if (actionLayout.isShown()) {
				actionLayout.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_bottom_out));
				actionLayout.setVisibility(View.GONE);
			}
		} else {
			if (!actionLayout.isShown()) {
				actionLayout.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_bottom_in));
				actionLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 显示遮罩
	 */
	public void shadowShow() {
		maskView.setVisibility(View.VISIBLE);
		maskView.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.fade_in));
	}

	/**
	 * 影藏遮罩
	 */
	public void shadowHide() {
		if (maskView.isShown()) {
			maskView.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.fade_out));
			maskView.setVisibility(View.GONE);
			// The mask is shown only from a long press, which sets selectedItemLayout first. That
			// keeps selectedItemLayout non-null whenever this runs.
			selectedItemLayout
					.setBackgroundResource(R.drawable.coupon_item_bg);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_coupon, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home arrow behaves like the back key, including its slide-out animation.
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_settings:
			Intent intent = new Intent(this,
					SurroundingPromotionReleaseActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@TargetApi(5)
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Right-side slide animations mirror the push-left ones used when screens are opened from
		// here.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 长按条目
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		longSelectPosition = position;
		selectedItemLayout = (LinearLayout) view
				.findViewById(R.id.item_coupon_layout_id);
		selectedItemLayout
				.setBackgroundResource(R.drawable.coupon_back_imageview_selected);
		// A row with status 4 gets the enable button; every other status gets disable.
		if (source.get(position).status == 4) {
			actionDisableLayout.setVisibility(View.GONE);
			actionEnableLayout.setVisibility(View.VISIBLE);
		} else {
			actionEnableLayout.setVisibility(View.GONE);
			actionDisableLayout.setVisibility(View.VISIBLE);
		}
		// A second long press while the menu is up closes it again, so the gesture toggles the
		// menu and mask together.
		if (actionLayout.isShown()) {
			bottomMenuAnima(true);
			shadowHide();
		} else {
			bottomMenuAnima(false);
			shadowShow();
		}
		// Rows with is_valid equal to 1 cannot be modified or deleted from this menu; both buttons
		// are hidden.
		if (source.get(position).is_valid == 1) {
			actionModifyLayout.setVisibility(View.GONE);
			actionDeleteLayout.setVisibility(View.GONE);
		} else {
			actionModifyLayout.setVisibility(View.VISIBLE);
			actionDeleteLayout.setVisibility(View.VISIBLE);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(SurroundingPromotionActivity.this,
				SurroundingPromotionInfoActivity.class);
		startWithItem(intent, source.get(position));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mask_layout_id:
			bottomMenuAnima(true);
			shadowHide();
			break;
		case R.id.modify_layout_id:

			// The row is read from longSelectPosition when the runnable fires, 350 ms after the
			// click, not at click time. The id also travels as a separate "id" extra beside the
			// serialized item.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(
							SurroundingPromotionActivity.this,
							SurroundingPromotionModifyActivity.class);
					intent.putExtra("id", source.get(longSelectPosition).id);
					startWithItem(intent, source.get(longSelectPosition));

				}
			}, 350);

			break;
		case R.id.disable_layout_id:
			sureDialog = actionDialog(0);
			sureDialog.show();
			break;
		case R.id.enable_layout_id:
			sureDialog = actionDialog(1);
			sureDialog.show();
			break;
		case R.id.delete_layout_id:
			sureDialog = actionDialog(2);
			sureDialog.show();
			break;
		case R.id.dialog_cancel_btn:
			sureDialog.dismiss();
			break;
		case R.id.dialog_sure_btn:
			// The constructor fires the request; the progress overlay stays up until ActionClass's
			// success or failure hides it.
			new ActionClass(actionType);
			sureDialog.dismiss();
			findViewById(R.id.progress_id).setVisibility(View.VISIBLE);
			break;

		}
		// Runs after every click, dialog buttons included, so any click here also closes the
		// action menu and mask.
		bottomMenuAnima(true);
		shadowHide();
	}

	@Override
	public void failure(RetrofitError error) {
		mPullRefreshListView.onRefreshComplete();
		// Clears both indicators: the first-load indicator and the overlay used by the action
		// requests and notifyDataForChange.
		progressView.setVisibility(View.GONE);
		findViewById(R.id.progress_id).setVisibility(View.GONE);
	}

	@Override
	public void success(List<RemoteService.SurroundPromotionItem> result,
			Response response) {
		// An empty page leaves page unchanged, so the next pull-up asks for the same page again.
		// For example, after pages 1 and 2 arrive with rows, page is 3.
		if (result.size() > 0) {
			source.addAll(result);
			myAdapter.notifyDataSetChanged();
			page += 1;
		} else {
			Utils.showToastError(SurroundingPromotionActivity.this,
					R.string.no_more_data);
		}
		progressView.setVisibility(View.GONE);
		mPullRefreshListView.onRefreshComplete();
		findViewById(R.id.progress_id).setVisibility(View.GONE);
	}

	@Override
	public void notifyDataForChange() {
		// Shows the overlay, then rebuilds the list from page 1; success or failure hides the
		// overlay again.
		findViewById(R.id.progress_id).setVisibility(View.VISIBLE);
		source.clear();
		page = 1;
		getSurroundPromotionData();
	}
}
