/*
 * Bottom dialog for picking a birth date on year, month and day wheels. The constructor parses the
 * given date into mYear, mMonth and mDay before getDataPick builds the wheels on those values.
 * After each scroll, the day wheel is rebuilt for that month's length and lastBirth is rebuilt as
 * a zero-padded "yyyy-MM-dd". Save passes lastBirth to CallsaveBirth without dismissing.
 * calculateAge separately turns such a string into whole years.
 */
package com.evtelor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.common.L;
import com.evtelor.datepicker.Adapter.NumericWheelAdapter;
import com.evtelor.datepicker.view.OnWheelScrollListener;
import com.evtelor.datepicker.view.SecondWheelView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BirthdayChangeDialog extends Dialog implements View.OnClickListener {

	private ImageView cancle;
	private TextView save;
	CallsaveBirth saver;
	private Context context;
	private int mYear = 1980;
	private int mMonth = 1;
	private int mDay = 1;
	private static final int STARTYEAR = 1900;
	private static final int STARTMONTH = 1;
	private static final int STARTDAY = 1;
	private static final int DEFAULTYEAR = 1980;
	private static final int DEFAULTMONTH = 1;
	private static final int DEFAULTDAY = 1;
	View view = null;
	private LayoutInflater inflater = null;
	private SecondWheelView year;
	private SecondWheelView month;
	private SecondWheelView day;
	LinearLayout ll;
	
	
	private ImageView tipscancle;
	private View tips;
	private TextView text;
	
	private String lastBirth;
	/**
	 * getYMD must run before getDataPick, which reads mYear, mMonth and mDay, and inflater must be
	 * set before getDataPick inflates the picker.
	 */
	public BirthdayChangeDialog(Context context,CallsaveBirth saver,String birthDay) {
		super(context, R.style.bottomdlg);
		this.context = context;
		this.saver = saver;
		this.lastBirth = birthDay;
		
		L.i("lastBirth ="+"birthDay"+birthDay);
		getYMD(birthDay);
		setContentView(R.layout.dlg_birthday);
		
		save = (TextView) findViewById(R.id.save);
		cancle = (ImageView) findViewById(R.id.cancle);
		cancle.setOnClickListener(this);
		save.setOnClickListener(this);
		
		
		tips = findViewById(R.id.tips);
		text = (TextView) findViewById(R.id.text);
		tipscancle = (ImageView) findViewById(R.id.tipscancle);
		tipscancle.setOnClickListener(this);
		
	
		inflater = LayoutInflater.from(context);
		ll = (LinearLayout) findViewById(R.id.ll);
		ll.addView(getDataPick());
		getWindow().setWindowAnimations(R.style.AnimBottom);
	}

	/**
	 * Missing parts default to 1. For example, "1990-7" gives 1990, 7, 1. A non-numeric part
	 * throws NumberFormatException, which is not caught here.
	 */
	public void getYMD (String birth){
		if (TextUtils.isEmpty(birth)) {
			mYear = DEFAULTYEAR;
			mMonth = DEFAULTMONTH;
			mDay = DEFAULTDAY;
		} else {
			String[] strbirth = birth.split("-");
			if (strbirth.length == 3) {
				mYear = Integer.valueOf(strbirth[0]);
				mMonth = Integer.valueOf(strbirth[1]);
				mDay = Integer.valueOf(strbirth[2]);
			} else if (strbirth.length == 2) {
				mYear = Integer.valueOf(strbirth[0]);
				mMonth = Integer.valueOf(strbirth[1]);
				mDay = 1;
			} else if (strbirth.length == 1) {
				mYear = Integer.valueOf(strbirth[0]);
				mMonth = 1;
				mDay = 1;
			} else {
				mYear = DEFAULTYEAR;
				mMonth = DEFAULTMONTH;
				mDay = DEFAULTDAY;
			}
		}
		// Normalises the input so Save sends a padded date even if no wheel is scrolled, for
		// example "1990-07-01".
		lastBirth = new StringBuilder().append(mYear).append("-").append((mMonth < 10) ? "0" + mMonth : mMonth).append("-").append((mDay < 10) ? "0" + mDay : mDay).toString();
	}
	
	/**
	 * The tip hides itself one second after being shown, by the delayed message 2000 handled
	 * below.
	 */
	public void showToast(String str , boolean show) {
		if (show) {
			text.setText(str);
			tips.setVisibility(View.VISIBLE);
			hanlder.sendEmptyMessageDelayed(2000, 1000);
		} else {
			tips.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle:
			dismiss();
			break;
			
		case R.id.save:
			// Saving leaves the dialog open, so dismissing it is up to the receiver.
			saver.saveBirth(lastBirth);
			break;
			
		case R.id.tipscancle:
			tips.setVisibility(View.GONE);
			break;
		}
	}

	// 定时消息
	public Handler hanlder = new Handler() {
		// Message 1000 shows the tip and schedules message 2000, which hides it one second later.
		// Within this class only showToast posts, and it posts 2000.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1000) { // 显示Tips
				tips.setVisibility(View.VISIBLE);
				hanlder.sendEmptyMessageDelayed(2000, 1000);
			} else if (msg.what == 2000) { // 隐藏Tips
				tips.setVisibility(View.GONE);
			}
		};
	};

	public interface CallsaveBirth {
		public void saveBirth(String date);
	}
	
	private View getDataPick() {
		Calendar c = Calendar.getInstance();
		int thisYear = c.get(Calendar.YEAR);

		int curYear = mYear;
		int curMonth = mMonth;
		int curDate = mDay;

		view = inflater.inflate(R.layout.wheel_date_picker, null);

		year = (SecondWheelView) view.findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				STARTYEAR, thisYear);
		year.setLabel("");
		year.setAdapter(numericWheelAdapter1);
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);

		month = (SecondWheelView) view.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
				STARTMONTH, 12, "%02d");
		month.setLabel("");
		month.setAdapter(numericWheelAdapter2);
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		day = (SecondWheelView) view.findViewById(R.id.day);
		// The day adapter has to exist before setCurrentItem is called on the day wheel below.
		initDay(curYear, curMonth);
		day.setCyclic(true);
		day.addScrollingListener(scrollListener);

		year.setVisibleItems(3);
		month.setVisibleItems(3);
		day.setVisibleItems(3);

		year.setCurrentItem(curYear - STARTYEAR);
		month.setCurrentItem(curMonth - STARTMONTH);
		day.setCurrentItem(curDate - STARTDAY);

		return view;
	}

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(SecondWheelView wheel) {

		}

		@Override
		public void onScrollingFinished(SecondWheelView wheel) {
			int n_year = year.getCurrentItem() + STARTYEAR;// 年

			int n_month = month.getCurrentItem() + STARTMONTH;// 月

			// Rebuilding the adapter changes how many days exist, so the current index is applied
			// again to keep the wheel on it.
			initDay(n_year, n_month);
			day.setCurrentItem(day.getCurrentItem());

			// Wheel indexes are mapped back to values and padded. For example, indexes 90, 6 and
			// 14 give "1990-07-15".
			lastBirth = new StringBuilder()
			.append(year.getCurrentItem() + STARTYEAR).append("-")
					.append((month.getCurrentItem() + STARTMONTH) < 10 ? "0" +  (month.getCurrentItem() + STARTMONTH) : (month.getCurrentItem() + STARTMONTH)).append("-")
					.append((day.getCurrentItem() + STARTDAY) < 10 ? "0" + (day.getCurrentItem() + STARTDAY) : (day.getCurrentItem() + STARTDAY)).toString();
		}
	};

	/**
	 * February has 29 days in a Gregorian leap year, else 28. Months 4, 6, 9 and 11 have 30.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		// A leap year is divisible by 4, and a century year must also be divisible by 400, so 2000
		// gives 29 days and 1900 gives 28.
		switch (year % 4) {
		case 0:
			flag = year % 100 != 0 || year % 400 == 0;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	private void initDay(int year, int month) {
		// Replaces the day wheel's range with 1 through the month length. For example, (2024, 2)
		// gives 1 to 29.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(
				STARTDAY, getDay(year, month), "%02d");
		day.setLabel("");
		day.setAdapter(numericWheelAdapter);
	}
	public static final String calculateAge(String str) {
		String age = "0";
		try {
			if(TextUtils.isEmpty(str)){
				return age;
			}
			// Parses "yyyy-MM-dd". Formatting and reparsing now drops the time of day, so both
			// dates fall at midnight.
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
			Date birthDay = myFormatter.parse(str);
			String str1 = myFormatter.format(new Date());// 当前时间
			Date mydate = myFormatter.parse(str1);
			// A birth date after today, an empty string or an unparsable one all give "0".
			if (birthDay.getTime() > mydate.getTime()) {
				return age;
			}
			// Counts days inclusively. For example, 2000-01-01 to 2010-01-01 is 3653 + 1 = 3654
			// days, 3654 / 365 = 10.01, so the age is 10.
			long days = (mydate.getTime() - birthDay.getTime()) / (24 * 60 * 60 * 1000) + 1;
			// US symbols keep '.' as the decimal separator, so the formatted text can be parsed
			// back into a Double.
			DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));// 构造方法的字符格式这里如果小数不足2位,会以0补足.
			age = decimalFormat.format(days / 365f);// format 返回的是字符串
			// The value is rounded to two decimals before truncation, so a quotient of 9.997
			// becomes "10.00" and then 10.
			age = TextUtils.isEmpty(age) ? "0" : String.valueOf(new Double(age).intValue());
		} catch (ParseException e) {
			e.printStackTrace();
			age = "0";
		}
		return age;
	}
}
