/*
 * Builds one SimInfo per active SIM subscription, read from the platform subscription service.
 * getActiveSimInfos has SafeServiceCaller run getActiveSubscriptionInfoList on that service, then
 * maps each SubscriptionInfo to a SimInfo in list order.
 */
package com.yandex.metrica.impl.subscription;

import android.annotation.TargetApi;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.yandex.metrica.DoNotInline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@TargetApi(23)
@DoNotInline
public final class SubscriptionInfoProvider {

    public static final SubscriptionInfoProvider INSTANCE = new SubscriptionInfoProvider();

    /**
     * Private, so callers use INSTANCE or the static method.
     */
    private SubscriptionInfoProvider() {
    }

    public static final List<SimInfo> getActiveSimInfos(Context context) {
        // The lambda runs on the service found under "telephony_subscription_service"; the two
        // other strings describe the call and the manager type to SafeServiceCaller.
        List<SubscriptionInfo> activeSubscriptionInfoList = SafeServiceCaller.call(
                (SubscriptionManager manager) -> manager.getActiveSubscriptionInfoList(), context,
                "telephony_subscription_service",
                "getting active subcription info list", "SubscriptionManager");
        List<SimInfo> simInfos;
        if (activeSubscriptionInfoList != null) {
            // Capacity comes from collectionSizeOrDefault, with 10 passed as the fallback value.
            simInfos = new ArrayList<>(
                    CollectionUtils.INSTANCE.collectionSizeOrDefault(activeSubscriptionInfoList, 10));

            // Iteration keeps the subscription order, so the first SimInfo matches the first
            // active subscription.
            Iterator<SubscriptionInfo> subscriptionIterator = activeSubscriptionInfoList.iterator();
            while (subscriptionIterator.hasNext()) {
                SubscriptionInfo sub = subscriptionIterator.next();
                CharSequence carrierName = sub.getCarrierName();
                // From API 29 the MCC and MNC are read through SubscriptionInfoCompat instead of
                // the int getters. Roaming is true only when data roaming is
                // DATA_ROAMING_ENABLE. A null carrier name stays null.
                simInfos.add(
                        new SimInfo(
                                SafeServiceCaller.isAtLeast(29)
                                        ? SubscriptionInfoCompat.getMcc(sub)
                                        : Integer.valueOf(sub.getMcc()),
                                SafeServiceCaller.isAtLeast(29)
                                        ? SubscriptionInfoCompat.getMnc(sub)
                                        : Integer.valueOf(sub.getMnc()),
                                sub.getDataRoaming() == SubscriptionManager.DATA_ROAMING_ENABLE,
                                carrierName != null ? carrierName.toString() : null)
                );
            }
        } else {
            // A null lookup result is turned into CollectionUtils' empty list, so the method does
            // not pass that null on to callers.
            simInfos = CollectionUtils.INSTANCE.emptyList();
        }
        return simInfos;
    }
}
