package ui.async.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * This class wraps up completing some arbitrary long running work when loading
 * a bitmap to an ImageView. It handles things like running the work in a
 * background thread and setting a placeholder image.
 */
@SuppressWarnings("deprecation")
public final class ImageWorker {

    protected Resources mResources;

    private Bitmap mLoadingBitmap;
    private Bitmap mNoBitmap;

    public ImageWorker(Context context) {
        mResources = context.getResources();
    }

    /**
     * Holds the last view passed to either loadImage.
     */
    ImageView iv;

    /**
     * Load the Base64 image stored in the cursor at the given position into an
     * ImageView. An {@link AsyncTask} will be created to asynchronously load
     * the bitmap while a placeholder is shown.
     * 
     * @param cursor The cursor holding the image data.
     * @param pos The position of the image in the cursor.
     * @param imageIndex The column index of the image data.
     * @param imageView The ImageView to bind the image to.
     */
    public void loadImage(Cursor cursor,int pos,int imageIndex, ImageView imageView) {
        // With a null cursor or view nothing changes, not even the placeholder.
        if (cursor == null || imageView == null) {
            return;
        }

        // If the view already has a task for the same position, nothing new starts and that task
        // keeps running.
        if (cancelPotentialWork(pos, imageView)) {
            
            final CursorBitmapWorkerTask task = new CursorBitmapWorkerTask(cursor,pos,imageIndex, imageView,
                    mResources,mLoadingBitmap,mNoBitmap);

            // The view must hold this drawable before the task executes. The task's
            // getAttachedImageView looks for itself through it, and would otherwise skip the work.
            final AsyncDrawable asyncDrawable = new AsyncDrawable(mResources,
                    mLoadingBitmap, task);

            imageView.setImageDrawable(asyncDrawable);
            iv = imageView;
            // Tasks run two at a time on the shared pool.
            task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
        }
    }

    /**
     * Download variant. url must hold the three entries DownloadBitmapWorkerTask reads.
     */
    public void loadImage(String[] url, String mDataCreateDate,
            String mDataLocCreateDate, int pos, ImageView imageView,
            DownloadListener downloadListener)
    {
        if (url == null || imageView == null)
        {
            return;
        }

        if (cancelPotentialWork(pos, imageView))
        {

            final DownloadBitmapWorkerTask task = new DownloadBitmapWorkerTask(
                    url, mDataCreateDate, mDataLocCreateDate, pos, imageView,
                    mResources, mLoadingBitmap, mNoBitmap, downloadListener);

            final AsyncDrawable asyncDrawable = new AsyncDrawable(mResources,
                    mLoadingBitmap, task);

            imageView.setImageDrawable(asyncDrawable);
            iv = imageView;
            task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
        }
    }

    /**
     * Returns true if the current work has been canceled or if there was no
     * work in progress on this image view. Returns false if the work in
     * progress deals with the same data. The work is not stopped in that case.
     */
    private boolean cancelPotentialWork(int pos, ImageView imageView)
    {
        final AsyncTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null)
        {

            if (bitmapWorkerTask instanceof CursorBitmapWorkerTask)
            {
                CursorBitmapWorkerTask tmpTask = (CursorBitmapWorkerTask) bitmapWorkerTask;
                // Only the position is compared. The cursor itself is not.
                if (tmpTask.mCursorReference != null && tmpTask.mPosition == pos)
                {
                    // The same work is already in progress.
                    return false;
                }
                else
                {
                    // Cancel previous task
                    tmpTask.cancel();
                }
            }
            else if (bitmapWorkerTask instanceof DownloadBitmapWorkerTask)
            {
                DownloadBitmapWorkerTask tmpTask = (DownloadBitmapWorkerTask) bitmapWorkerTask;
                // Only the position is compared. The URL contents are not.
                if (tmpTask.mUrl != null && tmpTask.mPosition == pos)
                {
                    // The same work is already in progress.
                    return false;
                }
                else
                {
                    // Cancel previous task
                    tmpTask.cancel();
                    System.out.println("取消任务");
                }
            }

        }
        // No task associated with the ImageView, or an existing task was
        // canceled
        return true;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active work task (if any) associated with
     *         this imageView. null if there is no such task.
     */
    private static AsyncTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            // Only an AsyncDrawable carries a task. Once a task sets its result the drawable is
            // replaced, and this returns null.
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                // This may be null when the task has been collected, since the drawable holds it
                // weakly.
                return asyncDrawable.getBitmapWorkerTaskReference();
            }
        }
        return null;
    }

    /**
     * Call this before loadImage. Tasks receive the bitmap reference when they are created.
     */
    public void setLoadingImage(int loadingImage) {

        mLoadingBitmap = BitmapFactory.decodeResource(mResources,
                loadingImage);

    }

    public void setNoImage(int noImage) {

        mNoBitmap = BitmapFactory.decodeResource(mResources,
                noImage);

    }

    public void setNoImage(Bitmap noBitmap) {

        mNoBitmap = noBitmap;

    }

    /**
     * A custom Drawable that will be attached to the imageView while the work
     * is in progress. Contains a reference to the actual worker task, so that
     * it can be stopped if a new binding is required, and makes sure that only
     * the last started worker task can bind its result.
     */
    public static class AsyncDrawable extends BitmapDrawable
    {
        /**
         * Weak, so the drawable alone does not keep a task alive.
         */
        private final WeakReference<AsyncTask> mBitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                AsyncTask bitmapWorkerTask)
        {
            super(res, bitmap);
            mBitmapWorkerTaskReference = new WeakReference<AsyncTask>(
                    bitmapWorkerTask);
        }

        public AsyncTask getBitmapWorkerTaskReference()
        {
            return mBitmapWorkerTaskReference.get();
        }
    }

}
