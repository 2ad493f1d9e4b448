/*
 * Presents the subscription offer and drives in-app billing for a monthly and a yearly SKU.
 * onCreateView wires the buy buttons and feature texts. settingInAppBil then creates the IabHelper
 * and starts its asynchronous setup, which queries the inventory on success, and meanwhile shows
 * main_1 or main_2 according to the subscription flag stored in SaveSubs. A purchase result comes
 * back through the host's onActivityResult into the helper, which calls mPurchaseFinishedListener.
 * Any confirmed purchase ends in saveData, which stores the flag and finishes the activity.
 * mHelper, saveSubs and the premium flags are inherited fields.
 */
package com.bralaro.app.firsttouch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralaro.android.billing.util.IabHelper;
import com.bralaro.android.billing.util.IabResult;
import com.bralaro.android.billing.util.Inventory;
import com.bralaro.android.billing.util.Purchase;
import com.bralaro.android.billing.util.SaveSubs;

import java.util.Calendar;
import java.util.Date;

public class LicenseFragment extends PaymentActivityFragment {

	private View view;
	private BralaroPreferences bralaroPreferences;
	private RelativeLayout main_1, main_2;	
	

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.license_fragment, container, false);
		main_1 = (RelativeLayout) view.findViewById(R.id.main_1);
		main_2 = (RelativeLayout) view.findViewById(R.id.main_2);
		HomeActivity._tempFragment = this;
		TextView tv_feature1 = (TextView) view.findViewById(R.id.tv_feature1);
		TextView tv_feature2 = (TextView) view.findViewById(R.id.tv_feature2);
		TextView tv_feature3 = (TextView) view.findViewById(R.id.tv_feature3);
		TextView tv_feature4 = (TextView) view.findViewById(R.id.tv_feature4);
		TextView tv_feature5 = (TextView) view.findViewById(R.id.tv_feature5);
		bralaroPreferences = new BralaroPreferences(getActivity());
		Button bt_monthlhy = (Button) view.findViewById(R.id.bt_monthlhy);
		bt_monthlhy.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Both buy buttons share removeAds; only the SKU differs.
				removeAds(Common.SKU_PREMIUM_BRALARO);
				
			}
			
		});
		Button bt_yearly = (Button) view.findViewById(R.id.bt_yearly);
		bt_yearly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeAds(Common.SKU_PREMIUM_BRALARO_ANUAL);

			}

		});

		tv_feature1.setText(Html.fromHtml(this
				.getString(R.string.label_features_1)));
		tv_feature2.setText(Html.fromHtml(this
				.getString(R.string.label_features_2)));
		tv_feature3.setText(Html.fromHtml(this
				.getString(R.string.label_features_3)));
		tv_feature4.setText(Html.fromHtml(this
				.getString(R.string.label_features_4)));
		tv_feature5.setText(Html.fromHtml(this
				.getString(R.string.label_features_5)));
		// Must run after main_1 and main_2 are looked up, since it sets their visibility.
		settingInAppBil();
		Button bt_monthlhy_2 = (Button) view.findViewById(R.id.bt_monthlhy_2);
		// setAlpha exists only from Honeycomb, so older devices show these buttons at full
		// opacity.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			bt_monthlhy_2.setAlpha((float) .3);
		Button bt_yearly_2 = (Button) view.findViewById(R.id.bt_yearly_2);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			bt_yearly_2.setAlpha((float) .3);
		
		bt_yearly_2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}
			
		});
		return view;
	}

	
	private void settingInAppBil() {
		
		// The stored quantity is reset to zero every time the view is created.
		saveSubs = new SaveSubs(getActivity());
		saveSubs.setQuantity(0);		

		Log.d("Billing", "Creating IAB helper.");
		mHelper = new IabHelper(getActivity(), Common.base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		Log.d("Billing", "Starting setup.");
		// Setup finishes asynchronously, so the visibility switch below runs before the inventory
		// is known and uses only the locally saved flag.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {			
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d("Billing", "Setup finished.");
				
				if (!result.isSuccess()) {
					Common.complain("Problem setting up in-app billing: " + result,getActivity());
					return;
				}
				
				Log.d("Billing", "Setup successful. Querying inventory.");
				// mHelper may already be null if onDestroy ran before setup finished.
				if (mHelper == null || mGotInventoryListener==null) return;
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

		removeAdsBilling = loadData();
		if (!removeAdsBilling) {
			main_1.setVisibility(RelativeLayout.VISIBLE);
			main_2.setVisibility(RelativeLayout.GONE);

		} else {
			main_1.setVisibility(RelativeLayout.GONE);
			main_2.setVisibility(RelativeLayout.VISIBLE);
		}
	}
	
	/**
	 * Starts the purchase flow unless already subscribed, then separately updates the
	 * invalid-license flag. The flag is cleared when subscribed, and set when
	 * Common.diferenciaEnDias2 reports more than 30 between now and the first-install date.
	 */
	private void removeAds(String paymentCode) {
		

		if (removeAdsBilling) {
			Common.complain("The product has already been purchased", getActivity());
		} else {
			try {

				// no developer payload is sent with the purchase
				String payload = "";
				// The result comes back through onActivityResult with LicenseActivity.RC_REQUEST;
				// any exception here is printed and otherwise ignored.
				mHelper.launchPurchaseFlow(getActivity(), paymentCode, LicenseActivity.RC_REQUEST,
					       mPurchaseFinishedListener, payload);
			} catch (Exception e) {

				System.out.println("" + e.getMessage());
				
			}
		}
		if(removeAdsBilling)
			bralaroPreferences.setInvalid_licencia(false);
		else
		{
			// Expects a value whose characters 0-3, 5-6 and 8-9 are year, month and day, as in
			// "yyyy-MM-dd". A shorter string throws StringIndexOutOfBoundsException, which is not
			// caught in this method.
			String createDon = bralaroPreferences.getCreadonFirstInstall();			
			if(createDon!=null  && createDon.length()>0)
			{
				String sYear = createDon.substring(0,4);
				String sMonth = createDon.substring(5,7);
				String sDays = createDon.substring(8,10);		
						
				 int iyear = Integer.parseInt(sYear);		
				 int imonth = Integer.parseInt(sMonth);		
				 int iday = Integer.parseInt(sDays);		
				 Calendar c = Calendar.getInstance();			
				 // Calendar months are zero-based
				 c.set(iyear, imonth - 1, iday);
				 
				 Date dateCreateDon = c.getTime();
				 Date currentDate = new Date(); 
				 int diferenciaDias = Common.diferenciaEnDias2(currentDate, dateCreateDon);				 
				 
				 // A difference of exactly 30 still leaves the license valid.
				 if(diferenciaDias > 30)
						 bralaroPreferences.setInvalid_licencia(true);
			}			
		}
		
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("Billing", "Destroying helper.");
		// IllegalArgumentException from dispose is caught; mHelper is nulled either way, so late
		// setup callbacks return early.
		if (mHelper != null)
			try {
			mHelper.dispose();			
			} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			}
		mHelper = null;
	}
	
	
	// Called when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Failures return silently. For either SKU, a successful purchase shows an alert, sets the
		// matching premium flag and calls saveData, which finishes the activity.
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("Billing", "Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				Common.complain("Error purchasing. Authenticity verification failed.", getActivity());
				return;
			}

			Log.d("Billing", "Purchase successful.");

			if (purchase.getSku().equals(Common.SKU_PREMIUM_BRALARO)) {
				Common.alert("Congratulating, subscribe was successful. !!", getActivity());
				mIsPremium = true;
				saveData();
			}
			if (purchase.getSku().equals(Common.SKU_PREMIUM_BRALARO_ANUAL)) {
				Common.alert("Congratulating, subscribe was successful. !!", getActivity());
				mIsPremium_Anual = true;
				saveData();
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener=new IabHelper.OnConsumeFinishedListener() {
	    // On a successful consume it calls saveData, as a purchase does; on failure it only shows
	    // the error.
	    @Override
	    public void onConsumeFinished(Purchase purchase, IabResult result) {
	        Log.d("Billing", "Consumption finished. Purchase: " + purchase + ", result: " + result);

	        if (result.isSuccess()) {
				Log.d("Billing", "Consumption successful. Provisioning.");

				saveData();
	            }
	        else {
	            Common.complain("Error while consuming: " + result,getActivity());
	        }
	        Log.d("Billing", "End consumption flow.");
	    }
	};

	// Called when the inventory query is complete
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Sets both premium flags from the inventory. If the local flag is off but either SKU is
		// owned, saveData restores the local flag and finishes the activity.
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d("Billing", "Query inventory finished.");
			if (result.isFailure()) {
				Common.complain("Failed to query inventory: " + result, getActivity());
				return;
			}

			Log.d("Billing", "Query inventory was successful.");

			Purchase premiumPurchase = inventory.getPurchase(Common.SKU_PREMIUM_BRALARO);
			mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
			Log.d("Billing", "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
			Log.d("Billing", "Initial inventory query finished; enabling main UI.");

			Purchase premiumPurchaseAnual = inventory.getPurchase(Common.SKU_PREMIUM_BRALARO_ANUAL);
			mIsPremium_Anual = (premiumPurchaseAnual != null && verifyDeveloperPayload(premiumPurchaseAnual));
			Log.d("Billing", "User is " + (mIsPremium_Anual ? "PREMIUM" : "NOT PREMIUM"));

			if (!removeAdsBilling) {
				boolean buyedItem = inventory.hasPurchase(Common.SKU_PREMIUM_BRALARO);
				boolean buyedItem2 = inventory.hasPurchase(Common.SKU_PREMIUM_BRALARO_ANUAL);
				if (buyedItem || buyedItem2) {
					saveData();
				}
			}
		}
	};

	/**
	 * Marks the subscription active in SaveSubs, then closes the host with result code -777.
	 * getActivity() must be non-null, so the fragment has to still be attached.
	 */
	void saveData() {

		saveSubs.setSubscriptionActive(true);
		
		Toast.makeText(getActivity(), "Your buy was successful, re-open the app to see the changes", Toast.LENGTH_SHORT).show();
		
		Intent data = new Intent();		
		getActivity().setResult(-777, data);
		getActivity().finish();
		

	}

	/** Logs the developer payload of a purchase; every purchase is accepted. */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		
		System.out.println("" + payload);
		
		return true;
	}

	/**
	 * Reads the stored flag and caches it in removeAdsBilling, which removeAds and the inventory
	 * listener consult.
	 */
	boolean loadData() {
		removeAdsBilling=saveSubs.getSubscriptionActive(); 
		return removeAdsBilling;
		
	}


	/**
	 * Other request codes are ignored; because LicenseActivity always forwards RC_REQUEST, every
	 * forwarded result reaches the helper, and anything it doesn't handle goes to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (requestCode != LicenseActivity.RC_REQUEST) {
			return;
		}
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper
            super.onActivityResult(requestCode, resultCode, data);
        }        

    }	
}
