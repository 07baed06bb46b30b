/*
 * Renders one user's work-moment posts as list rows, optionally preceded by a camera entry row.
 * getCount adds one slot when the camera flag is on, and getView shifts the position back by one,
 * so index -1 means the camera row and 0 onward index the News list. Each post row shows its date
 * only when the day differs from the previous post's day. Each row lays out up to four thumbnails
 * across fixed image views, or uses a plain content background when there are none. Thumbnails go
 * through getImage, which tags each image view with its full URL so an asynchronous load only
 * lands on a view still bound to that URL.
 */
package com.zallevan.officehelper.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.protocol.result.News;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkMomentUserAdapter extends BaseAdapter {
    /**
     * Backing list of posts; setList replaces the reference without copying, and getCount treats a
     * null list as having no posts.
     */
    private List<News> list = new ArrayList<News>();
    int msgId = 0;
    String userId = "";
    /**
     * Server address prefix read once in the constructor; getImage prepends it to each relative
     * image path to form both the load URL and the view tag.
     */
    private String url = "";
    /**
     * When true, getCount reports one extra row, so three posts give a count of 4, and getView
     * treats that first row as the camera entry.
     */
    private boolean isNeedShowCammer = false;
    private BaseActivityWithPattern context;
    AsyncImageLoader imageLoader;

    public WorkMomentUserAdapter(BaseActivityWithPattern context) {
        this.context = context;
        imageLoader = new AsyncImageLoader();
        url = PrefName.getServerUrl();
    }

    public void setIsNeedShowCamer(boolean isNeedShowCammer) {
        this.isNeedShowCammer = isNeedShowCammer;
    }

    public List<News> getList() {
        return list;
    }

    public void setList(List<News> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        int cammerPostion = isNeedShowCammer ? 1 : 0;
        return (list != null ? list.size() : 0) + cammerPostion;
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
        ViewHolder viewHolder;
        // Rows are recycled: a new row inflates the layout and caches its views in a ViewHolder
        // stored as the tag, so each branch below must set every visibility it depends on.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.activity_work_moment_user_row, null);
            viewHolder.daytv = (TextView) convertView.findViewById(R.id.work_moment_user_row_day);
            viewHolder.monthtv = (TextView) convertView.findViewById(R.id.work_moment_user_row_month);
            viewHolder.contenttv = (TextView) convertView.findViewById(R.id.work_moment_user_row_content);
            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.work_moment_user_row_content_layout);
            viewHolder.morely = (RelativeLayout) convertView.findViewById(R.id.work_moment_user_row_more_ly);
            viewHolder.leftImageLy = (RelativeLayout) convertView.findViewById(R.id.work_moment_user_row_imly);
            viewHolder.im0 = (ImageView) convertView.findViewById(R.id.work_moment_user_row_image0);
            viewHolder.im1 = (ImageView) convertView.findViewById(R.id.work_moment_user_row_image1);
            viewHolder.im2 = (ImageView) convertView.findViewById(R.id.work_moment_user_row_image2);
            viewHolder.im3 = (ImageView) convertView.findViewById(R.id.work_moment_user_row_image3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Shift past the camera slot so the code below indexes list directly; with the camera row
        // on, adapter position 0 becomes -1 and position 1 becomes post 0.
        if (isNeedShowCammer) {
            position--;
        }

        // Camera row: hides the date and left image block and shows only im3 with the camera icon.
        // It clears im3's tag so a thumbnail load still pending for this recycled view fails its
        // tag check and is dropped.
        if (position == -1) {
            viewHolder.daytv.setVisibility(View.GONE);
            viewHolder.monthtv.setVisibility(View.GONE);
            viewHolder.morely.setVisibility(View.VISIBLE);
            viewHolder.leftImageLy.setVisibility(View.GONE);
            viewHolder.im2.setVisibility(View.GONE);
            viewHolder.im3.setVisibility(View.VISIBLE);
            viewHolder.im3.setTag(null);
            viewHolder.im3.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_mycamera));
            viewHolder.contenttv.setText("");
            viewHolder.layout.setBackgroundColor(context.getResources()
                    .getColor(R.color.popup_window_title_text_color));
        } else {
            if (isOneDayToBefore(position)) {// 今天和上一条日期一样显示为空
                // INVISIBLE rather than GONE keeps the date column's space in the row.
                viewHolder.daytv.setVisibility(View.INVISIBLE);
                viewHolder.monthtv.setVisibility(View.INVISIBLE);
            } else {// 显示日期
                viewHolder.daytv.setVisibility(View.VISIBLE);
                String time = TimeUtil.getDateStrByLong(list.get(position).getCreateTime());
                // A date string with exactly one '-' is split into month and day: for a value like
                // 03-15 the day text gets 15 and the month text gets 03 followed by the month
                // string. Any other shape is shown whole in the day text, with the month text
                // hidden.
                String s[] = time.split("-");
                if (s.length == 2) {
                    viewHolder.monthtv.setVisibility(View.VISIBLE);
                    viewHolder.daytv.setText(s[1]);
                    viewHolder.monthtv.setText(s[0] + context.getString(R.string.month));
                } else {
                    viewHolder.daytv.setText(time);
                    viewHolder.monthtv.setVisibility(View.GONE);
                }
            }
            // The presence check uses getImageURL, while the thumbnails shown come from the
            // comma-separated getImagePreURL. All four image views start visible and each count
            // case below hides the ones it does not use.
            if (StringUtil.isNotBlank(list.get(position).getImageURL())) {
                viewHolder.layout.setBackgroundColor(context.getResources()
                        .getColor(R.color.popup_window_title_text_color));
                viewHolder.morely.setVisibility(View.VISIBLE);
                viewHolder.leftImageLy.setVisibility(View.VISIBLE);
                viewHolder.im0.setVisibility(View.VISIBLE);
                viewHolder.im1.setVisibility(View.VISIBLE);
                viewHolder.im2.setVisibility(View.VISIBLE);
                viewHolder.im3.setVisibility(View.VISIBLE);
                // Placement by count: four or more fill im0 to im3 with the first four; three hide
                // im1 and use im0, im2, im3; two hide im0 and im2 and use im1, im3. Otherwise the
                // left block and im2 are hidden and only im3 shows entry 0, which always exists
                // because split returns at least one element.
                String[] images = list.get(position).getImagePreURL().split(",");
                if (images.length >= 4) {
                    getImage(viewHolder.im0, images[0]);
                    getImage(viewHolder.im1, images[1]);
                    getImage(viewHolder.im2, images[2]);
                    getImage(viewHolder.im3, images[3]);
                } else if (images.length == 3) {
                    viewHolder.im1.setVisibility(View.GONE);
                    getImage(viewHolder.im0, images[0]);
                    getImage(viewHolder.im2, images[1]);
                    getImage(viewHolder.im3, images[2]);
                } else if (images.length == 2) {
                    viewHolder.im0.setVisibility(View.GONE);
                    viewHolder.im2.setVisibility(View.GONE);
                    getImage(viewHolder.im1, images[0]);
                    getImage(viewHolder.im3, images[1]);
                } else {
                    viewHolder.leftImageLy.setVisibility(View.GONE);
                    viewHolder.im2.setVisibility(View.GONE);
                    getImage(viewHolder.im3, images[0]);
                }

            } else {
                viewHolder.morely.setVisibility(View.GONE);
                viewHolder.layout
                        .setBackgroundColor(context.getResources().getColor(R.color.moment_content_bg));
            }
            viewHolder.contenttv.setText(list.get(position).getWords());
        }
        return convertView;
    }

    class ViewHolder {
        TextView daytv, monthtv, contenttv;
        RelativeLayout layout, morely;
        RelativeLayout leftImageLy;
        ImageView im0, im1, im2, im3;
    }

    // 和上一条信息是否为同一天(今天=上一条日期不显示日期)
    private boolean isOneDayToBefore(int position) {
        boolean isOnDay = false;
        if (position == 0) {
            isOnDay = false;// 是第一条信息
        } else {
            // Compares the creation times of this post and the one just above it in list order via
            // TimeUtil.isOnday. Indices here come after the camera shift, so the camera row is
            // never a predecessor, and post 0 always shows its date.
            long thisTime = list.get(position).getCreateTime();
            long beforeTime = list.get(position - 1).getCreateTime();
            isOnDay = TimeUtil.isOnday(thisTime, beforeTime);
        }
        return isOnDay;
    }

    /**
     * Shows the empty-photo placeholder, tags the view with the full URL, then asks the loader for
     * the image. The callback applies a bitmap only while the view's tag still equals that URL. A
     * non-null return from loadDrawable is shown at once, while null leaves the placeholder until
     * the callback arrives. A blank path starts no load.
     */
    private ImageView getImage(final ImageView imageView, String url11) {
        final ImageView sendImage = imageView;
        final Bitmap b = ImageTool.drawableToBitmapByBD(context.getResources()
                .getDrawable(R.drawable.empty_photo));
        sendImage.setImageBitmap(b);
        Bitmap d = null;
        sendImage.setTag(url + url11);
        if (StringUtil.isNotBlank(url11)) {
            d = imageLoader.loadDrawable(url + url11, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                    if (!imageUrl.equals(sendImage.getTag())) {
                        return;
                    }
                    sendImage.setImageBitmap(imageDrawable);
                }
            });
        }
        if (d == null) {
            sendImage.setImageBitmap(b);
        } else {
            sendImage.setImageBitmap(d);
        }
        return sendImage;
    }

}
