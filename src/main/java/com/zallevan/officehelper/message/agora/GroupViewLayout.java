/*
 * Tiles a list of views, each carrying its uid as view id, into a near-square grid of equal rows
 * inside a vertical LinearLayout. Every add or remove rebuilds the whole grid through showViews,
 * and empty cells are filled with black images. Tapping a tile toggles a single mode that shows
 * only that tile; the next tap returns to the grid.
 */
package com.zallevan.officehelper.message.agora;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.util.Util;

import java.util.ArrayList;

public class GroupViewLayout extends LinearLayout {
    /**
     * Tiles in grid order: index 0 is the top-left cell, and cells fill row by row.
     */
    private ArrayList<View> views = new ArrayList<>();
    /**
     * While true, only the tile whose id equals singleId is shown, filling the whole layout.
     */
    private boolean showSingle = false;
    private int singleId = 0;
    /**
     * Rows currently attached. removeAllView empties each row so its tiles have no parent before
     * they go into new rows, since a View can belong to only one parent.
     */
    private ArrayList<LinearLayout> rowLayouts = new ArrayList<>();

    public GroupViewLayout(Context context) {
        super(context);
        init();
    }

    public GroupViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GroupViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }

    public void addFirstView(View view, int uid) {
        if (null == view) {
            return;
        }
        Util.print("AGORA_UI", "add first view by uid: " + uid);
        // Removing any tile with the same uid first keeps uids unique, so a re-add replaces the
        // tile rather than duplicating it.
        removeViewByUid(uid);
        view.setId(uid);
        view.setOnClickListener(onViewClick);
        views.add(0, view);
        showViews();
    }

    public View getViewByUid(int uid) {
        for (View view : views) {
            if (view.getId() == uid) {
                return view;
            }
        }
        return null;
    }

    public void addViewByUid(View view, int uid) {
        if (null == view) {
            return;
        }
        Util.print("AGORA_UI", "add view by uid: " + uid);
        removeViewByUid(uid);
        view.setId(uid);
        view.setOnClickListener(onViewClick);
        views.add(view);
        showViews();
    }

    public void removeViewByUid(int uid) {
        Util.print("AGORA_UI", "remove view by uid: " + uid);
        View view = getViewByUid(uid);
        // When no tile matches, view is null and removing it leaves the list unchanged, since null
        // is never added.
        views.remove(view);
        showViews();
    }

    private View.OnClickListener onViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchSingleMode(v.getId());
        }
    };

    /**
     * The first tap records the tapped uid and enters single mode. Only that tile is visible then,
     * so the next tap returns to the grid.
     */
    private synchronized void switchSingleMode(int uid) {
        if (!showSingle) {
            singleId = uid;
        }
        showSingle = !showSingle;
        showViews();
    }

    private void showViews() {
        if (showSingle) {
            plateSelectView();
            return;
        }
        int count = views.size();
        // With no tiles the current children are cleared and nothing is shown.
        if (0 == count) {
            removeAllView();
            return;
        }
        // Each branch picks rows by columns so that the cells hold every tile: 3 tiles get 2 x 2
        // with one black filler, and 5 tiles get 3 rows of 2.
        if (1 == count) {
            plateAllViews(1, 1);
        } else if (2 == count) {
            plateAllViews(2, 1);
        } else if (count <= 4) {
            plateAllViews(2, 2);
        } else if (count <= 6) {
            plateAllViews(3, 2);
        } else if (count <= 9) {
            plateAllViews(3, 3);
        } else if (count <= 16) {
            plateAllViews(4, 4);
        } else if (count <= 25) {
            plateAllViews(5, 5);
        } else if (count <= 36) {
            plateAllViews(6, 6);
        } else if (count <= 49) {
            plateAllViews(7, 7);
        } else if (count <= 64) {
            plateAllViews(8, 8);
        } else if (count <= 81) {
            plateAllViews(9, 9);
        } else if (count <= 100) {
            plateAllViews(10, 10);
        } else if (count <= 121) {
            plateAllViews(11, 11);
        } else if (count <= 144) {
            plateAllViews(12, 12);
        } else {
            // t is the floor of the square root, so 150 tiles give a 12 x 12 grid whose 144 cells
            // take the first 144 tiles.
            int t = (int) Math.sqrt(count);
            plateAllViews(t, t);
        }
    }

    private void removeAllView() {
        for (LinearLayout layout : rowLayouts) {
            layout.removeAllViews();
        }
        rowLayouts.clear();
        removeAllViews();
    }

    private void plateSelectView() {
        removeAllView();
        View selectView = getViewByUid(singleId);
        // If the selected tile was removed, single mode is dropped and the grid is rebuilt
        // instead.
        if (null == selectView) {
            showSingle = false;
            showViews();
            return;
        }
        addView(selectView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void plateAllViews(int rowCount, int columnCount) {
        removeAllView();
        if (0 == rowCount || 0 == columnCount) {
            return;
        }
        // Width 0 with weight 1 gives every cell in a row an equal share; one params object is
        // shared by all cells.
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        for (int rowI = 0; rowI < rowCount; rowI++) {
            LinearLayout rowLayout = getRowLayout();
            for (int columnI = 0; columnI < columnCount; columnI++) {
                // The index runs row by row: with 3 columns, row 1 column 2 reads tile 5.
                int viewIndex = rowI * columnCount + columnI;
                View view;
                if (viewIndex < views.size()) {
                    view = views.get(viewIndex);
                } else {
                    // Cells past the last tile get a black ImageView so the grid keeps its shape.
                    view = new ImageView(getContext());
                    ((ImageView) view).setImageDrawable(getResources().getDrawable(R.color.black));
                }
                view.setLayoutParams(viewParam);
                rowLayout.addView(view);
            }
            addView(rowLayout);
            rowLayouts.add(rowLayout);
        }
    }

    private LinearLayout getRowLayout() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Height 0 with weight 1 splits the height equally between rows.
        LinearLayout.LayoutParams params =
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        layout.setLayoutParams(params);
        return layout;
    }

    public int getCount() {
        return views.size();
    }
}
