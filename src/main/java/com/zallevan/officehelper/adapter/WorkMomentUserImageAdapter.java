/*
 * Grid adapter that shows a list of image paths as rounded thumbnails and opens a user's moment
 * page when one is tapped. Each path is prefixed with the base URL given to the constructor for
 * loading. The tap handler derives a user id from the file name of the tapped path.
 */
package com.zallevan.officehelper.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.WorkMomentUserActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import java.util.ArrayList;

/**
 * 显示图片
 * 
 */
public class WorkMomentUserImageAdapter extends BaseAdapter {
    /**
     * Image paths relative to url; setData swaps in the caller's list without copying it.
     */
    private ArrayList<String> data = new ArrayList<String>();
    String url = "";
    private BaseActivityWithPattern context;
    AsyncImageLoader imageLoader;
    private LayoutInflater mLayoutInflater;

    public WorkMomentUserImageAdapter(BaseActivityWithPattern context, String url) {
        this.context = context;
        this.url = url;
        imageLoader = new AsyncImageLoader();
        mLayoutInflater = LayoutInflater.from(context);
    }

    public ArrayList<String> getData() {
        return data;
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating against parent with attachToRoot false gives the item layout params from
            // the grid, while the adapter still returns the item view itself.
            convertView = mLayoutInflater.inflate(R.layout.gridview_detail_item, parent, false);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.detail_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String u = data.get(position);
        getImage(viewHolder.imageView, u);
        final int p = position;
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The listener reads data at click time. The user id is the text between the last
                // '/' and the last '.jpg': for photos/u42.jpg, a is 6, b is 10 and name is u42.
                // The path must contain '.jpg' after its last '/' for the substring range to be
                // valid.
                String nameStr = data.get(p);
                int a = nameStr.lastIndexOf("/");
                int b = nameStr.lastIndexOf(".jpg");
                String name = nameStr.substring(a + 1, b);
                Util.print("name:   " + name);
                bundle.putString("userId", name);
                context.JumpToActivity(WorkMomentUserActivity.class, bundle);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
    }

    /**
     * The view is tagged with url plus the path, so a callback for a cell that was rebound to
     * another path is ignored. The nophoto placeholder and every loaded bitmap pass through
     * getRoundedBitmap before display. A blank path starts no load, and the rounded placeholder is
     * shown.
     */
    private ImageView getImage(final ImageView imageView, String url11) {
        final ImageView sendImage = imageView;
        Bitmap d = null;
        final Bitmap b = ImageTool.drawableToBitmapByBD(context.getResources()
                .getDrawable(R.drawable.nophoto));
        sendImage.setTag(url + url11);
        if (StringUtil.isNotBlank(url11)) {
            d = imageLoader.loadDrawable(url + url11, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                    if (!imageUrl.equals(sendImage.getTag())) {
                        return;
                    }
                    sendImage.setImageBitmap(ImageTool.getRoundedBitmap(imageDrawable));
                }
            });
        }
        if (d == null) {
            sendImage.setImageBitmap(ImageTool.getRoundedBitmap(b));
        } else {
            sendImage.setImageBitmap(ImageTool.getRoundedBitmap(d));
        }
        return sendImage;
    }
}
