/*
 * Builds a panel of three kind buttons and three bars (hue 0 to 360, saturation and value 0 to
 * 100) that store their choices in the shared preferences and recolour the game at once. The
 * static Apply reads the same keys, so a theme is built from the stored preferences rather than
 * from the bars themselves; MainHolder.LoadTheme uses it the same way.
 */
package com.pelviren.biser_lib;

import GalvoRix.GameTheme;

import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * The colour scale: the fills spread over hue, saturation or value around the colour its bars
 * set. The scale's kind and colour are kept in the preferences so SetTheme can rebuild it.
 */
public class ColorScale implements SeekBar.OnSeekBarChangeListener
{	public LinearLayout ThemeLayout;
	MainHolder MainHolder1;
	SeekBar[] Bars = new SeekBar[3];
	static final String[] KEYS = {"ScaleHue", "ScaleSaturation", "ScaleValue"};
	static final int[] MAX = {360, 100, 100};
	/**
	 * Starting values when nothing is stored: hue 0, saturation 80 and value 90, within the maxima
	 * above.
	 */
	static final int[] DEFAULT = {0, 80, 90};

	public ColorScale(MainHolder Main)
	{	MainHolder1 = Main;
		ThemeLayout = new LinearLayout(Main.Main);
		ThemeLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout Kinds = new LinearLayout(Main.Main);
		String[] Names = {"Hue", "Saturation", "Value"};
		for (int i = 0; i < 3; i++)
		{	final int Kind = i;
			Button B = new Button(Main.Main);
			B.setText(Names[i]);
			B.setOnClickListener(v -> { MainHolder1.sharedPref.edit().putInt("ScaleKind", Kind).commit(); Apply(); });
			Kinds.addView(B);
		}
		ThemeLayout.addView(Kinds);
		for (int i = 0; i < 3; i++)
		{	Bars[i] = new SeekBar(Main.Main);
			Bars[i].setMax(MAX[i]);
			Bars[i].setProgress(Main.sharedPref.getInt(KEYS[i], DEFAULT[i]));
			// The listener is attached after the stored progress is set, so building the panel
			// writes nothing back.
			Bars[i].setOnSeekBarChangeListener(this);
			ThemeLayout.addView(Bars[i]);
		}
		// Applying once here makes the current theme match the stored scale before any bar is
		// moved.
		Apply();
	}

	/** Sets the fills of Theme from the stored scale. */
	public static void Apply(GameTheme Theme, SharedPreferences Pref)
	{	float H = Pref.getInt(KEYS[0], DEFAULT[0]);
		// Saturation and value are stored as percents, so 80 becomes 0.8; hue stays in degrees.
		float S = Pref.getInt(KEYS[1], DEFAULT[1]) / 100f;
		float V = Pref.getInt(KEYS[2], DEFAULT[2]) / 100f;
		// Kind 1 takes hue and value as fixed, kind 2 takes hue and saturation as fixed, and any
		// other kind, including the unset 0, uses all three.
		switch (Pref.getInt("ScaleKind", 0))
		{	case 1: Theme.SetSscale(H, V); break;
			case 2: Theme.SetVscale(H, S); break;
			default: Theme.SetHscale(H, S, V);
		}
	}

	void Apply()
	{	Apply(MainHolder1.CurrentTheme, MainHolder1.sharedPref);
		MainHolder1.SetGameColors();
	}

	@Override
	public void onProgressChanged(SeekBar Bar, int Progress, boolean FromUser)
	{	for (int i = 0; i < 3; i++) if (Bar == Bars[i]) MainHolder1.sharedPref.edit().putInt(KEYS[i], Progress).commit();
		Apply();
	}

	@Override
	public void onStartTrackingTouch(SeekBar Bar) {}

	@Override
	public void onStopTrackingTouch(SeekBar Bar) {}
}
