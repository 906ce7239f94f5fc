/*
 * Signs in to a site and syncs puzzle progress both ways on a background thread, while a progress
 * dialog runs on the UI thread. doInBackground authorizes with the login and password and asks for
 * changes made since the stored "site_last_sync" time. It then uploads locally queued saves and
 * solves kept under "forsite_nonogram_" keys, downloads saved puzzles, and returns a status code
 * that onPostExecute turns into a toast or an alert. Progress is published as (step, total) pairs,
 * and all preference changes go through one editor that is applied only when the run ends without
 * an exception.
 */
package app.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import androidx.appcompat.app.AlertDialog;

import reporting.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.nordario.ListActivity;
import ru.nordario.R;

public final class SiteSyncTask extends AsyncTask<Void, Integer, Integer> {
	
	public Context context;
    public String login;
    public String password;
	
	public ProgressDialog progressDialog = null;

	public SiteSyncTask(Context context, String login, String password){
		this.context = context;
        this.login = login;
        this.password = password;
	}

	@Override
	public Integer doInBackground(Void... params) {
		// An empty login skips the network entirely and returns 4, which is shown as the
		// user-not-found message.
		if(login.length()>0){
			try {
				String request = "login=" + URLEncoder.encode(login, "utf-8");
				request += "&password=" + URLEncoder.encode(password, "utf-8");
				request += "&lang="+AppUtils.getLanguageCode()+"&v=1";
				
				String reply = AppUtils.postRequest(AppUtils.getSiteUrl() + "/public/api/authorize.php", request);
				
				// Status codes: 2 means no reply and is shown as an internet error, and 4 to 7
				// match the server's error markers, which onPostExecute maps to user not found,
				// wrong password, too many attempts and blocked user.
				if (reply==null) return 2;
				if (reply.equals("[error]1[/error]")) return 4;
				if (reply.equals("[error]2[/error]")) return 5;
				if (reply.equals("[error]3[/error]")) return 6;
				if (reply.equals("[error]4[/error]")) return 7;
				
				String token = AppUtils.parseResponse(reply);
				publishProgress(1, 2);
					
				// A missing token or one shorter than 32 characters falls through to return 3, the
				// unknown-error message.
				if(token != null && token.length()>=32){
					SharedPreferences globalSettings = AppUtils.getSettingsPreferences(context);
					SharedPreferences.Editor globalSettingsEditor = globalSettings.edit();
                        
                    // The default of 0 means the first sync asks for every change after time 0.
                    long lastSync = globalSettings.getLong("site_last_sync", 0);
                    String response = AppUtils.fetchResponse("/public/api/changes.php?token=" + token + "&lang=" + AppUtils.getLanguageCode() + "&v=1&after=" + lastSync);
					if (response == null) return 3;

                    // Locally stored changes that have not been uploaded to the site yet
                    ArrayList<String> skippedSave = new ArrayList<>();
                    ArrayList<String> skippedSolve = new ArrayList<>();
                    Map<String, ?> keys = globalSettings.getAll();
                    // Keys are parsed by position. For "forsite_nonogram_42_solved" (26
                    // characters) the 17-character prefix matches and the "_solved" suffix gives
                    // substring(17, 19) = "42" for the solve queue. "forsite_nonogram_42" goes to
                    // the save queue as "42".
                    for(Map.Entry<String,?> entry : keys.entrySet()){
                        String key = entry.getKey();
                        int keyLen = key.length();
                        if(keyLen > 17){
                            if(key.substring(0, 17).equals("forsite_nonogram_")){
                                if(key.substring(keyLen-7).equals("_solved")) {
                                    skippedSolve.add(key.substring(17, keyLen - 7));
                                }
                                else{
                                    skippedSave.add(key.substring(17));
                                }
                            }
                        }
                    }

                    JSONObject json = new JSONObject(response);
                    long timestamp = json.getLong("timestamp");
                    JSONArray jArraySaved = json.getJSONArray("saved");
                    JSONArray jArraySolved = json.getJSONArray("solved");

                    // The total is 3 fixed steps plus one per upload and download, while solved
                    // IDs share a single step. With 4 downloads, 1 queued solve and 2 queued saves
                    // that gives 3+4+1+2 = 10, and the bar runs from 3 to 10.
                    int totalCount = 3 + jArraySaved.length() + skippedSolve.size() + skippedSave.size();

					publishProgress(2, totalCount);
                    // Puzzles the site reports as solved are marked locally under
                    // "nonogram_<id>_solved".
                    for(int i=0;i<jArraySolved.length();i++){
                        String nid = Integer.toString(jArraySolved.getInt(i));
                        globalSettingsEditor.putBoolean("nonogram_"+nid+"_solved", true);
                    }

                    publishProgress(3, totalCount);
                    // The counter starts at 3 so the bar continues from the step just published.
                    int done = 3;
                    for(int i=0;i<skippedSave.size();i++) {
                        String id = skippedSave.get(i);

                        // Values are read from the stored preferences, not the pending editor. A
                        // queued key is removed only when the site answers "ok", so failed uploads
                        // stay queued for the next sync.
                        String data = globalSettings.getString("forsite_nonogram_" + id, "");
                        if (data != null && data.length() > 0) {
                            String answer = AppUtils.postAndParse("/public/api/save.php", "token=" + token + "&lang=" + AppUtils.getLanguageCode() + "&v=1&timestamp=" + timestamp + "&id=" + id + "&data=" + URLEncoder.encode(data, "utf-8"));
                            if (answer != null && answer.equals("ok")) {
                                globalSettingsEditor.remove("forsite_nonogram_" + id);
                            }
                        }
                        publishProgress(++done, totalCount);
                    }

                    for(int i=0;i<skippedSolve.size();i++){
                        String id = skippedSolve.get(i);
                        String key = "forsite_nonogram_"+id+"_solved";
                        // A queued solve with no stored time is sent as 0 seconds.
                        int seconds = globalSettings.getInt(key, 0);
                        String answer = AppUtils.postAndParse("/public/api/solve.php", "token=" + token + "&lang=" + AppUtils.getLanguageCode() + "&v=1&timestamp="+timestamp+"&id="+id+"&seconds="+seconds);
                        if( answer != null && answer.equals("ok")){
                            globalSettingsEditor.remove("forsite_nonogram_"+id+"_solved");
                        }
                        publishProgress(++done, totalCount);
                    }

                    // Downloaded data overwrites the local "nonogram_<id>" entry, while an empty
                    // or null reply leaves the local copy untouched.
                    for(int i=0;i<jArraySaved.length();i++){
                        int nid = jArraySaved.getInt(i);
                        String data = AppUtils.fetchResponse("/public/api/load.php?token=" + token + "&lang=" + AppUtils.getLanguageCode() + "&v=1&timestamp=" + timestamp + "&id=" + nid);
                        if (data != null && data.length() > 0) {
                            globalSettingsEditor.putString("nonogram_"+nid, data);
                        }
                        publishProgress(++done, totalCount);
                    }

					// Storing the server's timestamp makes the next run ask only for changes after
					// it.
					globalSettingsEditor.putLong("site_last_sync", timestamp);
					globalSettingsEditor.apply();
						
					return 1;
				}
				return 3;
			}
			catch (Exception e) {
				// Any failure here, such as a network error or a missing JSON field, is reported
				// and returns 3. The editor is never applied in that case, so nothing from this
				// run is saved.
				ErrorReporter.getInstance().report(e);
			}
			return 3;
		}
		return 4;
	}
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();

		// The dialog cannot be dismissed by the user, so it stays up until onPostExecute or
		// onCancelled closes it.
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(context.getResources().getString(R.string.sync_step1));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}
	
	@Override
	public void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
			
		// onCancelled dismisses the dialog and sets it to null, so updates are skipped once the
		// task is cancelled.
		if(!this.isCancelled()){
			int step = progress[0];
			int total = progress[1];
			
			if(step==1){
				progressDialog.setMessage(context.getResources().getString(R.string.sync_step2));
			}
			// Step 2 swaps the spinner for a horizontal bar whose maximum is the total. Later
			// steps only move the bar, and step 1 only changes the spinner text.
			if(step==2){
				progressDialog.dismiss();
				progressDialog = null;

                progressDialog = new ProgressDialog(this.context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(context.getResources().getString(R.string.sync_step3));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(total);
                progressDialog.show();
			}	
			if(step>=2){
				progressDialog.setProgress(step);
			}
		}
	}
	
	@Override
	public void onPostExecute(Integer errCode) {
		super.onPostExecute(errCode);

		progressDialog.dismiss();
		
		// Code 1 is the only success value, and every other code opens an alert.
		if(errCode==1){
			Toast.makeText(context, R.string.sync_complete_ok, Toast.LENGTH_LONG).show();
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			
	        switch(errCode){
	        	case 2:{
	        		builder.setMessage(R.string.sync_complete_error_internet);
	        		break;
	        	}
	        	case 4:{
	        		builder.setMessage(R.string.sync_complete_error_user_not_found);
	        		break;
	        	}
	        	case 5:{
	        		builder.setMessage(R.string.sync_complete_error_password_incorrect);
	        		break;
	        	}
	        	case 6:{
	        		builder.setMessage(R.string.sync_complete_error_antibruteforce);
	        		break;
	        	}
	        	case 7:{
	        		builder.setMessage(R.string.sync_complete_error_user_block);
	        		break;
	        	}
	        	// Code 3 and any unmapped code show the generic error.
	        	default:{
	        		builder.setMessage(R.string.sync_complete_error_unknow);
	        	}
	        }
	        builder.setCancelable(true);
	        builder.setPositiveButton(android.R.string.ok, new OkClickListener());

	        builder.create().show();
		}

		// The list flag is cleared after every finished run, whether it succeeded or failed.
		ListActivity.listLoaded = false;

		// Both references are dropped so the finished task no longer holds the context or the
		// dialog.
		this.context = null;
		progressDialog = null;
	}

	@Override
	public void onCancelled() {
		super.onCancelled();

		// A cancelled task never reaches onPostExecute, so its dialog is closed here.
		progressDialog.dismiss();

		this.context = null;
		progressDialog = null;
	}
}
