/*
 * An EditText whose text is rebuilt from its own buffer by a click listener that outside code
 * attaches to on-screen key buttons. Each click appends a digit, appends an asterisk for
 * key_pound, or removes the last character for key_del; then the whole buffer replaces the text
 * and the cursor moves to the end.
 */
package selbeRex.mobile.android.apis.gui;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import selbeRex.mobile.android.smartPhone.R;

/**
 * 注释：决定键盘编辑后效果
 */
public class DisplayEditText extends EditText{

	private StringBuffer content = new StringBuffer();
	
	public DisplayEditText(Context context) {
		super(context);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}
	public DisplayEditText(Context context,AttributeSet attrs){
		super(context,attrs);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	/**
	 * The event is consumed without calling super, so touches only take focus and never move the
	 * cursor or select text.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.requestFocus();
		return true;
	}
	
	public OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.key_1:
				content.append(1);
				break;
			case R.id.key_2:
				content.append(2);
				break;
			case R.id.key_3:
				content.append(3);
				break;
			case R.id.key_4:
				content.append(4);
				break;
			case R.id.key_5:
				content.append(5);
				break;
			case R.id.key_6:
				content.append(6);
				break;
			case R.id.key_7:
				content.append(7);
				break;
			case R.id.key_8:
				content.append(8);
				break;
			case R.id.key_9:
				content.append(9);
				break;
			case R.id.key_pound:
				content.append("*");
				break;
			case R.id.key_0:
				content.append(0);
				
				break;
			case R.id.key_del:
				if (content.length() == 0) {
					break;
				} else {
					content.deleteCharAt(content.length() - 1);
				}
				break;
			default:
				break;
			}
			
			// The buffer is the source of truth, so text entered any other way is overwritten on
			// the next click.
			DisplayEditText.this.setText(content.toString());
			Editable etx = DisplayEditText.this.getEditableText();
			Selection.setSelection(etx, etx.length());
		}
	};
}
