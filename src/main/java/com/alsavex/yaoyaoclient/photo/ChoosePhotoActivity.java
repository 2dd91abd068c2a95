/*
 * Image picker screen. onCreate queries the media store for every image file path, newest first,
 * and shows them in a grid. A tap toggles a ShopImageData in selected, matched by file path and
 * capped at maxNum. The title bar's 完成 button, or the first pick when maxNum is 1, returns
 * selected as "arrayPhotos" with RESULT_OK. Each grid cell shows its check mark by looking its
 * path up in selected, so every change calls notifyDataSetChanged.
 */
package com.alsavex.yaoyaoclient.photo;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.alsavex.yaoyaoclient.R;
import com.alsavex.yaoyaoclient.common.LKTitleBarActivity;
import com.alsavex.yaoyaoclient.common.WidgetFactory;

import java.util.ArrayList;

/**
 * 选择照片：列出手机里的图片，最多选maxNum张，选好后以"arrayPhotos"返回
 */
public class ChoosePhotoActivity extends LKTitleBarActivity {
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<ShopImageData> selected = new ArrayList<ShopImageData>();
	private int maxNum;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_picker);
		setTitle("选择照片");
		// Defaults to 1 when the extra is absent, and then a single tap finishes the screen.
		maxNum = getIntent().getIntExtra("maxNum", 1);
		getTitleBar().addRightViewItem(WidgetFactory.createMyTitleText(this, "完成"), null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishWithSelected();
					}
				});
		// Only the DATA column, the file path, is read. DATE_ADDED DESC puts the newest image at
		// grid position 0.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves paths empty and the grid blank. The cursor is read to the end and
		// closed before the adapter is created.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		GridView grid = (GridView) findViewById(R.id.gridGallery);
		adapter = new PhotoAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A path that is already picked gets unpicked; otherwise the cap is checked before
				// adding. Example: with maxNum 3 and 3 picked, the toast shows and nothing is
				// added.
				ShopImageData photo = find(paths.get(position));
				if (photo != null) {
					selected.remove(photo);
				} else if (selected.size() >= maxNum) {
					showToast("最多选择" + maxNum + "张照片");
				} else {
					photo = new ShopImageData();
					photo.oriPath = paths.get(position);
					selected.add(photo);
					// In single-photo mode the screen returns right after the first pick, with no
					// need to press 完成.
					if (maxNum == 1) {
						finishWithSelected();
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Linear search by path. oriPath is always set before an item is added, so equals is never
	 * called on null.
	 */
	private ShopImageData find(String path) {
		for (ShopImageData photo : selected) {
			if (photo.oriPath.equals(path)) {
				return photo;
			}
		}
		return null;
	}

	private void finishWithSelected() {
		Intent data = new Intent();
		// ShopImageData is Parcelable, so the list can go into the Intent as a Parcelable
		// ArrayList.
		data.putParcelableArrayListExtra("arrayPhotos", selected);
		setResult(RESULT_OK, data);
		finish();
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gallery_picture_item, parent, false);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes each image at 1/8 of its width and height, which is 1/64 of the pixels. This
			// happens again on every getView call, with no cache.
			options.inSampleSize = 8;
			((ImageView) convertView.findViewById(R.id.imgQueue))
					.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
			// Visibility is set in both directions because a recycled convertView may come from a
			// selected cell.
			convertView.findViewById(R.id.imgQueueMultiSelected)
					.setVisibility(find(paths.get(position)) != null ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
