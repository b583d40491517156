/*
 * Read-only view of one download event: its length, exception, manager and request.
 */
package com.telvelix.vvm.Download.Manager;

public interface NotifyInfo <TModel> {
    long getLength();
    Exception getException();
    DownloaderManager getDownloaderManager();
    UrlRequest<TModel> getUrlRequest();
}
