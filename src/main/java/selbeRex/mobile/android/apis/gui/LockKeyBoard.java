/*
 * Numeric keypad built by inflating the lock_keyboard layout into this LinearLayout. The layout's
 * buttons are kept in a map keyed by their value: 0–9 for digits, -1 for the pound key and -2 for
 * delete. setInputListener gives every button the same click listener and tags each one with its
 * key, so one handler can tell the keys apart through getTag. Only the AttributeSet constructor
 * inflates and fills the map; with the one-argument constructor the map stays empty and
 * setInputListener has no buttons to set up.
 */
package selbeRex.mobile.android.apis.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import selbeRex.mobile.android.smartPhone.R;

import java.util.HashMap;

public class LockKeyBoard extends LinearLayout {

	private View inputPanelView;

	private Context mcontext;

	/**
	 * Key code to button; negative keys stand for non-digit buttons.
	 */
	private HashMap<Integer, Button> numberButtons = new HashMap<Integer, Button>();

	public LockKeyBoard(Context context) {
		super(context);
		mcontext = context;
	}

	public LockKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);

		mcontext = context;

		LayoutInflater inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent, then added as a child below, so the layout's root layout
		// parameters are not applied from XML.
		inputPanelView = inflater.inflate(R.layout.lock_keyboard, null);

		initialLoading();

		addView(inputPanelView);
	}

	private void initialLoading(){

		numberButtons.put(1, (Button)inputPanelView.findViewById(R.id.key_1));
		numberButtons.put(2, (Button)inputPanelView.findViewById(R.id.key_2));
		numberButtons.put(3, (Button)inputPanelView.findViewById(R.id.key_3));
		numberButtons.put(4, (Button)inputPanelView.findViewById(R.id.key_4));
		numberButtons.put(5, (Button)inputPanelView.findViewById(R.id.key_5));
		numberButtons.put(6, (Button)inputPanelView.findViewById(R.id.key_6));
		numberButtons.put(7, (Button)inputPanelView.findViewById(R.id.key_7));
		numberButtons.put(8, (Button)inputPanelView.findViewById(R.id.key_8));
		numberButtons.put(9, (Button)inputPanelView.findViewById(R.id.key_9));
		numberButtons.put(0, (Button)inputPanelView.findViewById(R.id.key_0));
		// Non-digit keys use negative codes so they cannot clash with the digits.
		numberButtons.put(-1, (Button)inputPanelView.findViewById(R.id.key_pound));
		numberButtons.put(-2, (Button)inputPanelView.findViewById(R.id.key_del));

	}

	public void setInputListener(OnClickListener listener){
		Button button;
		for(Integer ikey : numberButtons.keySet()){
			button = numberButtons.get(ikey);
			button.setOnClickListener(listener);
			// The tag is the Integer key code that the shared listener reads to tell which key was
			// pressed.
			button.setTag(ikey);
		}
	}

}
