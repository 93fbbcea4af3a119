/* Stand-in for the Google Play in-app billing helper's inventory (a billing service, not rebuilt here). */
package com.google.android.trivialdrive.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }
}
