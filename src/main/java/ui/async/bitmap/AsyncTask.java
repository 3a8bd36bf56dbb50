/*
 * Runs doInBackground on an executor thread and delivers its Bitmap to onPostExecute through one
 * static Handler. The constructor wraps a Callable in mFuture, the FutureTask that
 * executeOnExecutor submits. The Callable lowers its thread's priority, calls doInBackground, then
 * posts a message holding the task and the bitmap. InternalHandler unpacks that message on its
 * looper's thread and calls onPostExecute.
 */
package ui.async.bitmap;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public abstract class AsyncTask
{
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that initializes
     * this class.
     */
    private static final InternalHandler mHandler = new InternalHandler();

    /**
     * Shared by every task, so at most two doInBackground calls run at once.
     */
    public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2);
    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;

    private final WorkerRunnable mWorker;
    public final FutureTask mFuture;
    
    Bitmap results;

    private static class AsyncTaskResult {
        final AsyncTask mTask;
        final Bitmap mData;

        AsyncTaskResult(AsyncTask task, Bitmap data) {
            mTask = task;
            mData = data;
        }
    }

    @SuppressWarnings({"RawUseOfParameterizedType"})
    private static class InternalHandler extends Handler {
        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.mTask.onPostExecute(result.mData);
                    break;
            }
        }
    }

    public AsyncTask() {
        mWorker = new WorkerRunnable() {
            public Object call() throws Exception {
                // 设置线程的优先级为“后台”
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                // If doInBackground throws, no message is posted and onPostExecute never runs.
                postResult(doInBackground());
                return null;
            }
        };

        mFuture = new FutureTask(mWorker);

    }

    public final void executeOnExecutor(Executor exec) {
        // A FutureTask runs only once, so repeat calls do not rerun the work.
        exec.execute(mFuture);
    }

    private void postResult(Bitmap result) {
        Message message = mHandler.obtainMessage(MESSAGE_POST_RESULT,
                new AsyncTaskResult(this, result));
        message.sendToTarget();
    }

    protected abstract Bitmap doInBackground();

    protected abstract void onPostExecute(Bitmap result);

    private static abstract class WorkerRunnable implements Callable {

    }
}
