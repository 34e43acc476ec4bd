package com.prirevik.rpg.purchasing;

import com.prirevik.a.a.g;
import com.prirevik.rpg.RPGMain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A store's purchasing. Knows the game's products and their default costs.
 */
public abstract class AbstractPurchasing {
    /** The game's product ids and their default costs. */
    private static final Map<String, String> PRODUCT_COSTS = new LinkedHashMap<String, String>();

    static {
        PRODUCT_COSTS.put("gems_small", "$0.99");
        PRODUCT_COSTS.put("gems_medium", "$4.99");
        PRODUCT_COSTS.put("gems_large", "$19.99");
        PRODUCT_COSTS.put("vip_month", "$9.99");
    }

    protected RPGMain game;
    protected boolean isPurchasingSetup;
    /** The product ids whose purchases are being verified or consumed. */
    protected Collection<String> inProcessPurchases = new ArrayList<String>();

    public Collection<String> getProductIds() {
        return PRODUCT_COSTS.keySet();
    }

    /** The cost the game shows before the store gives one, e.g. "$4.99"; null for an unknown product. */
    public String getDefaultProductCost(String productID) {
        return PRODUCT_COSTS.get(productID);
    }

    public abstract String getProductCost(String productID);

    public abstract void initializePurchasing();

    public abstract void setupGruntListeners() throws g;

    public abstract IPurchasing$PurchaseErrorState startPurchase(String productID, String entryPoint, String purchaseID);
}
