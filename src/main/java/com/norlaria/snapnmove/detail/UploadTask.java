/*
 * Runs the upload step that follows compression. onPreExecute relabels the loader, resets the
 * percentage and records a start event. The worker thread passes zipFilePath and this task to
 * fragment.upload. handleResponse parses the reply as JSON. On a success status it marks the
 * fragment started, calls listener with true and starts MarkAsUploadedTask. Every other outcome
 * stops the spinner, shows a server-error message and records a failed event.
 */
package com.norlaria.snapnmove.detail;

import android.os.AsyncTask;
import android.util.Log;

import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.interfaces.BooleanCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the file at fragment.zipFilePath on a worker thread. The result is the raw server
 * response, or null when nothing was sent. Progress values go to percentageText as a percentage.
 */
class UploadTask extends AsyncTask<Void, Integer, String>{

    final UploadFragment fragment;
    /**
     * Called only with true, on a success status. If it is null when success arrives, the outer
     * NullPointerException handler catches the exception, and MarkAsUploadedTask and the finish
     * event are skipped.
     */
    public BooleanCallback listener=null;

    UploadTask(UploadFragment fragment){
        this.fragment=fragment;
    }

    /**
     * Runs on the worker thread. CompressTask writes the zip path into zipFilePath before this
     * step.
     */
    protected String upload(Void... voids) {

        Log.d("REQUEST_PARAMETERS", fragment.zipFilePath);
        Log.d("UPLOAD_TASK","-bg-0");

        String result=null;
        // Returns null if cancelled before the call. A cancelled AsyncTask then runs onCancelled
        // instead of onPostExecute.
        if(!isCancelled())
            result= fragment.upload(fragment.zipFilePath, this);

        return result;
    }

    /**
     * The value is published unchanged, so whoever calls this must already pass a percentage.
     */
    public void reportProgress(int progress) {
        publishProgress(progress);
    }

    protected void handleResponse(String result) {
        Log.d("REQ_PARAM", "DoUpload - completed");
        Log.d("REQ_PARAM_RESPONSE","-"+result);
        if (result!=null) {

            try {
            JSONObject response = new JSONObject(result);
            // get throws JSONException when status is missing, which is handled like unparseable
            // text below. Case and surrounding spaces are ignored, so " Success " counts.
            String status = response.get("status").toString().trim();
                if(status.equalsIgnoreCase("success")) {
                    // Set before the listener runs, so it stays true even if the listener throws.
                    fragment.isStarted = true;

                    Log.d("REQ_PARAM -- start","Success");

                    listener.onResult(true);
                    try{
                        fragment.markAsUploadedTask=new MarkAsUploadedTask(fragment);
                        // Uses the thread pool instead of the default serial executor, so it does
                        // not queue behind tasks started with execute. A failure to start is
                        // ignored.
                        fragment.markAsUploadedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    catch (Exception z){

                    }

                    try {
                        JSONObject props = new JSONObject();
                        props.put("Source", "Upload");
                        props.put("Response", "Success");
                        props.put("Status", "Finished");
                        props.put("Time", fragment.getTimestamp());
                        fragment.mixpanel.track("Upload", props);
                    } catch (JSONException e) {
                            throw new RuntimeException("Could not encode hour of the day in JSON");
                    } catch (NullPointerException es) {}

                } else {
                    try {
                        // fragment.getResources() throws when the fragment is detached. The
                        // surrounding catch then also skips the failure event below.
                        fragment.loaderIcon.clearAnimation();
                        fragment.loadingText.setText(fragment.getResources().getString(R.string.er_unable_to_upload_server_error));

                        try {
                            JSONObject props = new JSONObject();
                            props.put("Source", "Upload");
                            props.put("Response", result);
                            props.put("Status", "Finished-Failed");
                            props.put("Time", fragment.getTimestamp());
                            fragment.mixpanel.track("Upload", props);
                        } catch (JSONException e) {
                            throw new RuntimeException("Could not encode hour of the day in JSON");
                        } catch (NullPointerException es) {
                        }

                    } catch(Exception z){ }

                }
            } catch (JSONException e) {
                // Unparseable reply or missing status: the user sees the same message as for a
                // failed status. The event is recorded even if showing the message fails.
                e.printStackTrace();
                try {
                    fragment.loaderIcon.clearAnimation();
                    fragment.loadingText.setText(fragment.getResources().getString(R.string.er_unable_to_upload_server_error));
                } catch(Exception z){ }

                try {
                    JSONObject props = new JSONObject();
                    props.put("Source", "Upload");
                    props.put("Response", result);
                    props.put("Status", "Finished-Failed");
                    props.put("Time", fragment.getTimestamp());
                    fragment.mixpanel.track("Upload", props);
                } catch (JSONException ex) {
                    throw new RuntimeException("Could not encode hour of the day in JSON");
                } catch (NullPointerException es) {
                }
            } catch (NullPointerException es) {}
        } else {
            try {
                fragment.loaderIcon.clearAnimation();
                fragment.loadingText.setText(fragment.getResources().getString(R.string.er_unable_to_upload_server_error));
            } catch(Exception z){ }

            try {
                JSONObject props = new JSONObject();
                props.put("Source", "Upload");
                // The text "null" is stored, not a JSON null, so the event always has a Response
                // value.
                props.put("Response", "null");
                props.put("Status", "Finished-Failed");
                props.put("Time", fragment.getTimestamp());
                fragment.mixpanel.track("Upload", props);
            } catch (JSONException e) {
                throw new RuntimeException("Could not encode hour of the day in JSON");
            } catch (NullPointerException es) {
            }

        }

    }

    protected void showProgress(Integer... progress) {

        Log.d("UPLOAD_TASK","PROGRESS"+progress[0]);

        try{
            fragment.percentageText.setText(Integer.toString(progress[0])+"%");
        }
        catch (Exception er){
            er.printStackTrace();
        }

    }

    @Override
    protected String doInBackground(Void... params) {
        return upload(params);
    }

    @Override
    protected void onPostExecute(String s) {
        handleResponse(s);
    }

    @Override
    protected void onPreExecute() {
        try{
            // A detached fragment makes getActivity() null. The resulting exception is caught, and
            // the labels keep their old text.
            fragment.loadingText.setText(fragment.getActivity().getResources().getString(R.string.msg_uploading_photos));
        }
        catch(Exception e){}

        try{
            fragment.percentageText.setText(fragment.getActivity().getResources().getString(R.string.lab_progress_zero));
        }
        catch(Exception e){}


        try {
            JSONObject props = new JSONObject();
            props.put("Source", "Upload");
            props.put("Status", "Started");
            props.put("Time", fragment.getTimestamp());
            fragment.mixpanel.track("Upload", props);
        }
        catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }
        catch(NullPointerException es){}

        Log.d("UPLOAD_TASK","-pre-0");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        showProgress(values);
    }

}
