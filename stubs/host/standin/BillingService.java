/*
 * Stand-in for Google Play's in-app billing service, which is not rebuilt here. The app binds to
 * it through Robolectric as to the store's service. It answers unpaid: the store's product, its
 * title and price, comes back; no purchase is owned; a buy ends with billing unavailable (3); a
 * restore finds nothing. Only a test's own call, setOwned(true), makes it answer that the item is
 * already owned (7), as the store does for a bought item; it signs nothing. It prints a line each
 * time the app asks for the owned items.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingService extends IInAppBillingService.Stub {

    static final String PACKAGE = "com.android.vending";
    static final String PRODUCT = "com.epson.mtputter.measurement";

    private static boolean owned;

    /** Puts the store's billing service and a Google account on the device. */
    public static void install(Application app) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PACKAGE;
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PACKAGE, info.serviceInfo.name), new BillingService());
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
        owned = false;
    }

    /** For a test's own call only: the store then holds the item as bought. */
    public static void setOwned(boolean bought) {
        owned = bought;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only API version 3 and the type "inapp" count as supported in this stub; the store also
        // supports later versions and "subs".
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (sku.equals(PRODUCT)) {
                try {
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("title", "Putter measurement").put("price", "$9.99").toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle answer = response(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(owned && sku.equals(PRODUCT) ? 7 : 3);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        System.out.println("billing: owned items asked");
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // Type and continuation token are ignored here: the item is listed for any type, in one
        // page, where the store lists only purchases of the asked type.
        if (owned) {
            items.add(PRODUCT);
            data.add("{\"productId\":\"" + PRODUCT + "\",\"purchaseState\":0}");
            signatures.add("");
        }
        Bundle answer = response(0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
