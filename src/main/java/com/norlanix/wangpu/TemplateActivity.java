/*
 * Shows SMS templates grouped by category in an expandable list, and opens the SMS sending screen
 * with the tapped template. A non-empty Utils.templateCache is shown at once. Otherwise the
 * category list is requested with this activity as the callback, and success starts a chain of
 * BindListTaskAdd tasks that load each category's items page by page. Each task starts the next
 * one from onPostExecute, so one request is in flight at a time while the tasks share
 * categoryIndex, sourcesOneItem, sourcesItem and keyList. The cache is filled only after the last
 * category ends with no failed page.
 */
package com.norlanix.wangpu;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ralretro.QQListView;
import com.norlanix.wangpu.model.Promotion;
import com.norlanix.wangpu.model.RemoteService.Category;
import com.norlanix.wangpu.model.RemoteService.CategoryItems;
import com.norlanix.wangpu.util.TemplateAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TemplateActivity extends SherlockActivity implements
		Callback<List<Category>> {
	private QQListView listView;
	/**
	 * Maps each category name to its loaded items, in the order the categories arrived. keyList
	 * holds the same names, so a group position maps to a key.
	 */
	private LinkedHashMap<String, List<CategoryItems>> sourcesItem;
	/**
	 * Items gathered so far for the category being loaded; a new list replaces it when the next
	 * category starts.
	 */
	private List<CategoryItems> sourcesOneItem;
	private List<String> keyList;
	private LinearLayout progressLayout;
	/**
	 * Position, in parentListSource and keyList, of the category the task chain is loading.
	 */
	private int categoryIndex;
	private TemplateAdapter adapter;
	private List<Category> parentListSource;
	/**
	 * Set once any page request ended in an error, which keeps the finished load out of the cache.
	 */
	private boolean pageFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_test_main);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initView();

		listView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				// groupPosition picks the category name from keyList, and childPosition picks the
				// template within that category's list.
				String message = sourcesItem.get(keyList.get(groupPosition))
						.get(childPosition).content;
				Intent intent = new Intent(TemplateActivity.this,
						SMSSalesActivity.class);
				intent.putExtra("MESSAGE", message);
				startTempIntent(intent);
				return false;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void initView() {
		categoryIndex = 0;
		listView = (QQListView) findViewById(R.id.home_expandableListView);
		listView.setVisibility(View.GONE);
		progressLayout = (LinearLayout) findViewById(R.id.arrival_loading_indicator);

		listView.setHeaderView(getLayoutInflater().inflate(
				R.layout.group_header, listView, false));

		sourcesOneItem = new ArrayList<CategoryItems>();
		parentListSource = new ArrayList<Category>();

		// Any non-empty cache counts as a hit. It is filled only once every category has loaded
		// with no failed page.
		if (Utils.templateCache.size() > 0) {
			sourcesItem = Utils.templateCache;
			keyList = new ArrayList<String>();
			for (Entry<String, List<CategoryItems>> key : sourcesItem
					.entrySet()) {
				keyList.add(key.getKey());
			}

			adapter = new TemplateAdapter(this, listView, keyList, sourcesItem);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
		} else {
			Promotion.getSMSTemplates(this);
		}
	}

	@Override
	public void failure(RetrofitError error) {
		Utils.showToastError(TemplateActivity.this, R.string.login_network_error);
		progressLayout.setVisibility(View.GONE);
	}

	@Override
	public void success(List<Category> list, Response response) {
		if (list.size() > 0) {
			// One shared empty list is the placeholder for every category until its task chain
			// stores the real items.
			List<CategoryItems> newNull = new ArrayList<CategoryItems>();
			sourcesItem = new LinkedHashMap<String, List<CategoryItems>>();
			keyList = new ArrayList<String>();
			parentListSource.addAll(list);
			// parentListSource starts empty, so after addAll its size equals list.size(). For
			// example, categories A and B give keyList [A, B] and the map {A: [], B: []} before
			// page 0 of category 0 is requested.
			for (int i = 0; i < parentListSource.size(); i++) {
				keyList.add(String.valueOf(list.get(i).category_name));
				sourcesItem.put(String.valueOf(list.get(i).category_name),newNull);
			}
			BindListTaskAdd bindTask = new BindListTaskAdd(categoryIndex, 0);
			bindTask.execute();
			adapter = new TemplateAdapter(TemplateActivity.this, listView, keyList, sourcesItem);
			listView.setAdapter(adapter);
		} else {
			progressLayout.setVisibility(View.GONE);
		}

	}

	public class BindListTaskAdd extends
			AsyncTask<String, Integer, List<CategoryItems>> {
		private int id;
		private int page;
		private int position;

		/**
		 * index is the category position. Its server id is read now, and position is kept so the
		 * finished items go under the matching key.
		 */
		public BindListTaskAdd(int index, int page) {
			this.id = parentListSource.get(index).id;
			this.page = page;
			this.position = index;
		}

		@Override
		protected List<CategoryItems> doInBackground(String... params) {
			// Stays null on any error, which onPostExecute treats like an empty page and ends that
			// category, but then the load is not cached.
			List<CategoryItems> resultAdd = null;
			try {
				resultAdd = Promotion.getSMSTemplateItems(id, page);
			} catch (RetrofitError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultAdd;
		}

		@Override
		protected void onPostExecute(List<CategoryItems> resultAdd) {
			// A non-empty page is appended and the next page of the same category is requested.
			// categoryIndex is unchanged here.
			if (resultAdd != null && resultAdd.size() > 0) {
				sourcesOneItem.addAll(resultAdd);
				page++;
				BindListTaskAdd bindTask = new BindListTaskAdd(categoryIndex, page);
				bindTask.execute();
			} else {
				// For example, if category 0 returns items on pages 0 and 1 and nothing on page 2,
				// both pages go under keyList[0]. categoryIndex then becomes 1, and category 1
				// starts at page 0.
				page = 0;
				categoryIndex++;
				sourcesItem.put(keyList.get(position), sourcesOneItem);
				adapter.notifyDataSetChanged();
				// A null result means the request threw, unlike an empty list, which only ends the
				// category.
				pageFailed |= resultAdd == null;
				if (categoryIndex < keyList.size()) {
					sourcesOneItem = new ArrayList<CategoryItems>();
					BindListTaskAdd bindTask = new BindListTaskAdd(categoryIndex, page);
					bindTask.execute();
				} else {
					if (pageFailed) {
						Utils.showToastError(TemplateActivity.this, R.string.login_network_error);
					} else {
						Utils.templateCache.putAll(sourcesItem);
					}
					progressLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}
			super.onPostExecute(resultAdd);
		}
	}

	public void startTempIntent(Intent intent) {
		// Forwards customizer_category, COUNT_SIZE and the string array under ONE in the
		// PHONE_LIST bundle, all read from the intent that opened this screen, so that intent must
		// carry every one of them.
		intent.putExtra("customizer_category", getIntent().getExtras()
				.getInt("customizer_category"));
		intent.putExtra("COUNT_SIZE", getIntent().getExtras().getInt(
				"COUNT_SIZE"));
		Bundle map = new Bundle();
		map.putSerializable("ONE", (String[]) getIntent().getBundleExtra(
				"PHONE_LIST").getSerializable("ONE"));
		intent.putExtra("PHONE_LIST", map);
		// CLEAR_TOP removes any activities above an existing SMSSalesActivity in the task, and
		// finish drops this screen, so back does not return here.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
