package ui.async.bitmap;

import android.util.Base64;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.webkit.URLUtil;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Loads an image from a local file. The file is downloaded first when the remote and local create
 * dates differ.
 */
public class DownloadBitmapWorkerTask extends AsyncTask
{

    /**
     * mUrl[0] is the download URL, mUrl[1] is the key hashed into the file name, and mUrl[2] is
     * the file suffix. The array needs at least three entries.
     */
    public String[] mUrl = null;
    public String mDataCreateDate = null;
    public String mDataLocCreateDate = null;

    public final WeakReference<ImageView> mImageViewReference;
    public final int mPosition;
    private Resources mResources;

    private Bitmap mLoadingBitmap;
    private Bitmap mNoBitmap;
    private static final int FADE_IN_TIME = 200;

    private boolean mFadeInBitmap = true;

    private boolean isCancel = false;

    /**
     * Directory under the external storage root where downloaded images are kept.
     */
    public static final String DATA_PATH = "ksfyp/data/";

    /**
     * May be null. It is called from the worker thread, not the UI thread.
     */
    private DownloadListener mDownloadListener = null;

    /**
     * Constructor of <code>DownloadBitmapWorkerTask</code>
     * 
     * @param url Image info: download URL, key used for the local file name,
     *            and file name suffix.
     * @param dataCreateDate Create date of the remote data.
     * @param dataLocCreateDate Create date of the local data.
     * @param pos The image position.
     * @param imageView The <code>ImageView</code> to be set the image.
     * @param res Resources used to create the drawables.
     * @param loadingBitmap Bitmap shown while loading.
     * @param noBitmap Bitmap shown when no image could be loaded.
     * @param downloadListener Notified after a successful download.
     */
    public DownloadBitmapWorkerTask(String[] url, String dataCreateDate,
            String dataLocCreateDate, int pos, ImageView imageView,
            Resources res, Bitmap loadingBitmap, Bitmap noBitmap,
            DownloadListener downloadListener)
    {
        mUrl = url;
        mPosition = pos;
        mDataCreateDate = dataCreateDate;
        mDataLocCreateDate = dataLocCreateDate;

        mImageViewReference = new WeakReference<ImageView>(imageView);

        mResources = res;
        mLoadingBitmap = loadingBitmap;
        mNoBitmap = noBitmap;
        mDownloadListener = downloadListener;

        isCancel = false;

        // The file name is the MD5 hex of the key plus the suffix. For example, suffix ".jpg"
        // gives SDPATH + "ksfyp/data/" + 32 hex chars + ".jpg". mUrl[1] must not be null.
        mFilePath = SDPATH + DATA_PATH + getMD5String(mUrl[1]) + mUrl[2];
        if (mUrl[1].length() > 0)
        {
            System.out.println("mFilePath==" + mFilePath);
        }
    }

    /**
     * Background processing.
     */
    @Override
    protected Bitmap doInBackground()
    {
        Bitmap bm = null;

        if (isCancel)
        {
            return bm;
        }

        final ImageView imageView = getAttachedImageView();

        if (imageView == null)
        {
            return bm;
        }

        // An empty key means there is no image. The method returns null and the view gets
        // mNoBitmap.
        if (mUrl[1].length() == 0)
        {
            return bm;
        }

        //创建日期不同则重新下载图片
        //否则直接读取本地图片
        if (!mDataCreateDate.equals(mDataLocCreateDate))
        {
            // This branch runs when the create dates differ. The comparison above needs
            // mDataCreateDate to be non-null.
            String downloadPath = mUrl[0];
            int fileSize = downloadNewFile(downloadPath);
            // A zero size covers a non-network URL, an empty body and any I/O error. In those
            // cases the local file is not read and bm stays null.
            if (fileSize > 0)
            {
                //本地找图片
                bm = BitmapFactory.decodeFile(mFilePath);
                if (bm != null)
                {
                    // The listener hears only of a download that decoded successfully. Failures
                    // produce no call.
                    if (mDownloadListener != null)
                    {
                        mDownloadListener.result(true, mPosition);
                    }
                }
            }
        }
        else
        {
            //通过URL在本地找图片
            bm = BitmapFactory.decodeFile(mFilePath);
        }

        return bm;
    }

    /**
     * Once complete, see if <code>ImageView</code> is still around and set
     * bitmap.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        if (!isCancel)
        {
            final ImageView imageView = mImageViewReference.get();
            if (imageView != null)
            {
                // A null result is replaced with mNoBitmap here.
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
    private void setImageBitmap(ImageView imageView, Bitmap bitmap)
    {
        if (isCancel)
        {
            return;
        }
        if (getAttachedImageView() == null)
        {
            // no longer using in any imageView, so we don't care
            return;
        }
        // This is reached with null only when mNoBitmap itself is null, since onPostExecute
        // already substitutes it.
        if (bitmap == null)
        {
            imageView.setImageBitmap(mNoBitmap);
        }
        else if (mFadeInBitmap)
        {
            final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(android.R.color.transparent),
                    new BitmapDrawable(mResources, bitmap)
            });

            imageView.setBackgroundDrawable(new BitmapDrawable(mResources,
                    mLoadingBitmap));

            imageView.setImageDrawable(td);
            td.startTransition(FADE_IN_TIME);
        }
        else
        {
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
        if (imgBase64Str == null || "".equals(imgBase64Str))
        {
            return null;
        }

        byte[] bitmapArray;
        Bitmap tbitmap = null;
        try
        {
            bitmapArray = Base64.decode(imgBase64Str, Base64.DEFAULT);
            tbitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return tbitmap;

    }

    /**
     * cancel(true) stops a queued task from starting, or interrupts a running one. isCancel still
     * blocks the result if the worker keeps going.
     */
    public void cancel()
    {
        isCancel = true;
        // 取消下载任务
        mFuture.cancel(true);
    }

    /**
     * Returns the ImageView associated with this task as long as the ImageView
     * 's task still points to this task as well. Returns null otherwise.
     */
    private ImageView getAttachedImageView()
    {
        final ImageView imageView = mImageViewReference.get();
        final DownloadBitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (this == bitmapWorkerTask)
        {
            return imageView;
        }

        return null;
    }

    /**
     * Returns the <code>DownloadBitmapWorkerTask</code> associated with a
     * <code>ImageView</code>. This is used to determine if the
     * <code>ImageView</code> is already associated with a running task.
     * 
     * @param imageView ImageView
     * @return DownloadBitmapWorkerTask
     */
    private static DownloadBitmapWorkerTask getBitmapWorkerTask(ImageView imageView)
    {
        if (imageView != null)
        {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof ImageWorker.AsyncDrawable)
            {
                final ImageWorker.AsyncDrawable asyncDrawable = (ImageWorker.AsyncDrawable) drawable;
                final AsyncTask task = asyncDrawable.getBitmapWorkerTaskReference();
                if (task instanceof DownloadBitmapWorkerTask)
                {
                    return (DownloadBitmapWorkerTask) task;
                }
            }
        }

        return null;
    }

    private String mFilePath = null;
    /**
     * This is evaluated once at class load. It ends with a slash so DATA_PATH can be appended
     * directly.
     */
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/";

    private int downloadNewFile(String urlPath)
    {
        int fileSize = 0;
        System.out.println(urlPath);
        //如果不是网络图片url.. 则跳出结束
        if (!URLUtil.isNetworkUrl(urlPath))
        {
            System.out.println(urlPath + " is a wrong URL!");
        }
        else
        {
            try
            {
                URL dlURL = new URL(urlPath);
                URLConnection conn = dlURL.openConnection();
                conn.connect();

                // 下载资源文件
                InputStream is = conn.getInputStream();

                if (is == null)
                {
                    throw new RuntimeException("stream is null");
                }

                // 创建下载的文件路径,若是没有文件路径，则创建文件夹和文件
                File fileDir = new File(mFilePath);
                //创建文件路径
                fileDir.mkdirs();

                File dlFile = new File(mFilePath);

                System.out.println("保存文件的路径=" + dlFile.getAbsolutePath());

                // 如果创建好这个空文件
                if (dlFile.exists())
                {
                    dlFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(dlFile);

                //写文件
                byte[] buf = new byte[1024 * 8];
                int numread = 0;
                // read returns -1 at end of stream. The loop also stops on 0.
                while ((numread = is.read(buf)) > 0)
                {
                    // The returned size is the count of bytes written. Any non-empty body counts
                    // as success, even if it is not an image.
                    fileSize += numread;
                    fos.write(buf, 0, numread);
                }
                buf = null;
                is.close();
                fos.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // On any failure the size is reset to 0, so the caller treats it as no download,
                // even if part of the file was written.
                fileSize = 0;
            }
        }

        return fileSize;
    }

    private String getMD5String(String url)
    {
        String md5 = null;
        try
        {
            // MD5 gives a fixed 32-character hex name whatever the key's length or characters.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so names for non-ASCII keys depend on
            // it.
            digest.update(url.getBytes());
            md5 = bytesToHexString(digest.digest());
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        // If MD5 is unavailable this is null, and the file name becomes "null" followed by the
        // suffix.
        return md5;

    }

    /**
     * MD5转换
     * 
     */
    private static String bytesToHexString(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking keeps negative bytes from sign-extending. Byte -1 gives "ff", not
            // "ffffffff".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            // Single-digit values get a leading zero, e.g. 0x0a becomes "0a", so every byte takes
            // two characters.
            if (hex.length() == 1)
            {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

}
