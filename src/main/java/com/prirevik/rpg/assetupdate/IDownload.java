/*
 * Fetches files with progress callbacks and streams a downloaded text file line by line.
 */
package com.prirevik.rpg.assetupdate;

public interface IDownload {
    void downloadFile(String url, long expectedFileSize, DownloadListener downloadListener);

    void downloadFile(String url, DownloadListener downloadListener);

    void getDownloadedTextFile(String path, LineListener lineListener);
}
