/*
 * A NumberPicker whose values 0..count-1 index the items of a WheelAdapter, which are shown as
 * strings with an optional label appended. User scrolls and setCurrentItem both reach the added
 * OnWheelChangedListeners through notifyChangingListeners. setAdapter builds the displayed strings
 * from the label and the cyclic flag as they are at call time. That is why setLabel re-applies the
 * current adapter and setCyclic sets the wrap directly.
 */
package com.calsavik.sx.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.calsavik.sx.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器，基于系统NumberPicker，显示WheelAdapter的内容
 */
public class WheelView extends NumberPicker {

	private WheelAdapter adapter;// 数据适配器
	private String label;// 每项后面的单位，如"年"
	private boolean cyclic = false;// 是否循环滚动
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		initListener();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListener();
	}

	private void initListener() {
		// 不弹出输入框
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// User scrolling reaches the listeners here; programmatic changes are reported by
				// setCurrentItem instead.
				notifyChangingListeners(oldVal, newVal);
			}
		});
	}

	/**
	 * 设置数据适配器
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter.getItemsCount();
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			// When a label is set, each item string gets it appended; with no label the adapter's
			// text is shown as it is.
			values[i] = label != null ? adapter.getItem(i) + label : adapter.getItem(i);
		}
		// The old index is taken before the range changes, so the selection can be restored
		// afterwards.
		int current = getValue();
		// 先清空显示内容，再改范围，否则项数变少时越界
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(count - 1);
		setDisplayedValues(values);
		// Clamped to the new last index, e.g. 30 becomes 27 when the adapter shrinks to 28 items.
		setValue(Math.min(current, count - 1));
		// Re-applied after the min and max change so that the stored cyclic flag holds for the new
		// range.
		setWrapSelectorWheel(cyclic);
	}

	/**
	 * 设置每项后面的单位
	 */
	public void setLabel(String label) {
		this.label = label;
		// With no adapter yet, only the label is stored, and the next setAdapter picks it up;
		// WheelMain relies on this by setting labels first.
		if (adapter != null) {
			setAdapter(adapter);
		}
	}

	/**
	 * 设置是否循环滚动
	 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		setWrapSelectorWheel(cyclic);
	}

	/**
	 * 当前选中项的位置
	 */
	public int getCurrentItem() {
		return getValue();
	}

	/**
	 * 选中某项，位置变了时通知监听
	 */
	public void setCurrentItem(int index) {
		int old = getValue();
		setValue(index);
		// Compared after setValue so listeners fire only on a real change; setValue alone does not
		// reach the OnValueChangeListener set in initListener.
		if (old != getValue()) {
			notifyChangingListeners(old, getValue());
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}
}
