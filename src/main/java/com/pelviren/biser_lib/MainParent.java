/*
 * Activity base that gives dialogs the shared MainHolder, reached by casting their context.
 */
package com.pelviren.biser_lib;

import android.support.v4.app.FragmentActivity;

public class MainParent extends FragmentActivity
{	public MainHolder MainHolder1;
	
}
