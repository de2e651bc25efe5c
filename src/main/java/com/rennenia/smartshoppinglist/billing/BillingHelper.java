/*
 * Manages one in-app purchase item through IabHelper and mirrors whether the user owns it in a
 * private shared-preferences flag. Callers call initAds to remember the ad view, then
 * initGooglePlayBillingService. The setup callback queries the inventory for the SKU, and the
 * query result stores the purchase state, hiding the ad view when the item is owned. Only after
 * that query succeeds does launchPurchaseFlow start a purchase, and a successful purchase saves
 * the flag again. unbindFromGooglePlay releases the helper.
 */
package com.rennenia.smartshoppinglist.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.rennenia.smartshoppinglist.util.IabHelper;
import com.rennenia.smartshoppinglist.util.IabResult;
import com.rennenia.smartshoppinglist.util.Inventory;
import com.rennenia.smartshoppinglist.util.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Wraps IabHelper for a single one-time "remove ads" purchase and keeps
 * the purchase state in shared preferences.
 * 
 *
 */
public class BillingHelper {
	
	private String TAG; 
	
	private int marketRequest;
	private IabHelper iabHelper;
	private String skuRemoveAds;
	/**
	 * Starts true and turns false only when setup fails, so unbindFromGooglePlay skips dispose for
	 * a helper that never connected.
	 */
	private boolean isSetup = true;
	private View view;
	private String publicKey;
	private String prefsName;
	
	private Context context;
	
	private static final String PREFS_FIRST_LAUNCH = "first_launch";

	/**
	 * Static, so all instances share it; it is set only after a successful inventory query, is
	 * never reset here, and gates launchPurchaseFlow.
	 */
	public static boolean isQueryInventoryFinished = false;
	
	public BillingHelper(Context context, String skuRemoveAds, int marketRequest, String publicKey, String prefsName, String tagName){
		this.TAG = tagName;
		this.context = context;
		this.skuRemoveAds = skuRemoveAds;
		this.marketRequest = marketRequest;
		this.publicKey = publicKey;
		this.prefsName = prefsName;

		Log.d(TAG, "Billing helper initialized");
	}
	
	public View initAds(int layout){
		Log.d(TAG, "Initializating ads");

		// The context must be an Activity for this cast; the view is kept so
		// savePurchaseState(true) can hide it later.
		view = ((Activity) context).findViewById(layout);		
		return view;

	}
	
	public void removeAds(View view){
		view.setVisibility(View.GONE);
	}
	
	public boolean checkIfAppPurchased(){ 
		SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);

		// A flag that was never written reads as false, so a fresh install counts as not
		// purchased.
		if (prefs.getBoolean("app_purchased", false)){
			Log.d(TAG, "App purchased");
			return true;
		}else{
			Log.d(TAG, "App not purchased");

			return false;
		}
	}
	
	public void savePurchaseState(boolean hasPurchase){
		SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();

		if (hasPurchase){
			// initAds must have run before a true state is saved, because this hides the view it
			// stored.
			removeAds(view);
			
			edit.putBoolean("app_purchased", true);
			Log.d(TAG, "Saving app purchased");
		}else{
			edit.putBoolean("app_purchased", false);
			Log.d(TAG, "Saving app not purchased");
		}
		// commit writes synchronously, so the flag is on disk before the method returns.
		edit.commit();
	}
	
	/**
	 * Returns true only on the first call for this preferences file, because it writes false at
	 * once; every later call returns false.
	 */
	private boolean checkIfFirstLaunch(){
		boolean isFirstLaunch = true;
		SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		if (prefs.getBoolean(PREFS_FIRST_LAUNCH, true)) {
			Log.d(TAG, "application first launch");

			editor.putBoolean(PREFS_FIRST_LAUNCH, false);
			editor.commit();
		}else{
			Log.d(TAG, "application not first launch");
			isFirstLaunch = false;
		}
		return isFirstLaunch;
	}
	
	public IabHelper getIABHelper(){
		return this.iabHelper;
	}
	
	public void initGooglePlayBillingService(){
		
		Log.d(TAG, "InitGooglePlayBillingService()");

		iabHelper = new IabHelper(context,
				publicKey);
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.d(TAG, "Problem setting up In-app Billing: "
							+ result);

					isSetup = false;
					return;

				}
				// unbindFromGooglePlay may null the helper before this asynchronous callback runs.
				if (iabHelper == null) {
					return;
				}
				try {
					List<String> additionalSkuList = new ArrayList<String>();
					additionalSkuList.add(skuRemoveAds);
					// Passing true requests item details as well, limited here to the ads SKU.
					iabHelper.queryInventoryAsync(true, additionalSkuList,
							queryFinishedListener);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		});
	}
	
	IabHelper.QueryInventoryFinishedListener queryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isFailure()) {
				// On failure the stored flag stays as it was and isQueryInventoryFinished stays
				// false, so purchases remain blocked.
				Log.d(TAG, "Query inventory failed"); 
			} else {
				// does the user own the remove-ads item?
				if (inventory.hasPurchase(skuRemoveAds)) {
					Log.d(TAG, "query inventory has purchase");  
					
					savePurchaseState(true);
				} else {
					Log.d(TAG, "Don't have item");

					savePurchaseState(false);
				}
				isQueryInventoryFinished = true;
			}
		}
	};
	
	public void launchPurchaseFlow(){
		if (iabHelper != null){
			// If the inventory query has not yet finished successfully, this call does nothing and
			// gives no signal.
			if(isQueryInventoryFinished){
				iabHelper.launchPurchaseFlow((Activity)context,
						skuRemoveAds,marketRequest, purchaseFinishedListener,
						"kjghuig"); 
			}
		}
	}
	
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			if (result.isFailure()) {
				Log.d(TAG, "Error while purchasing"); 
			} else if (info.getSku().equals(skuRemoveAds)) {
				// user bought the item, remember it
				savePurchaseState(true);

				Log.d(TAG, "The item is successfully purchased"); 
			}else {
				Log.d(TAG, "query inventory failed");
			}
		}
	};
	
	public void unbindFromGooglePlay() {
		if (iabHelper != null && isSetup) {
			iabHelper.dispose();
		}
		// Set to null even when dispose was skipped, so a pending setup callback and
		// launchPurchaseFlow find no helper afterwards.
		iabHelper = null;
	}
}
