/*
 * Records a finished upload: on a worker thread it clears the fragment's filePaths, inserts an
 * UploadStore row keyed by UploadActivity.requestId with the fragment's move details, sets the
 * home-page back-button index to "4" and deletes the zip files. The result, true unless cancelled
 * before the work starts, goes to onUploadResult on the UI thread.
 */
package com.norlaria.snapnmove.detail;

import android.os.AsyncTask;
import android.util.Log;

import com.norlaria.snapnmove.UploadActivity;
import com.norlaria.snapnmove.util.PrefsUtil;

class MarkAsUploadedTask extends AsyncTask<Void, Void, Boolean> {

    final UploadFragment fragment;

    MarkAsUploadedTask(UploadFragment fragment) {
        this.fragment = fragment;
    }

    protected Boolean uploadDetails(Void... args) {

        Boolean result = false;
        // Cancellation is checked once; after this point all steps run.
        if (!isCancelled()) {

            this.fragment.filePaths.clear();

            Log.d("UPLOADED_DETAILS", "-"+ UploadActivity.requestId);
            Log.d("UPLOADED_DETAILS", "-"+ this.fragment.zipFilePath);
            Log.d("UPLOADED_DETAILS", "-"+ this.fragment.fromAddress);
            Log.d("UPLOADED_DETAILS", "-"+ this.fragment.toAddress);
            Log.d("UPLOADED_DETAILS", "-"+ this.fragment.firstFilePath);
            Log.d("UPLOADED_DETAILS", "-"+ this.fragment.lastFilePath);

            // Values are read straight from the UploadFragment fields, so they must be set before
            // this task starts.
            this.fragment.uploadStore.insertUpload(UploadActivity.requestId, this.fragment.zipFilePath, this.fragment.fromAddress, this.fragment.toAddress,
                this.fragment.firstFilePath, this.fragment.lastFilePath, this.fragment.fromAptNumber, this.fragment.fromFloorNumber, this.fragment.fromElevatorStatus,
                    this.fragment.toAptNumber,  this.fragment.toFloorNumber, this.fragment.toElevatorStatus, this.fragment.boxes, this.fragment.dateApi, this.fragment.comments);

            PrefsUtil.putPreference("home_page_back_button_index", "4", this.fragment.appContext);

            this.fragment.deleteZipFiles();

            result = true;
        }

        return result;
    }

    /**
     * Runs on the UI thread and takes no action on the result.
     */
    protected void onUploadResult(Boolean result) {

    }

    @Override
    protected Boolean doInBackground(Void... args) {
        return uploadDetails(args);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onUploadResult(result);
    }

}
