/*
 * Builds the numeric keypad from the im_numpad layout and keys its buttons by integer: digits 0 to
 * 9 by their own value, clear by -1 and dot by -2. setButtonClickListener stores each key as the
 * button's tag and attaches one shared listener to every button and to the image button. The owner
 * can then tell digits apart by tag and the other buttons by id.
 */
package selbeRex.mobile.android.apis.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import selbeRex.mobile.android.smartPhone.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 注释：自定义输入法-键盘
 */
public class InputPanel extends LinearLayout {
	
	private static final String TAG = "InputPanel";
	private Context mcontext;
	private View inputPanelView; //键盘根View
	private Map<Integer, Button> mNumberButtons;
	/**
	 * COMMENT:构造-运行时调用
	 * @param context
	 */
	public InputPanel(Context context) {
		// This constructor inflates nothing, so setButtonClickListener needs an instance made with
		// the attribute constructor.
		super(context);
	}

	/**
	 * COMMENT:构造-页面加载时调用
	 * @param context
	 * @param attrs
	 */
	public InputPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mcontext = context;
		createInputPanelView();
		addView(inputPanelView);
	}

	private void createInputPanelView() {
		// Inflating with a null root skips the layout parameters of the layout's root; the
		// constructor then adds the view as a child.
		inputPanelView = ((LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.im_numpad, null);
		mNumberButtons = new HashMap<Integer, Button>();
		mNumberButtons.put(1, (Button)inputPanelView.findViewById(R.id.button_1));
		mNumberButtons.put(2, (Button)inputPanelView.findViewById(R.id.button_2));
		mNumberButtons.put(3, (Button)inputPanelView.findViewById(R.id.button_3));
		mNumberButtons.put(4, (Button)inputPanelView.findViewById(R.id.button_4));
		mNumberButtons.put(5, (Button)inputPanelView.findViewById(R.id.button_5));
		mNumberButtons.put(6, (Button)inputPanelView.findViewById(R.id.button_6));
		mNumberButtons.put(7, (Button)inputPanelView.findViewById(R.id.button_7));
		mNumberButtons.put(8, (Button)inputPanelView.findViewById(R.id.button_8));
		mNumberButtons.put(9, (Button)inputPanelView.findViewById(R.id.button_9));
		mNumberButtons.put(0, (Button)inputPanelView.findViewById(R.id.button_0));
		mNumberButtons.put(-1, (Button)inputPanelView.findViewById(R.id.button_clear));
		mNumberButtons.put(-2, (Button)inputPanelView.findViewById(R.id.button_dot));
	}

	/**
	 * COMMENT:为键盘按钮设置点击监听，并以对应数值作为tag
	 * @param clickListener
	 */
	public void setButtonClickListener(OnClickListener clickListener) {
		// button_invalid gets the listener but no tag, so handlers must identify it by id.
		ImageButton popButton = (ImageButton)inputPanelView.findViewById(R.id.button_invalid);
		popButton.setOnClickListener(clickListener);
		for(Integer num : mNumberButtons.keySet()) {
			Button b = mNumberButtons.get(num);
			b.setTag(num);
			b.setOnClickListener(clickListener);
		}
	}
}
