/*
 * Lists the device's photo albums, each with its newest image as a cover and an image count,
 * reloading them from NewAlbumHelper each time the screen is created. Tapping an album opens
 * NewImageGridActivity for request 1 and passes that album's images, the caller's existing count
 * and the album name. A RESULT_OK reply with data is returned unchanged as this screen's own
 * result and the screen closes. Any other reply leaves the list open.
 */
package com.zallevan.officehelper.activity.mysign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.BitmapCache;
import com.zallevan.officehelper.activity.mysign.mode.NewImageBucket;
import com.zallevan.officehelper.activity.mysign.mode.NewImageItem;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤选图：相册列表。点一个相册打开NewImageGridActivity，选好的图片路径以"select"列表原样返回。
 * 传入"selectCount"为调用方已有的图片数。
 */
public class PicSelectActivity extends BaseActivityWithPattern implements View.OnClickListener {

	/**
	 * The request code that onActivityResult matches.
	 */
	private static final int REQUEST_SELECT_IMAGES = 1;

	private List<NewImageBucket> buckets = new ArrayList<NewImageBucket>();
	/**
	 * How many images the caller already holds; it is forwarded to the grid as "Count".
	 */
	private int selectCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_select);
		selectCount = getIntent().getIntExtra("selectCount", 0);
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText("相册");
		ToolBar.left_btn.setOnClickListener(this);

		NewAlbumHelper helper = NewAlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// refresh=true re-reads the media store each time this screen opens, so newly taken photos
		// appear.
		buckets.addAll(helper.getImagesBucketList(true));

		ListView listView = (ListView) findViewById(R.id.pic_select_lv);
		listView.setEmptyView(findViewById(R.id.pic_select_empty_tv));
		listView.setAdapter(new BucketAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NewImageBucket bucket = buckets.get(position);
				Intent intent = new Intent(PicSelectActivity.this, NewImageGridActivity.class);
				intent.putExtra(NewImageGridActivity.EXTRA_IMAGE_LIST,
						new ArrayList<NewImageItem>(bucket.imageList));
				intent.putExtra("Count", selectCount);
				intent.putExtra("mPhotName", bucket.bucketName);
				startActivityForResult(intent, REQUEST_SELECT_IMAGES);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT_IMAGES && resultCode == Activity.RESULT_OK && data != null) {
			// The grid's intent is forwarded as it is, so its extras reach the caller unchanged.
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.toolbar_left_back_btn) {
			finish();
		}
	}

	private class BucketAdapter extends BaseAdapter {
		/**
		 * One bitmap cache per adapter, shared by all rows.
		 */
		private BitmapCache cache = new BitmapCache();
		private BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
			@Override
			public void imageLoad(ImageView iv, Bitmap bmp, Object... params) {
				// Rows are recycled, so the bitmap is applied only if the row's tag still equals
				// the first extra param. getView sets that tag to the cover's image path.
				if (iv != null && bmp != null && params[0] != null && params[0].equals(iv.getTag())) {
					iv.setImageBitmap(bmp);
				}
			}
		};

		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(PicSelectActivity.this, R.layout.pic_select_bucket_row, null);
			}
			ImageView cover = (ImageView) convertView.findViewById(R.id.pic_bucket_cover_iv);
			TextView name = (TextView) convertView.findViewById(R.id.pic_bucket_name_tv);
			TextView count = (TextView) convertView.findViewById(R.id.pic_bucket_count_tv);
			NewImageBucket bucket = buckets.get(position);
			name.setText(bucket.bucketName);
			count.setText(bucket.count + "张");
			// Cleared first so a recycled row does not show the previous album's cover while the
			// new one loads.
			cover.setImageBitmap(null);
			if (bucket.imageList != null && bucket.imageList.size() > 0) {
				// Images run newest first, so the cover is the album's latest photo.
				NewImageItem first = bucket.imageList.get(0);
				cover.setTag(first.imagePath);
				cache.displayBmp(cover, first.thumbnailPath, first.imagePath, callback);
			}
			return convertView;
		}
	}
}
