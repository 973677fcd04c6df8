/*
 * Lists SMS message templates by category with paged loading. On construction it asks Promotion
 * for the categories; success fills the spinner and builds one empty item list per category.
 * Picking a spinner entry resets paging and runs BindListTask, which fetches page 1 for that
 * category on a background thread and installs a new adapter. Reaching the end of the
 * EndlessListView runs BindListTaskAdd, which fetches the next page and appends it. positionId,
 * mCountPage and mHaveMoreDataToLoad are shared state read by both tasks.
 */
package com.norlanix.wangpu.views;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlanix.wangpu.R;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.model.Promotion;
import com.norlanix.wangpu.model.RemoteService.Category;
import com.norlanix.wangpu.model.RemoteService.CategoryItems;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessageTemplateView extends RelativeLayout implements
		OnItemClickListener, EndlessListView.OnLoadMoreListener,
		Callback<List<Category>> {

	private EndlessListView templatesList;
	private List<Category> listCategory;
	private List<String> listCategoryName;
	private BaseAdapter adapterListView;
	private View progressbar;
	private Spinner spinner;
	private TextView errorNotWorkText;
	private ArrayAdapter<String> adapterSpinner;
	/**
	 * One item list per category, in the same order as listCategory; null until the category
	 * request succeeds.
	 */
	private List<List<CategoryItems>> lists;
	/**
	 * Spinner index of the category being shown; indexes both listCategory and lists.
	 */
	private int positionId;
	/**
	 * Page numbers start at 1 and each load-more raises this before its task runs, so after two
	 * load-mores page 3 is requested.
	 */
	private int mCountPage = 1; // 当前页
	/**
	 * Becomes false only when a load-more task gets null back; an empty page does not clear it.
	 */
	private boolean mHaveMoreDataToLoad; // 是否还有更多数据需要读取

	public MessageTemplateView(Context context) {
		super(context);
		LayoutInflater i = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		i.inflate(R.layout.view_msg_template_list, this);
		positionId = 0;
		// 初始化
		progressbar = this.findViewById(R.id.rogressbar);
		spinner = (Spinner) this.findViewById(R.id.msg_templates);
		errorNotWorkText = (TextView) this.findViewById(R.id.error_break_network);
		mHaveMoreDataToLoad = true;
		listCategory = new ArrayList<Category>();
		listCategoryName = new ArrayList<String>();
		adapterSpinner = new ArrayAdapter<String>(getContext(),
				R.layout.my_spinner, listCategoryName);
		adapterSpinner
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The spinner adapter wraps listCategoryName itself, so names added in success appear
		// after notifyDataSetChanged.
		spinner.setAdapter(adapterSpinner);

		/** spinner操作 **/
		Promotion.getSMSTemplates(this);
		templatesList = (EndlessListView) this
				.findViewById(R.id.templatesListView);
		templatesList.setOnItemClickListener(this);
		templatesList.setOnLoadMoreListener(this); // 加载监听
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Kept disabled until the first page's reply arrives, so positionId does not
				// change while the task uses it.
				spinner.setEnabled(false); // 锁定spinner防止用户调用
				// Changing category restarts at page 1 and allows loading more again.
				mCountPage = 1;
				mHaveMoreDataToLoad = true;
				templatesList.setVisibility(View.GONE);
				progressbar.setVisibility(View.VISIBLE);
				positionId = position;
				BindListTask bindListTask = new BindListTask();
				bindListTask.execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String listText = lists.get(positionId).get(position).content;

	}

	/** 加载更多数据 **/
	private void loadMoreData() {
		mCountPage++;
		BindListTaskAdd bindListTaskAdd = new BindListTaskAdd();
		bindListTaskAdd.execute();
	}

	/** EndlessListView 上拉加载的操作 **/
	@Override
	public boolean onLoadMore() {
		// Returns the flag as it stands before this page's task ends; a null result from that task
		// sets it false for later calls.
		if (mHaveMoreDataToLoad) {
			loadMoreData();
		}
		return this.mHaveMoreDataToLoad;
	}

	@Override
	public void failure(RetrofitError error) {
		progressbar.setVisibility(View.GONE);
		Utils.showToastError(getContext(), R.string.login_network_error);
		this.errorNotWorkText.setVisibility(View.VISIBLE);
	}

	@Override
	public void success(List<Category> list,Response response) {
		this.errorNotWorkText.setVisibility(View.GONE);
		// 加载spinner
		for (int i = 0; i < list.size(); i++) {
			listCategory.add(list.get(i));
			listCategoryName.add(list.get(i).category_name);
		}

		adapterSpinner.notifyDataSetChanged();

		// 二维数组
		lists = new ArrayList<List<CategoryItems>>();
		for (int i = 0; i < list.size(); i++) {
			List<CategoryItems> newList = new ArrayList<CategoryItems>();
			lists.add(newList);
		}
	}

	public class BindListTask extends
			AsyncTask<String, Integer, List<CategoryItems>> {

		@Override
		protected List<CategoryItems> doInBackground(String... params) {
			try {
				// Waits two seconds before the request; the fetch itself is a blocking call on
				// this background thread.
				Thread.sleep(2000L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			List<CategoryItems> list = null;
			try {
				// Any exception here yields null, which onPostExecute shows as the error state.
				list = Promotion.getSMSTemplateItems(
						listCategory.get(positionId).id, mCountPage);
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<CategoryItems> result) {
			if (result != null) {
				// A non-empty page replaces the category's items and installs a fresh adapter; an
				// empty page leaves the list hidden and shows the error toast. The spinner is
				// re-enabled on every path.
				if (result.size() > 0) {
					lists.get(positionId).clear();
					lists.get(positionId).addAll(result);
					// Rows and count are read from lists.get(positionId) at draw time, so they
					// follow the current positionId rather than the one this task loaded.
					adapterListView = new BaseAdapter() {

						@Override
						public View getView(final int position,
								View contentView, ViewGroup parent) {
							final View rowView = null;
							if (rowView == null) {
								LayoutInflater inflater = (LayoutInflater) parent
										.getContext().getSystemService(
												Context.LAYOUT_INFLATER_SERVICE);
								contentView = inflater.inflate(
										R.layout.row_msg_template_list, null);
								TextView price = (TextView) contentView
										.findViewById(R.id.price);
								TextView label = (TextView) contentView
										.findViewById(R.id.label);
								label.setText(lists.get(positionId)
										.get(position).content);
							}
							return contentView;
						}

						@Override
						public long getItemId(int id) {
							return id;
						}

						@Override
						public Object getItem(int id) {
							return id;
						}

						@Override
						public int getCount() {
							return lists.get(positionId).size();
						}
					};
					templatesList.setAdapter(adapterListView);
					templatesList.setVisibility(View.VISIBLE);
					progressbar.setVisibility(View.GONE);
					spinner.setEnabled(true);
				} else {
					// 页数为空的情况
					spinner.setEnabled(true);
					progressbar.setVisibility(View.GONE);
					Utils.showToastError(getContext(),
							R.string.login_network_error);
				}
				errorNotWorkText.setVisibility(View.GONE);
			} else {
				// 模板页面出错的显示
				Utils.showToastError(getContext(),
						R.string.login_network_error);
				spinner.setEnabled(true);
				progressbar.setVisibility(View.GONE);
				errorNotWorkText.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}

	public class BindListTaskAdd extends
			AsyncTask<String, Integer, List<CategoryItems>> {
		// The category this page belongs to, even if the spinner moves on while it loads.
		private final int position = positionId;

		@Override
		protected List<CategoryItems> doInBackground(String... params) {
			List<CategoryItems> newList = null;
			try {
				Thread.sleep(2000L);
				// Reads mCountPage when the thread runs, after loadMoreData has raised it.
				newList = Promotion.getSMSTemplateItems(
						listCategory.get(position).id, mCountPage);
				return newList;
			} catch (RetrofitError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<CategoryItems> resultAdd) {

			if (resultAdd != null) {
				// Needs adapterListView to exist, which holds once a first page has loaded; the
				// items go to the category captured when the task was created.
				lists.get(position).addAll(resultAdd);
				adapterListView.notifyDataSetChanged();
			} else {
				// Only a failed request ends paging; loadMoreComplete is called on both paths.
				mHaveMoreDataToLoad = false;
			}
			templatesList.loadMoreComplete(); // 加载完成
			super.onPostExecute(resultAdd);
		}
	}
}
