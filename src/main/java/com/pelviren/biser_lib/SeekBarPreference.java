/*
 * A preference that shows a label above a SeekBar in its dialog, and stores the bar's value only
 * when the dialog closes with the positive button and the change listener accepts it. The label
 * shows the number, or Values[progress] when Values is set, so Values then needs at least
 * mMaxValue + 1 entries.
 */
package com.pelviren.biser_lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A dialog preference whose SeekBar stores an int from 0 to mMaxValue; where Values is set, the
 * stored int is an index into those labels.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{	public String[] Values;
	public int mMaxValue = 100;
	private int mDefault;
	private SeekBar Bar;
	private TextView Label;

	public SeekBarPreference(Context context, AttributeSet attrs)
	{	super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{	mDefault = a.getInt(index, 0);
		return mDefault;
	}

	@Override
	protected View onCreateDialogView()
	{	LinearLayout Layout = new LinearLayout(getContext());
		Layout.setOrientation(LinearLayout.VERTICAL);
		Label = new TextView(getContext());
		Bar = new SeekBar(getContext());
		// The maximum is set before the progress, so a stored value above the bar's old maximum is
		// not clipped.
		Bar.setMax(mMaxValue);
		Bar.setOnSeekBarChangeListener(this);
		// Setting the progress calls onProgressChanged, which needs the Label created above.
		Bar.setProgress(getPersistedInt(mDefault));
		ShowLabel(Bar.getProgress());
		Layout.addView(Label);
		Layout.addView(Bar);
		return Layout;
	}

	private void ShowLabel(int Value)
	{	Label.setText(Values != null ? Values[Value] : "" + Value);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{	if (positiveResult && callChangeListener(Bar.getProgress())) persistInt(Bar.getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{	ShowLabel(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
