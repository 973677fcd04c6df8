/*
 * An endless list of promotions with a header row at position 0. BindListTask fetches one page at
 * a time from Promotion.getPromotions(page) in the background and adds it to items, the list the
 * adapter shows. promotionChanged and a successful delete set isUpdate and page 1, so the next
 * result replaces the list instead of extending it. A long press picks a context menu based on
 * hasImages. onContextItemSelected then calls watchImage or deleteItem, and both act on
 * currentPromotion. Because of the header, list position p maps to items index p - 1.
 */
package com.norlanix.wangpu.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlanix.wangpu.InshopActivity;
import com.norlanix.wangpu.R;
import com.norlanix.wangpu.TouchImageActivity;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.WifunApplication;
import com.norlanix.wangpu.model.Promotion;
import com.norlanix.wangpu.model.RemoteService;
import com.norlanix.wangpu.util.PromotionAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InshopPromotionContentView extends EndlessListView implements
		PromotionChangedListener, View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnCreateContextMenuListener {

	private AlertDialog contentDialog;
	private View headView;
	/**
	 * This is the last page number requested. It is 0 before any load.
	 */
	private int page;
	/**
	 * It is cleared when a fetch returns an empty list. It is set again by a full reload or a
	 * confirmed delete.
	 */
	private boolean mHaveMoreDataToLoad;
	private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

		@Override
		public boolean onLoadMore() {
			// Paging stops once a fetch returns an empty list.
			if (mHaveMoreDataToLoad) {
				loadMoreData();
			} else {
				mHaveMoreDataToLoad = false;
			}
			return mHaveMoreDataToLoad;
		}
	};
	private List<RemoteService.PromotionInfo> items;
	private PromotionAdapter promotionAdapter;
	/**
	 * When true, the next finished BindListTask clears the list and installs a new adapter before
	 * adding its result.
	 */
	private Boolean isUpdate;
	/**
	 * This is a list position that counts the header, so the item is items.get(currentPromotion -
	 * 1).
	 */
	private int currentPromotion;
	private boolean hasImages;
	private ProgressDialog waitingDialog;

	public InshopPromotionContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addHeadView();
		hasImages = true;
		isUpdate = false;
		page = 0;
		mHaveMoreDataToLoad = true;
		items = new ArrayList<RemoteService.PromotionInfo>();
		promotionAdapter = new PromotionAdapter(context,
				R.layout.item_promotion_layout, items);
		promotionAdapter.setItems(items);
		setAdapter(promotionAdapter);
		setOnLoadMoreListener(loadMoreListener);
		setOnItemClickListener(this);
		setOnItemLongClickListener(this);
		// The list stays disabled until a load succeeds while the network is connected, at which
		// point onPostExecute enables it.
		setEnabled(false);
	}

	/**
	 * 添加顶部视图
	 */
	private void addHeadView() {
		// This header occupies position 0, which is why the item click handlers ignore position 0.
		headView = LayoutInflater.from(getContext()).inflate(
				R.layout.head_protomotion_listview, null);
		((TextView) headView.findViewById(R.id.enterprise_name))
				.setText(WifunApplication.getEnterpriseName());
		((TextView) headView.findViewById(R.id.enterprise_desc))
				.setText(WifunApplication.getEnterpriseName());
		((ImageView) headView.findViewById(R.id.enterprise_logo))
				.setOnClickListener(this);
		headView.findViewById(R.id.enterprise_name).setOnClickListener(this);
		headView.findViewById(R.id.enterprise_desc).setOnClickListener(this);
		this.addHeaderView(headView);
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		// page starts at 0, so the first load-more asks for page 1.
		page++;
		BindListTask bindListTask = new BindListTask();
		bindListTask.execute();
	}

	/**
	 * 自定义弹出框
	 * 
	 * @return
	 */
	public AlertDialog createContentDialog() {
		View view = View.inflate(getContext(),
				R.layout.view_business_information_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setView(view);
		AlertDialog dialog = builder.create();
		view.findViewById(R.id.contentcancel_btn).setOnClickListener(this);
		view.findViewById(R.id.contentsure_btn).setOnClickListener(this);
		// Kept so that either button's click in onClick can dismiss it.
		contentDialog = dialog;
		return dialog;
	}

	/**
	 * 添加，更新活动信息
	 */
	@Override
	public void promotionChanged() {
		waitingDialog = ProgressDialog.show(getContext(), "",
				getResources().getString(R.string.waiting), true);
		isUpdate = true;
		// With isUpdate set, page 1 replaces the whole list. The next load-more then increments
		// page and asks for page 2.
		page = 1;
		BindListTask bindListTask = new BindListTask(waitingDialog);
		bindListTask.execute();
	}

	/**
	 * 视图点击监听器
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contentsure_btn:
			contentDialog.dismiss();
			break;
		case R.id.contentcancel_btn:
			contentDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 加载数据的AsyncTask
	 * 
	 */
	public class BindListTask extends
			AsyncTask<String, Integer, List<RemoteService.PromotionInfo>> {

		/**
		 * This field shadows the outer waitingDialog. It is set only by the constructor that shows
		 * a dialog.
		 */
		private ProgressDialog waitingDialog;
		private boolean isShowDialog;

		public BindListTask(ProgressDialog waitingDialog) {
			super();
			this.waitingDialog = waitingDialog;
			// isShowDialog separates a full reload, which has a dialog to cancel, from a
			// load-more, which does not.
			isShowDialog = true;
		}

		public BindListTask() {
			super();
			isShowDialog = false;
		}

		@Override
		protected List<RemoteService.PromotionInfo> doInBackground(String... params) {
			List<RemoteService.PromotionInfo> promotions = null;
			try {
				// Exceptions leave the result null. The list is then unchanged and an error is
				// shown, but the dialog is still cancelled and loading is still marked complete.
				promotions = Promotion.getPromotions(page);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return promotions;
		}

		@Override
		protected void onPostExecute(List<RemoteService.PromotionInfo> result) {
			// A failed load-more asks for the same page next time.
			if (null == result && !isShowDialog) {
				page--;
			}
			// The connection is checked after the fetch. This only chooses which error toast to
			// show: the network message, or the server message when the result is null.
			if (Utils.isNetworkConnected(getContext())) {
				if (null != result) {
					setEnabled(true);
					// A full reload empties the shared items list and sets a new adapter over that
					// same list. It also turns paging back on before the page is added.
					if (isUpdate) {
						items.clear();
						isUpdate = false;
						promotionAdapter = new PromotionAdapter(getContext(),
								R.layout.item_promotion_layout, items);
						setAdapter(promotionAdapter);
						mHaveMoreDataToLoad = true;
					}
					// An empty page ends paging. After a full reload, an empty result leaves the
					// list empty.
					if (result.size() == 0) {
						mHaveMoreDataToLoad = false;
					} else {
						items.addAll(result);
						promotionAdapter.notifyDataSetChanged();
					}
					super.onPostExecute(result);
				} else {
					Utils.showToastError(getContext(), R.string.remote_server_error);
				}
			} else {
				Utils.showToastError(getContext(), R.string.login_network_error);
			}
			// The dialog cancel, loadMoreComplete and the re-enable below run on every path,
			// whether the load succeeded or failed.
			if (isShowDialog) {
				waitingDialog.cancel();
			}
			InshopPromotionContentView.this.loadMoreComplete();
			Promotion.getEditText().setEnabled(true);
		}
	}

	/**
	 * 长按事件监听器
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header, so only positions from 1 upward map to items.
		if (position > 0) {
			if (items.get(position - 1).images.length > 0)
				hasImages = true;
			else
				hasImages = false;
			((InshopActivity) getContext()).setIsPostMenu(true);
			((Activity) getContext()).registerForContextMenu(this);
			// hasImages must be set before this call, because onCreateContextMenu reads it to pick
			// the menu.
			showContextMenu();
			// This is stored after the menu is shown. The menu's item handlers run later, when an
			// entry is chosen, so they see this position.
			this.currentPromotion = position;
		}
		// Returning true consumes the long press.
		return true;
	}

	/**
	 * 点击事件监听器
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position > 0) {
			this.currentPromotion = position;
			watchImage();
		}
	}

	/**
	 * 应用长按菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The two menus differ only in whether the item has images. Both use the same header
		// title.
		if (hasImages) {
			menu.setHeaderTitle("请选择");
			((Activity) getContext()).getMenuInflater().inflate(
					R.menu.photo_handler, menu);
		} else {
			menu.setHeaderTitle("请选择");
			((Activity) getContext()).getMenuInflater().inflate(
					R.menu.no_photo_handler, menu);
		}
	}

	/**
	 * 长按菜单的监听器
	 */
	public boolean onContextItemSelected(MenuItem item) {
		// Items of R.menu.photo_handler and no_photo_handler.
		switch (item.getItemId()) {
		case R.id.watch_image:
			watchImage();
			break;
		case R.id.delete_promotion:
			deleteItem();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 删除条目
	 */
	public void deleteItem() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.dialog_prompt);
		builder.setMessage(R.string.ok_to_delete);
		builder.setPositiveButton(R.string.globa_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog's OK button turns paging back on and captures
						// currentPromotion in the callback now. A later click on another item
						// therefore cannot change which item gets removed.
						mHaveMoreDataToLoad = true;
						DeleteCallback dele = new DeleteCallback(
								currentPromotion);
						dele.send();
						loadMoreComplete();
					}
				});
		builder.setNegativeButton(R.string.globa_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 查看图片
	 */
	public void watchImage() {
		// Nothing happens when the item has no images.
		RemoteService.PromotionImageInfo[] info = items.get(currentPromotion - 1).images;
		if (info.length > 0) {
			Bundle bundle = new Bundle();
			for (int i = 0; i < info.length; i++) {
				// Image sources are stored under the keys "0", "1" and so on, in array order, for
				// TouchImageActivity.
				bundle.putString(String.valueOf(i), info[i].src.toString());
			}
			Intent intent = new Intent(getContext(), TouchImageActivity.class);
			intent.putExtras(bundle);
			getContext().startActivity(intent);
		} else {
			return;
		}
	}

	/**
	 * 删除的回调
	 * 
	 */
	public class DeleteCallback implements Callback<RemoteService.OperationResult> {

		private int position;

		public DeleteCallback(int position) {
			this.position = position;
		}

		/**
		 * This shows the waiting dialog in the outer field. success passes it to the reload task,
		 * which cancels it, and failure cancels it directly.
		 */
		public void send() {
			Promotion.removePromotions(items.get(position - 1).id, this);
			waitingDialog = ProgressDialog.show(getContext(), "", getResources()
					.getString(R.string.waiting), true);

		}

		@Override
		public void failure(RetrofitError error) {
			waitingDialog.cancel();
			Utils.showToastError(getContext(), R.string.remote_server_error);
		}

		@Override
		public void success(RemoteService.OperationResult result, Response response) {
			// After a delete, the whole list is fetched again from page 1 instead of removing the
			// row locally.
			isUpdate = true;
			page = 1;
			BindListTask bindListTask = new BindListTask(waitingDialog);
			bindListTask.execute();
		}

	}
}
