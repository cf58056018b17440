/*
 * Lists the companies cached in the Settings singleton and lets the user pick one. A tap stores
 * that company as the selection and opens SelectObjectActivity. The refresh menu item runs
 * LoadCompaniesTask, which fetches companies with the stored API key in the background and writes
 * them back into Settings. On the UI thread it then either rebuilds the list adapter or shows a
 * no-connection alert. If no companies are cached when the screen is created, it closes at once.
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

import ru.drarinia.api.Company;
import ru.drarinia.api.MonitoringApiClient;
import ru.drarinia.monitor.adapters.CompanyArrayAdapter;

public final class SelectCompanyActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	
	public final static String TAG = "SelectCompany";

	private ProgressDialog progressDialog;
	private ListView companyList;
	private LoadCompaniesTask loadCompaniesTask;
	private AlertDialog alertDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "Activity State: onCreate()");

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_select_company);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// The alert cannot be cancelled by the back key, so OK is the only way to close it. The
		// button's handler adds nothing to the default dismissal.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
		
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
	    setSupportActionBar(toolbar);
	    
		companyList	= (ListView) findViewById(R.id.lstCompanies);
		
		// A task exists from the start so the cancel listener and onDestroy can call cancel even
		// before any refresh has run.
		loadCompaniesTask = new LoadCompaniesTask();
		
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        // The listener reads the field at cancel time, so it always cancels the most recently
        // started task.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				loadCompaniesTask.cancel(true);
			}
		});

        // The list is filled only from companies already held in Settings; this screen fetches
        // them only on refresh.
        if(Settings.getInstance().getCompanies() != null) {
        	CompanyArrayAdapter adapter = new CompanyArrayAdapter(this, R.layout.listview_item_row, 
        			Settings.getInstance().getCompanies().toArray(new Company[Settings.getInstance().getCompanies().size()])); 
			companyList.setAdapter(adapter);
			companyList.setOnItemClickListener(this);
        }
        else finish();
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();   
        // Cancelling stops a pending load, and dismissing both dialogs avoids leaking their
        // windows after the activity is gone.
        loadCompaniesTask.cancel(true);
        progressDialog.dismiss();
        alertDialog.dismiss();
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
	           	progressDialog.setMessage(getString(R.string.updateCompanies));
	            progressDialog.show();
	               	
				// An AsyncTask instance can execute only once, so every refresh needs a new one.
				loadCompaniesTask = new LoadCompaniesTask();
				loadCompaniesTask.execute();
  	           	break;
        }

        return true;
    }

	@Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long id) {
		// The adapter holds the same array order as the list rows, so the position maps straight
		// to a company.
		Company company = ((Company)companyList.getAdapter().getItem(position));
		
		Settings.getInstance().setSelectedCompany(company);
		
    	Intent i = new Intent(this, SelectObjectActivity.class);
        startActivity(i);
    }
	
	class LoadCompaniesTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
  			try {  
  				// Any exception, including network or parse failures, is caught and turned into a
  				// false result.
  				List<Company> companies = MonitoringApiClient.getCompanies(Settings.getInstance().getApiKey());
  				
  				// Settings is updated on the background thread before onPostExecute reads it on
  				// the UI thread.
  				Settings.getInstance().setCompanies(companies);
  			}  
  			catch (Exception e) {  
  				e.printStackTrace();
  				
  				return false;
  			}  
  			
  			return true;  
		}  

		// -- gets called just after the doInBackground() method has finished
		// NOTE: this method runs on the UI thread
		@Override
		protected void onPostExecute(Boolean result) {  
			super.onPostExecute(result);

			// If the activity is closing, its views and dialogs are no longer touched.
			if(SelectCompanyActivity.this.isFinishing()) return;

			// The dialog is hidden rather than dismissed so the next refresh can show it again.
			progressDialog.hide();
			
			// A false result means the fetch threw. Settings keeps its previous companies and the
			// list is left as it was.
			if(!result) {
				alertDialog.show();
			}
			else if(!isCancelled()) {

		        CompanyArrayAdapter adapter = new CompanyArrayAdapter(SelectCompanyActivity.this, R.layout.listview_item_row, 
		        		Settings.getInstance().getCompanies().toArray(new Company[Settings.getInstance().getCompanies().size()])); 			
				
				companyList.setAdapter(adapter);
				companyList.setOnItemClickListener(SelectCompanyActivity.this);
			}
		}
	}
}
