/*
 * Empty marker interface with no methods declared.
 */
package com.telvelix.vvm.Download.Manager;

public interface DownloadingProtocol {
}
