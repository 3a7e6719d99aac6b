/*
 * Configures five WheelView pickers, found by id in a given view, as a date picker with optional
 * hour and minute wheels. initDateTimePicker sets the labels, adapters, cyclic flags and starting
 * indexes, and it must run before getTime. getTime turns the wheel indexes back into a
 * "yyyy-MM-dd" or "yyyy-MM-dd HH:mm" string. A single listener on the year and month wheels
 * rebuilds the day wheel's range from Calendar. The hasTime flag, fixed in the constructor,
 * decides whether the hour and minute wheels are shown and included in the result.
 */
package com.calsavik.sx.view.widget;

import android.view.View;

import com.calsavik.sx.R;
import com.calsavik.sx.adapter.NumericWheelAdapter;

import java.util.Calendar;

/**
 * 时间选择器：年、月、日（、时、分）滚轮
 */
public class WheelMain {

	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	public int screenheight;// 屏幕高度
	private boolean hasTime;// 是否选择时分
	/**
	 * A year Y sits at year-wheel index Y - START_YEAR, so START_YEAR itself is index 0; getTime
	 * adds it back.
	 */
	private static final int START_YEAR = 1990, END_YEAR = 2100;

	public WheelMain(View view, boolean hasTime) {
		super();
		this.hasTime = hasTime;
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
	}

	/**
	 * Hour and minute are passed as 0; they are only used when hasTime is true.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		this.initDateTimePicker(year, month, day, 0, 0);
	}

	/**
	 * 初始化时间选择器
	 * @param month 月份，从0开始（Calendar.MONTH）
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		// 年
		wv_year.setCyclic(false);
		wv_year.setLabel("年");
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCurrentItem(year - START_YEAR);

		// 月
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		// Month is zero-based like Calendar.MONTH, so it is used directly as the index into the
		// 1..12 adapter: month 0 selects the first item.
		wv_month.setCurrentItem(month);

		// 日，天数随年月变化
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		// The day adapter must exist before setCurrentItem so the index fits this month; day is
		// 1-based, so day 15 becomes index 14.
		setDayAdapter(year, month);
		wv_day.setCurrentItem(day - 1);

		if (hasTime) {
			wv_hours.setVisibility(View.VISIBLE);
			wv_mins.setVisibility(View.VISIBLE);
			// 时
			wv_hours.setCyclic(true);
			wv_hours.setLabel("时");
			wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
			wv_hours.setCurrentItem(h);
			// 分
			wv_mins.setCyclic(true);
			wv_mins.setLabel("分");
			wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			wv_mins.setCurrentItem(m);
		} else {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}

		// 年、月变化时更新天数
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Reads both wheels' current indexes rather than newValue, because either wheel
				// may have fired. WheelView.setAdapter clamps the old day index: index 30 (day 31)
				// becomes index 29 in a 30-day month.
				setDayAdapter(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem());
			}
		};
		wv_year.addChangingListener(wheelListener);
		wv_month.addChangingListener(wheelListener);
	}

	/**
	 * 按年月设置天数（28/29/30/31）
	 */
	private void setDayAdapter(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear() drops every field first, so set(year, month, 1) describes exactly the first day
		// of that month.
		calendar.clear();
		calendar.set(year, month, 1);
		// getActualMaximum gives 28 to 31 for that year and month, e.g. 29 for February of a leap
		// year.
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		wv_day.setAdapter(new NumericWheelAdapter(1, maxDay, "%02d"));
	}

	/**
	 * 选中的时间，格式 yyyy-MM-dd HH:mm（不选时分时为 yyyy-MM-dd）
	 */
	public String getTime() {
		StringBuffer sb = new StringBuffer();
		// Reverses the index mapping: month and day indexes get +1, while hour and minute indexes
		// equal their values because those adapters start at 0.
		sb.append(wv_year.getCurrentItem() + START_YEAR).append("-")
				.append(String.format("%02d", wv_month.getCurrentItem() + 1)).append("-")
				.append(String.format("%02d", wv_day.getCurrentItem() + 1));
		if (hasTime) {
			sb.append(" ")
					.append(String.format("%02d", wv_hours.getCurrentItem())).append(":")
					.append(String.format("%02d", wv_mins.getCurrentItem()));
		}
		return sb.toString();
	}
}
