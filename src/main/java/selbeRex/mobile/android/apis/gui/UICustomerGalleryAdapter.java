/*
 * Serves a prebuilt list of ImageViews to a gallery. Position i maps to the i-th view and to item
 * id i. convertView is ignored because each position already has its own view.
 */
package selbeRex.mobile.android.apis.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * UICustomerGallery 的适配器，每个位置返回事先建好的图片视图。
 * UICustomerGallery 离开窗口时会清空并置空 mListImageView。
 */
public class UICustomerGalleryAdapter extends BaseAdapter {
	public List<ImageView> mListImageView;

	public UICustomerGalleryAdapter(Context context, List<ImageView> list) {
		mListImageView = list;
	}

	public int getCount() {
		// A null list reports zero items, so the gallery asks for no views once the list is
		// dropped.
		return mListImageView == null ? 0 : mListImageView.size();
	}

	public Object getItem(int position) {
		return mListImageView.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return mListImageView.get(position);
	}
}
