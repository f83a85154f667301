package com.tortatix.easdk_pay.google_play;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.net.BaseNetTask;
import com.tortatix.easdk_base.net.RequestManager;
import com.tortatix.easdk_base.util.LogUtil;

/**
 * Hands one Google Play purchase to the SDK server. Once the server has it, the purchase is
 * consumed (when needConsume) and the pay callback gets success; if the server does not take it,
 * the pay callback gets a failure and the purchase stays owned, to be delivered again later. Every
 * path ends with finishCallback.onFinished().
 */
public class PurchaseTask extends BaseNetTask {

    private final Purchase purchase;

    private final String playerId, orderId, roleId, serverId;

    private final BillingClient billingClient;

    private final PurchaseFinishCallback finishCallback;

    private final boolean needConsume;

    /** True for a purchase found already owned rather than just bought (its orderId is ""). */
    private final boolean isAlreadyOwned;

    public PurchaseTask(Context context, Purchase purchase, String playerId, String orderId,
            String roleId, String serverId, BillingClient billingClient,
            PurchaseFinishCallback finishCallback, boolean needConsume, boolean isAlreadyOwned) {
        super(context);
        this.purchase = purchase;
        this.playerId = playerId;
        this.orderId = orderId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.billingClient = billingClient;
        this.finishCallback = finishCallback;
        this.needConsume = needConsume;
        this.isAlreadyOwned = isAlreadyOwned;
    }

    @Override
    protected Object doInBackground(Object... params) {
        LogUtil.debug("PurchaseTask---report " + (isAlreadyOwned ? "owned" : "new") + " purchase "
                + purchase.getSku() + ", order id " + orderId);
        return RequestManager.reportPurchase(context, playerId, serverId, roleId, orderId,
                purchase.getSku(), purchase.getPurchaseToken());
    }

    @Override
    protected void onSuccess(StandardBaseResult result) {
        super.onSuccess(result);
        if (!needConsume) {
            paySuccess();
            return;
        }
        billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                // The server has the purchase already, so a failed consume is only logged.
                LogUtil.debug("PurchaseTask---consume " + purchaseToken + ": " + responseCode);
                paySuccess();
            }
        });
    }

    @Override
    protected void onFailure(StandardBaseResult result) {
        super.onFailure(result);
        payFail();
    }

    @Override
    protected void onError() {
        super.onError();
        payFail();
    }

    private void paySuccess() {
        IEASdkAPICallback.ISdkPayCallback payCallback = PayCallbackManager.getInstance().getPayCallback();
        if (payCallback != null) {
            payCallback.onPaySuccess();
        }
        finishCallback.onFinished();
    }

    private void payFail() {
        IEASdkAPICallback.ISdkPayCallback payCallback = PayCallbackManager.getInstance().getPayCallback();
        if (payCallback != null) {
            payCallback.onPayFail();
        }
        finishCallback.onFinished();
    }

    public interface PurchaseFinishCallback {

        void onFinished();
    }
}
