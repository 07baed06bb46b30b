/*
 * Shows an app's details: a horizontally swiped strip of snapshot images loaded from the server,
 * plus the app's intro text. onCreateView reads the App from the fragment arguments. initSnap then
 * wires a ViewPager, its page adapter, a page-change listener and a circle indicator, and
 * initContent fills in the text. The adapter builds each page from a snapshot path joined to the
 * server URL. For the first page, it resizes the pager to a 9:16 portrait frame once that page's
 * image is present.
 */
package com.zallevan.officehelper.activity.appstore.appdetail;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.widget.SlideOnePageGallery;

import java.util.ArrayList;
import java.util.List;

public class AppDetailFragment extends Fragment {
    public static final String EXT_APP = "extApp";
    private View rootView;
    private SlideOnePageGallery pageGallery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_app_detail, container, false);
        // Callers put the App under EXT_APP; when it is null, the inflated layout is returned with
        // no snapshots and no intro text.
        final App app = (App) getArguments().getSerializable(
                EXT_APP);
        if (app != null) {
            initSnap(app);
            initContent(app);
        }

        return rootView;
    }

    private LinearLayout container;
    private ViewPager viewPager;

    private void initSnap(final App app) {
        // container and viewPagerContainer look up the same view id, so both fields refer to one
        // layout: it receives the touch forwarding and is redrawn during scrolls.
        container = (LinearLayout) rootView.findViewById(R.id.container);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPagerContainer = (LinearLayout) rootView.findViewById(R.id.container);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(
                R.dimen.page_margin));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Forwarding the raw event lets a swipe that starts in the layout around the pager still
        // turn pages.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        viewPager.setAdapter(new MyPagerAdapter(app));
        CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
    }

    private void initContent(App app) {
        TextView contentTv = (TextView) rootView.findViewById(R.id.content_tv);
        contentTv.setText(app.getIntro());
    }

    private LinearLayout viewPagerContainer;

    class MyPagerAdapter extends PagerAdapter {
        private List<String> snaps = new ArrayList<String>();

        public MyPagerAdapter(final App app) {
            snaps = app.getSnapShots();
        }

        @Override
        public int getCount() {
            // A null snapshot list counts as zero pages, so the pager stays empty.
            return snaps == null ? 0 : snaps.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches a view to its key.
            return arg0 == arg1;
        }


        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final String snapUrl = PrefName.getServerUrl() + snaps.get(position);
            final View view = getActivity().getLayoutInflater().inflate(R.layout.app_detail_snap, container, false);
            final ImageView imageView = (ImageView) view.findViewById(R.id.image);
            AsyncImageLoader imageLoader = new AsyncImageLoader();
            // A non-null returned bitmap is shown at once, and the callback sets the image when
            // the loader delivers it, so either path fills the page.
            Bitmap bitmap = imageLoader.loadDrawable(snapUrl,
                    new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap drawable,
                                                String imageUrl) {
                            imageView.setImageBitmap(drawable);
                            if (position == 0) {
                                setImageViewSize(view, drawable, container.getMeasuredHeight());
                            }
                        }
                    });
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            // Only the first page drives sizing. With a null bitmap, setImageViewSize does nothing
            // and the callback tries again once the image arrives.
            if (position == 0) {
                setImageViewSize(view, bitmap, container.getMeasuredHeight());
            }
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Resizes the whole pager, not the page, to the given height, with a width of 9/16 of it:
         * a height of 1600 px gives 900 px wide.
         */
        private void setImageViewSize(View view, Bitmap b, int height) {
            if (b != null) {
                // width is 9/16 of the height
                float x = (float) 9 / 16;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        (int) (x * height), height);
                viewPager.setLayoutParams(layoutParams);
            }
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (viewPagerContainer != null) {
                viewPagerContainer.invalidate();
            }
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
