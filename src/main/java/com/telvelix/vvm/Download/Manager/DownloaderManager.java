package com.telvelix.vvm.Download.Manager;

/**
 * The manager that runs the downloads, as a NotifyInfo names it. Nothing in this version runs
 * downloads through it, so it declares no members.
 */
public interface DownloaderManager {
}
