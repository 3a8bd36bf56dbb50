/*
 * Day-off form screen with a start and an end date field, each filled with the text
 * DateUtil.getFormatTime gives for the yyyy-MM-dd pattern. Its confirm and back buttons each just
 * finish the activity; the field values are not read anywhere here, and unlike the attendance menu
 * it does not check an exit flag.
 */
package selbeRex.mobile.android.attendance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import selbeRex.mobile.android.apis.gui.DateEditText;
import selbeRex.mobile.android.apis.util.DateUtil;
import selbeRex.mobile.android.smartPhone.R;

public class DayOff extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Initial none title 
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dayoff);
				
		// Setting title
        TextView titleTextView = (TextView)this.findViewById(R.id.common_title_id);
        titleTextView.setText(R.string.DAYOFF_TITLE);
        ImageButton aheadButton = (ImageButton)findViewById(R.id.common_next_id);
        aheadButton.setVisibility(View.INVISIBLE);
        
	    // DateEditText is a custom view, so the layout must declare this id with that class or the
	    // cast fails.
	    DateEditText startTime = (DateEditText) this.findViewById(R.id.dayoff_starttime_id);
	    startTime.setDateText(DateUtil.getFormatTime("yyyy-MM-dd"));
	    DateEditText endTime = (DateEditText) this.findViewById(R.id.dayoff_endtime_id);
	    endTime.setDateText(DateUtil.getFormatTime("yyyy-MM-dd"));
        
        ImageButton backButton = (ImageButton)this.findViewById(R.id.common_back_id);
        backButton.setOnClickListener(this.clickListener);
      
        // The shared right-hand header button is relabelled as this screen's confirm action.
        Button buttonFinish = (Button) this.findViewById(R.id.right_id);
        buttonFinish.setText(R.string.GENERAL_CONFIRM);
        buttonFinish.setOnClickListener(clickListener);

	}
	/**
	 * Handles both header buttons by id; any other view id does nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if(view.getId() == R.id.right_id){
				DayOff.this.finish();
			}else if(view.getId() == R.id.common_back_id){//back to menu
				DayOff.this.finish();
									
			}
			
			
		}
		
	};
}
