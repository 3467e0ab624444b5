package com.branoro.helper;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * The image loader's downloader for the app's http and https addresses (icons, avatars, the ad):
 * the loader's own network download, with the platform's certificate checks
 * and the server's images asked for as images.
 */
public class HttpsImageDownloader extends BaseImageDownloader {

    public HttpsImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        connection.setUseCaches(false);
        connection.setRequestProperty("Accept", "image/*");
        return connection;
    }
}
