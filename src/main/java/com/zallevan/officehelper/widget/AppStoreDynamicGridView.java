/*
 * A DynamicGridView that measures at full content height, so it can sit inside a scrolling parent.
 * It swallows move events while isInEditMode() is true, and it keeps an
 * OnTouchBlankPositionListener set by its setter.
 */
package com.zallevan.officehelper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.askerov.dynamicgrid.DynamicGridView;

public class AppStoreDynamicGridView extends DynamicGridView {

    private OnTouchBlankPositionListener mTouchBlankPosListener;
    public AppStoreDynamicGridView(final Context context) {
        super(context);
    }

    public AppStoreDynamicGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AppStoreDynamicGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override    
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {    
         // The size bits of a MeasureSpec hold 30 bits, so Integer.MAX_VALUE >> 2 is the largest
         // size possible. With AT_MOST, the grid measures all its rows instead of scrolling inside
         // itself.
         int expandSpec = MeasureSpec.makeMeasureSpec(    
        Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);    
         super.onMeasure(widthMeasureSpec, expandSpec);    
    }
    
    @Override    
    public boolean dispatchTouchEvent(final MotionEvent ev) {    
         // Returning true here means super never receives ACTION_MOVE while isInEditMode() holds;
         // every other action is passed on.
         if (isInEditMode() && ev.getAction() == MotionEvent.ACTION_MOVE) {
        	 return true;
         } else {
        	 return super.dispatchTouchEvent(ev);
         }
    }

    public void setOnTouchBlankPositionListener(final OnTouchBlankPositionListener listener) {
        mTouchBlankPosListener = listener;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public interface OnTouchBlankPositionListener {
        boolean onTouchBlankPosition();
    }

}
