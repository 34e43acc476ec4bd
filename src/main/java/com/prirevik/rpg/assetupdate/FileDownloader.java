/*
 * Downloads a file over HTTP on a background thread into a "Downloads" folder under a resource
 * directory, then moves it, or extracts it when its name contains ".zip", into an "Assets" folder.
 * Progress, failure and completion go to a DownloadListener, and unexpected problems go to a
 * SilentExceptionListener. downloadFile builds a GenericDownloader, keeps it so cancel can reach
 * it, and starts it on a new thread. Its run method splits the URL into base and file name and
 * calls doDownload, which calls itself again to retry on EOFException. getDownloadedTextFile
 * instead reads a stored text file line by line on the caller's thread.
 */
package com.prirevik.rpg.assetupdate;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.prirevik.rpg.BuildOptions;
import com.prirevik.rpg.BuildType;

import net.lingala.zip4j.core.ZipFile;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

public class FileDownloader implements IDownload {
    public static final String ASSETS_FOLDER = "Assets";
    private static final String DOWNLOAD_FOLDER = "Downloads";
    /**
     * Holds only the downloader started most recently, so cancel reaches that one and no earlier
     * download still running.
     */
    private GenericDownloader genericDownloader;
    private SilentExceptionListener silentListener;
    private String resourceFolder;
    private static final String TAG = "FileDownloader";
    /**
     * Bounds EOF retries: attempts are numbered from 0 and a retry happens while attempt <= 5, so
     * attempt 6 is the last, giving seven tries in all.
     */
    private static final int MAX_FAILURES = 5;

    public FileDownloader(String resourceFolder, SilentExceptionListener silentListener) {
        this.resourceFolder = resourceFolder;
        this.silentListener = silentListener;
    }

    /**
     * Creates the folder on every call, so callers can write into the returned handle right away.
     */
    private FileHandle getAssetDirectory() {
        FileHandle directory = this.getResourceDirectory().child(ASSETS_FOLDER + File.separator);
        directory.mkdirs();
        return directory;
    }

    private FileHandle getDownloadDirectory() {
        FileHandle directory = this.getResourceDirectory().child(DOWNLOAD_FOLDER + File.separator);
        directory.mkdirs();
        return directory;
    }

    /**
     * Off desktop this is the root of app-local storage; on desktop it is a folder named by
     * resourceFolder under the external storage root, so setResourceFolder changes where later
     * downloads land.
     */
    private FileHandle getResourceDirectory() {
        FileHandle directory = Gdx.files.local("");
        if (Gdx.app.getType() == ApplicationType.Desktop) {
            directory = Gdx.files.external(File.separator + this.resourceFolder + File.separator);
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * Only raises the flag; the download loop sees it between buffer reads, so a blocked connect
     * or read finishes first, and a cancelled download gets no listener callback.
     */
    public void cancel() {
        Gdx.app.log(TAG, "cancelling...");
        if (this.genericDownloader != null) {
            this.genericDownloader.cancel();
        }
    }

    /**
     * Does nothing in release builds; otherwise removes both the Assets and Downloads folders with
     * everything in them.
     */
    public void deleteExternalContentForTesting() {
        if (BuildOptions.BUILD_TYPE == BuildType.RELEASE) {
            return;
        }
        FileHandle directory = this.getAssetDirectory();
        if (directory.exists()) {
            directory.deleteDirectory();
        }
        if ((directory = this.getDownloadDirectory()).exists()) {
            directory.deleteDirectory();
        }
    }

    @Override
    public void downloadFile(String url, long expectedFileSize, DownloadListener downloadListener) {
        // Each call starts its own thread and replaces the stored downloader.
        this.genericDownloader = new GenericDownloader(url, expectedFileSize, downloadListener, this.silentListener);
        new Thread(this.genericDownloader).start();
    }

    @Override
    public void downloadFile(String url, DownloadListener downloadListener) {
        // -1 marks the size as unknown, which turns off the size check after the download.
        this.downloadFile(url, -1L, downloadListener);
    }

    @Override
    public void getDownloadedTextFile(String path, LineListener lineListener) {
        // The path is resolved from the storage root, not from resourceFolder.
        FileHandle file = Gdx.files.local(path);
        if (Gdx.app.getType() == ApplicationType.Desktop) {
            file = Gdx.files.external(path);
        }
        // A missing file returns without calling onComplete, while a read error below is only
        // printed and onComplete still runs.
        if (!file.exists()) {
            return;
        }
        InputStream stream = null;
        BufferedReader reader = null;
        try {
            stream = new FileInputStream(file.file());
            // No charset is given, so lines are decoded with the platform default.
            reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null) {
                lineListener.onLine(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        lineListener.onComplete();
    }

    public void setResourceFolder(String resourceFolder) {
        this.resourceFolder = resourceFolder;
    }

    public class GenericDownloader
    implements Runnable {
        /**
         * Volatile because cancel runs on a different thread from the one running doDownload.
         */
        private volatile boolean cancelled = false;
        private long expectedFileSize;
        private DownloadListener listener;
        private SilentExceptionListener silentListener;
        private String url;

        public GenericDownloader(String url, long expectedFileSize, DownloadListener downloadListener, SilentExceptionListener silentExceptionListener) {
            this.url = url;
            this.expectedFileSize = expectedFileSize;
            this.listener = downloadListener;
            this.silentListener = silentExceptionListener;
        }

        /**
         * Close failures are ignored so cleanup never throws; only HTTP connections are
         * disconnected.
         */
        private void cleanup(InputStream inputStream, FileOutputStream outputStream, URLConnection connection) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {}
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException e) {}
            }
            try {
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection)connection).disconnect();
                    return;
                }
            }
            catch (Exception exception) {
                return;
            }
        }

        /**
         * fileName and baseUrl are only passed to the listener and used for local files; the
         * connection always uses the full url, query included.
         */
        private void doDownload(String fileName, String baseUrl, int attempt) {
            if (this.cancelled) {
                return;
            }
            URLConnection connection = null;
            FileOutputStream fileOutputStream = null;
            InputStream inputStream = null;
            try {
                connection = HttpInstrumentation.openConnection(new URL(this.url).openConnection());
                // Only the connect phase has a 20 second limit; reads set no timeout here.
                connection.setConnectTimeout((int)TimeUnit.SECONDS.toMillis(20L));
                // Retries send Connection: close so the server is asked not to keep that
                // connection alive.
                if (attempt > 0 && attempt <= MAX_FAILURES) {
                    try {
                        connection.setRequestProperty("Connection", "close");
                    }
                    catch (Exception exception) {
                        // ignored, the header is optional
                    }
                }
                // The int result is -1 when the server gives no length.
                long length = connection.getContentLength();
                boolean unknownLength = length == -1L;
                inputStream = connection.getInputStream();
                fileOutputStream = this.getDownloadForOutput(fileName);
                if (fileOutputStream == null) {
                    this.listener.onFailed(baseUrl, fileName);
                    if (this.silentListener != null) {
                        this.silentListener.onSilentException(new Exception("could not create download output stream  : " + fileName));
                    }
                    return;
                }
                byte[] buffer = new byte[10240];
                long bytesRead = 0L;
                int lastPercent = 0;
                while (!this.cancelled) {
                    int read = inputStream.read(buffer);
                    if (read < 0) break;
                    bytesRead += read;
                    // With no known length, length follows bytesRead, so the percentage is always
                    // 100 and is never reported; such downloads show no progress until done.
                    if (unknownLength) {
                        length = bytesRead;
                    }
                    if (length != 0L) {
                        // For example, 10240 bytes of a 51200 byte file gives 20; a negative
                        // result can only come from overflow and is treated as 100.
                        int percent = Math.min(100, (int)(100L * bytesRead / length));
                        if (percent < 0) {
                            percent = 100;
                        }
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            // 100 is held back so the full report only comes after the file is
                            // moved or extracted.
                            if (percent != 100) {
                                this.listener.onProgress(baseUrl, fileName, percent, 0, bytesRead, length);
                            }
                        }
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                // Closed here so all bytes are on disk before the file is checked and moved.
                fileOutputStream.close();
                // A cancelled download leaves its partial file in Downloads.
                if (this.cancelled) {
                    return;
                }
                Gdx.app.log(FileDownloader.TAG, "Done Downloading " + fileName + " bytes read " + bytesRead);
                FileHandle downloadedFile = FileDownloader.this.getDownloadDirectory().child(fileName);
                if (!downloadedFile.exists()) {
                    if (this.silentListener != null) {
                        this.silentListener.onSilentException(new Throwable("Downloaded file " + downloadedFile.name() + " does not exist"));
                    }
                    this.listener.onFailed(baseUrl, fileName);
                    return;
                }
                // A mismatch fails the download without retrying, e.g. expected 5000 but read
                // 4200.
                if (this.expectedFileSize != -1L && this.expectedFileSize != bytesRead) {
                    String message = fileName + " only downloaded " + bytesRead + ", expectedFileSize: " + this.expectedFileSize;
                    if (this.silentListener != null) {
                        this.silentListener.onSilentException(new Throwable(message));
                    }
                    Gdx.app.log(FileDownloader.TAG, message);
                    this.listener.onFailed(baseUrl, fileName);
                    return;
                }
                // Matches ".zip" anywhere in the name, not only as the suffix.
                if (fileName.contains(".zip")) {
                    this.unzipDownloadToAssets(baseUrl, fileName, length);
                } else {
                    // The file is moved, not copied, so Downloads ends up empty for this name.
                    downloadedFile.moveTo(FileDownloader.this.getAssetDirectory().child(fileName));
                    this.listener.onProgress(baseUrl, fileName, 100, 100, length, length);
                    this.listener.onFinished(baseUrl, fileName, FileDownloader.this.getAssetDirectory().child(fileName).path());
                }
            }
            catch (EOFException eofException) {
                if (attempt <= MAX_FAILURES) {
                    // drop the broken connection and retry the download
                    try {
                        if (connection instanceof HttpURLConnection) {
                            ((HttpURLConnection)connection).disconnect();
                            // Nulled so the finally block does not disconnect it a second time.
                            connection = null;
                        }
                    }
                    catch (Exception exception) {
                    }
                    this.doDownload(fileName, baseUrl, attempt + 1);
                } else {
                    if (this.silentListener != null) {
                        this.silentListener.onSilentException(eofException, fileName);
                    }
                    this.listener.onFailed(baseUrl, fileName);
                }
            }
            catch (UnknownHostException unknownHostException) {
                if (this.silentListener != null) {
                    this.silentListener.onSilentException(unknownHostException, fileName);
                }
                this.listener.onFailed(baseUrl, fileName);
            }
            catch (IOException e) {
                // The check depends on the system error text containing ENOSPC; the original
                // exception is not passed on in that case.
                if (e.getMessage() != null && e.getMessage().contains("ENOSPC")) {
                    if (this.silentListener != null) {
                        this.silentListener.onSilentException(new Throwable("Not enough space on device for download  : " + fileName + " is downloading"));
                    }
                    this.listener.onFailed(baseUrl, fileName);
                } else {
                    this.listener.onFailed(baseUrl, fileName);
                    if (this.silentListener != null) {
                        this.silentListener.onSilentException(e, fileName);
                    }
                }
            }
            catch (Exception exception) {
                this.listener.onFailed(baseUrl, fileName);
                if (this.silentListener != null) {
                    this.silentListener.onSilentException(exception, fileName);
                }
            }
            finally {
                this.cleanup(inputStream, fileOutputStream, connection);
            }
        }

        /**
         * Never returns null: it either returns a stream or throws an IOException.
         */
        private FileOutputStream getDownloadForOutput(String download) throws IOException {
            FileHandle directory = FileDownloader.this.getDownloadDirectory();
            if (!directory.exists()) {
                directory.mkdirs();
            }
            FileHandle file = directory.child(download);
            if (!file.exists()) {
                try {
                    file.file().createNewFile();
                }
                catch (IOException e) {
                    throw new IOException("Could not create file " + file.path(), e);
                }
            }
            // Opening without append truncates any file left from an earlier attempt.
            return new FileOutputStream(file.file());
        }

        /**
         * On a zip error the archive stays in Downloads and failure is reported; on success the
         * archive is deleted and a failed delete is only logged.
         */
        private void unzipDownloadToAssets(String baseUrl, String fileName, long length) {
            FileHandle zipFile = FileDownloader.this.getDownloadDirectory().child(fileName);
            Gdx.app.log(FileDownloader.TAG, "unzipping: " + zipFile.path());
            try {
                ZipFile archive = new ZipFile(zipFile.file());
                // Entry names in the archive are decoded as UTF-8.
                archive.setFileNameCharset("UTF-8");
                archive.extractAll(FileDownloader.this.getAssetDirectory().file().getAbsolutePath(), null);
            }
            catch (net.lingala.zip4j.exception.ZipException zipException) {
                Gdx.app.log(FileDownloader.TAG, "Error unzipping  : " + fileName, zipException);
                if (this.silentListener != null) {
                    this.silentListener.onSilentException(zipException, fileName);
                }
                this.listener.onFailed(baseUrl, fileName);
                return;
            }
            Gdx.app.log(FileDownloader.TAG, "done unzipping: " + fileName);
            if (zipFile.delete()) {
                Gdx.app.log(FileDownloader.TAG, "deleted zip file");
            } else {
                Gdx.app.log(FileDownloader.TAG, "note: could not delete zip file");
            }
            Gdx.app.log(FileDownloader.TAG, "Download and unzip complete: " + fileName);
            this.listener.onProgress(baseUrl, fileName, 100, 100, length, length);
            // Passes only the archive's file name, whereas the non-zip branch passes the full path
            // of the moved file.
            this.listener.onFinished(baseUrl, fileName, zipFile.name());
        }

        public void cancel() {
            System.out.println("GenericDownloader: cancelled " + this.url);
            this.cancelled = true;
        }

        @Override
        public void run() {
            // A url ending in "/dir/pack.zip?v=3" gives fileName "pack.zip" and a baseUrl ending
            // in "/dir/"; with no slash the whole url becomes the name and the base is empty.
            String fileName = this.url.substring(1 + this.url.lastIndexOf("/"), this.url.length());
            if (fileName.contains("?")) {
                fileName = fileName.substring(0, fileName.indexOf("?"));
            }
            this.doDownload(fileName, this.url.substring(0, 1 + this.url.lastIndexOf("/")), 0);
        }
    }

}
