/*
 * Write-only payment result for the game: every field has only a setter and is read only when
 * objToStr serialises it. Amount and currency travel as strings, exactly as the caller supplies
 * them.
 */
package com.pritatix.sdk.bean;

import com.pritatix.sdk.util.JsonUtil;

/**
 * 支付回调给游戏的 json
 */
public class PayBackBean {
    /** 状态 1:成功 2:失败 */
    private String status;
    private String resultMsg;
    /** 平台订单号 */
    private String pritatixNo;
    /** 游戏订单号 */
    private String gameOrder;
    private String money;
    private String currency;
    private String productId;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public void setPritatixNo(String pritatixNo) {
        this.pritatixNo = pritatixNo;
    }

    public void setGameOrder(String gameOrder) {
        this.gameOrder = gameOrder;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * 转为 json 字符串（null 字段不输出）
     */
    public String objToStr() {
        // Same shared JsonUtil path as LoginBackBean, so both payloads are built alike.
        return JsonUtil.getInstance().toJson(this);
    }
}
