/*
 * Receives the asynchronous callbacks of the in-app purchasing library and turns purchases into
 * game state. Once the SDK reports it is available, a user ID request is sent; its reply stores
 * the user on the activity, reads a saved offset from that user's preferences file and asks for
 * purchase updates. The updates reply first undoes revoked items, then re-grants entitled items
 * from past receipts, while onPurchaseResponse applies a new purchase as it completes. All grants
 * go through static flags on Home and Play, are stored through setters on the activity and, where
 * the game is loaded, are shown through the Home singleton. The user ID must be set before any
 * preferences lookup, because the preferences file is named after it.
 */
package com.dalrerio.sanelane;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Set;

/**
 * <p>
 * Manager to allow payment processing for the Home and Play classes.
 *
 */
public class ButtonClickerObserver extends BasePurchasingObserver {
    /**
     * Tag shared by every log line in this observer, so purchasing messages can be filtered
     * together.
     */
    private static final String TAG = "Amazon-IAP";

    //offset key used for the shared preferences
    private static final String START_DATE= "startDate";
    /**
     * Preferences key holding the purchase-updates offset; when it is absent, Offset.BEGINNING is
     * used instead.
     */
    private static final String OFFSET ="offset" ;

    /**
     * The activity that holds the current user ID and stores the bought items; it is set once in
     * the constructor and used by every callback.
     */
    private final SaneLaneActivity baseActivity;


    /**
     * The same activity is passed to the base observer and kept here for later callbacks.
     */
    public ButtonClickerObserver(final SaneLaneActivity buttonClickerActivity) {
        super(buttonClickerActivity);

        baseActivity = buttonClickerActivity;
    }

    @Override
    public void onSdkAvailable(boolean isSandboxMode) {
        // Only logs the sandbox flag; the real work starts with the user ID request, whose answer
        // arrives in onGetUserIdResponse.
        Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);

        //retrieve the correct userId and send them the info
        PurchasingManager.initiateGetUserIdRequest();
    }

    @Override
    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
        Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
        Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
        Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
        //when the response comes back success state
        if(getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
            // The user ID is stored before the preferences lookup below, since that file name
            // comes from getCurrentUser.
            String currentUserId = getUserIdResponse.getUserId();
            baseActivity.setCurrentUser(currentUserId);

            SharedPreferences prefs = baseActivity.getApplicationContext().getSharedPreferences(baseActivity.getCurrentUser(), Context.MODE_PRIVATE);

            // If no offset was ever saved for this user, the default BEGINNING string is parsed
            // back into Offset.BEGINNING, so the updates request covers the whole purchase
            // history.
            String offsetStr = prefs.getString(OFFSET, Offset.BEGINNING.toString());

            //create offset object
            Offset offset = Offset.fromString(offsetStr);
            //send offset data
            PurchasingManager.initiatePurchaseUpdatesRequest(offset);

        }
        else {
            // Without a user ID no updates request is sent, so earlier purchases are not
            // re-applied in this run.
            Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
        }
    }

    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
        // Item data replies are only logged; no game state depends on them.
        Log.v(TAG, "onItemDataResponse recieved");
        Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
        Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        Log.v(TAG, "onPurchaseResponse recieved");
        Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
        String currentUserId = baseActivity.getCurrentUser();
        // When a purchase comes from a user other than the stored one, the current user is
        // switched and that user's history is requested, the same way as after the first user ID
        // reply.
        if(!purchaseResponse.getUserId().equals(currentUserId)) {
            baseActivity.setCurrentUser(purchaseResponse.getUserId());

            SharedPreferences prefs = baseActivity.getSharedPreferences(baseActivity.getCurrentUser(), Context.MODE_PRIVATE);

            String offsetStr = prefs.getString(OFFSET, Offset.BEGINNING.toString());
            Offset offset = Offset.fromString(offsetStr);
            PurchasingManager.initiatePurchaseUpdatesRequest(offset);
        }
        SharedPreferences prefs = getSharedPreferencesForCurrentUser();
    	final SharedPreferences.Editor editor = getSharedPreferencesEditor();
        // Only a SUCCESSFUL status changes game state; every other status falls to the default
        // branch and does nothing.
        switch(purchaseResponse.getPurchaseRequestStatus()) {
            case SUCCESSFUL:
                Receipt receipt = purchaseResponse.getReceipt();
                String sku =receipt.getSku();
                Item.ItemType itemType=receipt.getItemType();
                //load the appropriate data depending on the purchased item
                switch(itemType){

                    // Star packs add to the running count rather than replacing it: with 2 stars,
                    // buying the 8-star pack gives 10. The new count is then stored and the Home
                    // star counter refreshed. An unknown consumable SKU changes nothing.
                    case CONSUMABLE:

                        if(sku.equals("sanelane.3stars")){
                            //give the player 3 stars for purchase of power bundle.
                            Play.boughtFlags+=3;
                            AppObjects.getInstance().getSanelaneActivity().setBoughtFlags();
                            Home.getInstance().updateStarsCount();

                        }
                        else if(sku.equals("sanelane.8stars")){
                            //grant user 8 stars
                            Play.boughtFlags+=8;
                            AppObjects.getInstance().getSanelaneActivity().setBoughtFlags();
                            Home.getInstance().updateStarsCount();
                        } else if(sku.equals("sanelane.15stars")) {
                            //grant player 15 stars
                            Play.boughtFlags+=15;
                            AppObjects.getInstance().getSanelaneActivity().setBoughtFlags();
                            Home.getInstance().updateStarsCount();
                        }
                        break;
                    // Permanent items set a static Home flag, store it through the activity and
                    // then update the Home screen.
                    case ENTITLED:
                        //remove the ads from the game
                        if(sku.equals("sanelane.removeads")) {
                            Home.removeAds = true;
                            AppObjects.getInstance().getSanelaneActivity().setRemoveAds();
                            //hide the remove ads button
                            SaneLaneActivity.disableAds();
                            Home.getInstance().removeAdsButton.setVisibility(View.INVISIBLE);
                        }
                        //unlock 1st car permanently
                        else if(sku.equals("sanelane.car1")) {
                            // After the car flag is set and stored, checkAndSetLockInfo refreshes
                            // the lock display on the Home screen.
                            Home.car1 = true;
                            AppObjects.getInstance().getSanelaneActivity().setCar1();
                            Home.getInstance().checkAndSetLockInfo(1);
                        }
                        //unlock 2nd car permanently
                        else if(sku.equals("sanelane.car2")) {
                            Home.car2 = true;
                            AppObjects.getInstance().getSanelaneActivity().setCar2();
                            Home.getInstance().checkAndSetLockInfo(1);

                        }
                        break;
                    default:
                        break;
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
        Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
        Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());

        // Revocations are handled before receipts, so if a SKU is both revoked and listed in a
        // receipt, the receipt loop below sets its flag back to true.
        Set<String> revokedSkus = purchaseUpdatesResponse.getRevokedSkus();
        //if there is terminated items
        for(String sku : revokedSkus) {
            //if disable Ads was revoked
            if(sku.equals("sanelane.removeads")) {
                Home.removeAds = false;
                AppObjects.getInstance().getSanelaneActivity().setRemoveAds();
                //if the game has been loaded already
                if(DemoGLSurfaceView.gameLoaded){
                    //if the home menu exists
                    if(Home.getInstance()!=null){
                        //if the remove ads button is not null
                        if(Home.getInstance().removeAdsButton!=null){
                            Home.getInstance().displayAds();
                            Home.getInstance().removeAdsButton.setVisibility(View.VISIBLE);
                        }}

                }}

            //if extra car has been revoked
            else if(sku.equals("sanelane.car1")) {
                // Clears and stores the car flag; the lock display is refreshed only once the game
                // is loaded.
                Home.car1 = false;
                AppObjects.getInstance().getSanelaneActivity().setCar1();
                //if the game has been loaded already
                if(DemoGLSurfaceView.gameLoaded){
                    Home.getInstance().checkAndSetLockInfo(1);
                }
            }
            //if extra car has been revoked
            else if(sku.equals("sanelane.car2")) {
                Home.car2 = false;
                AppObjects.getInstance().getSanelaneActivity().setCar2();
                //if the game has been loaded already
                if(DemoGLSurfaceView.gameLoaded){
                    Home.getInstance().checkAndSetLockInfo(1);
                }
            }
        }


        // Receipts are read only on a SUCCESSFUL status, while the revocations above are applied
        // whatever the status.
        switch(purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
            //get all the user responses
            case SUCCESSFUL:
                Set<Receipt> receipts = purchaseUpdatesResponse.getReceipts();

                //apply any items the user has purchased in past
                for(Receipt receipt : receipts) {
                    String sku =receipt.getSku();
                    Item.ItemType itemType=receipt.getItemType();
                    //load the appropriate data depending on the purchased item
                    switch(itemType){

                        // Only ENTITLED receipts are re-applied; consumables in the history reach
                        // the default branch, so star packs are not added again each time updates
                        // arrive.
                        case ENTITLED:
                            //remove the ads from the game
                            if(sku.equals("sanelane.removeads")) {
                                Home.removeAds = true;
                                AppObjects.getInstance().getSanelaneActivity().setRemoveAds();

                                // Without a loaded game the flag and stored value still change,
                                // but ads and the button are left as they are.
                                if(DemoGLSurfaceView.gameLoaded){

                                    if(Home.getInstance()!=null){

                                        if(Home.getInstance().removeAdsButton!=null){
                                            //hide the remove ads button
                                            SaneLaneActivity.disableAds();
                                            Home.getInstance().removeAdsButton.setVisibility(View.INVISIBLE);
                                        }}}
                            }
                            //unlock 1st car permanently
                            else if(sku.equals("sanelane.car1")) {
                                Home.car1 = true;
                                AppObjects.getInstance().getSanelaneActivity().setCar1();
                                if(DemoGLSurfaceView.gameLoaded){
                                    Home.getInstance().checkAndSetLockInfo(1);
                                }
                            }
                            //unlock 2nd car permanently
                            else if(sku.equals("sanelane.car2")) {
                                Home.car2 = true;
                                AppObjects.getInstance().getSanelaneActivity().setCar2();
                                if(DemoGLSurfaceView.gameLoaded){
                                    Home.getInstance().checkAndSetLockInfo(1);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes the item type, SKU and subscription period of one receipt as a single log line.
     */
    private void printReceipt(Receipt receipt) {
        Log.v(TAG, String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s",
                receipt.getItemType(),
                receipt.getSku(),
                receipt.getSubscriptionPeriod()));
    }

    /**
     * Get the SharedPreferences for the current customer.
     *
     * @return The SharedPreferences
     */
    private SharedPreferences getSharedPreferencesForCurrentUser() {
        // The preferences file is named after whichever user is current at call time, so each
        // user's offset is kept apart.
        return baseActivity.getSharedPreferences(baseActivity.getCurrentUser(), Context.MODE_PRIVATE);
    }
    /**
     * Get the SharedPreferences.Editor for the current customer.
     *
     * @return The SharedPreferences.Editor
     */
    private SharedPreferences.Editor getSharedPreferencesEditor()
    {
        // Each call opens a new editor on the current user's preferences file.
        return getSharedPreferencesForCurrentUser().edit();
    }

}
