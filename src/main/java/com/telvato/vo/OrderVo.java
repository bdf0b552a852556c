/*
 * The order that a pay call reports back: the game's order id and the total amount.
 */
package com.telvato.vo;

public class OrderVo {

    private String orderId;
    private float orderAmount;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public float getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(float orderAmount) {
        this.orderAmount = orderAmount;
    }
}
