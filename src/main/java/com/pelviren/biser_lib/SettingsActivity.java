/*
 * Builds the app's settings screen in code and keeps the stored values in the default shared
 * preferences. The activity's onCreate saves its Resources and preferences and then places a
 * SettingsFragment in the content view. The fragment's onCreate builds every preference, fills the
 * activity's Locales array and sets the labels through InitStrings. The volume and figure-set
 * dialogs read the stored values when they open and write them back through hidden PreferenceP
 * helpers on OK. Picking a language changes the Resources configuration and calls back into the
 * fragment to relabel, so Res, Locales and SettingsFragment1 must all be set before that listener
 * runs.
 */
package com.pelviren.biser_lib;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.pelviren.biser_free.R;

import java.util.Locale;

public class SettingsActivity extends PreferenceActivity {
	public Resources Res;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for LanguageListener and the fragment's InitStrings, which both read this object's
		// configuration and may change it.
		Res = getResources(); 
		// Assigned before the fragment is created, because LanguageListener reads the stored
		// Android locale from it.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		FragmentTransaction FT = getFragmentManager().beginTransaction();
		// Held in a field so LanguageListener can call InitStrings on this instance after a
		// language change.
		SettingsFragment1 = new SettingsFragment();
		FT.replace(android.R.id.content, SettingsFragment1);
		FT.commit();	
	}
	
	public SharedPreferences sharedPref;
	
	   /**
	    * Exposes Preference's protected persist methods so the dialogs can write several keys from
	    * one preference. A write only lands once the helper is attached to a preference manager,
	    * which is why each helper is added to the fragment's hidden SubScreen.
	    */
	   public class PreferenceP extends Preference {
	    	public PreferenceP(Context context,String Key) {
				super(context);
				setKey(Key);
			} 
	    	
	    	public boolean pInt(int value){return super.persistInt(value);}
	    	public boolean pBoolean(boolean value){return super.persistBoolean(value);}
	    	public boolean pString(String value){return super.persistString(value);}
	    }  
	    
	    /**
	     * Dialog preference with two checkboxes and two seek bars for music and sound. The
	     * constructor registers one helper per stored key. The dialog loads the four values when
	     * it opens and saves them together only when it is closed with OK.
	     */
	    public class VolumePreference extends DialogPreference {
	    	SharedPreferences sharedPref;
	    	Context context; 
	    	PreferenceP PreferenceMusicOn;
	    	PreferenceP PreferenceSoundOn;
	    	PreferenceP PreferenceMusicVolume;
	    	PreferenceP PreferenceSoundVolume;

	    	PreferenceScreen SubScreen;
	    	
		    public VolumePreference(Context context, AttributeSet attrs,PreferenceScreen SubScreen) {
	            super(context,attrs);
	            sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	            this.context = context;
	            this.SubScreen = SubScreen;
	            PreferenceMusicOn = new PreferenceP(context,"MusicOn");
	            PreferenceSoundOn = new PreferenceP(context,"SoundOn");
	            PreferenceMusicVolume = new PreferenceP(context,"MusicVolume");
	            PreferenceSoundVolume = new PreferenceP(context,"SoundVolume");
	            this.SubScreen.addPreference(PreferenceMusicOn);
	            this.SubScreen.addPreference(PreferenceSoundOn);
	            this.SubScreen.addPreference(PreferenceMusicVolume);
	            this.SubScreen.addPreference(PreferenceSoundVolume);
	            setDialogLayoutResource(R.layout.volume_dialog);
	            // These literal labels are replaced by string resources in InitStrings.
	            setTitle("Volume");
	            setSummary("Music and sound effects volume");
	            setDialogTitle("Volume");
	            setDialogIcon(null);
		    }

		    @Override
	        protected View onCreateDialogView() {         
	            View V = super.onCreateDialogView();
	            checkBoxMusic = (CheckBox)V.findViewById(R.id.checkBoxMusic);
	            checkBoxSound = (CheckBox)V.findViewById(R.id.checkBoxSound);
	            seekBarMusic = (SeekBar)V.findViewById(R.id.seekBarMusic);
	            seekBarSound = (SeekBar)V.findViewById(R.id.seekBarSound);
	            // When a key has not been stored yet, both switches default to on and both volumes
	            // default to 50.
	            checkBoxMusic.setChecked(sharedPref.getBoolean("MusicOn", true));
	            checkBoxSound.setChecked(sharedPref.getBoolean("SoundOn", true));
	            seekBarMusic.setProgress(sharedPref.getInt("MusicVolume", 50));
	            seekBarSound.setProgress(sharedPref.getInt("SoundVolume", 50));
	            return V;
	        }
		    
		    CheckBox checkBoxMusic;
		    CheckBox checkBoxSound;
		    SeekBar seekBarMusic;
		    SeekBar seekBarSound;
	    	@Override
	        protected void onDialogClosed(boolean positiveResult) {		    	
	            if(positiveResult) {	            	
	            	PreferenceMusicOn.pBoolean(checkBoxMusic.isChecked());
	            	PreferenceSoundOn.pBoolean(checkBoxSound.isChecked());
	            	PreferenceMusicVolume.pInt(seekBarMusic.getProgress());
	            	PreferenceSoundVolume.pInt(seekBarSound.getProgress());
	            }
	        }	            
	    }
	    
	    /**
	     * Same pattern as VolumePreference, with three radio buttons mapped to three boolean keys.
	     */
	    public class FigureSetPreference extends DialogPreference {
	    	SharedPreferences sharedPref;
	    	Context context;
	    	PreferenceP PreferenceEasy;
	    	PreferenceP PreferenceHard;
	    	PreferenceP PreferenceAll;
	    	PreferenceScreen SubScreen;
	    	
		    public FigureSetPreference(Context context, AttributeSet attrs,PreferenceScreen SubScreen) {
	            super(context,attrs);
	            sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	            this.context = context;
	            this.SubScreen = SubScreen;
	            PreferenceEasy = new PreferenceP(context,"EasySet");
	            PreferenceHard = new PreferenceP(context,"HardSet");
	            PreferenceAll = new PreferenceP(context,"AllSet");
	            this.SubScreen.addPreference(PreferenceEasy);
	            this.SubScreen.addPreference(PreferenceHard);
	            this.SubScreen.addPreference(PreferenceAll);
	            setDialogLayoutResource(R.layout.figure_set_dialog);
	            setTitle("Figure set");
	            setSummary("Hard or easy figures");
	            setDialogTitle("Figure set");
	            setDialogIcon(null);
		    }

		    @Override
	        protected View onCreateDialogView() {         
	            View V = super.onCreateDialogView();
	            
	            RadioButtonEasy = (RadioButton)V.findViewById(R.id.radioButtonEasy);
	            RadioButtonHard = (RadioButton)V.findViewById(R.id.radioButtonHard);
	            RadioButtonAll = (RadioButton)V.findViewById(R.id.radioButtonBoth);
	            	
	            // Each key defaults to false, so with nothing stored none of the buttons starts
	            // checked.
	            RadioButtonEasy.setChecked(sharedPref.getBoolean("EasySet", false));
	            RadioButtonHard.setChecked(sharedPref.getBoolean("HardSet", false));
	            RadioButtonAll.setChecked(sharedPref.getBoolean("AllSet", false));
	            return V;
	        }

		    RadioButton RadioButtonEasy;
		    RadioButton RadioButtonHard;
		    RadioButton RadioButtonAll;
	    	@Override
	        protected void onDialogClosed(boolean positiveResult) {		    	
	            if(positiveResult) {	            	
	            	PreferenceEasy.pBoolean(RadioButtonEasy.isChecked());
	            	PreferenceHard.pBoolean(RadioButtonHard.isChecked());
	            	PreferenceAll.pBoolean(RadioButtonAll.isChecked());
	            }
	        }
	    } 	

		/**
		 * Filled by SetLanguageItems. A list value k above zero selects Locales[k-1].
		 */
		public Locale [] Locales; 
	    
	    /**
	     * Applies a language picked in the list.
	     */
	    public class LanguageListener implements Preference.OnPreferenceChangeListener {
	        @Override
	        public boolean onPreferenceChange(Preference preference, Object newValue) 
	        { 
	        	Configuration Config = Res.getConfiguration();
	        	
	        	// Assumes newValue is one of the entry values built in SetLanguageItems, all
	        	// decimal strings.
	        	int Ind = Integer.parseInt((String)newValue);
	        	// Value 0 means the stored Android locale, with en and US as fallbacks; for
	        	// example, value "2" picks Locales[1].
	        	Locale NewLoc;
	        	if(Ind>0)
	        		NewLoc = Locales[Ind-1];
	        	else
	        	{
	        		NewLoc = new Locale(sharedPref.getString("AndroidLocale", "en"),sharedPref.getString("AndroidCountry", "US"));
	        	}

	        	Locale OldLoc = Config.locale;
	        	
	        	// Returning false tells ListPreference not to store the new value, so only a pick
	        	// that reaches the branch below is saved.
	        	boolean Changed = false;
	        	
	        	if (NewLoc.getLanguage()!=OldLoc.getLanguage())
	        	{
		        	Config.locale = NewLoc;
		        	// Changing the shared Resources configuration makes later string lookups,
		        	// including those in InitStrings, resolve in the new locale.
		        	Res.updateConfiguration(Config, null);
		        	SettingsFragment1.InitStrings();
		        	Changed = true;
	        	}
	        	
	            return Changed;
	        }
	    }	
 
	    public SettingsFragment SettingsFragment1;
	    /** Static, as the framework recreates a fragment by its class; it reaches the activity through S. */
	    public static class SettingsFragment extends PreferenceFragment {
	        SettingsActivity S;
	        @Override
	        public void onCreate(final Bundle savedInstanceState) {
	            super.onCreate(savedInstanceState); 
 
	            Activity A = this.getActivity();
	            // The cast requires this fragment to be hosted by SettingsActivity, since the
	            // inner preference types are created through S.
	            S = (SettingsActivity) A;
	            
	            PreferenceScreen root = this.getPreferenceManager().createPreferenceScreen(A);
	        	// Hidden holder for the PreferenceP helpers and the Android locale keys. It is
	        	// disabled so it cannot be opened, and adding it to root attaches its children so
	        	// their writes persist.
	        	PreferenceScreen SubScreen = this.getPreferenceManager().createPreferenceScreen(A);
	        	
	            Preference AndroidLocale = S.new PreferenceP(A,"AndroidLocale");
	            AndroidLocale.setDefaultValue("en");
	            SubScreen.addPreference(AndroidLocale);
	            
	            Preference AndroidCountry = S.new PreferenceP(A,"AndroidCountry");
	            AndroidCountry.setDefaultValue("US");
	            SubScreen.addPreference(AndroidCountry); 

	            SubScreen.setOrder(6);
	            SubScreen.setEnabled(false);
	            root.addPreference(SubScreen);
	        	 
	            InvitePreference = new CheckBoxPreference(A);
	            InvitePreference.setKey("InviteOn");
	            InvitePreference.setDefaultValue(true);
	            root.addPreference(InvitePreference);
	             
	            TutorialPreference = new CheckBoxPreference(A);
	            TutorialPreference.setKey("TutorialOn");
	            TutorialPreference.setDefaultValue(true);
	            root.addPreference(TutorialPreference);

	            DarkPreference = new CheckBoxPreference(A);
	            DarkPreference.setKey("DarkOn");
	            DarkPreference.setDefaultValue(false);
	            root.addPreference(DarkPreference);        
	            
	            // Both dialogs add their helpers to SubScreen in their constructors, so SubScreen
	            // must exist first.
	            VolumePreference1 = S.new VolumePreference(A,null,SubScreen);
	            VolumePreference1.setKey("Volume");
	            root.addPreference(VolumePreference1);
	            
	            FigureSetPreference1 = S.new FigureSetPreference(A,null,SubScreen);
	            FigureSetPreference1.setKey("FigureSet");
	            root.addPreference(FigureSetPreference1);
	            
	            LanguagePreference = new ListPreference(A); 	            
	            // Besides setting entries and values, this call fills S.Locales, which
	            // LanguageListener indexes into.
	            SetLanguageItems(LanguagePreference, A);
	            LanguagePreference.setKey("LanguageList");
	            LanguagePreference.setOnPreferenceChangeListener(S.new LanguageListener());	            
	            root.addPreference(LanguagePreference);
	            
	            FreeStylePreference = new CheckBoxPreference(A);
	            FreeStylePreference.setKey("FreeStyleOn");
	            FreeStylePreference.setDefaultValue(false);
	            root.addPreference(FreeStylePreference);     
	            
	            // Labels are set only after every field above is assigned, since InitStrings
	            // touches each of them.
	            InitStrings();
	            
				setPreferenceScreen(root);	            
	        }       
	        private CheckBoxPreference InvitePreference;
	        private CheckBoxPreference TutorialPreference;
	        private CheckBoxPreference DarkPreference;
	        private CheckBoxPreference FreeStylePreference;	 
	        
	        private VolumePreference VolumePreference1;	
	        private FigureSetPreference FigureSetPreference1;	
	        private ListPreference LanguagePreference;
	        
	        /**
	         * Sets labels from string resources, and runs again after a locale change so they
	         * follow the new configuration. The language summary shows the current locale's name
	         * in its own language; for example, a French locale gives français.
	         */
	        public void InitStrings()
	        {
				InvitePreference.setTitle(R.string.Settings_InviteTitle);
				InvitePreference.setSummary(R.string.Settings_InviteSummary);
				TutorialPreference.setTitle(R.string.Settings_TutorialTitle);
				TutorialPreference.setSummary(R.string.Settings_TutorialSummary);			
				DarkPreference.setTitle(R.string.Settings_DarkTitle);			
				VolumePreference1.setDialogTitle(R.string.Settings_VolumeTitle);
				VolumePreference1.setTitle(R.string.Settings_VolumeTitle);
				VolumePreference1.setSummary(R.string.Settings_VolumeSummary);
				FigureSetPreference1.setDialogTitle(R.string.Settings_FigureSetTitle);	        
				FigureSetPreference1.setTitle(R.string.Settings_FigureSetTitle);
				FigureSetPreference1.setSummary(R.string.Settings_FigureSetSummary);
				
				LanguagePreference.setTitle(R.string.Settings_LanguageListTitle);	
				Locale CurrentLocale = S.Res.getConfiguration().locale; 
		    	String summary = CurrentLocale.getDisplayName(CurrentLocale);
				LanguagePreference.setSummary(summary);
			
				FreeStylePreference.setTitle(R.string.Settings_FreeStyleTitle);
	        }

		    /**
		     * Builds the language list from one locale per entry of R.array.Languages, each read
		     * as a language code, plus a first entry that follows the stored Android locale. With
		     * three array entries the list gets four items with values "0" to "3", matching the
		     * index rule in LanguageListener.
		     */
		    private void SetLanguageItems(ListPreference LanguagePreference,Context context){    
		    	Resources Res = getResources();

				TypedArray Languages = Res.obtainTypedArray(R.array.Languages);		
				S.Locales = new Locale[Languages.length()];

				for(int i=0;i<Languages.length();i++)
				{
					S.Locales[i] = new Locale(Languages.getString(i));
				} 
				// Returns the typed array to the framework once the locales have been built from
				// it.
				Languages.recycle();

		    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		    	String AndroidLanguage = sharedPref.getString("AndroidLocale", "en"); 
		    	String AndroidCountry = sharedPref.getString("AndroidCountry", "US");
				Locale AndroidLocale = new Locale(AndroidLanguage,AndroidCountry);
	 		       
		        String[] Entries = new String[S.Locales.length+1];
		        String[] Values = new String[S.Locales.length+1];

		        // The label shows the stored Android locale's name in its own language; for
		        // example, en and US give English (United States).
		        Entries[0] = "Use Android setting \n"+AndroidLocale.getDisplayName(AndroidLocale);
		        Values[0] = "0";
		        
		        for(int i=0;i<S.Locales.length;i++)
		        {
		        	Entries[i+1] = S.Locales[i].getDisplayName(S.Locales[i]);
		        	Values[i+1] = ""+(i+1);
		        }
		        
		        LanguagePreference.setEntries(Entries);
		        LanguagePreference.setEntryValues(Values);
		        
		    	Locale CurrentLocale = Res.getConfiguration().locale; 
		    	String summary = CurrentLocale.getDisplayName(CurrentLocale);
				LanguagePreference.setSummary(summary);
		    }   
	    }    
}
