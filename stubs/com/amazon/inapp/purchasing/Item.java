package com.amazon.inapp.purchasing;

/**
 * Part of the stand-in for Amazon's in-app purchasing client (see PurchasingManager): the data of
 * one item.
 */
public class Item {
}
