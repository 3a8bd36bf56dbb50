/*
 * Subclass with no behaviour of its own; it only passes the context and image size to
 * UICustomerImageView.
 */
package selbeRex.mobile.android.catalog;

import android.content.Context;

import selbeRex.mobile.android.apis.gui.UICustomerImageView;

/**
 * 产品目录（MainHold）用的图片视图，与 UICustomerImageView 相同。
 */
public class CustomerImageView extends UICustomerImageView {
	public CustomerImageView(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
	}
}
