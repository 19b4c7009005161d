/*
 * Runs a store purchase screen as an activity. onCreate configures and initialises the IAP library
 * with the app ID and a listener. Then, depending on two JNILib flags, it opens the purchase
 * dialog for the single PID product or queries all owned items. Results come back through
 * mClientListener, which forwards outcomes to native code as JNILib.OnInternalEvent calls and
 * closes the activity on completion or error. The PID, name, tid and bpinfo fields are shared by
 * the request methods.
 */
package com.melnovex.Extern.sdk_tstore;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;
import com.melnovex.JNILib;

public class TStoreInApp extends IAPActivity {

	/**
	 * Set to the running activity in onCreate, after library init, so other code can call the
	 * request methods on it.
	 */
	public static TStoreInApp instance;
	
	String AppID = "YOUR_TSTORE_APP_ID";
	String PID = "0900685116";
	
    /**
     * A null host and a port of zero are passed unchanged into the library settings.
     */
    String BP_IP   = null;
    int BP_Port    = 0;

    String pName   = null;
    String pTid    = null;
    String pBpinfo = null;
    
    
	@Override
	public void onCreate( Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		
        IAPLibSetting mIAPLibSetting = new IAPLibSetting();
        mIAPLibSetting.AppID    = AppID;
        mIAPLibSetting.BP_IP    = BP_IP;
        mIAPLibSetting.BP_Port  = BP_Port;
        mIAPLibSetting.ClientListener = mClientListener;
        try {
            // Init failures are only printed, and onCreate still goes on to the flag checks and
            // requests below.
            IAPLibInit( mIAPLibSetting);
        } catch (Exception e) { e.printStackTrace(); }

        instance=this;

        // The two flags are checked independently, so if both are set the purchase dialog and the
        // whole-item query are both started.
        if (JNILib.tstore_inAppPurchase) {
            requestInApp();
        }
        if (JNILib.tstore_inAppPurchaseResume) {
            getInAppProduct();
        }
	}

	public void requestInApp() 
	{
		// pName, pTid and pBpinfo are passed as null unless set beforehand. The outcome arrives
		// later in onItemPurchaseComplete, onDlgPurchaseCancel or onDlgError.
		popPurchaseDlg( PID, pName, pTid, pBpinfo);
	}
	
	public void requestAuth() 
	{
		sendItemAuth( PID);
	}
	
	public void getInAppProduct() 
	{
		sendItemWholeAuth();
	}
	
	public void productUse() 
	{
		sendItemUse( PID);
	}
	
	
	
	
	
    /**
     * Callbacks from the library. Success paths send event 13 with 0, error paths go through
     * callNicoOnError, and several callbacks do nothing.
     */
    IAPLib.OnClientListener mClientListener = new IAPLib.OnClientListener()
    {
        @Override
        public void onItemPurchaseComplete()
        {
        	JNILib.OnInternalEvent(13L, 0);
        	TStoreInApp.this.finish();
        	
        }
        @Override
        public void onDlgPurchaseCancel()
        {
        	callNicoOnError();
        
        }
        @Override
        public void onJoinDialogCancel()
        {
        }
        
        @Override
        public void onDlgError()
        {
        	callNicoOnError();
        }

        @Override
        public void onPurchaseDismiss()
        {
        }

		@Override
		public void onDlgAutoPurchaseInfoCancel()
		{
		}

		@Override
		public Boolean onItemQueryComplete()
		{
			return true;
		}

		@Override
		public void onWholeQuery(ItemAuth[] pItemList)
		{
            String ResultStr = "";
            int    itemCount;
            
            itemCount = pItemList.length;
            if(itemCount==0)
            {
            	Log.w("ItemList", "NoItemList");
            }

            for(int i=0;i<itemCount;i++)
            {
                // matches treats PID as a regular expression, and since PID holds only digits it
                // matches only an identical ID. An owned PID counts as a completed purchase: it
                // reports event 13 and finishes the activity, while the loop still builds the
                // list.
                if(pItemList[i].pId.matches( PID))
                {
        	       //purchasecompleted
                   	JNILib.OnInternalEvent(13L, 0);
                   	TStoreInApp.this.finish();
                }
                
                ResultStr = ResultStr+pItemList[i].pId +" : "+ pItemList[i].pName + "\n" ;
            }
            // The list is logged and shown even when no items came back, in which case the text is
            // empty.
            Log.w("ItemList", ResultStr);
            ShowToast(getApplicationContext(), ResultStr);
		}

		@Override
		public void onItemUseQuery(ItemUse pItemUse)
		{
			String ResultStr = "";
			
			ResultStr = ResultStr+pItemUse.pId +" : "+ pItemUse.pName +  " : "+ pItemUse.pCount;
			ShowToast(getApplicationContext(), ResultStr);
		}

		@Override
		public void onItemAuthInfo(ItemAuthInfo pItemAuthInfo)
		{
			String ResultStr = "";
			
			ResultStr = ResultStr+PID +" : "+ pItemAuthInfo.pCount +  " : "+ new String( pItemAuthInfo.pExpireDate);
			ShowToast(getApplicationContext(), ResultStr);
			// Only the presence of the token is logged, never its value.
			if(pItemAuthInfo.pToken!=null)
			{
				Log.i("Sample", "Item token received");
			}
		}
		
		
		
		@Override
		public void onError(int type, int descCode)
		{
			// 1999 is reported as its own event, the other known codes close with an error
			switch(type)
            {  
            // A type outside 1999 to 2003 matches no case, so no event is sent and the activity
            // stays open.
            case 1999:
            	JNILib.OnInternalEvent(12L, 0);
                break;
            case 2000:
            	callNicoOnError();
            	break;
            case 2001:
            	callNicoOnError();
            	break;
            case 2002:
            	callNicoOnError();
            	break;
            case 2003:
            	callNicoOnError();
            	break;	
            }
		}
    };
    
    /**
     * Shared failure exit that reports event 14 with 1 to native code and closes the activity.
     */
    void callNicoOnError()
    {
    	JNILib.OnInternalEvent(14L, 1);
    	TStoreInApp.this.finish();
    }
    
    
    public void ShowToast(Context context, String msg)
	{
		Toast toast = Toast.makeText( context, msg, Toast.LENGTH_LONG);
		toast.show();
	}
}
