// Stand-in for Google Play Billing's QueryProductDetailsResult: the details found and the products not fetched.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;
    private final List<QueryProductDetailsParams.Product> unfetchedProductList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList, List<QueryProductDetailsParams.Product> unfetchedProductList) {
        this.productDetailsList = productDetailsList;
        this.unfetchedProductList = unfetchedProductList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }

    public List<QueryProductDetailsParams.Product> getUnfetchedProductList() {
        return unfetchedProductList;
    }
}
