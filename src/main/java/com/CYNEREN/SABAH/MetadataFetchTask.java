package com.CYNEREN.SABAH;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads a live stream's status page (SHOUTCAST's 7.html on the host and port of the stream address
 * params[0]) and hands it to the listener as TrackMetadata. The page body is "current listeners,
 * stream status,peak listeners,max listeners,unique listeners,bitrate,song title". On failure the
 * listener gets onError(address, ERROR_*) and then TrackMetadata.empty().
 */
public final class MetadataFetchTask extends AsyncTask implements InfoTask {
    /** The page could not be had (bad address, or not served); screens do not ask again. */
    static final int ERROR_PAGE = -1;
    /** The connection failed; screens may ask again. */
    static final int ERROR_IO = -2;
    /** The page is no status page; screens do not ask again. */
    static final int ERROR_FORMAT = -3;

    private TrackLoadListener listener;
    private String url;
    private int error;

    public MetadataFetchTask(TrackLoadListener callback) {
        listener = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        url = (String) params[0];
        try {
            URL stream = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(),
                    stream.getPort(), "/7.html").openConnection();
            // SHOUTCAST serves the page only to browsers; other clients get the stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = ERROR_PAGE;
                    return TrackMetadata.empty();
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1;) {
                    page.write(buffer, 0, n);
                }
                return parse(page.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            error = ERROR_PAGE;
        } catch (IOException e) {
            e.printStackTrace();
            error = ERROR_IO;
        }
        return TrackMetadata.empty();
    }

    private TrackMetadata parse(String page) {
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length == 7) {
            try {
                return new TrackMetadata(fields[6].trim(), Integer.parseInt(fields[1].trim()),
                        Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[4].trim()),
                        Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                        Integer.parseInt(fields[5].trim()));
            } catch (NumberFormatException e) {
                // not a status page
            }
        }
        error = ERROR_FORMAT;
        return TrackMetadata.empty();
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!isCancelled() && listener != null) {
            if (error != 0) {
                listener.onError(url, error);
            }
            listener.onTrackLoaded((TrackMetadata) result);
        }
    }
}
