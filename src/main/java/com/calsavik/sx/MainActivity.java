/*
 * Hosts four fragment pages in a ViewPager with a row of four tab buttons whose order matches the
 * page order, so button i opens page i and selecting page i highlights button i. Other screens
 * steer it through two static members. setIndex stores a page that the next onResume applies once
 * and then resets to -1. setCurrentItem switches at once through a weak reference to the most
 * recently created instance. Analytics sessions open in onResume and close in onPause.
 */
package com.calsavik.sx;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.calsavik.sx.view.fragment.FragAdapter;
import com.calsavik.sx.view.fragment.Fragment_Dicover;
import com.calsavik.sx.view.fragment.Fragment_Msg;
import com.calsavik.sx.view.fragment.Fragment_Profile;
import com.calsavik.sx.view.fragment.Fragment_Rep;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：首页 0、发现 1、我的 2、维修 3
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	// 回到前台时要显示的标签，-1 表示不变
	private static int index = -1;
	// 当前的主界面
	private static WeakReference<MainActivity> current = new WeakReference<MainActivity>(null);

	/**
	 * Assigned in onCreate; setCurrentItem reaches it on another instance only after that instance
	 * has finished onCreate.
	 */
	private ViewPager main_viewpager;
	private Button[] tabs;

	/**
	 * 设置回到主界面时显示的标签（调用后调用方自行 finish）
	 */
	public static void setIndex(int item, Context context) {
		// Only the static value changes here; the page switches when an instance next runs
		// onResume, for example after the caller finishes and this screen returns to the front.
		index = item;
	}

	/**
	 * 立即切换标签
	 */
	public static void setCurrentItem(int item, Context context) {
		// The weak reference does not keep a destroyed activity alive; get() then returns null and
		// the call does nothing.
		MainActivity main = current.get();
		if (main != null) {
			main.main_viewpager.setCurrentItem(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		main_viewpager = (ViewPager) findViewById(R.id.main_viewpager);
		// The button order must stay aligned with the fragment list below, because onClick and
		// selectTab both treat a button's array index as its page index.
		tabs = new Button[] { (Button) findViewById(R.id.main_btn_msg), (Button) findViewById(R.id.main_btn_dicover),
				(Button) findViewById(R.id.main_btn_profile), (Button) findViewById(R.id.main_btn_rep) };
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new Fragment_Msg());
		fragments.add(new Fragment_Dicover());
		fragments.add(new Fragment_Profile());
		fragments.add(new Fragment_Rep());
		main_viewpager.setAdapter(new FragAdapter(getSupportFragmentManager(), fragments));
		main_viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		for (Button tab : tabs) {
			tab.setOnClickListener(this);
		}
		// Highlights the first tab by hand, since the page listener is registered after the
		// adapter already shows page 0.
		selectTab(0);
		// Published last, so setCurrentItem can only reach an instance whose pager and tabs are
		// already set up.
		current = new WeakReference<MainActivity>(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Example: setIndex(2, ctx) followed by finishing the caller opens page 2 here once;
		// resetting to -1 keeps later resumes on whatever page the user chose.
		if (index >= 0) {
			main_viewpager.setCurrentItem(index);
			index = -1;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Matches by object identity; a view that is not one of the tabs leaves the page
		// unchanged.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				main_viewpager.setCurrentItem(i);
			}
		}
	}

	/**
	 * 选中的标签高亮
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// Repaints every button on each change, so exactly one tab carries the selected color.
			tabs[i].setBackgroundColor(getResources().getColor(i == position ? R.color.maintxtbg : R.color.unsebg));
		}
	}
}
