/*
 * Creates the shared MainHolder in onCreate and forwards every lifecycle, key, back and
 * activity-result callback to it, so the holder must exist before any of those callbacks run.
 */
package com.pelviren.biser_lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class MainLibActivity extends MainParent
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	super.onCreate(savedInstanceState);
  	
	    MainHolder1 = new MainHolder(this, false);
	}
	
	@Override
	protected void onResume()
	{	super.onResume();
		MainHolder1.onResume();
	}
	
	@Override
	protected void onPause()
	{	super.onPause();
		MainHolder1.onPause();
	}
	
	@Override
	protected void onDestroy()
	{	MainHolder1.onDestroy();
	
		super.onDestroy();
	}
	
	/**
	 * The holder is started before super.onStart and, in onDestroy, torn down before
	 * super.onDestroy; resume, pause and stop call super first.
	 */
	@Override
	protected void onStart() 
	{	MainHolder1.onStart();	
		
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{	super.onStop();
		MainHolder1.onStop();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	if (MainHolder1.onKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
	}

	/**
	 * There is no super call, so the holder alone decides what back does.
	 */
	@Override
	public void onBackPressed() 
	{	MainHolder1.onBackPressed();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)             
	{	MainHolder1.onActivityResult(requestCode, resultCode, intent);
    }
	
}
