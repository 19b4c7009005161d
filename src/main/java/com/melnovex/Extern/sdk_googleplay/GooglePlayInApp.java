package com.melnovex.Extern.sdk_googleplay;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Wraps IabHelper and reports ownership of "buyfull" through JNILib.OnInternalEvent.
 */
public class GooglePlayInApp
{
    // SKU for the full version upgrade (non-consumable)
    static final String SKU_BUY_FULL = "buyfull";
    
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    
    // The helper object
    IabHelper mHelper;
       
        // Does the user have the full version upgrade?
        boolean mHasBoughtFull = false;
   
        // Listener that's called when we finish querying the items we own
        IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.d(TAG, "Query inventory finished.");
                if (result.isFailure()) {
                    Log.d(TAG, "Failed to query inventory: " + result);
                    return;
                }
                
                Log.d(TAG, "Query inventory was successful.");
                
                // Do we have the full version upgrade?
                mHasBoughtFull = inventory.hasPurchase(SKU_BUY_FULL);
                Log.d(TAG, "User has " + (mHasBoughtFull ? "bought " : "NOT bought ") + "full version");
              
                // Only ownership is reported; a not-owned result sends no event.
                if (mHasBoughtFull)
                {
                	com.melnovex.JNILib.OnInternalEvent(13L, 0L);
    				Log.d(TAG, "Called JNILib.OnInternalEvent(13, 0)");
                }
            
            }
        };
        
        // User clicked the "Full" button
        public void initiatePurchaseRequest (String sku) {
        	// Already owned: success is reported at once, no purchase flow is launched, and the
        	// sku argument is not used.
        	if ( mHasBoughtFull )
        	{
            	com.melnovex.JNILib.OnInternalEvent(13L, 0L);
				Log.d(TAG, "Called JNILib.OnInternalEvent(13, 0)");
        	}
        	else
        	{
            Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
         
            // RC_REQUEST must come back through handleInAppActivityResult for the helper to
            // recognise the result.
            mHelper.launchPurchaseFlow( com.melnovex.JNILib.ACTIVITY, sku, RC_REQUEST, 
                    mPurchaseFinishedListener);
        }
        }
   
        // Callback for when a purchase is finished
        IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
            {
                Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
                if (result.isFailure()) {
                    complain("Error purchasing: " + result);
                    return;
                }

                Log.d(TAG, "Purchase successful.");
                
                // A successful purchase of any other SKU is reported as failure and leaves
                // mHasBoughtFull unchanged.
                if (purchase.getSku().equals(SKU_BUY_FULL)) 
                {
                	Log.d(TAG, "Purchase is buyfull.");
                	mHasBoughtFull = true;
            		
                	com.melnovex.JNILib.OnInternalEvent(13L, 0L);
    				Log.d(TAG, "Called JNILib.OnInternalEvent(13, 0)");
                    
                } 
                else 
                {
                	com.melnovex.JNILib.OnInternalEvent(14L, 1L);
    				Log.d(TAG, "Called JNILib.OnInternalEvent(14, 1)");
                }

            }
        };
   
    
    // Debug tag, for logging
    static final String TAG = "GooglePlayInApp";
    
    void complain(String message) {
        Log.e( TAG, "**** Error: " + message);
    }
    
    public GooglePlayInApp( Context ctx)
    {
        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper( ctx , com.melnovex.JNILib.google_play_base64_key);
        
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // The inventory is queried only after setup succeeded; a failed setup leaves
                // mHasBoughtFull false.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    	
    }
    
    
    /**
     * Returns whether the helper consumed the result; on false the caller handles it.
     */
    public boolean handleInAppActivityResult(int requestCode, int resultCode, Intent data)
    {
            // Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
            {
                // not handled by the billing helper
            	return( false );
            }

            return( true );
    }
    
    public void onShutDown()
    {
        Log.d(TAG, "Destroying helper.");
        // mHelper is null afterwards, so a second call only logs.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;    	
    }
}
