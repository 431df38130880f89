/*
 * Shows the settings screen that sells ad removal and a premium upgrade through the Play Billing
 * library, and links to the per-countdown settings screens. onCreate reads the purchase flags from
 * shared preferences and folds in two legacy keys. It then disables the buttons for what is owned
 * and loads an interstitial ad only when nothing is owned. It also connects the BillingClient:
 * once connected, queryProductDetails writes prices onto the buttons still for sale, a tap runs
 * queryAndLaunchBillingFlow, and purchasesUpdatedListener stores each completed purchase and
 * acknowledges it. The trip rows open one of three settings activities, the first one behind the
 * interstitial when it has loaded.
 */
package fenvedex.tools.vacationcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Semaphore;
import java.util.stream.Collectors;

import fenvedex.tools.vacationcountdown.userimage.CenterCropDrawable;

public class Settings extends Activity {

    Button save, buyButton;
    /**
     * The Old flags come from legacy preference keys; onCreate folds them into adsRemoved and
     * hasPremium, which then decide whether an ad is loaded and which buy buttons get listeners.
     */
    boolean adsRemoved, adsRemovedOld, hasPremium, hasPremiumOld;
    TextView discount;
    public TextView sale;
    RelativeLayout trip1,trip2,trip3, relnoads, relsuitcase;
    int bg,activeCD;
    String themes[];
    SharedPreferences sP;
    /**
     * Main-thread handler used to retry the billing connection two seconds after a disconnect.
     */
    Handler billinghandler;
    AdView adView;
    int position, themeID, themeCD2, themeCD3;
    Context context;
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    Button buyPremium;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    FrameLayout adContainerView;
    Resources res;
    Activity activity;
    private InterstitialAd interstitialAd;
    String adIDinterSettings;
    private BillingClient billingClient;

    /**
     * isBillingClientConnected stops new connection attempts once setup succeeded; the one-permit
     * semaphore lets only one startConnection be in flight, since the permit is released only from
     * the billing callbacks.
     */
    private boolean isBillingClientConnected = false;
    private Semaphore connectionSemaphore = new Semaphore(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        context = this;
        activity = this;
        res = getResources();
        // This is the same default store that savePreferences writes, so a purchase saved there is
        // seen by the next onCreate.
        sP = PreferenceManager.getDefaultSharedPreferences(this);

        //Set ad IDs
        adIDinterSettings = getResources().getString(R.string.adIDintersettings);

        //check what is bought
        adsRemoved = sP.getBoolean(getResources().getString(R.string.skuremoveads), false);
        // The same string resources serve as preference keys and as the product IDs sent to
        // billing, so a purchase is stored under the key it was queried by.
        hasPremium = sP.getBoolean(getResources().getString(R.string.skupremium), false);
//Backward compatibility
        adsRemovedOld = sP.getBoolean("purchased2017", false);
        hasPremiumOld = sP.getBoolean("premiumOwned", false);

        //RelativeLayout + TextView
        trip1 = findViewById(R.id.relCD1);
        trip2 = findViewById(R.id.relCD2);
        trip3 = findViewById(R.id.relCD3);
        discount = findViewById(R.id.discount);
        buyPremium = findViewById(R.id.buyPremium);
        buyButton = findViewById(R.id.buyButton);
        adView = findViewById(R.id.adView);
        adContainerView = findViewById(R.id.adContainerS);
        sale = findViewById(R.id.sale);
        relnoads = findViewById(R.id.relAds);
        relsuitcase = findViewById(R.id.relsuitcase);
        save = findViewById(R.id.save);


        //Intent from the countdown

        position = getIntent().getIntExtra("position",0);

        adView = findViewById(R.id.adView);

        activeCD = sP.getInt("selectedCD", 0);
        themeID = sP.getInt("theme", 0);
        themeCD2 = sP.getInt("themeCD2", 0);
        themeCD3 = sP.getInt("themeCD3", 0);
        themes = getResources().getStringArray(R.array.bgthemes);

        try {
            billinghandler = new Handler(Looper.getMainLooper());

        }catch(Exception e){
            e.printStackTrace();
        }
        // For every theme except 47 the content view gets the transparent2 drawable wrapped in
        // CenterCropDrawable; with theme 47 the layout's own background is left as is.
        if (themeID != 47) {

            bg = R.drawable.transparent2;
            Drawable resource = ContextCompat.getDrawable(context, R.drawable.transparent2);

            findViewById(android.R.id.content).setBackground(new CenterCropDrawable(resource));
        }

        // The owned-state checks run one after another, so any single true flag is enough to grey
        // out its button; the legacy and premium cases also set adsRemoved, so the remove-ads
        // listener below is not attached.
        if(adsRemoved == true){
            buyButton.setText(getResources().getString(R.string.alladsremoved));
            buyButton.setAllCaps(false);
            buyButton.setClickable(false);
            buyButton.setEnabled(false);
        }

//if user already purchased
        if(adsRemovedOld == true){
            adsRemoved = true;
            buyButton.setText(getResources().getString(R.string.alladsremoved));
            buyButton.setAllCaps(false);
            buyButton.setClickable(false);
            buyButton.setEnabled(false);
        }
        if(hasPremium == true){
            adsRemoved = true;
            buyButton.setText(getResources().getString(R.string.alladsremoved));
            buyPremium.setText(getResources().getString(R.string.owned));
            buyPremium.setAllCaps(false);
            buyPremium.setClickable(false);
            buyButton.setEnabled(false);
        }
        // A legacy premium owner is treated as owning both products.
        if(hasPremiumOld == true) {
            adsRemoved = true;
            hasPremium = true;
            buyButton.setText(getResources().getString(R.string.alladsremoved));
            buyPremium.setText(getResources().getString(R.string.owned));
            buyPremium.setAllCaps(false);
            buyPremium.setClickable(false);
            buyButton.setEnabled(false);
        }
        // The interstitial is requested only when no purchase of either kind is recorded under any
        // key; otherwise interstitialAd stays null and trip1 opens its screen directly.
        if( (hasPremium == false) && (hasPremiumOld == false) && (adsRemoved == false) && (adsRemovedOld == false) ){
            loadInterAd();
        }

//Google payment

        // Implements PurchasesUpdatedListener interface. It's used in the following BillingClient builder to listen to updates regarding the purchases.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Only an OK result with a non-null list is processed, and within it only
                // purchases in the PURCHASED state, so pending purchases wait for a later update.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
                {
                    for(Purchase purchase : purchases)
                    {

                        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                            // Only the first product of each purchase is matched, since every flow
                            // launched here buys a single product.
                            String itemSku = purchase.getProducts().get(0);
                            if(itemSku.equals(getResources().getString(R.string.skuremoveads))){
                                savePreferences(getResources().getString(R.string.skuremoveads), true);
                                updateRemoveAdsButton();
                            }else if(itemSku.equals(getResources().getString(R.string.skupremium))){
                                // Premium also stores the remove-ads key, so both keys read true
                                // on the next launch.
                                savePreferences(getResources().getString(R.string.skupremium),true);
                                savePreferences(getResources().getString(R.string.skuremoveads),true);
                                updateButton(buyPremium,getResources().getString(R.string.owned), false);

                            }
                            // An unacknowledged purchase is acknowledged with its token; Play
                            // Billing refunds purchases that stay unacknowledged for a few days.
                            if(purchase.isAcknowledged() == false){
                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                            }

                        }
                    }
                }



            }
        };
// Initializing the BillingClient object on the onCreate() method.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

// Calling connectToGooglePlayBilling() on the onCreate() method so as to connect the app to Billing.
        connectToGooglePlayBilling();
        //Remove Ads
        if(adsRemoved == false){
            // Listeners are attached only for products not owned when the screen was built; a
            // purchase made here disables its button instead.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each tap sends a one-element product list, so the flow offers just that
                    // product.
                    List<String> skuList = new ArrayList<>();
                    skuList.add(getResources().getString(R.string.skuremoveads));

                    queryAndLaunchBillingFlow(skuList);

                }
            });
        }
        if(hasPremium == false){
            buyPremium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    List<String> skuList = new ArrayList<>();
                    skuList.add(getResources().getString(R.string.skupremium));

                    queryAndLaunchBillingFlow(skuList);
                }
            });
        }

        trip1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("82124","clicked on trip1");
                // With a loaded interstitial, the ad is shown and Settings1 is opened from its
                // dismiss callback; without one, Settings1 opens at once with a fade and this
                // screen finishes.
                if (interstitialAd != null) {
                    Log.d("82124","inter is not null");
                    if( (hasPremium == true) || (adsRemoved == true) ){
                    }else{
                        showInterstitial();
                        Log.d("82124","intersettings1 should be shown");
                    }
                } else {
                    startActivity(new Intent(view.getContext(),Settings1.class));
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    finish();
                }
            }
        });

        trip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // trip2 and trip3 open their screens directly and finish this one, so back from
                // them does not return here.
                Intent intent = new Intent(view.getContext(), SettingsCD2.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });

        trip3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), Settings3.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });

    }
    private void setUserTheme () {
        bg = Utils.getBackgroundTheme(this, context, bg, activeCD, themeID, themeCD2, themeCD3);
        Drawable d = ContextCompat.getDrawable(context, bg);
        findViewById(android.R.id.content).setBackground(new CenterCropDrawable(d));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * commit writes synchronously, so the value is stored before the method returns; the int and
     * boolean overloads below work the same way.
     */
    private void savePreferences(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(key, value);
        editor.commit();
    }

    private void activateAdsForTesting (boolean ads) {
        adsRemoved = ads;
        hasPremiumOld = ads;
        adsRemovedOld = ads;
    }

    /**
     * Falls back to opening Settings1 when no ad is held, so the tap still leads to the next
     * screen.
     */
    private void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            startActivity(new Intent(context, Settings1.class));
        }
    }
    /**
     * Sets the test device list globally before loading, then keeps the loaded ad in
     * interstitialAd. Every full-screen callback clears it, so an ad is shown at most once, and
     * only dismissal goes on to Settings1.
     */
    public void loadInterAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.d("82124", "loadinterad");
                List<String> testDeviceIds = new ArrayList<>();
                testDeviceIds.add("53EFB2CFBC588AB2224812A88BEC29F1");
                RequestConfiguration configuration =
                        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);

        InterstitialAd.load(this,adIDinterSettings, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("82124", "onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        interstitialAd = null;
                                        Intent intent = new Intent(context, Settings1.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        interstitialAd = null;
                                    }
                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        interstitialAd = null;
                                    }
                                });
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // On a failed load the field stays null, which makes trip1 open Settings1
                        // without an ad.
                        Log.i("82124", loadAdError.getMessage());
                        interstitialAd = null;
                    }
                });
    }
    private void loadBanner(){
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);
        // Start loading the ad into the ad view.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the width to dp, as the anchored adaptive size expects; for example, 1080 px at
        // density 2.625 gives 411 dp, with the cast dropping the fraction.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Builds one INAPP product entry per ID, queries their details asynchronously and launches the
     * purchase for the first result. A non-OK response or an empty list launches nothing, and the
     * outcome of a launched flow arrives in purchasesUpdatedListener.
     */
    private void queryAndLaunchBillingFlow(List<String> productIds) {
        // Query for available one-time purchases
        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        productIds.stream()
                                .map(productId ->
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(productId)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build())
                                .collect(Collectors.toList())
                )
                .build();

        billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Check if any product details were retrieved
                    if (!productDetailsList.isEmpty()) {
                        // Get the first available product details
                        ProductDetails productDetails = productDetailsList.get(0);

                        // Launch the billing flow for the selected product
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(Arrays.asList(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                .build()
                                ))
                                .build();

                        // Settings.this is needed because inside the listener this refers to the
                        // listener itself.
                        billingClient.launchBillingFlow(Settings.this, billingFlowParams);
                    }
                }
            }
        });
    }
    /**
     * Asks for both products in one query. For each product returned, it writes the formatted
     * price on that product's button and enables it, but only while the product is not owned; a
     * product missing from the response leaves its button text unchanged.
     */
    private void queryProductDetails() {

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>(2);
        String[] productIdList = new String[] { getResources().getString(R.string.skuremoveads) ,
                getResources().getString(R.string.skupremium) };

        for (String productId : productIdList) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            productList.add(product);
        }

        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        productList.stream().collect(Collectors.toList())
                )
                .build();

        // The callback may run off the main thread, which is why updateButton posts its work
        // through runOnUiThread.
        billingClient.queryProductDetailsAsync(queryParams, (billingResult, productDetailsList) -> {
            // Process the queried product details and show their prices on the buttons
            for (ProductDetails productDetails : productDetailsList) {
                String productId = productDetails.getProductId();

                if(productId.equals(getResources().getString(R.string.skuremoveads))) {
                    if (!adsRemoved) {
                        String productPriceGoogle = Objects.requireNonNull(productDetails.getOneTimePurchaseOfferDetails()).getFormattedPrice();
                        updateButton(buyButton, productPriceGoogle, true);
                    }
                } else if (productId.equals(getResources().getString(R.string.skupremium))) {
                    if (!hasPremium) {
                        String productPriceGoogle = Objects.requireNonNull(productDetails.getOneTimePurchaseOfferDetails()).getFormattedPrice();
                        updateButton(buyPremium, productPriceGoogle, true);
                    }

                }
            }
        });
    }

    /**
     * Returns at once when already connected or when another connection attempt holds the permit.
     */
    private void connectToGooglePlayBilling() {
        if (isBillingClientConnected)
            return;
        if(!connectionSemaphore.tryAcquire())
            return;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query product details and launch purchase flow here.
                    isBillingClientConnected = true;
                    // Prices are loaded only after a successful setup; on a failed setup the flag
                    // stays false and the permit is still released, so a later call can try again.
                    queryProductDetails();
                }
                connectionSemaphore.release();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The flag is cleared and the permit released before the retry is posted for 2000
                // ms later, so the retry can pass both early-return checks.
                isBillingClientConnected = false;
                connectionSemaphore.release();
                billinghandler.postDelayed(
                        Settings.this::connectToGooglePlayBilling,
                        2000L);
            }
        });
    }

    /**
     * Runs on the UI thread because purchase updates may arrive on a billing thread.
     */
    private void updateRemoveAdsButton () {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buyButton.setText(getResources().getString(R.string.alladsremoved));
                buyButton.setClickable(false);
                buyButton.setEnabled(false);
            }
        });
    }

    /**
     * Clickable and enabled are set together from one flag: true when showing a price, false when
     * showing an owned state.
     */
    private void updateButton (Button button, String text, boolean buttonClickable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.setText(text);
                button.setClickable(buttonClickable);
                button.setEnabled(buttonClickable);
            }
        });
    }

    private void activateAdsForTesting () {
        adsRemoved = false;
        hasPremium = false;
        hasPremiumOld = false;
        adsRemovedOld = false;
        adIDinterSettings = "ca-app-pub-3940256099942544/1033173712";
    }

    private void savePreferences(String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * Used for the purchase flags; the committed value is what onCreate reads on the next start.
     */
    private void savePreferences(String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }



    @Override
    public void onResume() {
        super.onResume();

    }
    /**
     * Coming back to a stopped screen finishes it and starts a fresh Settings, so onCreate rereads
     * the purchase flags and rebuilds the buttons.
     */
    @Override public void onRestart() {
        super.onRestart();
        finish();
        startActivity(new Intent(getApplicationContext(), Settings.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // After the default back handling finishes the activity, MainActivity is started
        // explicitly, so back leads there however this screen was reached.
        super.onBackPressed();
        goToMainAndFinish();
    }
    private void goToMainAndFinish() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }
}
