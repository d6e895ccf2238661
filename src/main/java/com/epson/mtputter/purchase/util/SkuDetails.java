/*
 * Reads a product's id, price and title from billing's JSON; optString turns any absent field into
 * an empty string, and only JSON that cannot be parsed throws.
 */
package com.epson.mtputter.purchase.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app product's details, read from the JSON that billing returns.
 */
public class SkuDetails {
    String mItemType;
    String mSku;
    String mPrice;
    String mTitle;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        // The price is kept as the text billing sent, unparsed.
        mPrice = o.optString("price");
        mTitle = o.optString("title");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }
}
