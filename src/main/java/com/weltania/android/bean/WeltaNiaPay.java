/*
 * Holds the payment data the game hands to the channel's onPayment: product, price, currency, role
 * and server details, all kept as text and set one by one. Only the price and the order number can
 * be read back. The order number is what onPaymentSuccess returns to the game as its message.
 */
package com.weltania.android.bean;

/**
 * 支付信息。游戏服务器的订单号放在扩展信息里，渠道以订单号读取
 */
public class WeltaNiaPay {

    /**
     * Holds the game server order number; getOrderNum returns this same field, so the two names
     * refer to one value.
     */
    private String extInfo;
    private String productId;
    private String productName;
    private String productDesc;
    private String productCount;
    /**
     * Stored exactly as given; neither the amount nor the currency is parsed or checked here.
     */
    private String productPrice;
    private String currencyName;
    private String exchangeRate;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String balance;
    private String createTime;
    private String partyName;
    private String roleLevel;
    private String rolePower;
    private String vipLevel;

    /**
     * Setters only assign, so any field left unset stays null.
     */
    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getOrderNum() {
        // Returns null if setExtInfo was never called, and that null then becomes the success
        // message sent to the game.
        return extInfo;
    }
}
