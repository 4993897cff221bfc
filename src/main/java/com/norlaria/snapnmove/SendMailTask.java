/*
 * Posts a feedback form to the feedback endpoint on a background thread and reports the outcome in
 * a toast. The caller passes one String array of at least five values, which become the form
 * fields at, id, m, e and p, and the device's ANDROID_ID is added as did. The reply counts as
 * success only when it is JSON whose msg field equals success, ignoring case and surrounding
 * spaces. A thank-you toast is shown before the request starts.
 */
package com.norlaria.snapnmove;

import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.Toast;

import com.norlaria.snapnmove.interfaces.ApiEndpoints;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class SendMailTask extends AsyncTask<String[], Boolean, Boolean> {
	final UploadActivity activity;
	
	SendMailTask(UploadActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(String[]... params) {
		return sendMail(params);
	}

	protected final Boolean sendMail(String[]... body) {
		String result = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(ApiEndpoints.feedbackUrl);
		String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An IOException leaves result empty, which later yields false.
		try {
			// Five is only the starting capacity; six pairs are added and the list grows as
			// needed.
			List<NameValuePair> pairs = new ArrayList<NameValuePair>(5);
			// body[0] must hold at least five entries; a shorter array throws
			// ArrayIndexOutOfBoundsException on the background thread.
			pairs.add(new BasicNameValuePair("at", body[0][0]));
			pairs.add(new BasicNameValuePair("id", body[0][1]));
			pairs.add(new BasicNameValuePair("m", body[0][2]));
			pairs.add(new BasicNameValuePair("e", body[0][3]));
			pairs.add(new BasicNameValuePair("p", body[0][4]));
			pairs.add(new BasicNameValuePair("did", deviceId));
			httppost.setEntity(new UrlEncodedFormEntity(pairs));
			HttpResponse response = httpclient.execute(httppost);
			result = EntityUtils.toString(response.getEntity());
		} catch (IOException ex) {
		}
		result = result.trim();
		Boolean success = false;
		// An empty reply, a reply that isn't JSON, or one without msg (getString throws
		// JSONException) all give false. Example: {"msg":" Success "} gives true.
		if(!result.equals("")) {
			try {
				JSONObject obj = new JSONObject(result.trim());
				String msg = obj.getString("msg");
				if(msg.trim().equalsIgnoreCase("success")) {
					success = true;
				}
			} catch (JSONException e) {
			}
		}
		return success;
	}

	@Override
	protected void onPreExecute() {
		try {
			Toast.makeText(activity.getApplicationContext(), R.string.msg_thank_you, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		showResult(result);
	}

	protected void showResult(Boolean result) {
		// Any exception while showing either toast is ignored, so no result is shown in that case.
		try {
			if (result) {
				Toast.makeText(activity.getApplicationContext(), R.string.msg_mail_sent, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(activity.getApplicationContext(), R.string.msg_mail_sent_failed,
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
		}
	}
	
}
