// Stand-in for the Play Store in-app billing client (billing service; no store here): it answers unpaid.
package com.tortara.billing.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

    private final List<Purchase> mPurchases;

    Inventory(List<Purchase> purchases) {
        mPurchases = purchases;
    }

    public Purchase getPurchase(String sku) {
        for (Purchase purchase : mPurchases)
            if (purchase.getSku().equals(sku))
                return purchase;
        return null;
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases);
    }
}
