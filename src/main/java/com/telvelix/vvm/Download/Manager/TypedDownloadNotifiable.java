/*
 * Callbacks for a typed download's start, cancel, finish and exception events, each receiving that
 * event's NotifyInfo.
 */
package com.telvelix.vvm.Download.Manager;

public interface TypedDownloadNotifiable<TModel>
{
    void onRequestDownloadStart(NotifyInfo<TModel> info);
    void onRequestDownloadCancel(NotifyInfo<TModel> info);
    void onRequestDownloadFinish(NotifyInfo<TModel> info);
    void onRequestDownloadException(NotifyInfo<TModel> info);
}
