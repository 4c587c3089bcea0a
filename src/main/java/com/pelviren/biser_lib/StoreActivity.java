/*
 * Keeps a hint count as the int "HintsN" in private preferences and shows it above a buy button
 * built in code. A successful purchase of the HINT_PACK item adds ten to the stored count, and the
 * label is refreshed after every purchase callback.
 */
package com.pelviren.biser_lib;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.pelviren.biser_free.R;

/**
 * The hint store: shows the hints left and offers a pack of ten through the billing service.
 * The count is kept in the "Params" preferences.
 */
public class StoreActivity extends Activity
{	public static final String HINT_PACK = "hints10";
	SharedPreferences Params;
	TextView TextViewHints;

	/**
	 * Reads 0 when no count has been stored yet.
	 */
	public static int GetHintsN(SharedPreferences Params)
	{	return Params.getInt("HintsN", 0);
	}

	/**
	 * commit() writes synchronously, so a GetHintsN right after sees the new value.
	 */
	public static void SetHintsN(SharedPreferences Params, int HintsN)
	{	Params.edit().putInt("HintsN", HintsN).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	super.onCreate(savedInstanceState);
		Params = getSharedPreferences("Params", MODE_PRIVATE);
		LinearLayout Layout = new LinearLayout(this);
		Layout.setOrientation(LinearLayout.VERTICAL);
		TextViewHints = new TextView(this);
		Layout.addView(TextViewHints);
		Button Buy = new Button(this);
		Buy.setText(R.string.Store);
		// Each tap makes a new BillingClient; the label is refreshed whatever the result code,
		// while only OK adds the ten.
		Buy.setOnClickListener(v -> new BillingClient().launchBillingFlow(this, HINT_PACK, (Code, Sku) ->
		{	if (Code == BillingClient.OK) SetHintsN(Params, GetHintsN(Params) + 10);
			ShowHints();
		}));
		Layout.addView(Buy);
		setContentView(Layout);
		ShowHints();
	}

	void ShowHints()
	{	TextViewHints.setText(getString(R.string.Hint_AvailableHints) + " " + GetHintsN(Params));
	}
}
