package com.CYNEREN.SABAH;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files in the background and tells the callback whether all went.
 */
class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCallback callback;

    FileDeleteTask(final DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(final String... paths) {
        boolean deleted = true;
        for(final String path : paths) {
            deleted &= new File(path).delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(final Boolean deleted) {
        this.callback.onDeleted(deleted);
    }
}
