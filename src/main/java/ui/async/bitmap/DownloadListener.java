/*
 * No-op callback; subclasses override result to learn which position downloaded.
 */
package ui.async.bitmap;

public class DownloadListener
{
    public void result(boolean isSuccess, int pos)
    {

    }
}
