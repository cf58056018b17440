/*
 * Loads the selected company's objects, then the latest snapshot info for those objects, in a
 * background task. The task runs on creation and again on each refresh, and both lists are stored
 * in the Settings singleton before the object list is rebuilt. Failures return inside an
 * AsyncTaskResult, and their message replaces the alert's text. Tapping an object opens
 * MonitoringActivity only if a snapshot with that object's id was loaded. Without a selected
 * company the activity finishes before any loading starts.
 */
package ru.drarinia.monitor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import org.acra.ErrorReporter;

import ru.drarinia.AsyncTaskResult;
import ru.drarinia.api.LastSnapshotInfo;
import ru.drarinia.api.MonitoringApiClient;
import ru.drarinia.monitor.adapters.ObjectArrayAdapter;

public final class SelectObjectActivity extends AppCompatActivity {
	
	public final static String TAG = "SelectObject";
	
	private ProgressDialog progressDialog;
	private ListView objectList;
	private AlertDialog alertDialog;
	
	private LoadObjectsTask loadObjectsTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "Activity State: onCreate()");

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_select_object);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
	    setSupportActionBar(toolbar);
	    
		objectList	= (ListView) findViewById(R.id.lstObjects);
		
        // The no-connection text is only the initial message; onPostExecute overwrites it with the
        // error returned by the task.
        AlertDialog.Builder builder = new AlertDialog.Builder(SelectObjectActivity.this);
        builder.setMessage(R.string.noConnection)
        	   .setTitle(R.string.app_name)
               .setCancelable(false)
               .setIcon(android.R.drawable.ic_dialog_alert)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            	   @Override
            	   public void onClick(DialogInterface dialog, int id) {
            	   }
            });
        alertDialog = builder.create();
		
		loadObjectsTask = new LoadObjectsTask();

        progressDialog = new ProgressDialog(this);
        // Because the dialog cannot be cancelled, the back key does not fire the cancel listener
        // below.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loadObjects));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				loadObjectsTask.cancel(true);
			}
		});

		objectList.setClickable(true);  
		objectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@Override
			public void onItemClick(AdapterView<?> adaptview, View clickedview, int position, long id) { 
				
				ru.drarinia.api.Object object = ((ru.drarinia.api.Object)objectList.getAdapter().getItem(position));
				LastSnapshotInfo lastSnapshotInfo = null;
				
				// The first snapshot whose GPS record carries the object's id is used, found by a
				// linear scan of the list stored by the task.
				for(LastSnapshotInfo snapshot : Settings.getInstance().getLastSnapshotList()) {
					if(snapshot.getLastGPS().getObjectId() == object.getId()) {
						lastSnapshotInfo = snapshot;
						break;
					}
				}
				
				// An object with no matching snapshot ignores the tap, and nothing is shown to the
				// user.
				if(lastSnapshotInfo != null) {
					Settings.getInstance().setSelectedObject(object);
					
					Intent i = new Intent(SelectObjectActivity.this, MonitoringActivity.class);
					startActivity(i);
				}
			}  
		});  			

		// The listeners are already attached, but without a selected company the progress dialog
		// and the load are skipped.
		if(Settings.getInstance().getSelectedCompany() == null) {
			finish();
			return;
		}
		
		progressDialog.show();
		loadObjectsTask.execute();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	Log.e(TAG, "onCreateOptionsMenu");
    	getMenuInflater().inflate(R.menu.refresh_menu, menu);
    	
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Log.e(TAG, "onOptionsItemSelected");
        switch(item.getItemId()) {
	        case R.id.refresh:
	        	progressDialog.setMessage(getString(R.string.loadObjects));
	            progressDialog.show();
	            		
	            // A fresh task is needed because each AsyncTask instance can run only once.
	            loadObjectsTask = new LoadObjectsTask();
	        	loadObjectsTask.execute();
	            
  	           	break;
        }
        
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();    
        // Dismissing here prevents the dialogs' windows from outliving the activity.
        progressDialog.dismiss();
        alertDialog.dismiss();
    }
    
	class LoadObjectsTask extends AsyncTask<Void, Void, AsyncTaskResult<Boolean> > {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// This repeats the selected-company check for refreshes. cancel(true) makes
			// doInBackground return early at its first isCancelled check.
			if(Settings.getInstance().getSelectedCompany() == null) {
				finish();
				
				cancel(true);
			}
		}

		@Override
		protected AsyncTaskResult<Boolean> doInBackground(Void... params) {
			
  			// A cancelled task returns a value result rather than an error.
  			if(isCancelled()) {
  				return new AsyncTaskResult<Boolean>(false);
			}
  			
			//Get objects
			List<ru.drarinia.api.Object> objects = null;
  			
  			try {
  				// On failure the exception goes to the ACRA error reporter, and the user sees only
  				// the generic error string, not the exception's own message.
  				objects = MonitoringApiClient.getObjects(Settings.getInstance().getApiKey(), Settings.getInstance().getSelectedCompany().getId());
  				Settings.getInstance().setObjects(objects);
  			}  
  			catch (Exception e) {  
  				e.printStackTrace();
  				
  				ErrorReporter.getInstance().handleException(e);
  				return new AsyncTaskResult<Boolean>(new Exception(SelectObjectActivity.this.getString(R.string.error)));
  			}  

  			// An empty list becomes an error carrying the no-objects message, so the snapshot
  			// request is never made.
  			if(objects.size() == 0) {
  				return new AsyncTaskResult<Boolean>(new Exception(SelectObjectActivity.this.getString(R.string.noObjects)));
  			}
  			
  			// A cancel between the two requests skips the snapshot fetch but still reports
  			// success.
  			if(isCancelled()) {
  				return new AsyncTaskResult<Boolean>(true);
			}

  			try {
  				// This reads the objects list stored just above, so both lists describe the same
  				// company.
  				List<LastSnapshotInfo> lastSnapshot = MonitoringApiClient.getLastDataInfo(Settings.getInstance().getApiKey(), Settings.getInstance().getObjects());
  				Settings.getInstance().setLastSnapshotList(lastSnapshot);
  			}
  			catch (Exception e) {
  				e.printStackTrace();
  				
  				// Unlike the first request, a snapshot failure returns the original exception, so
  				// its own message reaches the alert and it is not sent to the error reporter.
  				return new AsyncTaskResult<Boolean>(e);
  			}
  			
  			return new AsyncTaskResult<Boolean>(true);
		}

		// -- gets called just after the doInBackground() method has finished
		// NOTE: this method runs on the UI thread
		@Override
		protected void onPostExecute(AsyncTaskResult<Boolean> result) {  
			super.onPostExecute(result);

			if(SelectObjectActivity.this.isFinishing()) return;
			
			progressDialog.hide();
			
			if(result.getError() != null) {
				alertDialog.setMessage(result.getError().getMessage());
				alertDialog.show();
			}
			else if(!isCancelled() && !SelectObjectActivity.this.isFinishing()) {

		        ObjectArrayAdapter adapter = new ObjectArrayAdapter(SelectObjectActivity.this, R.layout.row_listview_item_object, 
		        		Settings.getInstance().getObjects().toArray(new ru.drarinia.api.Object[Settings.getInstance().getObjects().size()])); 			
				
				objectList.setAdapter(adapter);
			}
		}
	}
}
