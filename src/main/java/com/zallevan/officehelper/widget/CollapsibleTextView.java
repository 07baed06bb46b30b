/*
 * Text that shows at most six lines, with a toggle label beneath it. setDesc sets the text, then
 * posts a check that runs after layout. If the text overflows, the check shows the toggle in the
 * collapsed state; if not, it lifts the line cap and hides the toggle. Clicking the toggle
 * switches between collapsed and expanded by changing desc's max lines and swapping the label
 * between the two loaded strings.
 */
package com.zallevan.officehelper.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;

public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

	private CharSequence charSequence;
	private static final int DEFAULT_MAX_LINE_COUNT = 6; // 默认最大行数。
	private static final int COLLAPSIBLE_STATE_NONE = 0; // desc的行数小于DEFAULT_MAX_LINE_COUNT，无折叠功能。
	private static final int COLLAPSIBLE_STATE_SHRINKUP = 1; // 折叠状态，即收起状态
	private static final int COLLAPSIBLE_STATE_SPREAD = 2; // 伸展状态

	private int mState; // 0:无需折叠，1:折叠，2：展开。
	/**
	 * 内容TextView。
	 */
	private TextView desc;

	/**
	 * 操作TextView，可点击“展开”和“折叠”。
	 */
	private TextView descOp;
	private String shrinkup;
	private String spread;

	public CollapsibleTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		shrinkup = context.getString(R.string.desc_shrinkup);
		spread = context.getString(R.string.desc_spread);
		View view = inflate(context, R.layout.collapsible_textview, this);
		view.setPadding(0, -1, 0, 0);
		desc = (TextView) view.findViewById(R.id.desc_tv);
		descOp = (TextView) view.findViewById(R.id.desc_op_tv);
		descOp.setOnClickListener(this);
	}

	public CollapsibleTextView(final Context context) {
		this(context, null);
	}

	/**
	 * 设置内容。
	 * 
	 * @param charSequence
	 */
	public final void setDesc(final CharSequence charSequence) {
	    // Lines are capped before the text is set, so the first draw stays collapsed until the
	    // posted check decides.
	    desc.setMaxLines(DEFAULT_MAX_LINE_COUNT);
		desc.setText(charSequence);
		this.charSequence = charSequence;
		// The check is posted because isOverFlowed reads desc.getWidth(), which is 0 until layout
		// has run.
		post(new Runnable() {

			@Override
			public void run() {
				if (isOverFlowed()) {
					descOp.setVisibility(View.VISIBLE);
					shrinkupText();
					mState = COLLAPSIBLE_STATE_SHRINKUP;
				} else {
				    desc.setMaxLines(Integer.MAX_VALUE);
					descOp.setVisibility(View.GONE);
					mState = COLLAPSIBLE_STATE_NONE;
				}
				desc.setText(charSequence);
			}
		});
	}
	
	protected void shrinkupText() {
		desc.setMaxLines(DEFAULT_MAX_LINE_COUNT);
		// While collapsed, the label offers the spread string; spreadText below switches it to
		// shrinkup.
		descOp.setText(spread);
	}
	
	protected void spreadText() {
		desc.setMaxLines(Integer.MAX_VALUE);
		descOp.setText(shrinkup);
	}

	@Override
	public void onClick(final View v) {
		// COLLAPSIBLE_STATE_NONE matches neither branch, so clicks do nothing when the text fits.
		if (mState == COLLAPSIBLE_STATE_SHRINKUP) {
			spreadText();
			mState = COLLAPSIBLE_STATE_SPREAD;
		} else if (mState == COLLAPSIBLE_STATE_SPREAD) {
			shrinkupText();
			mState = COLLAPSIBLE_STATE_SHRINKUP;
		}
	}
	
	private int getAvailableWidth() {
	    return desc.getWidth() - desc.getPaddingLeft() - desc.getPaddingRight();
	}
	
	private boolean isOverFlowed() {
	    Paint paint = desc.getPaint();
	    String text = charSequence.toString();
	    float width = paint.measureText(text);
	    // The text is measured as one line against six line widths plus 50 px. With 300 px
	    // available, it overflows above 1850 px, or when it holds more than six lines.
	    return width > getAvailableWidth() * DEFAULT_MAX_LINE_COUNT + 50
	            || text.split("\n", -1).length > DEFAULT_MAX_LINE_COUNT;
	}
	
}
