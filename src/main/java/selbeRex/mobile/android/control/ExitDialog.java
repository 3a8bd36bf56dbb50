/*
 * Shows a cancelable confirmation dialog before leaving a screen. Choosing exit casts the stored
 * context to an Activity, sets RESULT_CANCELED with an empty intent and finishes it, so the
 * context must be an Activity. Choosing cancel, or dismissing the dialog, leaves the screen open.
 */
package selbeRex.mobile.android.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import selbeRex.mobile.android.smartPhone.R;

public class ExitDialog {
	private Context context = null;

	public ExitDialog(Context context) {
		this.context = context;
	}

	public void Exit() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.EXIT);
		dialog.setMessage(R.string.MSG_002);
		dialog.setPositiveButton(R.string.EXIT,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Activity activity = (Activity) context;
						Intent result = new Intent();
						activity.setResult(Activity.RESULT_CANCELED, result);
						activity.finish();
					}
				});
		dialog.setNegativeButton(R.string.CANCEL,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}
}
