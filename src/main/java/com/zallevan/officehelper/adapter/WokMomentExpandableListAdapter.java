/*
 * Feeds an expandable list in which each group row is a News post and each child row is one
 * Comment on it, both read from the same list of News. getGroupView binds the post's avatar, text,
 * address, time, likes and image grid. Its click listeners pass work to the caller's Handler as
 * messages: what 0 carries is a post id to delete, what 2 a WorkMomentReviewSend, and what 3 a
 * post id. Image clicks open a pager activity, and long clicks offer to download the picture into
 * the picture folder. popupWindowReview builds the comment input popup and also reports through
 * message 2.
 */
package com.zallevan.officehelper.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.WorkMomentUserActivity;
import com.zallevan.officehelper.activity.message.ImagePagerActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.protocol.result.Comment;
import com.zallevan.officehelper.protocol.result.News;
import com.zallevan.officehelper.protocol.send.WorkMomentReviewSend;
import com.zallevan.officehelper.server.impl.DownlaodFile;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.SmileyParser;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.CollapsibleTextView;
import com.zallevan.officehelper.widget.MyGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Group ids and child ids are plain positions, so the list must be rebound whenever the News list
 * or any comment list changes.
 */
public class WokMomentExpandableListAdapter  extends BaseExpandableListAdapter{

	/**
	 * Kept as the concrete activity type because the adapter uses its shared preferences,
	 * JumpToActivity, setResult and window.
	 */
	private BaseActivityWithPattern context;
	/**
	 * setList replaces the reference without calling notifyDataSetChanged, so callers must notify
	 * after swapping lists.
	 */
	private List<News> list = new ArrayList<News>();
	
	AsyncImageLoader imageLoader;
	Handler mHandler;
	ContactDataUpdate mContactDataUpdate;
	
	int msgId = 0;
	String userId = "";
	boolean isLoginUser = true;
	private String url = "";
	/**
	 * Name and id of the logged-in user, read once in the constructor. The id decides whether the
	 * delete link shows and is sent as the reviewer when liking.
	 */
	String longUser = "";
	String longUserId = "";
	
	public List<News> getList() {
		return list;
	}

	public void setList(List<News> list) {
		this.list = list;
	}

	public WokMomentExpandableListAdapter(BaseActivityWithPattern context,Handler mHandler){
		this.context = context;
		this.mHandler = mHandler;
		imageLoader = new AsyncImageLoader();
		// Both fall back to an empty string when unset. With an empty id, the delete link shows
		// only for posts whose user id is also empty.
		longUser = context.mSharedPreferences.getString("username", "");
		longUserId =  context.mSharedPreferences.getString("userid", "");
		mContactDataUpdate = ContactDataUpdate.getInstance();
		parser = new SmileyParser(context);
		// Server base URL prefixed to every relative avatar and image path below.
		url = PrefName.getServerUrl();
	}
	
	//返回父节点的个数
	@Override
	public int getGroupCount() {
		// Only this count guards against a null list. The other accessors assume the list is set
		// and the positions are valid.
		return list!=null?list.size():0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int childSize = 0;
		// A post with a null comment list reports zero children instead of failing.
		if (list.get(groupPosition).getComment() != null) {
			childSize = list.get(groupPosition).getComment().size();
		}
		return childSize;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getComment().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// False because ids are positions, which shift when posts are added or removed.
		return false;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getGroupView(final int position, final boolean isExpanded, View convertView,
			ViewGroup parent) {
		final ViewHolder viewHolder;
		
		// Standard view-holder reuse: a fresh row is inflated and its views cached in the tag
		// once, and recycled rows reuse the cached holder.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_work_moment_row, null);
			viewHolder.photImage    = (ImageView) convertView.findViewById(R.id.work_moment_row_photo);
			viewHolder.userNameText = (TextView) convertView.findViewById(R.id.work_moment_row_name);
			viewHolder.explainText = (TextView) convertView.findViewById(R.id.work_moment_row_explain);
			viewHolder.contentText  = (CollapsibleTextView) convertView.findViewById(R.id.work_moment_row_content);
			viewHolder.contentOpText = (TextView) convertView.findViewById(R.id.work_moment_row_content_op);
			viewHolder.gridView     = (MyGridView)   convertView.findViewById(R.id.work_moment_row_photo_gridview);
			viewHolder.timeText     = (TextView) convertView.findViewById(R.id.work_moment_row_time);
			viewHolder.likeText     = (TextView) convertView.findViewById(R.id.work_moment_row_like_text);
			viewHolder.delText     = (TextView) convertView.findViewById(R.id.work_moment_row_delete);
			viewHolder.likely       = (LinearLayout) convertView.findViewById(R.id.work_moment_row_like);
			viewHolder.weritely     = (LinearLayout) convertView.findViewById(R.id.work_moment_row_werite);
			viewHolder.likeVeiwLy   = (LinearLayout) convertView.findViewById(R.id.work_moment_row_like_ly);
			viewHolder.likeContent  = (TextView) convertView.findViewById(R.id.work_moment_row_like_content);
			viewHolder.iv          = (ImageView) convertView.findViewById(R.id.work_moment_row_iv);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Every field and listener below is set on both branches of each condition, so a recycled
		// row never keeps values from its previous post.
		getImage(viewHolder.photImage, list.get(position).getAvatar());
		if (StringUtil.isNotBlank(list.get(position).getImagePreURL()) && null != viewHolder.gridView) {
			viewHolder.gridView.setVisibility(View.VISIBLE);
			// The preview list fills the grid, while the full-size list drives clicks and long
			// clicks by the same index. The two comma-separated lists must therefore hold the same
			// number of entries in the same order.
			final String [] urls = list.get(position).getImagePreURL().split(",");
			viewHolder.gridView.setAdapter(new WorkMomentImageAdapter(context,urls,url));
			final String [] urlimages = list.get(position).getImageURL().split(",");
			viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent intent = new Intent(context, ImagePagerActivity.class);
					String[] fullUrls = new String[urlimages.length];
					for (int i = 0; i < urlimages.length; i++) {
						fullUrls[i] = url+urlimages[i];
					}
					intent.putExtra("image_urls", fullUrls);
					intent.putExtra("image_index", position);
					context.startActivity(intent);
				}
			});
			viewHolder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The file name keeps the leading slash. For a path "pic/2/a.jpg" the
					// substring is "/a.jpg", which saveMessagePic appends straight onto the
					// directory path.
					popupSavePic(url+urlimages[position], urlimages[position].substring(urlimages[position].lastIndexOf("/")));
					return true;
				}
			});
		}else {
			viewHolder.gridView.setVisibility(View.GONE);
		}
		
		viewHolder.userNameText.setText(list.get(position).getUserName());
		String content = list.get(position).getWords();
		if (StringUtil.isBlank(content)) {
			viewHolder.contentText.setVisibility(View.GONE);
		}else {
			viewHolder.contentText.setVisibility(View.VISIBLE);
			viewHolder.contentText.setDesc(content);
		}
		final String addr = list.get(position).getAddr();
		// The literal text "(null)" is treated the same as a blank address, so the address line is
		// hidden.
		if ("(null)".equals(addr)||!StringUtil.isNotBlank(addr)) {
				viewHolder.contentOpText.setVisibility(View.GONE);
		}else {
				viewHolder.contentOpText.setVisibility(View.VISIBLE);
				viewHolder.contentOpText.setText(addr);
		}
		viewHolder.timeText.setText(TimeUtil.getMomentTime(list.get(position).getCreateTime(), context));
		// When favour is 1, the like button shows the cancel label. The extra indicator image
		// appears only if the post also has a comment list.
		if (list.get(position).getFavour() == 1) {
			viewHolder.likeText.setText(context.getString(R.string.workspace_cancel_select));
			if (null != list.get(position).getComment()) {
				viewHolder.iv.setVisibility(View.VISIBLE);
			}else {
				viewHolder.iv.setVisibility(View.GONE);
			}
		}else {
			viewHolder.likeText.setText(context.getString(R.string.work_momen_text_like));
			viewHolder.iv.setVisibility(View.GONE);
		}
		
		if(StringUtil.isNotBlank(list.get(position).getFavourUser())){
			viewHolder.likeVeiwLy.setVisibility(View.VISIBLE);
			viewHolder.likeContent.setText(list.get(position).getFavourUser());
		}else {
			viewHolder.likeVeiwLy.setVisibility(View.GONE);
		}
		
		// Only the author of a post gets the delete link; the id comparison is against the
		// logged-in user id.
		if(list.get(position).getUserId().equals(longUserId)){
			viewHolder.delText.setVisibility(View.VISIBLE);
			viewHolder.delText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog(list.get(position).getId());
				}
			});
		}else {
			viewHolder.delText.setVisibility(View.GONE);
		}
		
		// Sends the post's current favour value unchanged together with type 0 and an empty
		// content. The Handler receives the current state, not a new one.
		viewHolder.likely.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WorkMomentReviewSend send = new WorkMomentReviewSend();
				send.setContent("");
				send.setFavour(list.get(position).getFavour());
				send.setMsgId(list.get(position).getId());
				send.setReviewer(longUserId);
				send.setType(0);
				send.setUserId("");
				mHandler.obtainMessage(2, send).sendToTarget();
			}
		});
		
		// Message 3 carries only the post id; what happens next is left to the Handler.
		viewHolder.weritely.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.obtainMessage(3, list.get(position).getId()).sendToTarget();
			}
		});
		
		viewHolder.photImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("userId", list.get(position).getUserId());
				context.JumpToActivity(WorkMomentUserActivity.class,bundle);
			}
		});
		
		return convertView;
	}

	/**
	 * Only tvContent1 is filled; the other cached views in the holder keep their layout defaults.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean b,
			View convertView, ViewGroup viewGroup) {
		ViewHolerReview viewHolerReview;
		if (null == convertView) {
			viewHolerReview = new ViewHolerReview();
			convertView = View.inflate(context, R.layout.activity_work_moment_review, null);
			viewHolerReview.tv = (TextView) convertView.findViewById(R.id.work_moment_review_tv);
			viewHolerReview.tv1 = (TextView) convertView.findViewById(R.id.work_moment_review_tv1);
			viewHolerReview.tv2 = (TextView) convertView.findViewById(R.id.work_moment_review_tv2);
			viewHolerReview.tvContent = (TextView) convertView.findViewById(R.id.work_moment_review_content);
			viewHolerReview.tvContent1 = (TextView) convertView.findViewById(R.id.work_moment_review_content1);
			convertView.setTag(viewHolerReview);
		}else {
			viewHolerReview = (ViewHolerReview) convertView.getTag();
		}
		Comment comment = list.get(groupPosition).getComment().get(childPosition);
		setTvContent(viewHolerReview.tvContent1,comment);
		return convertView;
	}

	//是否选中指定位置上面的孩子
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Shows the avatar rounded: either the bitmap returned at once by loadDrawable, or the nophoto
	 * default until the callback delivers one.
	 */
	private ImageView getImage(final ImageView sendImage, String path) {
		Bitmap drawable = null;
		Bitmap defaultBitmap = ImageTool.drawableToBitmapByBD(
				context.getResources().getDrawable(R.drawable.nophoto));
		// The tag is set before loading, even when the path is blank. A recycled view then has a
		// new tag, and a late callback for its old URL fails the equality check and is dropped.
		sendImage.setTag(url+path);
		if (StringUtil.isNotBlank(path)) {
			drawable = imageLoader.loadDrawable(url+path, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if (!imageUrl.equals(sendImage.getTag())) {
						return;
					}
					sendImage.setImageBitmap(ImageTool.getRoundedBitmap(imageDrawable));
				}
			});
		}
		if (drawable == null) {
			sendImage.setImageBitmap(ImageTool.getRoundedBitmap(defaultBitmap));
		} else {
			sendImage.setImageBitmap(ImageTool.getRoundedBitmap(drawable));
		}
		return sendImage;
	}
	
	/**
	 * Inflates a full-width input bar over the activity's decor view. A non-blank userId marks a
	 * reply to that user and puts their name into the hint; a blank userId is a plain comment on
	 * the post.
	 */
	public void popupWindowReview(Context context,final int msgId ,final String userId,final String userName){
		  RelativeLayout typeview = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.activity_work_moment_message_footer, null);
		   ImageButton sendBtn = (ImageButton) typeview.findViewById(R.id.moment_message_footer_send_btn);
		   final EditText editText = (EditText) typeview.findViewById(R.id.moment_message_footer_text_input_edit);
		   final PopupWindow popupWindow = new PopupWindow(typeview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		   popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
		   popupWindow.setOutsideTouchable(true);
		   popupWindow.setFocusable(true);
		   popupWindow.update();
		   popupWindow.setBackgroundDrawable(new BitmapDrawable());
		   // The popup is anchored to the adapter's own activity window, not to the context
		   // parameter that was used for inflating.
		   popupWindow.showAtLocation(this.context.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
		   if (StringUtil.isNotBlank(userId)) {
			   String string = context.getString(R.string.work_moment_msg_review);
			   string = String.format(string, userName);
			   editText.setHint(string);
		   }
		   sendBtn.setOnClickListener(new View.OnClickListener() {
			   @Override
				public void onClick(View v) {
					// The text is sent as typed, including an empty string, with type 1 and favour
					// fixed at 1. The reviewer is left empty for the Handler side to fill.
					popupWindow.dismiss();
					WorkMomentReviewSend send = new WorkMomentReviewSend();
					send.setContent(editText.getText().toString());
					send.setFavour(1);
					send.setMsgId(msgId);
					send.setReviewer("");
					send.setType(1);
					send.setUserId(userId);
					mHandler.obtainMessage(2, send).sendToTarget();
				}
		  });
	}
	
	/**
	 * The positive button carries the cancel label and only dismisses. The negative button carries
	 * the confirm label: it marks the activity result OK and then sends message 0 with the post
	 * id.
	 */
	private void dialog(final int id) {
		AlertDialog.Builder builder     = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.deleteMsg));
		builder.setPositiveButton(context.getString(R.string.cancel),new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(context.getString(R.string.confirm),new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.setResult(Activity.RESULT_OK);
				mHandler.obtainMessage(0, id).sendToTarget();
			}
		});
		builder.create().show();
	}
	
	class ViewHolder {
		ImageView photImage;
		TextView userNameText;
		TextView explainText;
		TextView timeText;
		CollapsibleTextView contentText;
		TextView contentOpText;
		TextView likeText;
		TextView delText;
		MyGridView gridView;
		LinearLayout likely;
		LinearLayout weritely;
		LinearLayout likeVeiwLy;
		TextView likeContent;
		ImageView iv;
	}
	
	class ViewHolerReview{
		TextView tv;
		TextView tv1;
		TextView tv2;
		TextView tvContent;
		TextView tvContent1;
	}
	
	SmileyParser parser;
	
	/**
	 * Builds "reviewer:content" or "reviewer + reply label + target:content" and colors the names
	 * blue and the rest in the list text color. For example, with a 3-character reviewer, a
	 * 2-character label and a 3-character target, the spans cover [0,3) blue, [3,5) plain, [5,8)
	 * blue and [8,end) plain.
	 */
	private void setTvContent(TextView tv, Comment comment){
		// Names come from ContactDataUpdate by id. The span offsets are measured on these exact
		// strings, so the text and the offsets must be built from the same values.
		String review = mContactDataUpdate.getNameById(comment.getReviewer());
		boolean isHasReplay = false;
		
		String replay = "";
		String userName = "";
		String content = null;
		if (StringUtil.isNotBlank(comment.getUserId())) {
			userName = mContactDataUpdate.getNameById(comment.getUserId());
			replay = context.getString(R.string.work_moment_reply);
			content = review + replay  + userName + ":" + comment.getContent();
			isHasReplay = true;
		}else {
			content = review + ":" + comment.getContent();
		}
		
		ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_blue));
		ForegroundColorSpan span0 = new ForegroundColorSpan(context.getResources().getColor(R.color.meesage_list_item_text));
		ForegroundColorSpan span1 = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_blue));
		ForegroundColorSpan span2 = new ForegroundColorSpan(context.getResources().getColor(R.color.meesage_list_item_text));
		SpannableString sspBuilder = new SpannableString(content);
		sspBuilder.setSpan(span, 0, review.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (isHasReplay) {
			sspBuilder.setSpan(span0, review.length(), review.length() + replay.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sspBuilder.setSpan(span1, review.length() + replay.length(), review.length() + replay.length()+ userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sspBuilder.setSpan(span2, review.length() + replay.length() + userName.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else {
			sspBuilder.setSpan(span0, review.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} 
		// Smiley replacement runs last, on the already colored text.
		tv.setText(parser.replace(sspBuilder));
	}
	
	/**
	 * Shows a start toast, fails early with a toast when the URL or the save directory is null,
	 * and otherwise starts the download. The copy happens only in the finish callback.
	 */
	private void saveMessagePic(final String url, final String fileName) {
		Util.sendToast(context,
				context.getString(R.string.message_session_save_pic_start));
		if (null == url) {
			Util.sendToast(context,
					context.getString(R.string.message_session_save_pic_failed));
			return;
		}
		File dir = FileUtil.getPicSaveDir();
		if (null == dir) {
			Util.sendToast(context,
					context.getString(R.string.message_session_save_pic_failed));
			return;
		}
		// dir + fileName joins the directory path and the slash-led name taken from popupSavePic,
		// giving dir/name.
		final File imageFile = new File(dir + fileName);
		DownlaodFile.OnDownlaodUpdate onDownlaodUpdate = new DownlaodFile.OnDownlaodUpdate() {
			@Override
			public void progressUpdate(int totalSize, int fileSize,
					String filePath) {

			}

			@Override
			public void downloadFinish(File file, String imageKey) {
				try {
					// The downloaded file is copied rather than moved into the picture folder,
					// then refreshImageFile is run on the copy. Any copy error produces the
					// failure toast.
					FileUtil.copyFile(file, imageFile);
					FileUtil.refreshImageFile(context, imageFile);
					Util.sendToast(
							context,
							context.getString(R.string.message_session_save_pic_success));
				} catch (FileNotFoundException e) {
					Util.sendToast(
							context,
							context.getString(R.string.message_session_save_pic_failed));
					Util.print("ImageFileCache", "FileNotFoundException");
				} catch (IOException e) {
					Util.sendToast(
							context,
							context.getString(R.string.message_session_save_pic_failed));
					Util.print("ImageFileCache", "IOException");
				}
			}

		};
		// The download is started first, and the listener is then registered under the same URL
		// key, which links the finish callback to this save.
		DownlaodFile.downloadFile(url);
		DownlaodFile.requestUpdateProgress(url, onDownlaodUpdate);
	}

	/**
	 * Single-item menu: index 0 is the only entry, the save action, so the default branch does
	 * nothing.
	 */
	private void popupSavePic(final String url, final String fileName) {
		new AlertDialog.Builder(context)
				.setItems(
						new String[] { context
								.getString(R.string.message_session_save_pic) },
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									saveMessagePic(url, fileName);
									break;
								default:
									break;
								}
							}
						}).show();
	}
}
