/*
 * Stand-in for the Google Play in-app billing helper's purchase record (see IabHelper). The
 * stand-in store never completes a purchase, so none is ever made.
 */
package com.rennenia.smartshoppinglist.util;

public class Purchase {
	private String sku;

	public String getSku() {
		return sku;
	}
}
