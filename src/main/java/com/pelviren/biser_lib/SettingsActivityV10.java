/*
 * Builds the settings screen from the preferences XML resource and keeps summaries in step with
 * the stored values. onCreate loads the XML, removes the theme entries, wires the click handlers
 * and fills every summary once. After that, onSharedPreferenceChanged refreshes the summary for
 * each changed key and, when the sound group changes, swaps the instrument list's labels. Clicking
 * EditTheme ends the activity with result code 2, and the change listener registered in onCreate
 * is removed in onDestroy.
 */
package com.pelviren.biser_lib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.WindowManager;

import com.pelviren.biser_free.R;

import java.util.List;

public class SettingsActivityV10 extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,Preference.OnPreferenceClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {	
     	// The theme and fullscreen flag are set before super.onCreate and before any content is
     	// added.
     	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    		setTheme(R.style.Theme_AppCompat_Light_NoActionBar);	
     	else
     		setTheme(R.style.Theme_AppCompat_NoActionBar);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		super.onCreate(savedInstanceState);
		
    	sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    	// Read before the key is overwritten with false below. setChecked later puts this earlier
    	// value on the checkbox, which stores it again.
    	boolean SoundOn = sharedPref.getBoolean("SoundOn", true);
    	
    	SharedPreferences.Editor Editor = sharedPref.edit();
    	Editor.putBoolean("SoundOn", false);
    	Editor.apply();
     	
    	addPreferencesFromResource(R.xml.preferences);
    	
    	CheckBoxPreference SoundOnPref = (CheckBoxPreference) this.findPreference("SoundOn");
    	SoundOnPref.setChecked(SoundOn);
    	
        sharedPref.registerOnSharedPreferenceChangeListener(this);

		Preference P;
		
        Preference PT = findPreference("EditTheme");
        PT.setOnPreferenceClickListener(this);
                       
        P = findPreference("AppVersion"); 
        P.setSummary(GetVersion());    
   
        SeekBarPreference SP = (SeekBarPreference) findPreference("SoundDuration");
        // The stored SoundDuration is an index into these labels, so the maximum is 7 for eight
        // values. This must run before SetSummary reads Values.
        SP.Values = new String[]{"1/32","1/16","1/8","1/4","1/2","1","2","4"};
        SP.mMaxValue = SP.Values.length-1;
        
    	PreferenceScreen PS = (PreferenceScreen) findPreference("RootScreen");
    	PS.removePreference(findPreference("Theme"));
    	PS.removePreference(findPreference("CustomTheme"));
    	PS.removePreference(findPreference("isThemeCustom"));   		
    	// Defaults to enabled when EditThemeAvailable has never been stored.
    	findPreference("EditTheme").setEnabled(sharedPref.getBoolean("EditThemeAvailable", true));   	
    	
		// An empty key refreshes every summary handled by SetSummary.
		SetSummary("");
   		SetGroup(); 
   		
    	SoundPreferenceScreen = (PreferenceScreen) findPreference("SoundPreferenceScreen");
    	SoundPreferenceScreen.setOnPreferenceClickListener(this);
    	
    	Sound = findPreference("Sound");
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate, so no change callbacks reach this activity after
		// it is destroyed.
		sharedPref.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
    	
    SharedPreferences sharedPref;  
    Preference Sound;
    PreferenceScreen SoundPreferenceScreen;
    MainHolder MainHolder1;
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
    	// Refreshes only the summary tied to this key; other keys fall through every test in
    	// SetSummary.
    	SetSummary(key);
 
    	// A new group changes which instrument labels apply, so the instrument list is relabelled.
    	if(key.equals("SoundGroup"))
    		SetGroup();
    	
    	if(key.equals("Prize4MidiFile"))
    	{    	
    	}
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) { 
    	if(preference.equals(SoundPreferenceScreen))
    	{
    	}
  
    	if(preference.equals(findPreference("Prize4MidiFile")))
    	{
			// The action is replaced on the next line, so the picker opens as a content chooser
			// that accepts any type, with request code 0.
			Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
	        startActivityForResult(intent, 0);
    	}
  
    	if(preference.equals(findPreference("EditTheme")))
    	{
    		// The caller receives result code 2 when the screen closes through EditTheme.
    		setResult(2);
    		this.finish();
    	} 
    	
    	return true;
    }  
    
    /**
     * Builds "package versionCode(versionName)" by scanning installed packages for this app's
     * name. For example, pkg with code 12 and name 1.2 gives "pkg 12(1.2)". If the package is not
     * found, the result is just the package name and a space.
     */
    private String GetVersion() {
    	String Ver = "";
        String ThisName = this.getPackageName();
        Ver += ThisName + " ";
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
    	for (int i=0; i < packs.size(); i++) {
	           PackageInfo p = packs.get(i);
		       String packageName = p.packageName;
		       String versionName = p.versionName;
		       String versionCode = p.versionCode+"";
		   	       if(packageName.equals(ThisName)) {
		   	    	Ver += versionCode + "(" + versionName+ ")";
				    break;
			 }  
    	}
	    return Ver;
    } 
    
    
    /**
     * Shows the chosen sound group as its summary and loads that group's labels into
     * SoundInstrument. Values 0 to 15 pick MidiGroupEntries0 to MidiGroupEntries15, so "3" picks
     * MidiGroupEntries3; any other number keeps group 0.
     */
    private void SetGroup()
   	{
    		ListPreference P = (ListPreference) findPreference("SoundGroup");
			P.setSummary(P.getEntry());
       		
			String s = P.getValue();
    		int Value = Integer.parseInt(s);

    		int IDe = R.array.MidiGroupEntries0;
    		
    		switch(Value)
    		{
    		case 0: IDe = R.array.MidiGroupEntries0;break;
    		case 1: IDe = R.array.MidiGroupEntries1;break;
    		case 2: IDe = R.array.MidiGroupEntries2;break;
    		case 3: IDe = R.array.MidiGroupEntries3;break;
    		case 4: IDe = R.array.MidiGroupEntries4;break;
    		case 5: IDe = R.array.MidiGroupEntries5;break;
    		case 6: IDe = R.array.MidiGroupEntries6;break;
    		case 7: IDe = R.array.MidiGroupEntries7;break;
    		case 8: IDe = R.array.MidiGroupEntries8;break;
    		case 9: IDe = R.array.MidiGroupEntries9;break;
    		case 10: IDe = R.array.MidiGroupEntries10;break;
    		case 11: IDe = R.array.MidiGroupEntries11;break;
    		case 12: IDe = R.array.MidiGroupEntries12;break;
    		case 13: IDe = R.array.MidiGroupEntries13;break;
    		case 14: IDe = R.array.MidiGroupEntries14;break;
    		case 15: IDe = R.array.MidiGroupEntries15;break;
    		}
    		
    		P = (ListPreference) findPreference("SoundInstrument");
    		// Only the labels change, not the stored values, so the current instrument keeps its
    		// position and its summary shows the label at that position in the new group.
    		P.setEntries(IDe);
			P.setSummary(P.getEntry());
    	}
    
    private void SetSummary(String key)
    {
    	if(key.equals("Theme")|key.equals(""))
    	{
    	}
    	
    	      if(key.equals("SoundVolume")|key.equals(""))
    			{
    				  SeekBarPreference P = (SeekBarPreference)findPreference("SoundVolume");
    				  // Shown as a percentage; with nothing stored the summary reads 25%.
    				  int v = sharedPref.getInt("SoundVolume", 25);
    				  P.setSummary(v+"%");
    			}
    	      
      
      			if(key.equals("SoundInstrument")|key.equals("")) 			
   			{
       				ListPreference p = (ListPreference)findPreference("SoundInstrument");
       				p.setSummary(p.getEntry());
   			}
      			
      			if(key.equals("Tonality")|key.equals(""))  			
      			{
      				ListPreference p = (ListPreference)findPreference("Tonality");
          			p.setSummary(p.getEntry());
      			}
      			 
    			if(key.equals("SoundDuration")|key.equals(""))
    			{
          		  SeekBarPreference P = (SeekBarPreference)findPreference("SoundDuration");
          		  // An index into the Values array set in onCreate; the default of 3 shows 1/4.
          		  int n = sharedPref.getInt("SoundDuration", 3);
          		  P.setSummary(P.Values[n]);
    			}
    }
}
