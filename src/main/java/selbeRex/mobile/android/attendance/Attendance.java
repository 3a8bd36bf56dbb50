/*
 * Attendance menu screen: it hides the next button, titles the shared header and routes each of
 * its three buttons to the punch clock, overtime or day-off screen, with the back button closing
 * it. It checks the inherited IS_QUIT flag both on create and on resume, so a pending app-wide
 * exit finishes this screen before it is shown.
 */
package selbeRex.mobile.android.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import selbeRex.mobile.android.apis.baseActivity.BaseActivity;
import selbeRex.mobile.android.smartPhone.R;

public class Attendance extends BaseActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// whether exist all the closed activities.
		if (IS_QUIT) {
			// Returning here skips all layout setup, since the activity is already finishing.
			this.finish();
			return;
		}

		// initial parameters
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.attendance);

		// initial back button
		TextView title = (TextView) this.findViewById(R.id.common_title_id);
		title.setText(R.string.ATTENDANCE_TITLE);
		ImageButton aheadButton = (ImageButton) findViewById(R.id.common_next_id);
		aheadButton.setVisibility(View.INVISIBLE);
		ImageButton button = (ImageButton) findViewById(R.id.common_back_id);
		// The listener field is built while the object is constructed, so it is already set when
		// onCreate runs.
		button.setOnClickListener(listener);

		// Setting the listener to the buttons
		Button punchClockButton = (Button) findViewById(R.id.punch_clock_id);
		Button dayoffButton = (Button) findViewById(R.id.dayoff_id);
		Button overTimeButton = (Button) findViewById(R.id.over_time_id);
		punchClockButton.setOnClickListener(listener);
		dayoffButton.setOnClickListener(listener);
		overTimeButton.setOnClickListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// whether exist all the closed activities.
		if (IS_QUIT) {
			this.finish();
			return;
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			// Ids not listed fall through the switch and are ignored.
			switch (v.getId()) {
			
			case R.id.punch_clock_id:
				Intent intentPunch = new Intent(Attendance.this,
						PunchClock.class);
				startActivity(intentPunch);
				break;
			case R.id.over_time_id:
				Intent intentOvertime = new Intent(Attendance.this,
						OverTime.class);
				startActivity(intentOvertime);
				break;
			case R.id.dayoff_id:
				Intent intentDayoff = new Intent(Attendance.this, DayOff.class);
				startActivity(intentDayoff);
				break;
			
			case R.id.common_back_id:
				Attendance.this.finish();
				break;
			
			}
		}
	};

}
