/*
 * Runs one in-app purchase of a single product as a dimmed activity. It connects to Google Play
 * Billing, queries the product's details, asks the SDK server to create an order, launches the
 * billing flow, and hands the resulting purchase to PurchaseTask. Each step starts from the
 * previous step's asynchronous callback, so the order is fixed. Product and game identifiers
 * arrive as intent extras in onCreate and stay in fields that every later step reads; orderId is
 * set only once the server order succeeds. Failure and cancel paths report to the pay callback
 * when one is set, then close the activity.
 */
package com.tortatix.easdk_pay.google_play;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.bean.CreateOrderBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.BaseNetTask;
import com.tortatix.easdk_base.net.RequestManager;
import com.tortatix.easdk_base.res.ResourceUtil;
import com.tortatix.easdk_base.util.LogUtil;
import com.tortatix.easdk_base.util.ToastUtil;
import com.tortatix.easdk_base.ui.BaseActivity;
import com.tortatix.easdk_base.ui.view.LoadingDialog;
import com.tortatix.easdk_interface.ActivityCollector;

import java.util.ArrayList;
import java.util.List;

public class GooglePurchaseActivity extends BaseActivity implements PurchasesUpdatedListener {

    /**
     * Fetched in onCreate from PayCallbackManager and may be null, so every use is guarded.
     */
    private IEASdkAPICallback.ISdkPayCallback payCallback;

    /**
     * All except orderId are copied from intent extras in onCreate; orderId is set by
     * CreateOrderTask.onSuccess and read by the OK branch of onPurchasesUpdated.
     */
    private String gameOrderId, gameServerId, gameRoleId, playerId, orderId;

    private String productSku;

    /**
     * Built in onCreate with this activity as its purchase listener; endBillingConnection ends it
     * and clears it to null.
     */
    private BillingClient billingClient;

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.getInstance().addActivity(this);

        // An alpha of 150 out of 255 gives black at about 59% opacity, which dims the screen
        // behind this activity.
        setBackgroundColor(Color.argb(150, 0, 0, 0));

        payCallback = PayCallbackManager.getInstance().getPayCallback();

        // A missing extra yields null. productSku is relied on by queryProductDetails, the billing
        // flow and the owned-purchase lookup.
        productSku = getIntent().getStringExtra("product_sku");
        gameOrderId = getIntent().getStringExtra("game_order_id");
        gameServerId = getIntent().getStringExtra("game_server_id");
        gameRoleId = getIntent().getStringExtra("game_role_id");
        playerId = getIntent().getStringExtra("player_id");

        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .build();
        // Connection is asynchronous: nothing else uses billing until onBillingSetupFinished
        // reports OK, which starts the product query.
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(
                    @BillingClient.BillingResponse int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {

                    queryProductDetails();

                } else {
                    callBackFailedAndClose("onBillingSetupFinished: billingResponseCode != OK");
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection at any point ends the purchase as a failure and does not
                // reconnect.
                callBackFailedAndClose("onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Shows a loading dialog while the one INAPP product is queried, then dismisses it in the
     * response callback. On success, the first returned SkuDetails starts CreateOrderTask.
     */
    private void queryProductDetails() {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        // The dialog is not cancelable, so it stays up until the response callback dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        List<String> skuList = new ArrayList<>();
        skuList.add(productSku);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(
                params.build(),
                new SkuDetailsResponseListener() {

                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {

                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        // The response code is checked first, then the list. Only when both pass
                        // does skuDetailsList.get(0), the single requested product, go to the
                        // server order task.
                        if (responseCode != BillingClient.BillingResponse.OK) {
                            callBackFailedAndClose("queryProductDetails:BillingClient.BillingResponse is not OK.");
                        } else if (skuDetailsList == null || skuDetailsList.size() == 0) {
                            callBackFailedAndClose("queryProductDetails:skuDetailsList is null or empty.");
                        } else {
                            //  请求服务器下单
                            new CreateOrderTask(GooglePurchaseActivity.this, skuDetailsList.get(0)).execute();
                        }
                    }
                });
    }

    /**
     * Billing's result callback after launchBillingFlow, with three outcomes. ITEM_ALREADY_OWNED
     * looks up an existing purchase of productSku to finish it. Any other non-OK code reports
     * cancel or failure. OK passes the first purchase, together with orderId, to PurchaseTask.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // onDestroy may already have ended and cleared the client; a null or unready client fails
        // and closes.
        if (billingClient == null || !billingClient.isReady()) {
            callBackFailedAndClose("onPurchasesUpdated: mBillingClient == null || !mBillingClient.isReady()");
            return;
        }

        if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            // Reads the owned INAPP purchases and takes the first one whose SKU equals productSku.
            // For example, owned SKUs [a, b] with productSku b pick b.
            List<Purchase> purchaseList = billingClient.queryPurchases(
                    BillingClient.SkuType.INAPP).getPurchasesList();
            //查询到本次的购买产品
            Purchase purchase = null;
            for (Purchase p : purchaseList) {
                if (productSku.equals(p.getSku())) {
                    purchase = p;
                    break;
                }
            }
            // A match goes to PurchaseTask with an empty order id where the OK path passes
            // orderId, and its last flag is true where the OK path passes false.
            if (purchase != null) {
                //处理已拥有的购买
                new PurchaseTask(GooglePurchaseActivity.this, purchase, playerId, "", gameRoleId, this.gameServerId,
                        billingClient,
                        new PurchaseTask.PurchaseFinishCallback() {

                            @Override
                            public void onFinished() {
                                close();
                            }
                        },
                        true, true
                ).execute();
            } else {
                // No owned purchase matched, so the outcome is reported as a cancel and the
                // ea_pay_purchase_again string is shown as a toast.
                if (payCallback != null) {
                    payCallback.onPayCancel();
                }
                close();
                ToastUtil.getInstance(GooglePurchaseActivity.this).show(
                        ResourceUtil.getString(this, "ea_pay_purchase_again"));
            }
        } else if (responseCode != BillingClient.BillingResponse.OK) {
            LogUtil.error("GooglePurchaseActivity---购买失败");
            if (payCallback != null) {
                // USER_CANCELED maps to onPayCancel; every other non-OK code maps to onPayFail.
                if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
                    payCallback.onPayCancel();
                } else {
                    payCallback.onPayFail();
                }
            }
            close();
        } else {
            // Only the first purchase in the list is handed on, with the server orderId set
            // earlier by CreateOrderTask.onSuccess.
            LogUtil.debug("GooglePurchaseActivity---Purchase successful. Purchase is :" + purchases.get(0).getSku());
            //购买成功
            new PurchaseTask(
                    GooglePurchaseActivity.this, purchases.get(0), playerId, orderId,
                    gameRoleId, this.gameServerId,
                    billingClient,
                    new PurchaseTask.PurchaseFinishCallback() {

                        @Override
                        public void onFinished() {
                            close();
                        }
                    },
                    true, false
            ).execute();
        }
    }

    /**
     * Server request that creates an order for the queried product. It sends player, server, role,
     * game order id, SKU, and Play's display price, micros price and currency. On success it
     * stores orderId and launches the Play billing flow; onError and onFailure both fail and
     * close.
     */
    private class CreateOrderTask extends BaseNetTask {

        private SkuDetails skuDetails;

        private Context context;

        public CreateOrderTask(Context context, SkuDetails skuDetails) {
            super(context);
            this.context = context;
            this.skuDetails = skuDetails;
            LogUtil.debug("GooglePurchaseActivity---queryResult skuDetails: " + skuDetails);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Delegates to requestOrder and returns its StandardBaseResult to BaseNetTask.
            return requestOrder(params);
        }

        protected StandardBaseResult<CreateOrderBean> requestOrder(Object... params) {
            // The micros amount becomes a string by concatenation: a price of 0.99 is 990000
            // micros, sent as "990000".
            return RequestManager.createOrder(context, playerId,
                    gameServerId,
                    gameRoleId,
                    gameOrderId, productSku,
                    skuDetails.getPrice(), skuDetails.getPriceAmountMicros() + "",
                    skuDetails.getPriceCurrencyCode());
        }

        @Override
        protected void onError() {
            super.onError();
            callBackFailedAndClose("Sdk Server Order Error: onError().");
        }

        @Override
        protected void onSuccess(StandardBaseResult result) {
            super.onSuccess(result);
            // The untyped result is cast to CreateOrderBean. orderId must be stored before the
            // flow launches, because the OK branch of onPurchasesUpdated reads it.
            orderId = ((CreateOrderBean) result.getResult()).getOrder_id();
            //服务器返回成功，拉起GooglePlay支付界面
            LogUtil.debug("GooglePurchaseActivity---Order success,now start play to pay! orderid=" + orderId);
            // Billing may have disconnected or been ended while the server request ran, so
            // readiness is checked again before launching.
            if (billingClient == null || !billingClient.isReady()) {
                callBackFailedAndClose("launchBillingFlow: mBillingClient == null || !mBillingClient.isReady()");
                return;
            }

            //开始购买
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSku(productSku)
                    .setType(BillingClient.SkuType.INAPP)
                    .setAccountId(playerId)
                    .build();
            // The flow's outcome arrives asynchronously in onPurchasesUpdated, not here.
            billingClient.launchBillingFlow(GooglePurchaseActivity.this, flowParams);
        }

        @Override
        protected void onFailure(StandardBaseResult result) {
            super.onFailure(result);
            callBackFailedAndClose("Sdk Server Order Error: " + result.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing connection whenever the activity is destroyed.
        endBillingConnection();
    }

    private void endBillingConnection() {
        // Only a ready client is ended and then cleared to null. Later null checks in
        // onPurchasesUpdated and CreateOrderTask.onSuccess treat a cleared client as unavailable.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Shared failure exit, used for setup, disconnect, query, server-order and readiness failures.
     * It logs the reason, reports onPayFail when a callback is set, then closes.
     */
    private void callBackFailedAndClose(String errorMsg) {
        LogUtil.error("GooglePurchaseActivity---callBackFailedAndClose: " + errorMsg);
        if (payCallback != null) {
            payCallback.onPayFail();
        }
        close();
    }
}
