package com.tortatix.easdk_base.bean;

/** The result of an order request: the SDK server's id for the new order. */
public class CreateOrderBean {

    private String order_id;

    public String getOrder_id() {
        return order_id;
    }

    @Override
    public String toString() {
        return "CreateOrderBean{order_id=" + order_id + "}";
    }
}
