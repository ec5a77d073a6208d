/*
 * Wraps the Plasma in-app purchase library for one app build. initPlasma binds a Plasma client to
 * the item group in the selected row of the id table and registers this object as its listener.
 * The purchase methods then send requests for fixed columns of that row. The library reports back
 * through onPurchaseItemFinished, which matches the returned item id against the same row and
 * updates shared game state in Home, Play and the activity held by AppObjects. A shared counter
 * tags every request with its own transaction id.
 */
package com.dalrerio.sanelane;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;

public class samsungInApp implements PlasmaListener{
    private static final String __ITEM_GROUP_ID = "100000027292";
    private static final int __ITEM_LIST_REQUEST_COUNT = 6;
    // Per build: item group id, then remove ads, 3 stars, 8 stars, 15 stars, car 1, car 2
    private String[][] inapppurchasenumbers = {
    		{"100000027295", "000000039862", "000000039866", "000000039867", "000000039863", "000000039864", "000000039865"},
    		
    		{"100000027296", "000000039868", "000000039872", "000000039873", "000000039869", "000000039870", "000000039871"},
    		
    		{"100000027297", "000000039874", "000000039878", "000000039879", "000000039875", "000000039876", "000000039877"},
    		
    		{"100000027298", "000000039880", "000000039884", "000000039885", "000000039881", "000000039882", "000000039883"},
    		
    		{"100000027299", "000000039886", "000000039890", "000000039891", "000000039887", "000000039888", "000000039889"},
    		
    		{"100000027300", "000000039892", "000000039896", "000000039897", "000000039893", "000000039894", "000000039895"},

    		{"100000027301", "000000039898", "000000039902", "000000039903", "000000039899", "000000039900", "000000039901"},
    		
    		{"100000027302", "000000039904", "000000039908", "000000039909", "000000039905", "000000039906", "000000039907"},
    		
    		{"100000027303", "000000039910", "000000039914", "000000039915", "000000039911", "000000039912", "000000039913"},
    		
    		{"100000027304", "000000039916", "000000039920", "000000039921", "000000039917", "000000039918", "000000039919"},
    		
    		{"100000027305", "000000039922", "000000039926", "000000039927", "000000039923", "000000039924", "000000039925"},
    		
    		{"100000027306", "000000039928", "000000039932", "000000039933", "000000039929", "000000039930", "000000039931"},
    		
    		{"100000027307", "000000039934", "000000039938", "000000039939", "000000039935", "000000039936", "000000039937"},
    		
    		{"100000027308", "000000039940", "000000039944", "000000039945", "000000039941", "000000039942", "000000039943"},
    		
    		{"100000027309", "000000039946", "000000039950", "000000039951", "000000039947", "000000039948", "000000039949"},
    		
    		{"100000027310", "000000039952", "000000039956", "000000039957", "000000039953", "000000039954", "000000039955"},
    		
    		{"100000027311", "000000039958", "000000039962", "000000039963", "000000039959", "000000039960", "000000039961"},
    		
    		{"100000027312", "000000039964", "000000039968", "000000039969", "000000039965", "000000039966", "000000039967"},
    };

    /**
     * Row index into inapppurchasenumbers; 17 picks the last of the 18 rows, so its group id and
     * item ids are used by every request and by the result matching.
     */
    private int buildType = 17;
    /**
     * Stays null until initPlasma runs, so any request method called before it throws a
     * NullPointerException.
     */
    private Plasma __plasma = null;
    /**
     * Post-incremented on each request, so the first request gets 0, the next 1, and so on; the
     * purchase callback does not consult it.
     */
    private int __transactionId = 0;
    public Activity m_context;
    
    
    /**
     * Must be called before any request method; it also stores the activity that later error
     * dialogs are built on.
     */
    public void initPlasma(Activity _context) {
            __plasma = new Plasma(inapppurchasenumbers[buildType][0], _context);
            __plasma.setPlasmaListener(this);
            this.m_context = _context;
    }
    
	/**
	 * Asks for six item entries starting at position 1; the answer arrives in
	 * onItemInformationListReceived, which ignores it.
	 */
	public void requestItemInformation()
	{
        // Initialize from
        int __from = 1;

        // Request item information list
        __plasma.requestItemInformationList(__transactionId++, __from, __ITEM_LIST_REQUEST_COUNT);
	}
	
	@Override
	public void onItemInformationListReceived(int transactionId, int resultCode,ArrayList<ItemInformation> itemInformationList) {}
	
	/**
	 * Each purchase method sends the item id at a fixed column of the selected row: column 1 here,
	 * then columns 2 to 6 for the star packs and cars. The outcome arrives later in
	 * onPurchaseItemFinished.
	 */
	public void purchaseRemoveAds() {
    	__plasma.requestPurchaseItem(__transactionId++, inapppurchasenumbers[buildType][1]);
    }

    public void purchase3Stars() {
    	__plasma.requestPurchaseItem(__transactionId++, inapppurchasenumbers[buildType][2]);
    }

    public void purchase8Stars() {
    	__plasma.requestPurchaseItem(__transactionId++, inapppurchasenumbers[buildType][3]);
    }
    
    public void purchase15Stars() {
    	__plasma.requestPurchaseItem(__transactionId++, inapppurchasenumbers[buildType][4]);
    }
    
    public void purchaseCar1() {
    	__plasma.requestPurchaseItem(__transactionId++, inapppurchasenumbers[buildType][5]);
    }
    
    public void purchaseCar2() {
    	__plasma.requestPurchaseItem(__transactionId++, inapppurchasenumbers[buildType][6]);
    }

	@Override
	public void onPurchaseItemFinished(int transactionId, int resultCode,
			PurchasedItemInformation purchasedItemInformation) {
       @SuppressWarnings("unused")
       AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        
        // Status 0 is handled by comparing the purchased item id with columns 1 to 6 of the
        // selected row; an id matching none of them is accepted with no state change.
        switch (resultCode) {
        // Success
        case 0:
        	// Ad removal sets the static flag, saves it through the activity, turns off the ad
        	// layer and hides the button, in that order.
        	if (purchasedItemInformation.getItemId().equals(inapppurchasenumbers[buildType][1])){
        		Home.removeAds = true;
        		AppObjects.getInstance().getSanelaneActivity().setRemoveAds();
        		SaneLaneActivity.disableAds();
        		Home.getInstance().removeAdsButton.setVisibility(View.INVISIBLE);
        	}
        	else if (purchasedItemInformation.getItemId().equals(inapppurchasenumbers[buildType][2])){
        		// Star packs add to the running total, e.g. 10 bought stars plus this 3-star pack
        		// gives 13; the activity then saves it and the Home screen redraws the count.
        		Play.boughtFlags += 3;
        		AppObjects.getInstance().getSanelaneActivity().setBoughtFlags();
        		Home.getInstance().updateStarsCount();
        	}
        	else if (purchasedItemInformation.getItemId().equals(inapppurchasenumbers[buildType][3])){
        		Play.boughtFlags += 8;
        		AppObjects.getInstance().getSanelaneActivity().setBoughtFlags();
        		Home.getInstance().updateStarsCount();
        	}
        	else if (purchasedItemInformation.getItemId().equals(inapppurchasenumbers[buildType][4])){
        		Play.boughtFlags += 15;
        		AppObjects.getInstance().getSanelaneActivity().setBoughtFlags();
        		Home.getInstance().updateStarsCount();
        	}
        	else if (purchasedItemInformation.getItemId().equals(inapppurchasenumbers[buildType][5])){
        		// Car purchases set the static unlock flag and persist it before the Home screen
        		// refreshes its lock display.
        		Home.car1 = true;
        		AppObjects.getInstance().getSanelaneActivity().setCar1();
        		Home.getInstance().checkAndSetLockInfo(1);
        		
        	}
        	else if (purchasedItemInformation.getItemId().equals(inapppurchasenumbers[buildType][6])){
        		Home.car2 = true;
        		AppObjects.getInstance().getSanelaneActivity().setCar2();
        		Home.getInstance().checkAndSetLockInfo(1);
        	}
            break;

        // No error shown for this status
        case 100:
            break;

        // Failed
        default:
            // Any status other than 0 and 100 lands here.
            String __errorMessage = "Failed to purchase the item";
            showErrorDialog(resultCode, __errorMessage);
            break;
        }
	}
	
	@Override
	public void onPurchasedItemInformationListReceived(int transactionId, int resultCode,
			ArrayList<PurchasedItemInformation> purchasedItemInformationList) {}
	
    private void showErrorDialog(int resultCode, String message) {
        // Appends the status code in parentheses, so status 5 yields "Failed to purchase the item
        // (5)".
        String __errorMessage = String.format("%s (%d)", message, resultCode);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(m_context);
        alertDialogBuilder.setTitle("Error");
        alertDialogBuilder.setMessage(__errorMessage);

        // Displays the dialog on m_context, which is set by initPlasma.
        alertDialogBuilder.show();
    }
}
