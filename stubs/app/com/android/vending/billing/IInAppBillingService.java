/*
 * Stand-in for Google Play's in-app billing v3 interface (IInAppBillingService, an AIDL
 * interface the app builds from the store's .aidl file): the calls purchase/util/IabHelper makes,
 * and the Stub whose asInterface hands over the service that the app bound to.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /** The service side; the store's service returns one from onBind. */
    abstract class Stub extends Binder implements IInAppBillingService {

        public static IInAppBillingService asInterface(IBinder binder) {
            // A binder from another process gives null here; generated AIDL code wraps it in a
            // proxy.
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
        }
    }
}
