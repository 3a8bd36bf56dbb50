/*
 * Date-only text field. A click opens a DatePickerDialog seeded from the current text, and the
 * chosen date is written back as yyyy-MM-dd through setDateText.
 */
package selbeRex.mobile.android.apis.gui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期输入框：不弹键盘，点击时用日期对话框选日期，文字为 yyyy-MM-dd。
 */
public class DateEditText extends EditText {
	/**
	 * One formatter per view; it is used only from the click and dialog callbacks.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	public DateEditText(Context context) {
		super(context);
		init();
	}

	public DateEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Because the view is not focusable, a touch reaches the click listener instead of opening
		// the keyboard.
		setFocusable(false);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showPicker();
			}
		});
	}

	public void setDateText(String date) {
		setText(date);
	}

	/** 对话框从框内日期开始，框内不是有效日期时从今天开始 */
	private void showPicker() {
		final Calendar c = Calendar.getInstance();
		try {
			// Empty or unparsable text throws here and leaves c at the current time.
			c.setTime(format.parse(getText().toString()));
		} catch (ParseException e) {
		}
		new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The dialog's month is zero-based like Calendar's, so it is set directly. For
				// example, picking May gives 4.
				c.set(year, month, day);
				setDateText(format.format(c.getTime()));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
}
