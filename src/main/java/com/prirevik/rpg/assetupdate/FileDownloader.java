package com.prirevik.rpg.assetupdate;

import com.badlogic.gdx.c.a_2;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.prirevik.rpg.BuildOptions;
import com.prirevik.rpg.BuildType;

import d.a.a.a.b_2;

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
    private GenericDownloader genericDownloader;
    private SilentExceptionListener silentListener;
    private String resourceFolder;
    private static final String TAG = "FileDownloader";
    private static final int MAX_FAILURES = 5;

    public FileDownloader(String resourceFolder, SilentExceptionListener silentListener) {
        this.resourceFolder = resourceFolder;
        this.silentListener = silentListener;
    }

    private a_2 getAssetDirectory() {
        a_2 directory = this.getResourceDirectory().a(ASSETS_FOLDER + File.separator);
        directory.p();
        return directory;
    }

    private a_2 getDownloadDirectory() {
        a_2 directory = this.getResourceDirectory().a(DOWNLOAD_FOLDER + File.separator);
        directory.p();
        return directory;
    }

    private a_2 getResourceDirectory() {
        a_2 directory = com.badlogic.gdx.utils.b.a_2.e.d("");
        if (com.badlogic.gdx.utils.b.a_2.a.getType$2826c76() == com.badlogic.gdx.a_2.a_3.b) {
            directory = com.badlogic.gdx.utils.b.a_2.e.c(File.separator + this.resourceFolder + File.separator);
        }
        if (!directory.e()) {
            directory.p();
        }
        return directory;
    }

    public void cancel() {
        com.badlogic.gdx.utils.b.a_2.a.log(TAG, "cancelling...");
        if (this.genericDownloader != null) {
            this.genericDownloader.cancel();
        }
    }

    public void deleteExternalContentForTesting() {
        if (BuildOptions.BUILD_TYPE == BuildType.RELEASE) {
            return;
        }
        a_2 directory = this.getAssetDirectory();
        if (directory.e()) {
            directory.r();
        }
        if ((directory = this.getDownloadDirectory()).e()) {
            directory.r();
        }
    }

    @Override
    public void downloadFile(String url, long expectedFileSize, DownloadListener downloadListener) {
        this.genericDownloader = new GenericDownloader(url, expectedFileSize, downloadListener, this.silentListener);
        new Thread(this.genericDownloader).start();
    }

    @Override
    public void downloadFile(String url, DownloadListener downloadListener) {
        this.downloadFile(url, -1L, downloadListener);
    }

    @Override
    public void getDownloadedTextFile(String path, LineListener lineListener) {
        a_2 file = com.badlogic.gdx.utils.b.a_2.e.d(path);
        if (com.badlogic.gdx.utils.b.a_2.a.getType$2826c76() == com.badlogic.gdx.a_2.a_3.b) {
            file = com.badlogic.gdx.utils.b.a_2.e.c(path);
        }
        if (!file.e()) {
            return;
        }
        InputStream stream = null;
        BufferedReader reader = null;
        try {
            stream = new FileInputStream(file.g());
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

        private void cleanup(InputStream inputStream, FileOutputStream outputStream, URLConnection connection) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException iOException) {}
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException iOException) {}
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

        private void doDownload(String fileName, String baseUrl, int attempt) {
            if (this.cancelled) {
                return;
            }
            URLConnection connection = null;
            FileOutputStream fileOutputStream = null;
            InputStream inputStream = null;
            try {
                connection = HttpInstrumentation.openConnection(new URL(this.url).openConnection());
                connection.setConnectTimeout((int)TimeUnit.SECONDS.toMillis(20L));
                if (attempt > 0 && attempt <= MAX_FAILURES) {
                    try {
                        connection.setRequestProperty("Connection", "close");
                    }
                    catch (Exception exception) {
                        // ignored, the header is optional
                    }
                }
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
                    bytesRead += (long)read;
                    if (unknownLength) {
                        length = bytesRead;
                    }
                    if (length != 0L) {
                        int percent = Math.min(100, (int)(100L * bytesRead / length));
                        if (percent < 0) {
                            percent = 100;
                        }
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            if (percent != 100) {
                                this.listener.onProgress(baseUrl, fileName, percent, 0, bytesRead, length);
                            }
                        }
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.close();
                if (this.cancelled) {
                    return;
                }
                com.badlogic.gdx.utils.b.a_2.a.log(FileDownloader.TAG, "Done Downloading " + fileName + " bytes read " + bytesRead);
                a_2 downloadedFile = FileDownloader.this.getDownloadDirectory().a(fileName);
                if (!downloadedFile.e()) {
                    if (this.silentListener != null) {
                        this.silentListener.onSilentException(new Throwable("Downloaded file " + downloadedFile.j() + " does not exist"));
                    }
                    this.listener.onFailed(baseUrl, fileName);
                    return;
                }
                if (this.expectedFileSize != -1L && this.expectedFileSize != bytesRead) {
                    String message = fileName + " only downloaded " + bytesRead + ", expectedFileSize: " + this.expectedFileSize;
                    if (this.silentListener != null) {
                        this.silentListener.onSilentException(new Throwable(message));
                    }
                    com.badlogic.gdx.utils.b.a_2.a.log(FileDownloader.TAG, message);
                    this.listener.onFailed(baseUrl, fileName);
                    return;
                }
                if (fileName.contains(".zip")) {
                    this.unzipDownloadToAssets(baseUrl, fileName, length);
                } else {
                    downloadedFile.a(FileDownloader.this.getAssetDirectory().a(fileName));
                    this.listener.onProgress(baseUrl, fileName, 100, 100, length, length);
                    this.listener.onFinished(baseUrl, fileName, FileDownloader.this.getAssetDirectory().a(fileName).i());
                }
            }
            catch (EOFException eofException) {
                if (attempt <= MAX_FAILURES) {
                    // drop the broken connection and retry the download
                    try {
                        if (connection instanceof HttpURLConnection) {
                            ((HttpURLConnection)connection).disconnect();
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
            catch (IOException iOException) {
                if (iOException.getMessage() != null && iOException.getMessage().contains("ENOSPC")) {
                    if (this.silentListener != null) {
                        this.silentListener.onSilentException(new Throwable("Not enough space on device for download  : " + fileName + " is downloading"));
                    }
                    this.listener.onFailed(baseUrl, fileName);
                } else {
                    this.listener.onFailed(baseUrl, fileName);
                    if (this.silentListener != null) {
                        this.silentListener.onSilentException(iOException, fileName);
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

        private FileOutputStream getDownloadForOutput(String download) throws IOException {
            a_2 directory = FileDownloader.this.getDownloadDirectory();
            if (!directory.e()) {
                directory.p();
            }
            a_2 file = directory.a(download);
            if (!file.e()) {
                try {
                    file.g().createNewFile();
                }
                catch (IOException iOException) {
                    throw new IOException("Could not create file " + file.i(), iOException);
                }
            }
            return new FileOutputStream(file.g());
        }

        private void unzipDownloadToAssets(String baseUrl, String fileName, long length) {
            a_2 zipFile = FileDownloader.this.getDownloadDirectory().a(fileName);
            com.badlogic.gdx.utils.b.a_2.a.log(FileDownloader.TAG, "unzipping: " + zipFile.i());
            try {
                b_2 archive = new b_2(zipFile.g());
                archive.a("UTF-8");
                archive.a(FileDownloader.this.getAssetDirectory().g().getAbsolutePath(), null);
            }
            catch (d.a.a.c.a_2 zipException) {
                com.badlogic.gdx.utils.b.a_2.a.log(FileDownloader.TAG, "Error unzipping  : " + fileName, zipException);
                if (this.silentListener != null) {
                    this.silentListener.onSilentException(zipException, fileName);
                }
                this.listener.onFailed(baseUrl, fileName);
                return;
            }
            com.badlogic.gdx.utils.b.a_2.a.log(FileDownloader.TAG, "done unzipping: " + fileName);
            if (zipFile.q()) {
                com.badlogic.gdx.utils.b.a_2.a.log(FileDownloader.TAG, "deleted zip file");
            } else {
                com.badlogic.gdx.utils.b.a_2.a.log(FileDownloader.TAG, "note: could not delete zip file");
            }
            com.badlogic.gdx.utils.b.a_2.a.log(FileDownloader.TAG, "Download and unzip complete: " + fileName);
            this.listener.onProgress(baseUrl, fileName, 100, 100, length, length);
            this.listener.onFinished(baseUrl, fileName, zipFile.j());
        }

        public void cancel() {
            System.out.println("GenericDownloader: cancelled " + this.url);
            this.cancelled = true;
        }

        @Override
        public void run() {
            String fileName = this.url.substring(1 + this.url.lastIndexOf("/"), this.url.length());
            if (fileName.contains("?")) {
                fileName = fileName.substring(0, fileName.indexOf("?"));
            }
            this.doDownload(fileName, this.url.substring(0, 1 + this.url.lastIndexOf("/")), 0);
        }
    }

}
