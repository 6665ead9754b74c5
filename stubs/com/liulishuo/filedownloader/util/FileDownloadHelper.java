// Stand-in for FileDownloader's helper (the versions served lack this interface).
package com.liulishuo.filedownloader.util;

import okhttp3.OkHttpClient;

public class FileDownloadHelper {
    public interface OkHttpClientCustomMaker {
        OkHttpClient customMake();
    }
}
