package com.melnovex.Extern.sdk_amazon;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Map;

/**
 * The observer registers itself on construction, using the context of JNILib.window.
 */
public class AmazonInApp extends BasePurchasingObserver {
	public AmazonInApp()
	{
		super( com.melnovex.JNILib.window.getContext() );
		PurchasingManager.registerObserver( this );
	}
	
	  /**
	   * Invoked once the call from initiateItemDataRequest is completed. On a successful response, a
	   * response object is passed which contains the request id, request status, a set of unavailable
	   * skus, and a list of Items. In the event of a failed request it returns a response containing
	   * the request status.
	   * @param itemDataResponse
	   *          item data response object containing the Items
	   */
	@Override
	public void onItemDataResponse( ItemDataResponse itemDataResponse ) 
	{
		Map<String,Item>	itemData		= itemDataResponse.getItemData();
		// The item id is the package name plus ".buyfull".
		Item			fullVersionItem		= itemData.get( com.melnovex.JNILib.getPackageName() + ".buyfull" );
		String	fullVersionItemText		= (fullVersionItem == null) ? null : fullVersionItem.toString();

		// A missing item is reported with the same call pair as a failed purchase.
		if (fullVersionItemText == null)
		{
			com.melnovex.JNILib.OnInternalEvent(14L, 1L);
		}
		else
		{
			com.melnovex.JNILib.OnInternalEvent(13L, 0L);
		}
	}

	/**
	 * Invoked once the call from initiatePurchaseRequest is completed. On a successful purchase, a
	 * response object is passed which contains a Receipt, the request id, and request status.
	 */
	@Override
	public void onPurchaseResponse( PurchaseResponse purchaseResponse ) 
	{
		// Any status other than SUCCESSFUL is reported as failure.
		if ( purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL)
		{
			com.melnovex.JNILib.OnInternalEvent(13L, 0L);
		}
		else
		{
			com.melnovex.JNILib.OnInternalEvent(14L, 1L);
		}
	}
	
}
