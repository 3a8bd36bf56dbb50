/*
 * Overtime screen whose start and end buttons both raise the same managed warning dialog, and the
 * dialog's confirm button finishes the activity. showDialog hands the SHOW_RESPONSE id to
 * onCreateDialog, which builds the alert; the framework then keeps that dialog and shows it again
 * for later calls with the same id. The back button finishes the screen directly.
 */
package selbeRex.mobile.android.attendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import selbeRex.mobile.android.smartPhone.R;

public class OverTime extends Activity{
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog; it only has to be unique
	 * within this activity.
	 */
	private static final int SHOW_RESPONSE = 1;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.overtime);
		
		// Initial back button
		TextView title = (TextView) this.findViewById(R.id.common_title_id);
		title.setText(R.string.OVER_TIME_TITLE);
		ImageButton aheadButton = (ImageButton) findViewById(R.id.common_next_id);
		aheadButton.setVisibility(View.INVISIBLE);
		ImageButton button = (ImageButton) findViewById(R.id.common_back_id);
		button.setOnClickListener(listener);
		
		// Setting the listener to the buttons
		Button overtimeOnButton = (Button) findViewById(R.id.overtime_on_id);
		overtimeOnButton.setOnClickListener(listener);
		Button overtimeOffButton = (Button) findViewById(R.id.overtime_off_id);
		overtimeOffButton.setOnClickListener(listener);

	}
	
	protected Dialog onCreateDialog(int id){
		Dialog res_dialog;
    	if(id == SHOW_RESPONSE){
    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    		alertDialog.setMessage(R.string.PUNCH_CLOCK_WARNING);
    		alertDialog.setTitle(R.string.GENERAL_WARNING);
    		// Confirming closes the whole overtime screen, not just the dialog.
    		alertDialog.setPositiveButton(R.string.GENERAL_CONFIRM, 
    			new DialogInterface.OnClickListener(){
    				public void onClick(DialogInterface dialog, int which) {
	    				OverTime.this.finish();
	    			}
	    		});
    		res_dialog = alertDialog.create();
    	}else{
    		// Ids other than SHOW_RESPONSE go to the default Activity handling.
    		res_dialog = super.onCreateDialog(id);
    	}
    	return res_dialog;
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.overtime_on_id:
				// Both overtime buttons show the identical dialog, so nothing here records which
				// one was pressed.
				showDialog(SHOW_RESPONSE);
				break;
			case R.id.overtime_off_id:
				showDialog(SHOW_RESPONSE);
				break;
			
			case R.id.common_back_id:
				OverTime.this.finish();
				break;
			
			}
		}
	};
}
