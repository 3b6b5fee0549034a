/*
 * Mutable holder for an order result: error code and message plus order id, goods id, price, unit
 * and a czmethod string. There is only the default constructor, so every field starts null or 0
 * until its setter runs.
 */
package com.draverex.sdk.data.model;

public class ServerOrder {
    private String czmethod;
    private int errorCode;
    private String errorMessage;
    private String goodsId;
    private String orderId;
    /**
     * A float like OrderInfo's price, so decimal amounts such as 0.99 are held as the nearest
     * float value, not exactly.
     */
    private float price;
    private String unit;

    public String getCzmethod() {
        return czmethod;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getOrderId() {
        return orderId;
    }

    public float getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public void setCzmethod(String czmethod) {
        this.czmethod = czmethod;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
