package com.zallevan.officehelper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zallevan.officehelper.model.PersonalContactData;

import java.util.ArrayList;
import java.util.List;

/**
 * Letter index at the side of a contact list. It shows the one-letter sort keys of the data
 * (the section rows), or A-Z and # while there are none, one above the other over its height.
 * The letter under the finger is reported to the OnTouchingLetterChangedListener each time it
 * changes, and shown in the given TextView until the finger is lifted.
 */
public class SideBar extends View {

	private static final String[] DEFAULT_LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private List<PersonalContactData> mData;
	private TextView mTextDialog;
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The list is read again on every draw and touch, so a list changed in place is followed.
	 */
	public void setData(List<PersonalContactData> data) {
		this.mData = data;
		invalidate();
	}

	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	/**
	 * The letters shown: the one-letter sort keys of the data, upper-cased and without repeats,
	 * in list order.
	 */
	private String[] getLetters() {
		List<String> letters = new ArrayList<String>();
		if (mData != null) {
			for (PersonalContactData data : mData) {
				String key = data == null ? null : data.getSort_key();
				if (key != null && key.length() == 1) {
					String letter = key.toUpperCase();
					if (!letters.contains(letter)) {
						letters.add(letter);
					}
				}
			}
		}
		if (letters.isEmpty()) {
			return DEFAULT_LETTERS;
		}
		return letters.toArray(new String[letters.size()]);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String[] letters = getLetters();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth();
		if (letters.length == 0 || height <= 0) {
			return;
		}
		float singleHeight = (float) height / letters.length;
		paint.setTextSize(Math.min(singleHeight * 0.8f,
				12 * getResources().getDisplayMetrics().scaledDensity));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x33, 0x99, 0xff) : Color.rgb(0x66, 0x66, 0x66));
			paint.setFakeBoldText(i == choose);
			float y = getPaddingTop() + singleHeight * i + (singleHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(letters[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final String[] letters = getLetters();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int c = height <= 0 ? 0 : (int) ((event.getY() - getPaddingTop()) / height * letters.length);
		c = Math.max(0, Math.min(letters.length - 1, c));

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			if (choose != c) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letters[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
