/*
 * Download intents are handled one at a time on the worker thread. Each one skips an existing
 * target unless OVERWRITE is set, checks the HTTP status and the rejected MIME prefixes, then
 * copies the body into a .part file in 8 KB chunks. Cancelling goes through the volatile
 * cancelUri, which onStartCommand sets on the main thread and the copy loop checks between chunks.
 * Every reply repeats FROM_URI, TO_PATH and AUTOPLAY from the request.
 */
package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH one intent at a time, broadcasting DOWNLOADING, then DOWNLOADED,
 * CANCELLED or ERROR (with ERROR_MESSAGE). The copy is written beside TO_PATH and renamed when
 * complete. A CANCEL intent for the URI being downloaded stops it; it is marked here, on the main
 * thread, since the download itself holds the worker thread.
 */
public class FileDownloader extends IntentService {
    /**
     * This field is volatile so the worker thread sees what the main thread wrote; it holds one
     * URI, so a second CANCEL replaces the first.
     */
    private volatile String cancelUri;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The CANCEL still goes through super, so it is also queued and later reaches
        // onHandleIntent, which clears cancelUri.
        if(intent != null && "com.CYNEREN.SABAH.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            this.cancelUri = intent.getStringExtra("com.CYNEREN.SABAH.extra.FROM_URI");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void reply(final String action, final Intent intent, final String message) {
        final Intent reply = new Intent("com.CYNEREN.SABAH.FileDownloader.broadcast." + action);
        reply.addCategory("android.intent.category.DEFAULT");
        reply.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", intent.getStringExtra("com.CYNEREN.SABAH.extra.FROM_URI"));
        reply.putExtra("com.CYNEREN.SABAH.extra.TO_PATH", intent.getStringExtra("com.CYNEREN.SABAH.extra.TO_PATH"));
        reply.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", intent.getBooleanExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false));
        if(message != null) {
            reply.putExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE", message);
        }
        this.sendBroadcast(reply);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Only intents with no action are downloads; any intent with an action ends here.
        if(intent.getAction() != null) {
            // A CANCEL was handled in onStartCommand; the one that arrives here is spent.
            this.cancelUri = null;
            return;
        }
        final String fromUri = intent.getStringExtra("com.CYNEREN.SABAH.extra.FROM_URI");
        final File file = new File(intent.getStringExtra("com.CYNEREN.SABAH.extra.TO_PATH"));
        // An existing target counts as done, and DOWNLOADED is sent without a DOWNLOADING first.
        if(file.exists() && !intent.getBooleanExtra("com.CYNEREN.SABAH.extra.OVERWRITE", false)) {
            this.reply("DOWNLOADED", intent, null);
            return;
        }
        // Writing to a sibling .part file means the target path appears only when the body is
        // complete, through the rename below.
        final File part = new File(file.getPath() + ".part");
        this.reply("DOWNLOADING", intent, null);
        try {
            final URLConnection connection = new URL(fromUri).openConnection();
            final String accept = intent.getStringExtra("com.CYNEREN.SABAH.extra.ACCEPT_HEADER");
            if(accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            if(connection instanceof HttpURLConnection && ((HttpURLConnection)connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                this.reply("ERROR", intent, "HTTP " + ((HttpURLConnection)connection).getResponseCode());
                return;
            }
            final String type = connection.getContentType();
            final ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.CYNEREN.SABAH.extra.UNACCEPTABLE_MIME_TYPES");
            if(type != null && unacceptable != null) {
                for(final String mime : unacceptable) {
                    // Matching is by prefix, so an entry "text/" rejects "text/html;
                    // charset=utf-8".
                    if(type.startsWith(mime)) {
                        this.reply("ERROR", intent, "Unacceptable content type " + type);
                        return;
                    }
                }
            }
            final InputStream in = connection.getInputStream();
            final OutputStream out;
            try {
                // If the .part file can't be opened, the network stream is closed before the
                // exception reaches the catch, which replies ERROR.
                out = new FileOutputStream(part);
            } catch(IOException e) {
                in.close();
                throw e;
            }
            try {
                final byte[] buffer = new byte[8192];
                int n;
                while((n = in.read(buffer)) >= 0) {
                    // Checked after each read, so a cancel stops the copy before the next chunk is
                    // written; the return still runs the finally block, which closes the network
                    // stream.
                    if(fromUri.equals(this.cancelUri)) {
                        out.close();
                        part.delete();
                        this.reply("CANCELLED", intent, null);
                        return;
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // renameTo reports failure only by returning false, so it is turned into an
            // IOException to reach the ERROR path and delete the .part file.
            if(!part.renameTo(file)) {
                throw new IOException("Could not write " + file.getPath());
            }
            this.reply("DOWNLOADED", intent, null);
        } catch(IOException e) {
            // Any I/O failure, including a malformed URL, removes the partial file and sends the
            // exception's text as ERROR_MESSAGE.
            part.delete();
            this.reply("ERROR", intent, e.toString());
        }
    }
}
