/*
 * Mutable value for one purchase order: user, server and order ids, game and Google goods ids,
 * price and unit, pass-through extra data, and purchase fields. The two argument constructors fill
 * only the request side; orderId, purchaseCode and purchaseData stay null until their setters are
 * called. The seven-argument constructor fixes the unit to "USD", while the eight-argument one
 * takes it from the caller.
 */
package com.draverex.sdk.data.model;

public class OrderInfo {
    private String cpOrderId;
    private String extData;  // 透传数据
    private String gameGoodsId;
    /**
     * Stored as a float, so many decimal prices are not exact: 0.99f holds the nearest float,
     * about 0.9900000095, which shows if the value is widened or printed with many digits.
     */
    private float goodsPrice;
    private String goodsPriceUnit;
    private String googleGoodsId;
    /**
     * Kept apart from cpOrderId; no constructor sets it, only setOrderId.
     */
    private String orderId;
    private String purchaseCode;
    private String purchaseData;
    private String serverId;
    private String uid;

    /**
     * Leaves every String null and the price 0; unlike the argument constructors it does not set
     * the unit to "USD", so goodsPriceUnit is null until set.
     */
    public OrderInfo() {
    }

    /**
     * Fixes the unit to "USD" whatever currency the price is really in; callers with another
     * currency need the eight-argument form.
     */
    public OrderInfo(String uid, String serverId, String cpOrderId, String gameGoodsId, String googleGoodsId,
                     float goodsPrice, String extData) {
        this.uid = uid;
        this.serverId = serverId;
        this.cpOrderId = cpOrderId;
        this.gameGoodsId = gameGoodsId;
        this.googleGoodsId = googleGoodsId;
        this.goodsPrice = goodsPrice;
        this.extData = extData;
        this.goodsPriceUnit = "USD";
    }

    /**
     * Takes the unit as given, with no check, so passing null leaves goodsPriceUnit null instead
     * of falling back to "USD".
     */
    public OrderInfo(String uid, String serverId, String cpOrderId, String gameGoodsId, String googleGoodsId,
                     float goodsPrice, String extData, String goodsPriceUnit) {
        this.uid = uid;
        this.serverId = serverId;
        this.cpOrderId = cpOrderId;
        this.gameGoodsId = gameGoodsId;
        this.googleGoodsId = googleGoodsId;
        this.goodsPrice = goodsPrice;
        this.extData = extData;
        this.goodsPriceUnit = goodsPriceUnit;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getExtData() {
        return extData;
    }

    public String getGameGoodsId() {
        return gameGoodsId;
    }

    public float getGoodsPrice() {
        return goodsPrice;
    }

    public String getGoodsPriceUnit() {
        return goodsPriceUnit;
    }

    public String getGoogleGoodsId() {
        return googleGoodsId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getServerId() {
        return serverId;
    }

    public String getUid() {
        return uid;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setGameGoodsId(String gameGoodsId) {
        this.gameGoodsId = gameGoodsId;
    }

    public void setGoodsPrice(float goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setGoodsPriceUnit(String goodsPriceUnit) {
        this.goodsPriceUnit = goodsPriceUnit;
    }

    public void setGoogleGoodsId(String googleGoodsId) {
        this.googleGoodsId = googleGoodsId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPurchaseCode(String purchaseCode) {
        this.purchaseCode = purchaseCode;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
