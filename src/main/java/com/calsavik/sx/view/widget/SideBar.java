/*
 * Vertical index bar that draws the 27 entries of b evenly down its height and maps the touch
 * position to an entry index. While the finger moves, the listener and the optional TextView get
 * the new entry only when the index changes. Lifting the finger or cancelling clears the highlight
 * and hides the TextView.
 */
package com.calsavik.sx.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条 A-Z、#
 */
public class SideBar extends View {

	// 字母
	private static String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };
	private int choose = -1;// 选中的字母
	private Paint paint = new Paint();
	private TextView mTextDialog;// 显示选中字母的TextView
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置显示选中字母的TextView
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division: a height of 540 gives rows of 20 pixels, and any remainder is left
		// blank at the bottom.
		int singleHeight = height / b.length;// 每个字母的高度
		paint.setAntiAlias(true);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				12, getResources().getDisplayMetrics()));
		for (int i = 0; i < b.length; i++) {
			// 选中的字母高亮
			paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
			paint.setFakeBoldText(i == choose);
			float xPos = width / 2 - paint.measureText(b[i]) / 2;
			// The baseline sits at the bottom of row i, so with 20-pixel rows A is drawn at 20 and
			// # at 540.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(b[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// 点击y坐标所占总高度的比例*字母个数=点中的字母
		final int c = (int) (y * b.length / getHeight());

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
			// For example, y of 100 on a 540-pixel bar gives 100*27/540 = 5, the letter F. Touches
			// that land outside 0..26 are ignored, though a small negative y truncates to 0 and
			// selects A.
			if (oldChoose != c && c >= 0 && c < b.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(b[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returning true keeps the rest of the gesture's move and up events coming to this view.
		return true;
	}

	/**
	 * 设置字母变化监听
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * 触摸的字母变化时回调
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
