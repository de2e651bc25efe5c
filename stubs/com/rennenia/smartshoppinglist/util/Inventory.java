/*
 * Stand-in for the Google Play in-app billing helper's inventory (see IabHelper). The stand-in
 * store sells nothing, so no purchase is ever in it.
 */
package com.rennenia.smartshoppinglist.util;

public class Inventory {
	public boolean hasPurchase(String sku) {
		return false;
	}
}
