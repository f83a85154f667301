/*
 * Stand-in for the EA SDK's order server (a game's server, not part of this app). A small HTTP
 * server on 127.0.0.1 that answers the form POSTs RequestManager sends, in its JSON shape
 * {"code": 0, "msg": "ok", "result": ...}: order/create makes a new order id for each request,
 * order/purchase records a purchase report. Point the app at it with the system property
 * easdk.server set to url(). Run alone: prints its address and serves until standard input ends.
 */
package com.tortatix.easdk_server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OrderServer {
    private final HttpServer server;
    private final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> purchases = new CopyOnWriteArrayList<>();

    private OrderServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on an ephemeral port of 127.0.0.1. */
    public static OrderServer start() throws IOException {
        OrderServer orderServer = new OrderServer(
                HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
        orderServer.server.createContext("/order/create", orderServer::createOrder);
        orderServer.server.createContext("/order/purchase", orderServer::recordPurchase);
        orderServer.server.start();
        return orderServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Each order request, with the order id it was given under "order_id". */
    public List<Map<String, String>> orders() {
        return orders;
    }

    /** Each purchase report, as sent. */
    public List<Map<String, String>> purchases() {
        return purchases;
    }

    private void createOrder(HttpExchange exchange) throws IOException {
        Map<String, String> order = form(exchange);
        String orderId = "EA" + (100000 + orders.size() + 1);
        order.put("order_id", orderId);
        orders.add(order);
        answer(exchange, "{\"code\":0,\"msg\":\"ok\",\"result\":{\"order_id\":\"" + orderId + "\"}}");
    }

    private void recordPurchase(HttpExchange exchange) throws IOException {
        purchases.add(form(exchange));
        answer(exchange, "{\"code\":0,\"msg\":\"ok\",\"result\":null}");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        OrderServer orderServer = start();
        System.out.println("easdk order server on " + orderServer.url());
        System.in.transferTo(OutputStream.nullOutputStream());
        orderServer.stop();
    }
}
