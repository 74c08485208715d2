/*
 * Stand-in for Google Play's in-app billing service interface (the AIDL
 * com.android.vending.billing.IInAppBillingService, version 3), which an app binds to on a device
 * with the Play Store. Same methods and Bundle keys, as a plain Java interface.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
