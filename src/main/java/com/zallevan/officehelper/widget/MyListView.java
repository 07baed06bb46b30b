/*
 * A ListView with an inflated header that holds a background image, an avatar, a user name and a
 * progress circle, and it adds pull-to-refresh. Dragging down at the top of the list adds top
 * padding to the header equal to a third of the drag, and it turns the circle. On release, a
 * worker thread steps the padding back to 0, currentState becomes 1 (loading), and 3 s later a
 * delayed message refreshes the adapter and slides the circle away. Worker threads only post
 * messages, and the Handler, bound to the thread that builds the view, makes all the view changes.
 */
package com.zallevan.officehelper.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.WorkMomentUserActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.protocol.result.News;
import com.zallevan.officehelper.protocol.result.WorkMomentObj;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;

import java.util.ArrayList;

public class MyListView extends ListView implements AbsListView.OnScrollListener {
	public MyListView(Context context) {
		super(context);
		initHeadView(context);
	}

	public MyListView(Context context, ArrayList<News> list) {
		this(context);
		data = list;
	}

	public void initData(ArrayList<News> list) {
		data = list;
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeadView(context);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeadView(context);
	}

	/**
	 * 按照此ListView的数据
	 */
	private ArrayList<News> data = new ArrayList<News>();

	private View headView;

	private int headViewHeight;

	/**
	 * These are the what codes for handler: padding steps from DecreaseThread, the delayed end of
	 * loading, and circle steps from DismissCircleThread.
	 */
	private final int DECREASE_HEADVIEW_PADDING = 100;
	private final int LOAD_DATA = 101;
	private final int DISMISS_CIRCLE = 102;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DECREASE_HEADVIEW_PADDING:
				// deltaCount follows the shrinking padding, so the next touch move measures its
				// change from here. The circle's margin is worked out again from the new padding.
				deltaCount = msg.arg1;
				setHeadViewPaddingTop(deltaCount);
				setCircleMargin();
				break;

			case LOAD_DATA:
				Thread thread = new Thread(new DismissCircleThread());
				thread.start();
				// Setting the state back to 0 lets a new pull start. The circle slide-out runs
				// alongside the adapter refresh.
				currentState = 0;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;

			case DISMISS_CIRCLE:
				int CircleMargin = msg.arg1;
				setCircleMargin(CircleMargin);

				// A margin of 0 is only ever sent as the last DismissCircleThread step, so this is
				// where the rotation stops.
				if (CircleMargin == 0) {
					CircleAnimation.stopRotateAnmiation(circle);
				}
				break;
			}
		}
	};

	protected void setCircleMargin(int CircleMargin) {
		// The cast needs the circle's layout params to be MarginLayoutParams.
		MarginLayoutParams lp = (MarginLayoutParams) circle.getLayoutParams();
		lp.topMargin = CircleMargin;
		circle.setLayoutParams(lp);
	}

	protected void setCircleMargin() {
		MarginLayoutParams lp = (MarginLayoutParams) circle.getLayoutParams();
		// This moves the circle up by the header padding: with a base of 76 and padding of 100,
		// topMargin becomes -24.
		lp.topMargin = CircleMarginTop - headView.getPaddingTop();
		circle.setLayoutParams(lp);
	}

	private ImageView circle;
	private int CircleMarginTop;

	private float lastDownY;
	private int firstVisibleItem;
	int currentScrollState;
	AsyncImageLoader imageLoader;

	private ImageView bgImage;
	private ImageView photoImage;

	private int deltaCount;

	private int currentState;

	SharedPreferences mSharedPreferences;

	private ArrayAdapter<WorkMomentObj> adapter;

	private LinearLayout bgLayout;

	private TextView userNameText;

	private void initHeadView(Context context) {
		// Inflated without a parent and added as the list's header view.
		headView = LayoutInflater.from(context).inflate(R.layout.header, null);
		addHeaderView(headView);

		circle = (ImageView) headView.findViewById(R.id.circleprogress);
		bgImage = (ImageView) headView.findViewById(R.id.work_moment_bg_image);
		photoImage = (ImageView) headView.findViewById(R.id.work_moment_photo);
		userNameText = (TextView) headView.findViewById(R.id.work_moment_username);
		bgLayout = (LinearLayout) headView.findViewById(R.id.work_moment_setting_bg);

		// The height is only known after layout. The listener stays until it sees a positive
		// height, then removes itself, so headViewHeight is fixed at that first value. Until then
		// it is 0 and the header check in onTouchEvent always passes.
		headView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (headView.getMeasuredHeight() > 0) {
							headViewHeight = headView.getMeasuredHeight();
							headView.getViewTreeObserver()
									.removeOnPreDrawListener(this);
						}
						return true;
					}
				});
		this.setOnScrollListener(this);

		imageLoader = new AsyncImageLoader();
		currentScrollState = SCROLL_STATE_IDLE;
		currentState = 0;
		firstVisibleItem = 0;
		// Base top margin for the circle, in raw pixels. DismissCircleThread slides it down from
		// this value to 0.
		CircleMarginTop = 76;
		mSharedPreferences = context.getSharedPreferences(
				"smartofficepreferences", Context.MODE_PRIVATE);
	}

	public void addHeadViewData(String bgImageUrl, String photoImageUrl,
			String userNameStr, final boolean isUser,
			final BaseActivityWithPattern activity, final String userId) {
		// Relative image paths get this server base from preferences put in front of them.
		String url = mSharedPreferences.getString("serverURL", "https://office.example");
		if (StringUtil.isNotBlank(bgImageUrl)) {
			bgLayout.setVisibility(View.GONE);
			Bitmap btmp = null;
			// Paths containing "officehelper" are decoded at once as local files. Any other path
			// goes to the loader: a non-null return is shown straight away, and otherwise the
			// callback sets the image later.
			if (bgImageUrl.contains("officehelper")) {
				btmp = BitmapFactory.decodeFile(bgImageUrl);
			} else {
				btmp = imageLoader.loadDrawable(url + bgImageUrl,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							bgImage.setImageBitmap(imageDrawable);
						}
					});
			}
			if (btmp != null) {
				bgImage.setImageBitmap(btmp);
			}
		} else {
			// With no background url the settings layout is shown in place of the image.
			bgLayout.setVisibility(View.VISIBLE);
		}

		// A null photo url leaves the avatar as it is. Any other value first shows the default
		// picture, and a blank value ends with its rounded version.
		if (photoImageUrl != null) {
			// 默认头像设置
			Drawable drawNoPhoto = getResources().getDrawable(
					R.drawable.nophoto);
			Bitmap nophotoD = ImageTool.drawableToBitmapByBD(drawNoPhoto);
			photoImage.setImageBitmap(nophotoD);
			Bitmap drawable = null;
			if (StringUtil.isNotBlank(photoImageUrl)) {
				drawable = imageLoader.loadDrawable(
						url + photoImageUrl,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								imageDrawable = ImageTool
										.getRoundedBitmap(imageDrawable);
								photoImage.setImageBitmap(imageDrawable);
							}
						});
			}
			if (drawable != null) {
				drawable = ImageTool.getRoundedBitmap(drawable);
				photoImage.setImageBitmap(drawable);
			} else {
				photoImage.setImageBitmap(ImageTool.getRoundedBitmap(nophotoD));
			}
		}
		
		userNameText.setText(userNameStr);
		
		photoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap on the current user's own avatar does nothing. Any other user opens
				// WorkMomentUserActivity with that userId.
				if (!isUser) {
					Bundle bundle = new Bundle();
					bundle.putString("userId", userId);
					activity.JumpToActivity(WorkMomentUserActivity.class, bundle);
				}
			}
		});

		bgImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PhotoView.popupBgImageWindow(activity);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float nowDownY = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastDownY = nowDownY;
			break;
		case MotionEvent.ACTION_MOVE:
			// The padding grows by a third of the drag: a 150 px drag gives 50. grepDegree is the
			// change since the last move, so the circle turns from the old value times 5 to the
			// new value times 5.
			int nowDeltaCount = (int) ((nowDownY - lastDownY) / 3);
			int grepDegree = nowDeltaCount - deltaCount;
			deltaCount = nowDeltaCount;
			// 设置状态条高度
			if (deltaCount > 0 && currentState != 1 && firstVisibleItem == 0
					&& headView.getBottom() >= headViewHeight) {
				setHeadViewPaddingTop(deltaCount);
				setCircleViewStay();
				CircleAnimation.startCWAnimation(circle,
						(deltaCount - grepDegree) * 5, deltaCount * 5);
			}

			break;
		case MotionEvent.ACTION_UP:
			if (deltaCount > 0 && currentState != 1 && firstVisibleItem == 0
					&& headView.getBottom() >= headViewHeight) {
				decreasePadding(deltaCount);
				loadDataForThreeSecond();
				startCircleAnimation();
			}
			break;
		default:
			break;
		}

		// The event always goes on to ListView, so normal scrolling keeps working during a pull.
		return super.onTouchEvent(ev);
	}

	private void startCircleAnimation() {
		CircleAnimation.startRotateAnimation(circle);
	}

	private void setCircleViewStay() {
		// 让下载完成的Circle一直保持上边高度的标准
		if (headView.getPaddingTop() > CircleMarginTop) {
			MarginLayoutParams lp = (MarginLayoutParams) circle
					.getLayoutParams();
			lp.topMargin = CircleMarginTop - headView.getPaddingTop();
			circle.setLayoutParams(lp);
		}
	}

	private void loadDataForThreeSecond() {
		// The state changes before the 3000 ms message is posted, so further pulls are ignored
		// until LOAD_DATA sets it back to 0.
		currentState = 1;
		Message msg = Message.obtain();
		msg.what = LOAD_DATA;
		handler.sendMessageDelayed(msg, 3000);
	}

	/**
	 * This overloads ListView.setAdapter rather than overriding it. Only calls whose static type
	 * is ArrayAdapter<WorkMomentObj> reach it and store the adapter that LOAD_DATA notifies.
	 */
	public void setAdapter(ArrayAdapter<WorkMomentObj> adapter) {
		super.setAdapter(adapter);
		this.adapter = adapter;
	}

	private class DecreaseThread implements Runnable {
		private static final int TIME = 25;
		private int decrease_length;
		private int remaining;

		public DecreaseThread(int firstY) {
			remaining = firstY;
			// Integer step: with firstY 60 the step is 2, 24 steps leave 12, and the 25th step
			// forces 0, so the padding always ends at exactly 0.
			decrease_length = firstY / TIME;
		}

		@Override
		public void run() {
			for (int i = 0; i < TIME; i++) {
				if (i == TIME - 1) {
					remaining = 0;
				} else {
					remaining = remaining - decrease_length;
					try {
						// There is a 10 ms pause between steps but none after the step that sends
						// 0.
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				}
				Message msg = Message.obtain();
				msg.what = DECREASE_HEADVIEW_PADDING;
				msg.arg1 = remaining;
				handler.sendMessage(msg);
			}
		}

	}

	private void setHeadViewPaddingTop(int deltaY) {
		headView.setPadding(0, deltaY, 0, 0);
	}

	private void decreasePadding(int firstY) {
		Thread thread = new Thread(new DecreaseThread(firstY));
		thread.start();
	}

	private class DismissCircleThread implements Runnable {
		private final int COUNT = 10;
		/**
		 * Fixed when the thread is built: 76 / 10 gives 7, so the margins sent are 76, 69, … 13,
		 * and then 0 on the eleventh message.
		 */
		private final int deltaMargin = CircleMarginTop / COUNT;

		public DismissCircleThread() {
		}

		@Override
		public void run() {
			for (int i = 0; i <= COUNT; i++) {
				int CircleMargin;
				if (i == COUNT) {
					CircleMargin = 0;
				} else {
					CircleMargin = CircleMarginTop - deltaMargin * i;
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				}
				Message msg = Message.obtain();
				msg.what = DISMISS_CIRCLE;
				msg.arg1 = CircleMargin;
				handler.sendMessage(msg);
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The parameter hides the field. Keeping its value lets onTouchEvent tell that the list is
		// scrolled to the top.
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Each of the three known states is stored under the same constant. Any other value leaves
		// currentScrollState as it was.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			currentScrollState = SCROLL_STATE_IDLE;
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			currentScrollState = SCROLL_STATE_TOUCH_SCROLL;
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			currentScrollState = SCROLL_STATE_FLING;
			break;
		}
	}

}
