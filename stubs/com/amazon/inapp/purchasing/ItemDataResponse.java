package com.amazon.inapp.purchasing;

import java.util.Map;

/**
 * Part of the stand-in for Amazon's in-app purchasing client (see PurchasingManager): the answer
 * to an item-data request, the items by sku.
 */
public class ItemDataResponse {
	private Map<String, Item> mItemData;

	public ItemDataResponse(Map<String, Item> itemData) {
		mItemData = itemData;
	}

	public Map<String, Item> getItemData() {
		return mItemData;
	}
}
