/*
 * Signs the user in and picks the next screen. onCreate restores saved settings, locks the
 * orientation by device class and wires the login button; a click starts LoginTask, which trades
 * the name and password for an API key off the UI thread. On success LoginTask starts
 * LoadCompaniesTask, which fetches and stores the company list, saves settings and opens a
 * monitoring, company-picker or object-picker screen. All steps share one progress dialog and one
 * alert dialog held in fields, and pass data through the Settings singleton.
 */
package ru.drarinia.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;

import ru.drarinia.AsyncTaskResult;
import ru.drarinia.api.Company;
import ru.drarinia.api.MonitoringApiClient;

public final class LoginActivity extends Activity {
    public static final String TAG = "Login";
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    private CheckBox chkRememberMe;
    private EditText txtUsername;
    private EditText txtPassword;
    private Button btnLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "Activity State: onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Settings must be loaded before the stored user name, password and remember-me flag are
        // read further down.
        Settings.getInstance().LoadSettings(this.getApplicationContext());

        if (Settings.getInstance().isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // One alert dialog is reused for every error; its message is replaced before each show,
        // and its OK button only closes it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.MonitorTheme));
        builder.setMessage(R.string.unknownUser)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                });

        alertDialog = builder.create();

        txtUsername = (EditText) findViewById(R.id.txtUserName);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        chkRememberMe = (CheckBox) findViewById(R.id.chkRememberMe);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        // The listener uses progressDialog, which is only created further down; this works because
        // a click cannot arrive before onCreate returns.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "_loginButton clicked");

                progressDialog.setMessage(getString(R.string.loging));
                progressDialog.show();

                // The task receives trimmed text, while Settings below stores the raw text, spaces
                // included, before the login result is known.
                new LoginTask().execute(txtUsername.getText().toString().trim(), txtPassword.getText().toString().trim());

                Settings.getInstance().setPassword(txtPassword.getText().toString());
                Settings.getInstance().setUserName(txtUsername.getText().toString());
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(final DialogInterface arg0) {

            }
        });

        txtUsername.setText(Settings.getInstance().getUserName());

        // The password is restored only when remember-me was saved as true; the user name is
        // restored in every case.
        if (Settings.getInstance().getRememberMe()) {
            txtPassword.setText(Settings.getInstance().getPassword());
            chkRememberMe.setChecked(true);
        }
    }

    class LoginTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(String... params) {
            AsyncTaskResult<String> result;
            try {
                // Failures are wrapped in the result rather than thrown, so onPostExecute on the
                // UI thread decides what to show.
                String apikey = MonitoringApiClient.TryLogin(params[0], params[1]);
                result = new AsyncTaskResult<>(apikey);
            } catch (Exception e) {
                e.printStackTrace();
                result = new AsyncTaskResult<>(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            // The progress text is switched before the check; on error the dialog is hidden
            // anyway, on success it stays up for the company load.
            progressDialog.setMessage(getString(R.string.loadCompanies));

            if (result.getError() != null) {
                progressDialog.hide();
                alertDialog.setMessage(result.getError().getMessage());
                alertDialog.show();
            } else {
                // The key must be in Settings before LoadCompaniesTask starts, since that task
                // reads it from there.
                Settings.getInstance().setApiKey(result.getResult());
                new LoadCompaniesTask().execute();
            }
        }
    }

    class LoadCompaniesTask extends AsyncTask<Void, Void, List<Company>> {
        /**
         * Written on the background thread and read in onPostExecute after doInBackground
         * finishes.
         */
        private Exception error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Company> doInBackground(Void... params) {
            List<Company> companies = null;

            try {
                companies = MonitoringApiClient.getCompanies(Settings.getInstance().getApiKey());
                // The stored list is replaced only on success; an exception leaves companies null.
                Settings.getInstance().setCompanies(companies);
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
            }

            return companies;
        }

        @Override
        protected void onPostExecute(List<Company> result) {
            super.onPostExecute(result);

            progressDialog.hide();
            // Remember-me and the settings are saved whatever the outcome, failed loads included.
            Settings.getInstance().setRememberMe(chkRememberMe.isChecked());
            Settings.getInstance().SaveSettings(getApplicationContext());

            // A failed load says so; an empty one leaves the user here with no message.
            if (error != null) {
                alertDialog.setMessage(getString(R.string.noConnection));
                alertDialog.show();
            }
            if (result == null || result.size() == 0)
                return;

            // On a tablet the first company is chosen whatever the count; on a phone three
            // companies open the picker with none selected, while exactly one is selected and
            // skips straight to the object list.
            if (Settings.getInstance().isTablet(LoginActivity.this)) {
                Settings.getInstance().setSelectedCompany(result.get(0));
                Intent i = new Intent(LoginActivity.this, MonitoringExActivity.class);
                startActivity(i);
            } else if (result.size() > 1) {
                Intent i = new Intent(LoginActivity.this, SelectCompanyActivity.class);
                startActivity(i);
            } else {
                Intent i = new Intent(LoginActivity.this, SelectObjectActivity.class);
                Settings.getInstance().setSelectedCompany(result.get(0));
                startActivity(i);
            }

        }
    }
}
