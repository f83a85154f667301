package com.tortatix.easdk_base.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.tortatix.easdk_base.bean.CreateOrderBean;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.res.ResourceUtil;
import com.tortatix.easdk_base.util.LogUtil;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK server's requests: form POSTs answered with a StandardBaseResult in JSON. The server's
 * address is the string resource ea_sdk_server, unless the system property easdk.server gives
 * another one (runs and tests point it at a server on this machine). Blocking: call off the main
 * thread. Returns null when no answer could be read.
 */
public class RequestManager {

    private static final String SERVER_PROPERTY = "easdk.server";

    public static StandardBaseResult<CreateOrderBean> createOrder(Context context, String playerId,
            String serverId, String roleId, String gameOrderId, String sku, String price,
            String priceMicros, String currency) {
        return post(context, "order/create", new TypeToken<StandardBaseResult<CreateOrderBean>>() {
                }.getType(),
                "player_id", playerId, "server_id", serverId, "role_id", roleId,
                "game_order_id", gameOrderId, "product_sku", sku, "price", price,
                "price_micros", priceMicros, "currency", currency);
    }

    /** Tells the server a Google Play purchase was made, so it can deliver the goods. */
    public static StandardBaseResult<Object> reportPurchase(Context context, String playerId,
            String serverId, String roleId, String orderId, String sku, String purchaseToken) {
        return post(context, "order/purchase", new TypeToken<StandardBaseResult<Object>>() {
                }.getType(),
                "player_id", playerId, "server_id", serverId, "role_id", roleId,
                "order_id", orderId, "product_sku", sku, "purchase_token", purchaseToken);
    }

    /** Posts the name/value pairs as a form to path under the server's address. */
    private static <T> StandardBaseResult<T> post(Context context, String path, Type resultType,
            String... pairs) {
        String server = System.getProperty(SERVER_PROPERTY,
                ResourceUtil.getString(context, "ea_sdk_server"));
        List<NameValuePair> form = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        HttpPost request = new HttpPost(server + path);
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
            String body = EntityUtils.toString(client.execute(request).getEntity(), "UTF-8");
            LogUtil.debug("RequestManager---" + path + ": " + body);
            return new Gson().fromJson(body, resultType);
        } catch (IOException | JsonParseException e) {
            LogUtil.error("RequestManager---" + path + " failed: " + e);
            return null;
        }
    }
}
