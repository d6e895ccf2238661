/*
 * Shows a modal progress dialog and, as soon as it is constructed, runs caller-supplied work on a
 * new background thread. The work calls notifyExitProgressDialog when done, which posts to a
 * Handler on the constructing thread so the dialog is dismissed there.
 */
package com.epson.mtputter.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

/**
 * Indicator(Progress bar) Utility.<br>
 */
public class IndicatorUtil implements Runnable {
	private Activity activity;
	private String title;
	private String message;
	private ProgressInterface progressInterface; 
	private ProgressDialog progressDialog;
	
	/**
	 * IndicatorUtil's Constructor.<br>
	 */
	public IndicatorUtil(Activity activity, String title, String message, ProgressInterface progressInterface) {
	    this.activity = activity;
	    this.title = title;
	    this.message = message;
	    this.progressInterface = progressInterface;
	    
	    progressDialog = new ProgressDialog(this.activity);
	    if(null != title){
		    progressDialog.setTitle(this.title);
	    };
	    if(null != message){
		    progressDialog.setMessage(this.message);
	    };
	    //others.
	    progressDialog.setCancelable(false);
	    progressDialog.setCanceledOnTouchOutside(false);
	    progressDialog.show();
		Thread thread = new Thread(this);
		thread.start();
	};
	
	/**
	 * Created by a field initializer, which runs before the constructor body, so it binds to the
	 * constructing thread's Looper; that thread must have one.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message message){
			progressDialog.dismiss();
		}
	};
	
	@Override
	public void run() {
		progressInterface.doIndicatorExecute();
	};
	
	public void notifyExitProgressDialog() {
		mHandler.sendEmptyMessage(0);
	};
	
	public void doUpdateMessage(String message) {
		// Updates the dialog, then runs doIndicatorExecute again on the calling thread rather than
		// a new one.
		progressDialog.setMessage(message);
		progressInterface.doIndicatorExecute();
	}
	
	public void doUpdateMessage(String title, String message) {
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressInterface.doIndicatorExecute();
	}
	
	
	/**
	 * Progress Interface.<br>
	 */
	public interface ProgressInterface{
		public void doIndicatorExecute();
	};
}
