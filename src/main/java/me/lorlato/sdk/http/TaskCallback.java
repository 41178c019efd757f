/*
 * Declares the same success and failure callbacks as HttpTask.ResultListener, each given the
 * finished task.
 */
package me.lorlato.sdk.http;

public interface TaskCallback
{
    public void onSuccess(HttpTask task);
    public void onFailure(HttpTask task);
}
