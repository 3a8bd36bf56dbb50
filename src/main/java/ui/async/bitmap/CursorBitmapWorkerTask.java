package ui.async.bitmap;

import android.util.Base64;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * The actual {@link AsyncTask} that will process the image.
 */
public class CursorBitmapWorkerTask extends AsyncTask {

    /**
     * Weak references keep a pending task from holding the cursor or view alive. Either may be
     * gone by the time the task runs.
     */
    public final WeakReference<Cursor> mCursorReference;
    public final WeakReference<ImageView> mImageViewReference;
    public final int mImageIndex;
    public final int mPosition;
    private Resources mResources;

    private Bitmap mLoadingBitmap;
    private Bitmap mNoBitmap;
    private static final int FADE_IN_TIME = 200;

    private boolean mFadeInBitmap = true;

    /**
     * This is checked at every stage. Once it is set, no bitmap from this task reaches the view.
     */
    private boolean isCancel = false;

    /**
     * Constructor of <code>CursorBitmapWorkerTask</code>
     * 
     * @param cursor The cursor to get the image.
     * @param pos The image position of the cursor.
     * @param imageIndex The column index of the Base64 image data in the cursor.
     * @param imageView The <code>ImageView</code> to be set the image.
     * @param res Resources used to create the drawables.
     * @param loadingBitmap Bitmap shown while loading.
     * @param noBitmap Bitmap shown when no image could be loaded.
     */
    public CursorBitmapWorkerTask(Cursor cursor, int pos, int imageIndex,
            ImageView imageView, Resources res, Bitmap loadingBitmap,
            Bitmap noBitmap) {
        mCursorReference = new WeakReference<Cursor>(cursor);
        mPosition = pos;

        mImageIndex = imageIndex;

        mImageViewReference = new WeakReference<ImageView>(imageView);

        mResources = res;
        mLoadingBitmap = loadingBitmap;
        mNoBitmap = noBitmap;

        isCancel = false;

    }

    /**
     * Background processing.
     */
    @Override
    protected Bitmap doInBackground() {
        Bitmap bm = null;

        if (isCancel) {
            return bm;
        }

        // The view may already be bound to a newer task. In that case the work is skipped
        // entirely.
        final ImageView imageView = getAttachedImageView();

        if (imageView == null) {
            return bm;
        }

        Cursor cursor = mCursorReference.get();

        boolean isSuccess = false;
        String base64Str = null;
        if (cursor != null) {
            // Two pool threads may share one cursor, so positioning and reading happen under its
            // lock. moveToFirst then move(mPosition) lands on row mPosition, e.g. pos 3 reaches
            // row 3. move returns false when that row is out of range.
            synchronized (cursor){
				// Check the cursor
				cursor.moveToFirst();
				// Move to the right position
				isSuccess = cursor.move(mPosition);
				if (isSuccess)
					base64Str = cursor.getString(mImageIndex);
			}
        }
        // The column is read only after positioning succeeded. Otherwise bm stays null and
        // onPostExecute shows mNoBitmap.
        if (isSuccess) {
            // Return the image bitmap.
            bm = getBitmap(base64Str);
        }

        return bm;
    }

    /**
     * Once complete, see if <code>ImageView</code> is still around and set
     * bitmap.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (!isCancel) {
            final ImageView imageView = mImageViewReference.get();
            if (imageView != null) {
                // A null result means no row, empty data or undecodable data. In those cases
                // mNoBitmap is shown.
                setImageBitmap(imageView, bitmap == null ? mNoBitmap : bitmap);
            }
        }
    }

    /**
     * Called when the processing is complete and the final bitmap should be set
     * on the ImageView.
     * 
     * @param imageView
     * @param bitmap
     */
    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (isCancel) {
            return;
        }
        // This is checked again on the handler thread because the view may have been rebound to
        // another task while this one ran.
        if (getAttachedImageView() == null) {
            // no longer using in any imageView, so we don't care
            return;
        }
        // The image fades from transparent to the bitmap over FADE_IN_TIME ms. The loading bitmap
        // is set as the background, so it shows through during the fade.
        if (mFadeInBitmap) {
            final TransitionDrawable td = new TransitionDrawable(
                    new Drawable[] {
                            new ColorDrawable(android.R.color.transparent),
                            new BitmapDrawable(mResources, bitmap) });

            imageView.setBackgroundDrawable(new BitmapDrawable(mResources,
                    mLoadingBitmap));

            imageView.setImageDrawable(td);
            td.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * get image's Bitmap by image's Base64String
     * 
     * @param imgBase64Str
     * @return the decoded Bitmap, null if it can't be decoded
     */
    private Bitmap getBitmap(String imgBase64Str)
    {
        // Null or empty column data gives null without attempting a decode.
        if (imgBase64Str == null || "".equals(imgBase64Str)) {
            return null;
        }

        byte[] bitmapArray;
        Bitmap tbitmap = null;
        try {
            bitmapArray = Base64.decode(imgBase64Str, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image. Decode exceptions are
            // logged and also give null.
            tbitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return tbitmap;

    }

    /**
     * This only sets the flag and does not interrupt work already running, unlike
     * DownloadBitmapWorkerTask.cancel.
     */
    public void cancel() {
        isCancel = true;
    }

    /**
     * Returns the ImageView associated with this task as long as the ImageView
     * 's task still points to this task as well. Returns null otherwise.
     */
    private ImageView getAttachedImageView() {
        // The task counts as attached only while the view's current drawable is an AsyncDrawable
        // pointing to this very task.
        final ImageView imageView = mImageViewReference.get();
        final CursorBitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (this == bitmapWorkerTask) {
            return imageView;
        }

        return null;
    }

    /**
     * Returns the <code>CursorBitmapWorkerTask</code> associated with a
     * <code>ImageView</code>. This is used to determine if the
     * <code>ImageView</code> is already associated with a running task.
     * 
     * @param imageView ImageView
     * @return CursorBitmapWorkerTask
     */
    private static CursorBitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof ImageWorker.AsyncDrawable) {
                final ImageWorker.AsyncDrawable asyncDrawable = (ImageWorker.AsyncDrawable) drawable;
                final AsyncTask task = asyncDrawable.getBitmapWorkerTaskReference();
                if (task instanceof CursorBitmapWorkerTask) {
                    return (CursorBitmapWorkerTask) task;
                }
            }
        }

        return null;
    }

}
