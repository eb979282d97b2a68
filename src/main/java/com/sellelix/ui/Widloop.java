/*
 * Runs SetAtom, starts ProcessThread with code 21, then finishes without showing a screen.
 */
package com.sellelix.ui;

import android.os.Bundle;

import com.sellelix.ProcessThread;

public class Widloop extends BaseActivity 
{
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.SetAtom();
		
		ProcessThread pt=new ProcessThread(21);
		pt.start();
		
		finish();
	}

}
