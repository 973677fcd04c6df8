package com.norlanix.wangpu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 选择图片: the phone's images grouped by folder. A tap on an image returns it as a file:// Uri
 * in "IMAGE_ADS"; back without a choice returns no data.
 */
public class PickMultiActivity extends SherlockActivity implements AdapterView.OnItemClickListener {

	private GridView grid;

	// folder name -> image paths, newest first
	private LinkedHashMap<String, List<String>> folders = new LinkedHashMap<String, List<String>>();

	private List<String> folderNames = new ArrayList<String>();

	private List<String> images;// the open folder's images; null while the folders show

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_multi);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		grid = (GridView) findViewById(R.id.pick_grid_id);
		grid.setOnItemClickListener(this);
		String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { permission }, 1);
		} else {
			loadFolders();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		loadFolders();
	}

	public void loadFolders() {
		folders.clear();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String folder = cursor.getString(1);
				if (!folders.containsKey(folder)) {
					folders.put(folder, new ArrayList<String>());
				}
				folders.get(folder).add(cursor.getString(0));
			}
			cursor.close();
		}
		folderNames = new ArrayList<String>(folders.keySet());
		showFolders();
	}

	public void showFolders() {
		images = null;
		setTitle(R.string.pick_image_title);
		grid.setAdapter(new PickAdapter(folderNames));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (images == null) {
			setTitle(folderNames.get(position));
			images = folders.get(folderNames.get(position));
			grid.setAdapter(new PickAdapter(images));
		} else {
			Intent data = new Intent();
			data.putExtra("IMAGE_ADS", Uri.fromFile(new File(images.get(position))));
			setResult(RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	/**
	 * Folder cells show the newest image, the name and the count; image cells only the image.
	 */
	public class PickAdapter extends BaseAdapter {
		private List<String> list;

		public PickAdapter(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.pick_image_item, parent, false);
			}
			TextView title = (TextView) convertView.findViewById(R.id.pick_title);
			String path;
			if (images == null) {
				List<String> folder = folders.get(list.get(position));
				path = folder.get(0);
				title.setText(list.get(position) + "（" + folder.size() + "）");
				title.setVisibility(View.VISIBLE);
			} else {
				path = list.get(position);
				title.setVisibility(View.GONE);
			}
			Utils.ImageLoadHandler((ImageView) convertView.findViewById(R.id.pick_image),
					"file://" + path, 0);
			return convertView;
		}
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
		// back from a folder returns to the folder list
		if (images != null) {
			showFolders();
			return;
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
