/*
 * Feeds a 14-cell dial pad grid. Positions 0–8 show the digits 1–9, 9 is "*", 10 is "0", 11 is
 * "#", 12 is hidden and 13 is the call key. Each cell is one fifth of the grid's height, and its
 * background is a circle drawn at that size: digit keys are outlined and fill when pressed, while
 * the call key uses the call colours. Clicks go to the hosting context, which must be a
 * SmartPhoneActivity: digit keys call inputAdd with their label, and the call key calls
 * atempStartCall.
 */
package com.zallevan.officehelper.activity.smartphone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.util.ImageTool;

public class NumKeyBoardAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Only the grid's current height is read, to size the cells. Before the grid is laid out that
     * height is 0.
     */
    private GridView mKeyGrid;

    public NumKeyBoardAdapter(Context mContext, GridView mKeyGrid) {
        super();
        this.mContext = mContext;
        this.mKeyGrid = mKeyGrid;
    }

    @Override
    public int getCount() {
        // The cell count is fixed and must match the position mapping in getView.
        return 14;
    }



    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(final int position, View convertView, ViewGroup parent) {

        // For example, a 1000px-tall grid gives 200px cells and 200px key circles.
        final int size = mKeyGrid.getHeight() / 5;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated every time and convertView is ignored, which is why the
        // ViewHolder lint warning is suppressed.
        convertView = inflater.inflate(R.layout.key_board_gridview_item, parent,
                false);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, size);
        convertView.setLayoutParams(param);

        final Button button = (Button) convertView.findViewById(R.id.key_bt);
        ImageView callImage = (ImageView) convertView
                .findViewById(R.id.call_iv);
        button.setVisibility(View.VISIBLE);
        callImage.setVisibility(View.GONE);
        if (position == 13) {
            callImage.setVisibility(View.VISIBLE);
            addCallSelector(button, size);
        } else if (position == 12) {
            // Position 12 is hidden but still takes its place in the grid.
            convertView.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        } else if (position == 11) {
            button.setText("#");
            addSelector(button, size);
        } else if(position == 10) {
            button.setText("0");
            addSelector(button, size);
        }else if (position == 9) {
            button.setText("*");
            addSelector(button, size);
        } else {
            // Positions 0–8 show position + 1; for example, position 4 shows "5".
            button.setText("" + (position + 1));
            addSelector(button, size);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call key has no text, so it is singled out by position; every other key
                // sends its visible label.
                if (position == 13) {
                    ((SmartPhoneActivity) mContext).atempStartCall();
                } else {
                    ((SmartPhoneActivity) mContext)
                            .inputAdd(button.getText().toString());
                }
            }
        });
        return convertView;
    }

    @SuppressWarnings("deprecation")
    private void addSelector(Button button, int size) {
        // The normal state is an outlined circle and the pressed state a filled circle, both in
        // the key colour and sized to the cell.
        Bitmap normal = ImageTool.getStrokeCycle(size,
                mContext.getResources().getColor(R.color.smart_phone_key_color));
        Bitmap press = ImageTool.getFullCycle(size,
                mContext.getResources().getColor(R.color.smart_phone_key_color));
        button.setBackgroundDrawable(ImageTool.newSelector(mContext,
                ImageTool.bitmapToDrawableByBD(normal),
                ImageTool.bitmapToDrawableByBD(press), null, null));
    }

    @SuppressWarnings("deprecation")
    private void addCallSelector(Button button, int size) {
        // Both states of the call key are filled circles; only the colour changes when pressed.
        Bitmap normal = ImageTool.getFullCycle(size,
                mContext.getResources()
                        .getColor(R.color.smart_phone_key_call_color));
        Bitmap press = ImageTool.getFullCycle(size,
                mContext.getResources().getColor(
                        R.color.smart_phone_key_call_press_color));
        button.setBackgroundDrawable(ImageTool.newSelector(mContext,
                ImageTool.bitmapToDrawableByBD(normal),
                ImageTool.bitmapToDrawableByBD(press), null, null));
    }

    @Override
    public Object getItem(int position) {
        // Keys are identified by position only, so there is no item object.
        return null;
    }
}
