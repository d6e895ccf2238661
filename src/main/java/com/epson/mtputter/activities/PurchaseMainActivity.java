package com.epson.mtputter.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.epson.mtputter.R;
import com.epson.mtputter.purchase.util.IabException;
import com.epson.mtputter.purchase.util.IabHelper;
import com.epson.mtputter.purchase.util.IabHelper.OnIabPurchaseFinishedListener;
import com.epson.mtputter.purchase.util.IabHelper.OnIabSetupFinishedListener;
import com.epson.mtputter.purchase.util.IabResult;
import com.epson.mtputter.purchase.util.Purchase;
import com.epson.mtputter.purchase.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchase screen for the putter measurement function. <br>
 * - Displays the product name and price <br>
 * - Handles purchase and restore through In-App Billing
 */
public class PurchaseMainActivity extends MTGolfPutterBaseActivity {

	Dialog mProgressIndicator = null;
	
    /** Activity for this activity */
    private Activity mPurchaseActivity = null;
    
    /** IabHelper instance of In-App Billing. */
    private IabHelper mIabHelper = null;
    

    /** Context */
    private Context mContext = null;
    
    /** Is execute setup IabHelper on Create */
    private boolean mIsSetUpIabOnCreate = false;

    /**
     * Shared by the purchase path, both on success and when the item is already owned. It
     * dismisses the progress dialog and re-enables clicks whatever the outcome, so every purchase
     * attempt ends with the screen usable again.
     */
    private IabHelper.registerPutterFunctionPurchaseInfoListener mRegisterPutterFunctionPurchaseInfoListener = null;
    /**
     * Creates a new instance of PurchaseMainActivity.
     */
    public PurchaseMainActivity() {
    	// Built in the constructor rather than inline, so both purchase branches hand the same
    	// listener to registerPutterFunctionPurchaseInfo.
    	mRegisterPutterFunctionPurchaseInfoListener = new IabHelper.registerPutterFunctionPurchaseInfoListener() {
    		
    		/**
    		 * Called when the purchase info has been registered
    		 * 
    		 * @param otherPurchaseFlg other purchase flag
    		 */
    		public void onSuccess(final int otherPurchaseFlg) {
    			dismissProgressDialog();
    			setClickable(true);
    		}
    		
    		/**
    		 * Called when registering the purchase info failed
    		 * 
    		 * @param ex exception holding the IAB result
    		 */
    		public void onDetectError(final IabException ex) {
    			// Show IAB Error Dialog
    			dismissProgressDialog();
    			setClickable(true);
    			// The callback may arrive off the UI thread, so the dialog is posted to the main
    			// looper. The dismiss and setClickable calls above run on whichever thread calls
    			// back.
    			final Handler handler = new Handler(Looper.getMainLooper());
                
                handler.post(new Runnable() {
                    public void run() {
                    	showIABErrorDialog(ex.getResult(), mIabErrorDialogButtonClickListener);
                    }
                });
    			
    		}
    	};

    }

    /**
     * Initializes the Activity <br>
     * 1. Displays the purchase screen<br>
     * 2. Setting the listener of each button [back][purchase][restore]<br>
     * 3. Initialize IabHelper and start setup to connect to the app Billing Service
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.purchase_main);
        
        mContext = this;
        
        // Show progress.
        createProgressDialog();
        
        // Save the Activity for this activity
        mPurchaseActivity = this;
        
        // Display the custom title
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_purchase_main);
        
        TextView titleView = (TextView) findViewById(R.id.purchase_title_textview);
        titleView.setText(getString(R.string.purchase_main_title));
        titleView.setTextColor(ContextCompat.getColor(this.getBaseContext(), 
        		R.color.black));
        
        TextView explainRestore = (TextView) findViewById(R.id.explain_restore);
        // Blank lines separate the four restore explanation paragraphs in a single TextView.
        explainRestore.setText("\n"
        		+ getString(R.string.purchase_main_purchased_user)
        		+ "\n\n"
        		+ getString(R.string.purchase_main_purchased_about_restore)
        		+ "\n\n"
        		+ getString(R.string.purchase_main_purchased_user_explanation)
        		+ "\n\n"
        		+ getString(R.string.purchase_main_purchased_user_attention)
        		+ "\n");
        
        // Setting the listener of each button [back][purchase][restore]
        Button button = (Button) findViewById(R.id.back_button_skelton);
        button.setOnClickListener(mBackButtonClickListener);
        
        LinearLayout purchaseButton =
            (LinearLayout) findViewById(R.id.purchase_button);
        purchaseButton.setOnClickListener(mPurchaseButtonClickListener);

        TextView restoreButton = 
        	(TextView) findViewById(R.id.restore_button);
        restoreButton.setOnClickListener(mRestoreButtonClickListener);
        
        // This marks that setup is started here, so the onResume that follows onCreate does not
        // start it a second time.
        mIsSetUpIabOnCreate = true;
        
        // Initialize IabHelper.
        mIabHelper = IabHelper.getInstance(getApplicationContext(),
        		"YOUR_BASE64_ENCODED_PUBLIC_KEY");
        
        // Start setup and connect to IAB
        mIabHelper.startSetup(new OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // This also covers the helper being cleared before setup finished, and it shows
                // the same error dialog as a failed setup.
                if (!result.isSuccess() || mIabHelper == null) {
                    // Oh no, there was a problem.
                	dismissProgressDialog();
                    // Show result in pop-up
                	showIABErrorDialog(result, mIabErrorDialogButtonClickListener);
                } else {
                	// Only one SKU is queried. displayPurchaseProducts matches this same id, so
                	// the two strings must stay equal.
                	ArrayList<String> purchaseProducts = new ArrayList<String>();
                	purchaseProducts.add("com.epson.mtputter.measurement");
                	try {
                		// Get Sku detail
						ArrayList<SkuDetails> skuDetails = 
								mIabHelper.getSkuDetails(purchaseProducts);
						// If getSkuDetails throws, the product name and price keep their layout
						// defaults, and the error dialog leads back to the main menu.
						displayPurchaseProducts(skuDetails);
						dismissProgressDialog();
					} catch (IabException ex) {
						dismissProgressDialog();
						showIABErrorDialog(ex.getResult(), mIabErrorDialogButtonClickListener);
					}
                }
            }
        });
    }
    
    /**
     * ensure the connection or startSetup
     * 
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	// This is set false only in onPause after dispose. Setup is therefore redone here on every
    	// resume except the first one, which follows onCreate's own setup.
    	if (!mIsSetUpIabOnCreate) {
    		// Initialize IabHelper.
            mIabHelper = IabHelper.getInstance(getApplicationContext(),
            		"YOUR_BASE64_ENCODED_PUBLIC_KEY");
            // This skips a second startSetup when the helper returned by getInstance has already
            // finished setup.
            if (!mIabHelper.checkSetupDone()) {
                mIabHelper.startSetup(new OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (result.isFailure()) {
                            // Show result in pop-up
                        	showIABErrorDialog(result, mIabErrorDialogButtonClickListener);
                        }
                    }
                });
            }
    	}
    }
    
    /**
     * Disposes the IabHelper unless it has already been disposed,
     * so that setup is redone in onResume.
     * 
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	// The guard keeps dispose from running twice on the same helper. The flag reset makes the
    	// next onResume set the helper up again.
    	if (mIabHelper != null && !mIabHelper.checkDisposed()) {
            mIabHelper.dispose();
            mIsSetUpIabOnCreate = false;
        }
    }
    
    /**
     * It is invoked to display the Product Info
     * @param purchaseProducts
     * 
     */
    private void displayPurchaseProducts(final ArrayList<SkuDetails> purchaseProducts) {
    	
    	// The SKU lookup may return off the UI thread, so the views are updated on the main
    	// looper. If the result has no matching SKU, the views are left unchanged.
    	final Handler handler = new Handler(Looper.getMainLooper());
        
        handler.post(new Runnable() {
            public void run() {
            	// Put price and product name in TextView
            	for (SkuDetails mProduct : purchaseProducts) {
            		if (mProduct.getSku().equals("com.epson.mtputter.measurement")) {
            			TextView functionName =
            					(TextView) findViewById(R.id.purchase_putter_function_name);
            			functionName.setText(mProduct.getTitle());
            			
            			TextView functionPrice =
            					(TextView) findViewById(R.id.purchase_putter_function_price);
            			functionPrice.setText(mProduct.getPrice());
            		}
            	}
            }
        });
    }

    /** Show Progress Dialog for Purchase */
    private void createProgressDialog() {
        // Each call builds and shows a new non-cancelable dialog and replaces the reference.
        // dismissProgressDialog only reaches the most recent one.
        ProgressBar pb = new ProgressBar(mContext, null, android.R.attr.progressBarStyle);
        mProgressIndicator = new Dialog(mContext);
        mProgressIndicator.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressIndicator.setContentView(pb);
        mProgressIndicator.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the user cannot back out while a billing call is pending. Only
        // dismissProgressDialog closes it.
        mProgressIndicator.setCancelable(false);
        mProgressIndicator.show();
    }
    
    /**
     * Dismiss the Progress Dialog
     * 
     */
    private void dismissProgressDialog() {
        // It is safe to call when no dialog was shown or it is already dismissed, which lets every
        // callback path call it without tracking state.
        if(mProgressIndicator != null && mProgressIndicator.isShowing()) {
        	mProgressIndicator.dismiss();
        }
    }
    
    /** back button click listener */
    private android.view.View.OnClickListener mBackButtonClickListener =
            new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    // Blocked while a purchase or restore is in progress, so the user cannot leave
                    // with the progress dialog showing.
                    if (!isClickable()) {
                        return;
                    }
                    
                    finish();
                }
            };
            
    /**
     * Display AlertDialog for an IAB error result
     * 
     */
    private void showIABErrorDialog(final IabResult result,
    		final OnClickListener onClickListener) {
        // The map holds a title id at index 0 and a body id at index 1. Error codes with no entry
        // show no dialog at all.
        List<Integer> listInfo =
        	IabHelper.IAB_MESSAGE_MAP.get(result.getErrorCode());
        if (listInfo != null) {
        	// These three message bodies also show the numeric error code. All other mapped codes
        	// show only title and body.
        	if (listInfo.get(1).equals(R.string.msg_body_unexpected_error)
        		|| listInfo.get(1).equals(R.string.purchase_main_restore_failed)
        		|| listInfo.get(1).equals(R.string.purchase_main_getsku_phase_billing_fatal_error)) {
        		showSimpleDialogWithErrorNumber(listInfo.get(0),listInfo.get(1),
        				onClickListener, result.getErrorCode());
        	} else {
        		showSimpleDialog(listInfo.get(0),listInfo.get(1),
        				onClickListener);
        	}
        }
    }
    
    /**
     * Display AlertDialog for an IAB result
     * 
     */
    private void showIABDialog(final IabResult result,
    		final OnClickListener onClickListener) {
        List<Integer> listInfo = 
        		IabHelper.IAB_MESSAGE_MAP.get(result.getErrorCode());
        if (listInfo != null) {
        	// The branching is the same as in showIABErrorDialog. Callers pass the no-op button
        	// listener, so the screen stays open after the dialog.
        	if (listInfo.get(1).equals(R.string.msg_body_unexpected_error)
            		|| listInfo.get(1).equals(R.string.purchase_main_restore_failed)
            		|| listInfo.get(1).equals(R.string.purchase_main_getsku_phase_billing_fatal_error)) {
            	showSimpleDialogWithErrorNumber(listInfo.get(0),listInfo.get(1),
            			onClickListener, result.getErrorCode());
            } else {
            	showSimpleDialog(listInfo.get(0),listInfo.get(1),
        				onClickListener);
            }
        }
    }
    
    /** Purchase button click listener */
    private android.view.View.OnClickListener mPurchaseButtonClickListener =
            new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    // isClickable and setClickable come from the base activity. Clicks stay
                    // blocked from here until a billing callback re-enables them.
                    if (!isClickable()) {
                        return;
                    }
                    
                    setClickable(false);
                    
                    // Launch purchase flow for product
                    // Show progress.
                    createProgressDialog();
                    // Request code 10001 comes back through onActivityResult. There
                    // handleActivityResult routes it to mPurchaseFinishedListener.
                    mIabHelper.launchPurchaseFlow(mPurchaseActivity,
                    		"com.epson.mtputter.measurement", 10001,
                            mPurchaseFinishedListener);
                }
            };
    
	/** Purchase finished AlertDialog's callback */
	OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    Log.d("Purchase", "Purchase finished: " + result + ", purchase: " + info);
                    
                    // The helper may be gone by the time the flow returns. The dialog is cleared
                    // and clicks re-enabled so the screen does not stay locked.
                    if (mIabHelper == null) {
                        // if handle is null, do nothing.
                        dismissProgressDialog();
                        setClickable(true);
                        return;
                    }
                    
					// Check purchase result first
					if (result.isFailure()) {
						// User canceled
						if (result.getResponse() == 1) {
							dismissProgressDialog();
							setClickable(true);
							
						// Item already owned
						} else if (result.getResponse() == 7) { 
							// The store reports the item as already owned, so the purchase info is
							// registered as if the purchase had succeeded. The progress dialog
							// stays up and clicks stay blocked until the register listener's
							// onSuccess or onDetectError runs.
							mIabHelper.registerPutterFunctionPurchaseInfo(
									1,
									mRegisterPutterFunctionPurchaseInfoListener);
							showIABDialog(result, mIabDialogButtonClickListener);
							
							
						// Service unavailable: back to the main menu
						} else if (result.getResponse() == 2) {
							
							dismissProgressDialog();
							setClickable(true);
							
							Intent intent = new Intent();
				            intent.setAction("com.epson.mtputter.intent.action.ANALYSIS_MAIN");
				            // CLEAR_TOP finishes the activities above an existing main menu
				            // instance instead of stacking a new one.
				            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				            startActivity(intent);
							
						} else {
							
							// Display result in pop-up
							dismissProgressDialog();
							setClickable(true);
							showIABErrorDialog(result, mIabErrorDialogButtonClickListener);
						
						}
					// Purchase succeeded: register the purchase info
					} else  {
						// On success the progress dialog is not dismissed here and clicks are not
						// re-enabled. The register listener does both when registration finishes
						// or fails.
						mIabHelper.registerPutterFunctionPurchaseInfo(
								1,
								mRegisterPutterFunctionPurchaseInfoListener);
						Log.d("Purchase", "Purchase successful.");
					}
                }
            };
    
    private IabHelper.registerPutterFunctionPurchaseInfoListener
    	mRestoreListener = new IabHelper.registerPutterFunctionPurchaseInfoListener() {
		
		/**
		 * Called when successful restore
		 * 
		 * @param otherPurchaseFlg other purchase flag (1 = other purchase)
		 */
		public void onSuccess(final int otherPurchaseFlg) {
			dismissProgressDialog();
			setClickable(true);
			
			// Display "Restore Succeeded"
			final String resultCodeForUnsync;
			// The flag picks which result code the success dialog looks up in IAB_MESSAGE_MAP. A
			// value of 1 means the purchase came from elsewhere, and any other value takes the
			// second code.
			if (otherPurchaseFlg == 1) {
				resultCodeForUnsync = "A300-000";
			} else {
				resultCodeForUnsync = "A300-002";
			}
			final Handler handler = new Handler(Looper.getMainLooper());
            
            handler.post(new Runnable() {
                public void run() {
                	// A synthetic result with error code 0 is built only to reuse the map lookup
                	// and dialog display.
                	IabResult restoreResult =
    	    			new IabResult(0, "Restore Succeeded", resultCodeForUnsync);
    	            showIABDialog(restoreResult, mIabDialogButtonClickListener);
                }
            });
		}
		
		/**
		 * Called when restoration failed
		 * 
		 * @param ex exception holding the IAB result
		 */
		public void onDetectError(final IabException ex) {
			dismissProgressDialog();
			setClickable(true);
			
			// Show IAB Error Dialog
			final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                	showIABErrorDialog(ex.getResult(), mIabErrorDialogButtonClickListener);
                }
            });
		}
	};
			
    /** Restore button click listener */
    private android.view.View.OnClickListener mRestoreButtonClickListener =
            new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    // Blocked while another billing operation holds the screen, which keeps the
                    // purchase and restore flows from overlapping.
                    if (!isClickable()) {
                        return;
                    }
                    
                    setClickable(false);
                    
                    createProgressDialog();
                    // The second argument is passed as true for the restore path. mRestoreListener
                    // re-enables clicks on both success and failure.
                    mIabHelper.updateLatestPurchaseInfo(
                    		mRestoreListener, true);
                }
            };
            
    /** Intent.Action to Main menu by IabErrorDialog's callback */
    private OnClickListener mIabErrorDialogButtonClickListener =
            new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					 // Every IAB error dialog returns the user to the main menu when a button is
					 // tapped.
					 Intent intent = new Intent();
	                 intent.setAction("com.epson.mtputter.intent.action.ANALYSIS_MAIN");
	                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                 startActivity(intent);
				}
            };
            
	/** No-op callback for the IAB dialog */
    private OnClickListener mIabDialogButtonClickListener =
            new OnClickListener() {

				// Informational dialogs just close and leave the purchase screen open.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
            };
    
    /**
     * Handles an activity result.
     * 
     * @param  requestCode    Request code that has passed from startActivityForResult
     * @param  resultCode     Result code that has passed from startActivityForResult
     * @param  dataIn    Data that has passed from startActivityForResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIn) {
    	Log.d("onActivityResult", "onActivityResult(" + requestCode + "," + resultCode + "," + dataIn);
    	// If the helper is missing, the result is dropped and super is not called either.
    	if (mIabHelper == null) {
    		// if handle is null, do nothing.
    		return;
    	}

    	// Pass on the activity result to the helper for handling
    	if (!mIabHelper.handleActivityResult(requestCode, resultCode, dataIn)) {
    		// not handled, so handle it ourselves
    		super.onActivityResult(requestCode, resultCode, dataIn);
    	} else {
    		Log.d("onActivityResult", "onActivityResult handled by IABUtil.");
    	}
    }

    /**
     * Function to obtain the title of the screen
     * @return string resource id of the title
     */
    @Override
    protected int getCustomTitle() {
        return R.string.purchase_main_title;
    }
}
