/*
 * Fills the main screen's app grid, where each cell shows an app's name over a position-based
 * background and its icon with rounded corners. The grid always has at least CUSTOM_VIEW_COUNT
 * cells, and the extra cells show an add icon. Icons load through a new AsyncImageLoader on each
 * bind. A bitmap returned at once is drawn directly, and a later callback finds the image view
 * inside the cell by the app's icon value stored as its tag. Every cell gets a fixed height from
 * the button_size dimension.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.appstore.MainAppsBgColor;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;

import java.util.List;

public class MainAppsAdapter extends BaseAdapter {
    public interface OnViewClick {

        public void viewClick(int str);
    }

    private Context mContext;
    private List<App> mApps;
    /**
     * Minimum number of cells in the grid.
     */
    private static final int CUSTOM_VIEW_COUNT = 6;

    public MainAppsAdapter(Context context, List<App> mainApps) {
        mContext = context;
        mApps = mainApps;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mApps != null) {
            count = mApps.size();
        }
        // Pads the count up to the minimum: 4 apps give 6 cells, with positions 4 and 5 becoming
        // add cells, while 8 apps give 8.
        if (count < CUSTOM_VIEW_COUNT) {
            count = CUSTOM_VIEW_COUNT;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.main_custom_view, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.bgView = (TextView) convertView
                    .findViewById(R.id.main_custom_gird_bg_view_bt);
            viewHolder.imgView = (ImageView) convertView
                    .findViewById(R.id.main_custom_gird_img_view_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The background depends only on the position, so it is set for app cells and add cells
        // alike.
        viewHolder.bgView.setBackgroundDrawable(MainAppsBgColor.getBgRes(
                mContext, position));
        if (mApps != null && position < mApps.size()) {
            final App app = mApps.get(position);
            if (app != null) {
                viewHolder.bgView.setText(app.getName());
                // The tag is the raw icon value, not the resolved URL, and the callback looks the
                // view up by this value.
                viewHolder.imgView.setTag(app.getIcon());
                final View view = convertView;
                String photoUrl = "";
                if (StringUtil.isNotBlank(app.getIcon())) {
                    // Icons containing http are used as they are; other paths get the server URL
                    // prefix, and a blank icon leaves the URL empty.
                    if (app.getIcon().contains("http")
                            || app.getIcon().contains("https")) {
                        photoUrl = app.getIcon();
                    } else {
                        photoUrl = PrefName.getServerUrl() + app.getIcon();
                    }
                }
                AsyncImageLoader loader = new AsyncImageLoader();
                Bitmap icon = loader.loadDrawable(photoUrl,
                        new AsyncImageLoader.ImageCallback() {
                            @Override
                            public void imageLoaded(Bitmap imageDrawable,
                                                    String imageUrl) {
                                // findViewWithTag searches only this cell; if the cell was
                                // recycled for an app with another icon value, no view matches and
                                // the late bitmap is dropped.
                                ImageView imageView = (ImageView) view
                                        .findViewWithTag(app.getIcon());
                                if (imageView != null) {
                                    imageView.setImageBitmap(ImageTool
                                            .getRoundedCornerBitmap(
                                                    imageDrawable, 25f));
                                }
                            }
                        });
                // The bitmap returned at once is drawn with a corner radius of 25, the same as in
                // the callback.
                viewHolder.imgView.setImageBitmap(ImageTool
                        .getRoundedCornerBitmap(icon, 25f));
            }
        }
        else{
            // 超出应用数量的格子显示为添加按钮
            viewHolder.bgView.setText("");
            viewHolder.imgView
                    .setImageDrawable(mContext.getResources().getDrawable(
                            R.drawable.ico_add_main));
        }
        // Each cell's height is fixed to button_size and its width fills the column;
        // AbsListView.LayoutParams is the type that list and grid parents take for their children.
        int size = mContext.getResources().getDimensionPixelSize(
                R.dimen.button_size);
        convertView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, size));
        return convertView;
    }

    private class ViewHolder {
        public TextView bgView;
        public ImageView imgView;
    }
}
