/*
 * Looks up a toolbar's title, count label and back, team, myself and calendar image buttons in the
 * given activity's layout once, when constructed, and then lets callers show, hide, relabel or
 * re-image them. The four image buttons are held in static fields, so every ToolsBar shares them,
 * and the most recently constructed instance decides which views all instances and the static hide
 * methods act on.
 */
package com.zallevan.officehelper.activity.mysign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;

public class ToolsBar
{
    private TextView  title;
    private TextView  count;

    Activity mActivity;
    /**
     * Static and reassigned by each init call, so the static hide methods below work only after
     * some ToolsBar has been constructed.
     */
    public static ImageView left_btn;
    public static ImageView right_team_btn;
    public static ImageView right_myself_btn;
    public static ImageView right_calendar_btn;

    /**
     * The activity must already have set a content view that holds these ids; otherwise
     * findViewById returns null and later calls on that view throw.
     */
    public ToolsBar(Activity activity)
    {
        this.mActivity = activity;
        init();
    }

    @SuppressLint("CutPasteId")
    public void init()
    {
        left_btn = (ImageView) mActivity
                .findViewById(R.id.toolbar_left_back_btn);
        title = (TextView) mActivity.findViewById(R.id.toolbar_title_text);
        right_team_btn = (ImageView) mActivity.findViewById(R.id.toolbar_right_team);
        right_myself_btn = (ImageView) mActivity.findViewById(R.id.toolbar_right_myself);
        right_calendar_btn = (ImageView) mActivity.findViewById(R.id.toolbar_right_calendar);
        count = (TextView) mActivity.findViewById(R.id.the_count_tv);
    }

    public void hideCountTv()
    {
        count.setVisibility(View.GONE);
    }
    public void showCountTv()
    {
        count.setVisibility(View.VISIBLE);
    }

    public void setToolbarCountText(String count2)
    {
        count.setText(count2);
    }

    public void hideLeftButton()
    {
        left_btn.setVisibility(View.GONE);
    }

    public void hideCentreTextView()
    {
        title.setVisibility(View.GONE);
    }

    public static void hideRightTeamButton()
    {
        right_team_btn.setVisibility(View.GONE);
    }

    public static void hideRightMyselfButton()
    {
        right_myself_btn.setVisibility(View.GONE);
    }
    
    public static void hideRightCalendarButton()
	{
		right_calendar_btn.setVisibility(View.GONE);
	}

    public void showLeftButton()
    {
        left_btn.setVisibility(View.VISIBLE);
    }

    public void showCentreTextView()
    {
        title.setVisibility(View.VISIBLE);
    }

    public void showRightTeamButton()
    {
        right_team_btn.setVisibility(View.VISIBLE);
    }

    public void showRightMyselfButton()
    {
        right_myself_btn.setVisibility(View.VISIBLE);
    }

    public void showRightCalendarButton()
	{
		right_calendar_btn.setVisibility(View.VISIBLE);
	}
    
    public void setToolbarCentreText(String text)
    {
        title.setText(text); 
    }

    /**
     * Works on any ImageView, such as one of the static buttons; drawable is a resource id.
     */
    public void setimage(ImageView imgBtn, int drawable)
    {
        imgBtn.setImageResource(drawable); 
    }

}
