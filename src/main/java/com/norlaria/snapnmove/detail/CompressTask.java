/*
 * Runs the compression step of an upload. onPreExecute records a start event, starts the loader
 * rotation and resets the percentage label on the main thread. The worker thread then builds the
 * zip path, stores it on the fragment and compresses the selected files. File counts passed to
 * reportProgress become percentages in percentageText. Afterwards either listener is triggered or
 * a no-files message is shown, and a finish event is recorded.
 */
package com.norlaria.snapnmove.detail;

import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.interfaces.VoidCallback;
import com.norlaria.snapnmove.util.FileUtil;
import com.norlaria.snapnmove.util.ZipCompressor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Zips fragment.filePaths into a timestamped file and puts its path in zipFilePath for the upload
 * step. The result is true whenever the task was not cancelled.
 */
class CompressTask extends AsyncTask<Void,Integer,Boolean> {

    final UploadFragment fragment;

    /**
     * Must be set before execution. If it is null, the call in handleResult throws, the exception
     * is caught, and nothing follows the compression.
     */
    public VoidCallback listener=null;

    CompressTask(UploadFragment fragment){
        this.fragment=fragment;
    }

    /**
     * Worker-thread body. Cancellation is checked only once, before the zip is named and written.
     */
    protected Boolean compressInBackground(Void... params) {

        Boolean result;
        if(!isCancelled()) {
            // The pattern stops at seconds, so two runs within the same second produce the same
            // file name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String currentDateandTime = sdf.format(new Date());

            String zipFileName = "ZIP_" + currentDateandTime +".zip";

            File zipFile=FileUtil.getZipFile(zipFileName);

            String source=zipFile.getAbsolutePath();

            // Set before compressing and even when there are no files, so zipFilePath always names
            // this run's zip.
            fragment.zipFilePath=zipFile.getAbsolutePath();

            // With no files, nothing is compressed but the result is still true, so handleResult
            // shows the no-files message.
            if(fragment.filePaths.size()>0) {
                String[] sFiles = new String[fragment.filePaths.size()];
                sFiles = (String[]) fragment.filePaths.toArray(sFiles);
                ZipCompressor zp = new ZipCompressor(sFiles, source,fragment);
                zp.compressFiles();
                Log.d("COMPRESS_TASK",sFiles.length+"--");
                Log.d("COMPRESS_TASK",source+"--");
            }
            else{
                Log.d("COMPRESS_TASK",fragment.filePaths.size()+"--");
            }
            result=true;
        }
        else{
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so AsyncTask does
            // not hand this false to handleResult.
            result=false;
        }
        return result;
    }

    /**
     * Turns a count of files done into a whole percentage of filePaths.size(). For example, 3 of 4
     * gives 300/4 = 75, and 1 of 3 gives 100/3 = 33. publishProgress delivers it to
     * onProgressUpdate on the main thread.
     */
    public void reportProgress(int progress) {
        int percentage=progress*100/fragment.filePaths.size();
        publishProgress(percentage);
    }

    /**
     * Main-thread end of the task. A false result skips both the listener and the finish event.
     */
    protected void handleResult(Boolean result) {

        Log.d("COMPRESS_TASK","COMPLETED");

        if (result) {

            try{
                if(fragment.filePaths.size()!=0){
                    try{
                        listener.onTrigger();
                    } catch (Exception e){}
                }
                else{
                    // Empty list: the spinner stops and the user is told there was nothing to
                    // compress.
                    fragment.loaderIcon.clearAnimation();
                    fragment.loadingText.setText(fragment.getActivity().getResources().getString(R.string.msg_compressing_no_files));
                }
            } catch (Exception e){e.printStackTrace();}

            try {
                JSONObject props = new JSONObject();
                props.put("Source", "Compression");
                props.put("Status", "Finished");
                props.put("Time", fragment.getTimestamp());
                fragment.mixpanel.track("Compression", props);
            }
            catch (JSONException e) {
                // A JSONException from put is rethrown. A NullPointerException, for example from a
                // missing tracker, is ignored so the step still ends normally.
                throw new RuntimeException("Could not encode hour of the day in JSON");
            }
            catch (NullPointerException es) { }

        }
    }

    protected void showProgress(Integer... progress) {
        Log.d("COMPRESS_TASK","PROGRESS"+progress[0]);
        try{
            fragment.percentageText.setText(Integer.toString(progress[0])+"%");
        }
        catch (Exception er){
            er.printStackTrace();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return compressInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        handleResult(aBoolean);
    }

    @Override
    protected void onPreExecute() {
        try {
            JSONObject props = new JSONObject();
            props.put("Source", "Compression");
            props.put("Status", "Started");
            props.put("Time", fragment.getTimestamp());
            fragment.mixpanel.track("Compression", props);
        }
        catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }
        catch (NullPointerException es) { }

        try{
            // Uses fragment.appContext to load the rotation. Any failure leaves the icon still,
            // without stopping the task.
            Animation rotation = AnimationUtils.loadAnimation(fragment.appContext, R.anim.rotation);
            fragment.loaderIcon.startAnimation(rotation);
        }
        catch(Exception e){}

        try{
            fragment.percentageText.setText(fragment.getActivity().getResources().getString(R.string.lab_progress_zero));
        }
        catch(Exception e){}

        Log.d("COMPRESS_TASK","-pre-0");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        showProgress(values);
    }

}
