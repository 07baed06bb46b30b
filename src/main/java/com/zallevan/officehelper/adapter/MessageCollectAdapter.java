/*
 * Binds a list of Collect records to list rows, reusing a ViewHolder kept in each row's tag.
 * getView sets the sender avatar and name, then switches on the content type to show plain text, a
 * picture whose link opens ImagePagerActivity, or an article with a title, body and picture.
 * Pictures are decoded from a local file or fetched through AsyncImageLoader. Each ImageView is
 * tagged with its path, so a late callback paints only a view still bound to that path.
 * setCollects does not call notifyDataSetChanged, so the list redraws only when the caller does.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.message.ImagePagerActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.protocol.send.Collect;
import com.zallevan.officehelper.pubaccount.data.PubAccountDataUpdate;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.SmileyParser;
import com.zallevan.officehelper.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageCollectAdapter extends BaseAdapter {
	/* 收藏数据源 */
	private List<Collect> collects = new ArrayList<Collect>();

	// 上下文对象
	private Context mContext;
	/**
	 * Prefix added to content picture paths in initPicView; avatars and the full-size viewer use
	 * PrefName.getServerUrl() instead.
	 */
	private String url = "";
	// 布局加载对象
	private LayoutInflater inflater;
	private ContactDataUpdate contactDataUpdate;
	private PubAccountDataUpdate accountDataUpdate;
	private MessageDataUpdate messageDataUpdate;
	/**
	 * Turns smiley codes in text and article bodies into displayable text before setText.
	 */
	SmileyParser parser;
	/**
	 * Loader shared by all content pictures, while initUserPhoto creates a new loader for every
	 * avatar.
	 */
	AsyncImageLoader imageLoader;

	/**
	 * 构造函数
	 * 
	 * @param imContext 上下文
	 */
	public MessageCollectAdapter(Context imContext, String urL1) {
		this.mContext = imContext;
		url = urL1;
		parser = new SmileyParser(imContext);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contactDataUpdate = ContactDataUpdate.getInstance();
		accountDataUpdate = new PubAccountDataUpdate(imContext);
		messageDataUpdate = new MessageDataUpdate(imContext);
		imageLoader = new AsyncImageLoader();
	}

	/**
	 * 获取数据集
	 */
	public List<Collect> getCollects() {
		return collects;
	}

	/**
	 * 设置数据集
	 */
	public void setCollects(List<Collect> collects) {
		// Keeps the caller's list itself, not a copy; null is allowed and makes getCount return 0.
		this.collects = collects;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (collects != null) {
			count = collects.size();
		}
		return count;
	}

	@Override
	public Object getItem(int i) {
		// Returns null for every position, so rows must be read through getCollects rather than
		// through the adapter's item methods.
		return null;
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * 按收藏内容类型（文本、图片、图文消息）显示每一项
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A new row inflates the layout once and caches its child views in a ViewHolder on the
		// row's tag; a recycled row just reads the holder back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_message_collect_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.userPhoto = (ImageView) convertView.findViewById(R.id.message_collect_row_iv);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.message_collect_row_name);
			viewHolder.textContent = (TextView) convertView.findViewById(R.id.message_collect_row_content);
			viewHolder.contentImg = (ImageView) convertView.findViewById(R.id.message_collect_row_img);
			viewHolder.linkImg = (TextView) convertView.findViewById(R.id.message_collect_row_img_tv);
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.message_collect_row_a_ly);
			viewHolder.titletv = (TextView) convertView.findViewById(R.id.message_collect_row_a_title);
			viewHolder.contenttv = (TextView) convertView.findViewById(R.id.message_collect_row_a_content);
			viewHolder.aImage = (ImageView) convertView.findViewById(R.id.message_collect_row_a_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding, such as a position past the end of a list that shrank, is
		// printed, and the row is returned as far as it was bound.
		try {

			final Collect collect = collects.get(position);

			initUserPhoto(viewHolder.userPhoto, collect.getSenderIcon());
			viewHolder.userName.setText(collect.getFromName());
			// Each case sets the visibility of all four content areas because a recycled row may
			// still show another type; any other type leaves them as they were last set.
			switch (collect.getContentType()) {
				case 0:
					viewHolder.layout.setVisibility(View.GONE);
					viewHolder.textContent.setVisibility(View.VISIBLE);

					viewHolder.linkImg.setVisibility(View.GONE);
					viewHolder.contentImg.setVisibility(View.GONE);
					viewHolder.textContent.setText(parser.replace(collect.getContent()));
					break;
				case 1:
					viewHolder.layout.setVisibility(View.GONE);
					viewHolder.textContent.setVisibility(View.GONE);
					viewHolder.linkImg.setVisibility(View.VISIBLE);
					viewHolder.contentImg.setVisibility(View.VISIBLE);

					initPicView(viewHolder.contentImg, collect.getContent());
					// The listener is replaced on every bind of an image row, so a tap opens the
					// picture of the current record rather than one captured by an earlier
					// binding.
					viewHolder.linkImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The viewer gets a one-element URL array built from the server
							// address and the stored path, plus the same URL as its default
							// bitmap.
							String image_urls = PrefName.getServerUrl() + collect.getContent();
							Intent intent = new Intent(mContext, ImagePagerActivity.class);
							String[] imgArr = { image_urls };
							intent.putExtra("image_urls", imgArr);
							intent.putExtra("ext.not.show.indicator", false);
							intent.putExtra("ext.default.bitmap", image_urls);
							mContext.startActivity(intent);
						}
					});
					break;
				case 2:
					viewHolder.layout.setVisibility(View.VISIBLE);
					viewHolder.textContent.setVisibility(View.GONE);
					viewHolder.linkImg.setVisibility(View.GONE);
					viewHolder.contentImg.setVisibility(View.GONE);
					// Article rows use content as the title, contentExt2 as the body and
					// contentExt1 as the picture path.
					viewHolder.titletv.setText(collect.getContent());
					viewHolder.contenttv.setText(parser.replace(collect.getContentExt2()));
					initPicView(viewHolder.aImage, collect.getContentExt1());
					break;

				default:
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private void initPicView(final ImageView imageView, final String picpre) {
		Bitmap d = null;
		// Tagging first lets the async callback below check that the view has not been rebound to
		// another path before it paints.
		imageView.setTag(picpre);
		// A blank or null path loads nothing and leaves whatever bitmap the view already holds.
		if (StringUtil.isNotBlank(picpre)) {
			// 本地文件直接解码，否则从服务器异步加载
			if (picpre.contains("officehelper")) {
				// A path containing the string officehelper is decoded from the file system; if
				// decoding fails, d stays null and the view keeps its current bitmap.
				d = BitmapFactory.decodeFile(picpre);
			} else {
				// A non-null return is shown at once. Otherwise the callback sets the bitmap when
				// loading completes, if the view is still bound to this path.
				d = imageLoader.loadDrawable(this.url + picpre, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if (picpre.equals(imageView.getTag())) {
							imageView.setImageBitmap(imageDrawable);
						}
					}
				});
			}
		}
		if (d != null) {
			imageView.setImageBitmap(d);
		}
	}

	// 初始化用户头像
	private void initUserPhoto(final ImageView imageView, final String url) {
		System.out.println("打印出收藏用户图片的url=======" + PrefName.getServerUrl() + url);
		// The tag is the raw icon path. The callback calls findViewWithTag on the view itself,
		// which returns the view only while its tag still equals that path.
		imageView.setTag(url);
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		Bitmap drawable = asyncImageLoader.loadDrawable(PrefName.getServerUrl() + url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				ImageView imageViewByTag = (ImageView) imageView.findViewWithTag(url);
				if (imageViewByTag != null) {
					// Avatars are rounded both when they arrive later and when the loader returns
					// one at once.
					imageViewByTag.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
				}
			}
		});
		if (drawable != null) {
			imageView.setImageBitmap(ImageTool.getRoundedBitmap(drawable));
		}
	}

	/**
	 * Sets the avatar and name of a collect on the given views, the same steps getView performs
	 * inline for its own row.
	 */
	private void initUserInof(Collect collect, ImageView iconView, TextView tv) {
		initUserPhoto(iconView, collect.getSenderIcon());
		tv.setText(collect.getFromName());
	}

	/**
	 * 缓存每一项的子控件
	 */
	private class ViewHolder {
		public ImageView userPhoto;
		public ImageView contentImg;
		public ImageView aImage;
		public TextView userName;
		public TextView textContent;// 文本
		public TextView linkImg;
		public TextView titletv;// a消息 title
		public TextView contenttv;// a消息 content
		public LinearLayout layout;// a消息布局
	}
}
