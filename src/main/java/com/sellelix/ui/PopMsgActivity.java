/*
 * Shows one alert dialog, chosen by the int extra under MSG_Type, with its text taken from further
 * string extras of the launching intent, and finishes the activity once the user answers. onCreate
 * passes the type to showDialog, and the framework then calls onCreateDialog with it. Each branch
 * builds an AlertDialog, stores it in mDialog and attaches onKeyBack, so the back key closes both
 * the dialog and the activity. The buttons open the system uninstall screen, LoginActivity through
 * startApplication, or a view of a URL, and then call finish. A type that matches no case produces
 * no dialog.
 */
package com.sellelix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.sellelix.LoginActivity;
import com.sellelix.R;

public class PopMsgActivity extends Activity
{
	/**
	 * Key of the int extra that selects the branch in onCreateDialog. A missing extra reads as 0,
	 * which matches none of the ids below.
	 */
	public static final String MSG_Type = "Msg_Type";	
	
	
	/**
	 * These three ids double as showDialog ids and as switch cases in onCreateDialog, so they must
	 * stay distinct.
	 */
	public static final int MSG_SafetySigns = 2;
	public static final int MSG_ActivationSigns = 3;
	public static final int UIHANDLER_RUNMESSAGE = 0x08;
	
	/**
	 * Holds the dialog built by the last onCreateDialog branch. onKeyBack and the activation
	 * dialog's cancel handler read it so they can dismiss the dialog.
	 */
	Dialog mDialog = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Intent gIntent = getIntent();
        int Type = gIntent.getIntExtra(MSG_Type, 0);
 
        // Building the dialog through showDialog lets the framework call onCreateDialog with this
        // id on first use and reuse the same Dialog for later calls with that id.
        showDialog(Type);

    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch(id)	
        {
	         case MSG_SafetySigns:{
	        	 
	            String Msg_content = getIntent().getStringExtra("Msg_content");
	            // The package name is final so the positive button's anonymous listener can
	            // capture it.
	            final String packageName = getIntent().getStringExtra("packageName");
	            mDialog = new AlertDialog.Builder(PopMsgActivity.this)
	            					.setTitle("\u5b89\u5168\u63d0\u793a\uff1a")
	                               .setIcon(android.R.drawable.ic_dialog_alert)
	                               .setMessage(Msg_content)
	                               .setPositiveButton("\u5378\u8f7d", new DialogInterface.OnClickListener(){
	                                 public void onClick(DialogInterface dialog, int whichButton)
	                                 {
	        
	                                     // For example, packageName "com.example.app" gives the
	                                     // URI "package:com.example.app". ACTION_DELETE with that
	                                     // URI asks the system to show its uninstall screen for
	                                     // the package. finish then closes the popup without
	                                     // waiting for the outcome.
	                                     Uri packageURI = Uri.parse("package:"+packageName);                            
	                                     Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
	                                     startActivity(uninstallIntent);
	                                     
	                                     finish();
	                                 }
	                             })
	                             
	                             .setNegativeButton(getString(R.string.cancelcomment), new DialogInterface.OnClickListener(){
	                                 public void onClick(DialogInterface dialog, int which) 
	                                 {
	                                     /* User clicked Cancel */
		                                 PopMsgActivity.this.finish();
	                                 }
	                             })
	                             
	                             .create();
	        	 
	        	 // The key listener is attached before the dialog is returned and shown, so a back
	        	 // press goes through onKeyBack and ends the activity as well.
	        	 if(mDialog != null){
	        		 mDialog.setOnKeyListener(onKeyBack);  
	        		 return mDialog;
	        	 }else
	        		 return null;
	         }
	         case MSG_ActivationSigns:{
	        	 
	             String text = getIntent().getStringExtra("Msg_content");
	             mDialog = new AlertDialog.Builder(PopMsgActivity.this)
	            								.setTitle("\u6b22\u8fce\uff1a")
	                                			.setMessage(text)
	                                			.setPositiveButton("\u6253\u5f00", new DialogInterface.OnClickListener(){
	                                    					public void onClick(DialogInterface dialog, int whichButton)
	                                    					{
	                                    					           
	                                    							 // LoginActivity is started first and the popup is
	                                    							 // finished afterwards, so only the login screen
	                                    							 // remains.
	                                    							 startApplication();
	                                    							 finish();
	                                    					}
	                                			})
	                                			.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener(){
	                                    				  public void onClick(DialogInterface dialog, int which)
	                                    				  {
	                                    					
	                                    						// This cancel button only dismisses the dialog and
	                                    						// leaves the activity running, unlike the other
	                                    						// negative buttons, which call finish.
	                                    						mDialog.dismiss();
	                                    				  }
	                                			}).create();
	             if(mDialog != null){
	        		 mDialog.setOnKeyListener(onKeyBack);  
	        		 return mDialog;
	        	 }else
	        		 return null;
	        		
	         }
	         case UIHANDLER_RUNMESSAGE:{
	        	 
	        	 // All four values come from the intent. recommend_type picks the layout: SYS_LINK
	        	 // and SYS_DOWN get OK and Cancel, with OK opening recommend_url, while SYS_TXT
	        	 // gets a single OK. Any other type leaves mDialog unchanged.
	        	 final String tp = getIntent().getStringExtra("recommend_type");
	        	 final String name = getIntent().getStringExtra("recommend_name");
	        	 final String content = getIntent().getStringExtra("recommend_content");
	        	 final String url = getIntent().getStringExtra("recommend_url");
	        	 
	        	 if(tp.equals("SYS_LINK") || tp.equals("SYS_DOWN")){	
	        		 
	        		 // Link or download recommendation: confirm opens the URL
		             mDialog = new AlertDialog.Builder(PopMsgActivity.this)
							.setTitle(name)
							.setMessage(content)
							.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
	
									dialog.dismiss();
									
									// NEW_TASK lets the viewer start in its own task. A URL that
									// no installed app can view makes startActivity throw
									// ActivityNotFoundException. The catch only prints it, so the
									// popup still finishes.
									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									try {
										startActivity(i);
									} catch (Exception e) {
										e.printStackTrace();
									}
									PopMsgActivity.this.finish();
									
								}
							})
							.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
	
									dialog.dismiss();
									PopMsgActivity.this.finish();
									
								}
							})
							.create();
		             
	        	 } else if(tp.equals("SYS_TXT")){
	        		 
	        		 // Plain text recommendation
		             mDialog = new AlertDialog.Builder(PopMsgActivity.this).setTitle(name)
	                                                        		.setMessage(content)
	                                                        		.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			    		                                                        				public void onClick(DialogInterface dialog, int whichButton) {
		
			    		                                                        					dialog.dismiss();
			    		                                                        					
			    		                                                        					PopMsgActivity.this.finish();
			    		                                                        					
			    		                                                        				}
			    		                                                        			}).create();
	        	 }
	             
	             // The same back-key wiring as the other branches. With an unrecognised
	             // recommend_type, mDialog is still null on a first call, so null is returned.
	             if(mDialog != null){
	        		 mDialog.setOnKeyListener(onKeyBack);
	        		 return mDialog;
	        	 }else
	        		 return null;
	        	 
	         }
        } 
        
        // Ids other than the three constants fall through to here and get no dialog.
        return null;
        
    }//onCreateDialog()
    
    
    /**
     * Shared by all three dialogs. The listener is called for both the key-down and key-up events
     * of one press. The first event dismisses the dialog and finishes the activity; after that,
     * isShowing is false, so the second event does nothing. Returning false leaves the event
     * unconsumed, so the dialog's default handling still runs.
     */
    private DialogInterface.OnKeyListener onKeyBack = new DialogInterface.OnKeyListener()
    {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
		{
	        
			if(keyCode == KeyEvent.KEYCODE_BACK && mDialog != null && mDialog.isShowing()){
			       
				if(mDialog != null)
					mDialog.dismiss();
	
				finish();
	        }
	        return false;
			
		}

    };
    
    
    /**
     * Starts LoginActivity explicitly by class. Callers finish the popup themselves afterwards.
     */
    void startApplication()
	{
    		Intent gintent = new Intent(); 

    		gintent.setClass(this, LoginActivity.class);
    		this.startActivity(gintent);
	}
}
