/*
 * Lets the system soft keyboard edit cells of the TableView it extends. onCheckIsTextEditor and
 * onCreateInputConnection let an input method attach. The returned connection forwards committed
 * text to updateFocusValue and delete key presses to deleteValue. needShowInputSoftBoard opens or
 * hides the keyboard for each selected cell.
 */
package selbeRex.mobile.android.apis.gui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * 注释：触发输入法布局，处理输入法内容
 */
public class InputMethodTableView extends TableView {
	
	private static final String TAG = "InputMethodTableView";
	private StringBuffer content  = new StringBuffer();
	private InputMethodManager input;//输入法
	
	/**
	 * COMMENT:构造-运行时调用
	 * @param context
	 */
	public InputMethodTableView(Context context) {
		super(context);
		setInputManager();
	}
	/**
	 * COMMENT:构造-页面加载调用
	 * @param context
	 * @param attrs
	 */
	public InputMethodTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputManager();
	}
	
	/**
	 * COMMENT:判定是否需要展示内嵌键盘
	 * @param indexX
	 * @param indexY
	 */
	@Override
	protected void needShowInputSoftBoard(int indexX,int indexY) {
		Log.v(TAG, "needShowInputSoftBoard indexX = "+indexX +" indexY = "+indexY);
		// The keyboard opens only when the column type is 2 or 3, isFirstCol is false, the value
		// is not "disabled" and the row index is not 0; every other case hides it.
		if ((inputType[indexX] ==3 ||inputType[indexX] == 2)&&
				!isFirstCol&&getSelectorValue()!="disabled"&&indexY!=0) {
			input.showSoftInput(this, 0);
		}else {
			input.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}
	
	private void setInputManager() {
		// Both constructors call this right after super, so mcontext must already be set by then.
		input = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		Log.v(TAG, "inputType[1] = "+inputType[1]);
		// The keyboard class comes from inputType[1] alone: 3 gives a number keyboard, and
		// anything else gives plain text.
		if (inputType[1] == 3) {
			outAttrs.inputType= InputType.TYPE_CLASS_NUMBER;
		}else if (inputType[1] ==2) {
			outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
		}else {
			outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
		}
		return new TableBaseInputConnection(this, false);
	}
	
	class TableBaseInputConnection extends BaseInputConnection{
		private static final String TAG ="TableBaseInputConnection";
		public String tx  ="";

		public TableBaseInputConnection(View targetView, boolean fullEditor) {
			super(targetView, fullEditor);
		}

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			Log.v(TAG, "newCursorPosition = "+newCursorPosition);
			tx =text.toString();
			Log.v(TAG, tx);
			updateFocusValue(tx);
			return true;
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			Log.v(TAG, "sendKeyEvent event.getKeyCode() = "+event.getKeyCode());
			// Only the key-down is acted on, so one press deletes once rather than once for down
			// and again for up; super still gets every event.
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL
					&&event.getAction()==KeyEvent.ACTION_DOWN) {
				deleteValue();
			}
				return super.sendKeyEvent(event);
		}
	}
}
