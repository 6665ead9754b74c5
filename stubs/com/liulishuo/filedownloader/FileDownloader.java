// Stand-in for FileDownloader's old init API (the versions served lack it): init keeps the
// context and the OkHttp client that the maker builds, for downloads to use.
package com.liulishuo.filedownloader;

import android.content.Context;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

import okhttp3.OkHttpClient;

public class FileDownloader {
    static Context context;
    static OkHttpClient client;

    public static void init(Context context, FileDownloadHelper.OkHttpClientCustomMaker maker) {
        FileDownloader.context = context.getApplicationContext();
        FileDownloader.client = maker.customMake();
    }
}
