/*
 * Shows a native date or time picker for a Cordova call and returns the choice to JavaScript as
 * "yyyy-MM-dd HH:mm:ss". show reads the first argument object, fills -1 date parts from the
 * current time and posts setDateDialog or setTimeDialog to the UI thread. The dialogs write the
 * picked fields into the shared calendar, which execute resets to now. type decides which date
 * fields count and whether a time dialog follows; OK calls success and cancelling calls error.
 */
package org.apache.cordova.datepicker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.branoro.core.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

public class DatePickerPlugin extends CordovaPlugin {
	private final String pluginName = "DatePickerPlugin";
	private static final String ACTION_DATE = "date";
	private static final String ACTION_TIME = "time";
	/**
	 * Shared by execute and the dialog listeners: execute resets it to the current moment, and OK
	 * writes only the picked fields, so seconds and any unpicked fields keep their values from the
	 * call.
	 */
	private Calendar calendar;
	/**
	 * Held on the instance because the OK listener reads it when clicked, after show has returned.
	 */
	private String mType = "";
	private boolean isDateFlag;

	/**
	 * The action name is not examined: the mode option inside args selects the dialog. It returns
	 * true even when show reports an error or finds no valid mode.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		Log.d(pluginName, "DatePicker called with options: " + args);

		this.calendar = Calendar.getInstance();
		show(args, callbackContext);

		return true;
	}


	public synchronized void show(final JSONArray args,
			final CallbackContext callbackContext) {
		final Context currentCtx = cordova.getActivity();

		Calendar c = Calendar.getInstance();

		String action = "";
		String optionDate = "";
		long minDate = 0;
		long maxDate = 0;

		int month;
		int day;
		int year;
		int hour;
		int min;

		try {
			// args[0] must hold date and numeric minDate and maxDate; a missing one throws and is
			// reported as "DateFormat error". mode is optional and defaults to an empty string,
			// which show treats as unknown.
			JSONObject obj = args.getJSONObject(0);
			action = obj.optString("mode");
			optionDate = obj.getString("date");

			// Without "type" the date is picked by day, as with "day".
			if (obj.has("type")) {
				mType = obj.getString("type");
			} else {
				mType = "day";
			}

			minDate = obj.getLong("minDate");
			maxDate = obj.getLong("maxDate");
			// date is month/day/year/hour/minute, with -1 meaning the current value:
			// "-1/-1/-1/14/30" picks today at 14:30. Fewer than five parts also ends in the error
			// above.
			String[] split = optionDate.split("/");
			month = Integer.parseInt(split[0]);
			day = Integer.parseInt(split[1]);
			year = Integer.parseInt(split[2]);
			hour = Integer.parseInt(split[3]);
			min = Integer.parseInt(split[4]);
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error("DateFormat error");
			return;
		}

		int mYear;
		int mMonth;
		int mDay;
		int mHour;
		int mMinutes;

		if (year == (-1)) {
			mYear = c.get(Calendar.YEAR);
		} else {
			mYear = year;
		}

		if (month == (-1)) {
			mMonth = c.get(Calendar.MONTH);
		} else {
			// Input months are 1-based and Calendar months 0-based, so 1 becomes 0; the -1
			// fallback is already 0-based.
			mMonth = month - 1;
		}

		if (day == (-1)) {
			mDay = c.get(Calendar.DAY_OF_MONTH);
		} else {
			mDay = day;
		}
		if (hour == (-1)) {
			mHour = c.get(Calendar.HOUR_OF_DAY);
		} else {
			mHour = hour;
		}

		if (min == (-1)) {
			mMinutes = c.get(Calendar.MINUTE);
		} else {
			mMinutes = min;
		}

		final int pickedYear = mYear;
		final int pickedMonth = mMonth;
		final int pickedDay = mDay;
		final int pickedHour = mHour;
		final int pickedMinute = mMinutes;

		final DatePickerPlugin datePickerPlugin = this;

		final long finalOptionMinDate = minDate;
		final long finalOptionMaxDate = maxDate;

		Runnable runnable = null;
		// mode is matched case-insensitively; any other value logs and returns without invoking
		// the callback.
		if (ACTION_TIME.equalsIgnoreCase(action)) {

			runnable = new Runnable() {
				public void run() {
					datePickerPlugin.setTimeDialog(callbackContext, currentCtx,
							pickedHour, pickedMinute);
				}
			};
		} else if (ACTION_DATE.equalsIgnoreCase(action)) {
			runnable = new Runnable() {
				public void run() {
					datePickerPlugin.setDateDialog(callbackContext, currentCtx,
							pickedYear, pickedMonth, pickedDay,
							finalOptionMinDate, finalOptionMaxDate);
				}
			};
		} else {
			Log.d(pluginName,
					"Unknown action. Only \'date\' or \'time\' are valid actions");
			return;
		}

		this.cordova.getActivity().runOnUiThread(runnable);
		return;
	}

	/**
	 * OK writes hour and minute into calendar and returns the full timestamp. Cancel, back or a
	 * tap outside reports an error with an empty message.
	 */
	private void setTimeDialog(final CallbackContext callbackContext,
			Context currentCtx, int mHour, int mMinutes) {
		final TimePicker timePicker = new TimePicker(currentCtx);

		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(mHour);
		timePicker.setCurrentMinute(mMinutes);

		AlertDialog.Builder builder = new AlertDialog.Builder(currentCtx);
		builder.setTitle(R.string.set_time);
		builder.setView(timePicker);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {


						// Date fields in calendar are left as they are: the current date from
						// execute, or the date picked first in datetime mode.
						calendar.set(Calendar.HOUR_OF_DAY,
								timePicker.getCurrentHour().intValue());
						calendar.set(Calendar.MINUTE,
								timePicker.getCurrentMinute().intValue());
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String toReturn = dateFormat
								.format(calendar.getTime());
						callbackContext.success(toReturn);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callbackContext.error("");
					}
				});
		// Back or a tap outside the dialog cancels it as the Cancel button does.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				callbackContext.error("");
			}
		});

		AlertDialog dg = builder.create();
		dg.show();
	}

	@SuppressLint("NewApi")
	private void setDateDialog(final CallbackContext callbackContext,
			Context currentCtx, int mYear, int mMonth, int mDay,
			long minDate, long maxDate) {
		final DatePicker datePicker = new DatePicker(currentCtx);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			datePicker.setCalendarViewShown(false);

			// 0 means no bound; maxDate is applied only when it exceeds minDate, so minDate 5000
			// with maxDate 3000 leaves the upper end open. Below Honeycomb neither limit is set.
			if (minDate > 0) {
				datePicker.setMinDate(minDate);
			}
			if (maxDate > 0 && maxDate > minDate) {
				datePicker.setMaxDate(maxDate);
			}
		}
		datePicker.updateDate(mYear, mMonth, mDay);
		// Before Lollipop the day and month spinners are hidden by position inside the picker's
		// first child's first child; month sits at index 1 and day at 2 unless the locale is
		// English.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			int day_pos = 2;
			int month_pos = 1;

			// English locales show month before day
			Configuration conf = cordova.getActivity().getResources()
					.getConfiguration();
			String language = conf.locale.getDisplayName(conf.locale);
			if (language != null && language.length() > 1) {
				char firstChar = language.charAt(0);
				String lang = Character.toUpperCase(firstChar)
						+ language.substring(1);
				if (lang.startsWith("English")) {
					month_pos = 0;
					day_pos = 1;
				}
			}
			// month hides the day spinner and year hides day and month; from Lollipop on every
			// field stays visible whatever the type.
			if (mType.equalsIgnoreCase("month")) {
				((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
						.getChildAt(0)).getChildAt(day_pos).setVisibility(
						View.GONE);
			} else if (mType.equalsIgnoreCase("year")) {
				((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
						.getChildAt(0)).getChildAt(day_pos).setVisibility(
						View.GONE);
				((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
						.getChildAt(0)).getChildAt(month_pos).setVisibility(
						View.GONE);
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(currentCtx);
		builder.setTitle(R.string.set_time);
		builder.setView(datePicker);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// month returns the first of the picked month, year the first of January,
						// day the picked date. datetime stores the date and opens the time dialog
						// at 00:00, whose OK reports the combined result and whose cancel reports
						// an error. Any other type leaves calendar at the moment of the call.
						if (mType.equalsIgnoreCase("month")) {
							calendar.set(datePicker.getYear(),
									datePicker.getMonth(), 1);
						} else if (mType.equalsIgnoreCase("year")) {
							calendar.set(datePicker.getYear(), Calendar.JANUARY, 1);
						} else if (mType.equalsIgnoreCase("day")) {
							calendar.set(datePicker.getYear(),
									datePicker.getMonth(),
									datePicker.getDayOfMonth());
						} else if (mType.equalsIgnoreCase("datetime")) {
							calendar.set(datePicker.getYear(),
									datePicker.getMonth(),
									datePicker.getDayOfMonth());
							setTimeDialog(callbackContext,
									cordova.getActivity(), 0, 0);
							return;
						}
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String returnDate = dateFormat
								.format(calendar.getTime());
						callbackContext.success(returnDate);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callbackContext.error("");
					}
				});
		// Back or a tap outside the dialog cancels it as the Cancel button does.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				callbackContext.error("");
			}
		});

		AlertDialog dg = builder.create();
		dg.show();
	}
}
