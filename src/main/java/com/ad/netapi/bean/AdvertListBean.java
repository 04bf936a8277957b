/*
 * Holds one configured advert's id and productId; AdReportManager.getRewardProductId uses it to
 * map an advert id to its product.
 */
package com.ad.netapi.bean;

/**
 * 广告配置中的一条广告
 */
public class AdvertListBean {
    private String advertId;
    private int productId;

    public String getAdvertId() {
        return advertId;
    }

    public void setAdvertId(String advertId) {
        this.advertId = advertId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
