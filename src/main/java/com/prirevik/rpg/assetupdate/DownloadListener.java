/*
 * Callbacks of one file download, each naming the base URL and the file.
 */
package com.prirevik.rpg.assetupdate;

public interface DownloadListener {
    void onFailed(String baseUrl, String fileName);

    void onProgress(String baseUrl, String fileName, int percent, int secondPercent, long bytesRead, long length);

    void onFinished(String baseUrl, String fileName, String file);
}
