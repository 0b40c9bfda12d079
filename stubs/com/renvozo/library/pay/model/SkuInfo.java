// Stand-in for the pay SDK's product details (the maker's pay SDK over Google Play): id, price and description.
package com.renvozo.library.pay.model;

public class SkuInfo {
    private final String productId;
    private final String price;
    private final String description;

    public SkuInfo(String productId, String price, String description) {
        this.productId = productId;
        this.price = price;
        this.description = description;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
