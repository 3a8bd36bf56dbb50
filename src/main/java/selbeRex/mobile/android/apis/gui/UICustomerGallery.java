/*
 * Extends Gallery so that the selected item, when it is a UICustomerImageView, can be
 * pinch-zoomed, double-tap zoomed and panned; any other item scrolls as an ordinary gallery. A
 * touch listener computes the pinch scale before the view's own touch handling. onTouchEvent then
 * feeds the gesture detector for double taps and, on release, moves an enlarged image back toward
 * its top and bottom edges. onScroll chooses between scrolling the gallery and panning the image
 * by comparing the scaled image with the screen size from GlobalInfo. Detaching from the window
 * cleans the adapter's SyncImageView items and drops its list.
 */
package selbeRex.mobile.android.apis.gui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import selbeRex.mobile.android.apis.common.GlobalInfo;

public class UICustomerGallery extends Gallery {
	private GestureDetector gestureScanner;
	/**
	 * This is reassigned from getSelectedView on every handled event, so it refers to the item
	 * that was selected at that moment.
	 */
	private UICustomerImageView imageView;
	
	public UICustomerGallery(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	public UICustomerGallery(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	public UICustomerGallery(Context context){
		super(context);		
		init();
	}
	
	public void init(){
		gestureScanner = new GestureDetector(new MySimpleGesture());
        this.setOnTouchListener(new OnTouchListener() {
            // Holds the finger distance at the first two-pointer move after a press. The value 0
            // means it has not yet been captured.
            float baseValue;
            // Holds the image scale when the press began. Each pinch step scales from this value,
            // not from the current scale.
            float originalScale;
 
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	View view = UICustomerGallery.this.getSelectedView();
        		//图片可以缩放
        		if (view instanceof UICustomerImageView) {
        			imageView = (UICustomerImageView) view;
        			
                    if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                        baseValue = 0;
                        originalScale = imageView.getScale();
                    }
 
                    // The current pointer distance divided by the first distance gives the factor.
                    // Fingers starting 100 pixels apart and spreading to 150 with originalScale 2
                    // zoom to 3. The focal point getX(1)+x equals pointer 0's position.
                    if ( event.getAction() == MotionEvent.ACTION_MOVE  &&  event.getPointerCount()==2 ) {
                        float x = event.getX(0) - event.getX(1);
                        float y = event.getY(0) - event.getY(1);
                        float value = (float) Math.sqrt(x * x + y * y);
                        if ( baseValue == 0 ) {
                            baseValue = value;
                        } else {
                            float scale = value / baseValue;
                            imageView.zoomTo(originalScale*scale, event.getX(1)+x, event.getY(1)+y);
                        }
                    }
        		}
                // Returning false lets the event continue to the Gallery's onTouchEvent, where
                // double taps and the release corrections are handled.
                return false;
            }
        });		
	}

// 非 Javadoc，私有内类
    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener{
	 
		 
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View view = UICustomerGallery.this.getSelectedView();
			//图片可以缩放
			if (view instanceof UICustomerImageView) {
				imageView = (UICustomerImageView) view;
				
				// Acts as a toggle. Above getScaleRate the image zooms back to that rate,
				// otherwise it zooms to 1. Both zooms centre on the middle of the screen, and 200
				// is passed through to zoomTo.
				if(imageView.getScale()>imageView.getScaleRate()){
					imageView.zoomTo(imageView.getScaleRate()
							,GlobalInfo.getGlobalInfo().getSCREEN_WIDTH()/2
							,GlobalInfo.getGlobalInfo().getSCREEN_HEIGHT()/2,200);
				}else
					imageView.zoomTo(1f,GlobalInfo.getGlobalInfo().getSCREEN_WIDTH()/2
							,GlobalInfo.getGlobalInfo().getSCREEN_HEIGHT()/2,200);
			}
			return true;
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		//检查限制范围
		View view = this.getSelectedView();
		//图片可以缩放
		if (view instanceof UICustomerImageView) {
			imageView = (UICustomerImageView) view;	
			float[] v = new float[9]; 
			Matrix m = imageView.getImageMatrix();
			m.getValues(v);
			// The image size is the scale times the intrinsic size. While both dimensions fit the
			// screen, the gallery scrolls normally.
			float width = imageView.getScale()*imageView.getImageWidth();
			float height = imageView.getScale()*imageView.getImageHeight();
			//图片没放大，依然gallery滚动
			if((int)width <= GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() 
					&& (int)height <= GlobalInfo.getGlobalInfo().getSCREEN_HEIGHT()){ 
				super.onScroll(e1,e2,distanceX, distanceY);	
			}else{
				// MTRANS_X is the image's left edge inside the view.
				float left = v [Matrix.MTRANS_X ];
				float right = left + width; 
				Rect r = new Rect();
				imageView.getGlobalVisibleRect(r);
				//左右
				if(distanceX>0){
					//右滚,图片最左侧边不能移出
					if(r.left > 0){
						// For a positive distanceX, the gallery scrolls if the item's visible rect
						// starts right of screen x 0 or the image's right edge is already on
						// screen. Only otherwise is the image panned. A distanceX of 0 does
						// neither.
						super.onScroll(e1,e2,distanceX, distanceY);
					}else if(right <GlobalInfo.getGlobalInfo().getSCREEN_WIDTH()){
						super.onScroll(e1,e2,distanceX, distanceY);
					}else{
						imageView.postTranslate(-distanceX, -distanceY);
					}
	
				}else if(distanceX<0){
					//左滚，图片最右侧边不能移出屏幕							
					if(r.right < GlobalInfo.getGlobalInfo().getSCREEN_WIDTH()){
						// This mirrors the positive case: the gallery scrolls if the visible rect
						// ends before the screen width or the image's left edge is past 0.
						super.onScroll(e1,e2,distanceX, distanceY);
					}else if(left >0){
						super.onScroll(e1, e2, distanceX, distanceY);
					}
					else{
						imageView.postTranslate(-distanceX, -distanceY);
					}
				}
			}
		}else{
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {		
		// Returning false without calling super means a fling never starts the Gallery's own fling
		// movement.
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The detector must see every event for onDoubleTap to fire.
		gestureScanner.onTouchEvent(event);
		
		switch(event.getAction()){
			case(MotionEvent.ACTION_UP):{
				
				View view = this.getSelectedView();
				//图片可以缩放
				if (view instanceof UICustomerImageView) {
					imageView = (UICustomerImageView) view;		
					float width = imageView.getScale()*imageView.getImageWidth();
					float height = imageView.getScale()*imageView.getImageHeight();
					//上下
					if((int)width <= GlobalInfo.getGlobalInfo().getSCREEN_WIDTH() 
							&& (int)height <= GlobalInfo.getGlobalInfo().getSCREEN_HEIGHT()){ 
						
					}else{
						float[] v = new float[9]; 
						Matrix m = imageView.getImageMatrix();
						m.getValues(v);
						// On release over an enlarged image, a top edge below 0 is pulled up by
						// top over 200. bottom is taken from the same matrix before that move.
						float top = v [Matrix.MTRANS_Y ];
						
						float bottom = top +height;
						//上
						if(top>0)
							imageView.postTranslateDur(-top,200);
						Log.i("manga", "bottom:"+ bottom);
						//底部
						int[] val = new int[2];
						this.getLocationOnScreen(val);
						System.out.println(getHeight());
						// hei reduces to getHeight() minus the gallery's on-screen y, so an
						// 800-tall gallery at y 50 gives 750. An image bottom above that line is
						// pushed down by the gap.
						int hei = GlobalInfo.getGlobalInfo().getSCREEN_HEIGHT()- val[1]
						        	-(GlobalInfo.getGlobalInfo().getSCREEN_HEIGHT()-this.getHeight());
						if(bottom < hei){
							imageView.postTranslateDur(hei - bottom,200);
						}
					}
				}	
				break;
			}
		}
		return super.onTouchEvent(event);
	}
        
    @Override
	protected void onDetachedFromWindow() {
		//回收所有图片
    	super.onDetachedFromWindow();
    	
    	System.out.println("onDetachedFromWindow");
    	// Cleans each SyncImageView in the adapter's list, then clears and nulls the list, so
    	// after detach the adapter holds no list.
    	if(getAdapter() instanceof UICustomerGalleryAdapter){
    		UICustomerGalleryAdapter uga = (UICustomerGalleryAdapter)getAdapter();
    		if(uga.mListImageView!= null){
    			for(ImageView imgView : uga.mListImageView){
    				if(imgView instanceof SyncImageView){
    					SyncImageView img = (SyncImageView) imgView;
    					img.clean();
    				}
    			}    			
    			uga.mListImageView.clear();
    			uga.mListImageView =null;
    		}
    	}
		
	}
}
