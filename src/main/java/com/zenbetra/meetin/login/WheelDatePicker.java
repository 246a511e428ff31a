/*
 * Shows a bottom popup with year, month and day wheels, and hands the chosen date to a
 * GetCalendarResult callback only when the popup is dismissed. The year wheel spans MIN_YEAR to
 * MAX_YEAR. Whenever the year or month wheel changes, updateDays rebuilds the day wheel so it
 * holds exactly that month's days. Wheel positions are zero-based indexes, turned into dates by
 * adding MIN_YEAR to the year and 1 to the day.
 */
package com.zenbetra.meetin.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.zenbetra.meetin.R;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WheelDatePicker {
	private static String TAG = WheelDatePicker.class.getSimpleName();
	
	private static int MIN_YEAR = 1939;
	private static int MAX_YEAR = 2010;
	public static void showWheelDatePicker(final Context context,final GetCalendarResult getCalendarResult){
		View popupWindowView = LayoutInflater.from(context).inflate(R.layout.date_picker, null);
		final WheelView month = (WheelView) popupWindowView.findViewById(R.id.month);
		final WheelView year = (WheelView) popupWindowView.findViewById(R.id.year);
		final WheelView day = (WheelView) popupWindowView.findViewById(R.id.day);
		

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(context,year, month, day);
			}
		};

		year.setViewAdapter(new DateNumericAdapter(context, MIN_YEAR, MAX_YEAR, 1990));
		// Wheels are set by index, not value: 1990 - 1939 = 51 selects 1990, and index 5 below
		// selects June.
		year.setCurrentItem(1990-MIN_YEAR);
		year.addChangingListener(listener);
		
		month.setViewAdapter(new DateNumericAdapter(context, 1,
				12, 6));
		month.setCurrentItem(6-1);
		month.addChangingListener(listener);

		// Builds the day wheel for June 1990, which has 30 days, before the day position is set.
		updateDays(context,year, month,day);

		day.setCurrentItem(14);
		
		ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
		PopupWindow mPopupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		// With a background drawable set, a touch outside dismisses the popup, which fires the
		// listener that reports the date.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(cd);
		mPopupWindow.setAnimationStyle(R.style.popupWindowAnim);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				String str = MIN_YEAR+year.getCurrentItem() + " :" + month.getCurrentItem()+" :1"
						+ day.getCurrentItem();
				Log.d(TAG, "str:"+str);
				Calendar calendar = Calendar.getInstance();
				// Calendar months are zero-based like the month wheel, so index 5 stays June; the
				// day index gets 1 added, so index 14 is the 15th.
				calendar.set(MIN_YEAR+year.getCurrentItem(), month.getCurrentItem(), day.getCurrentItem()+1);

				// A null callback is allowed; the date is then dropped.
				if(getCalendarResult != null){
					getCalendarResult.getCanlendar(calendar);
				}
			}
		});
		mPopupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
	}
	
	public interface GetCalendarResult {
		public void getCanlendar(Calendar calendar);
	}
	
	/**
	 * init spinner days according to the year and month
	 * 
	 * @param startYear
	 * @param startMonth
	 * @param startDay
	 */

	private static void updateDays(Context context,WheelView startYear, WheelView startMonth, WheelView startDay) {
		Log.d(TAG, "year.getCurrentItem():"+startYear.getCurrentItem());
		Calendar calendar = Calendar.getInstance();
		Log.d(TAG, "y:"+calendar.get(Calendar.YEAR)+" m:"+calendar.get(Calendar.MONTH)+" d:"+calendar.get(Calendar.DATE));

		calendar.set(Calendar.YEAR, startYear.getCurrentItem()+MIN_YEAR);
		calendar.set(Calendar.MONTH, startMonth.getCurrentItem());
		// Setting day 1 keeps the date inside the chosen month when today's day is past that
		// month's end. For example, year index 53 and month index 1 give 1992-02-01, so the
		// maximum is 29 and the wheel shows 1 to 29.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		startDay.setViewAdapter(new DateNumericAdapter(context, 1, maxDays, 15));
		// Any year or month change moves the day back to the 15th.
		startDay.setCurrentItem(14, true);
	}

	/**
	 * Numeric Wheel adapter.
	 */
	private static class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Initially selected value
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			 return super.getItem(index, cachedView, parent);
		}
	}

}
