/*
 * Edits the map type and update period held in Settings. The screen is locked to landscape on
 * tablets and to portrait otherwise. The current values are shown on creation. The save button
 * writes the checked radio button's index and the parsed period back into Settings, persists them
 * to shared preferences and closes the screen.
 */
package ru.drarinia.monitor;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

public final class SettingsActivity extends AppCompatActivity   {
	
	public final static String TAG = "Monitoring";

	private Button btnSave;
	private RadioGroup rgMapType;
	private EditText txtUpdatePeriod;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "Activity State: onCreate()");

		super.onCreate(savedInstanceState);
		
		if(Settings.getInstance().isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
        setContentView(R.layout.activity_settings);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
	    setSupportActionBar(toolbar);
	    
		rgMapType = (RadioGroup)findViewById(R.id.rgMapType);
		txtUpdatePeriod = (EditText)findViewById(R.id.txtUpdatePeriod);
		btnSave = (Button) findViewById(R.id.btnSave);
		
	    txtUpdatePeriod.setText(Integer.toString(Settings.getInstance().getUpdatePeriod()));
		
	    // The stored map type is used as a child index, so it must be below the radio group's
	    // child count or the getId call fails.
	    View rb = rgMapType.getChildAt(Settings.getInstance().getMapType()); 
	    rgMapType.check(rb.getId());
	    
		// The listener does nothing; the choice is read only when saving.
		rgMapType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
		  
		});
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// get selected radio button from radioGroup
				View selected = rgMapType.findViewById(rgMapType.getCheckedRadioButtonId());
				// The saved value is the button's position in the group. For example, checking the
				// third button stores 2, so reordering the buttons changes what stored values
				// mean.
				int idx = rgMapType.indexOfChild(selected);
				
				Settings.getInstance().setMapType(idx);
				// keep the previous period if the field is empty or not a number
				try {
					// Any integer is accepted as is, including zero or negative values.
					Settings.getInstance().setUpdatePeriod(Integer.parseInt(txtUpdatePeriod.getText().toString()));
				}
				catch (NumberFormatException e) {
					Log.e(TAG, "Invalid update period");
				}
				// The application context gives the same "Monitor" preferences file that
				// LoadSettings reads.
				Settings.getInstance().SaveSettings(getApplicationContext());
				
				finish();
			}
		});		
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	Log.e(TAG, "onCreateOptionsMenu");
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Log.e(TAG, "onOptionsItemSelected");
        return true;
    }
}
