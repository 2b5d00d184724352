package com.orange.appsplus.util;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * Stands in, under Robolectric on recent SDKs, for the platform SMS service that SmsManager asks for
 * the subscription and hands multipart messages to (the host has no SMS service): the default
 * subscription is used and the message is recorded as Robolectric records the other sending methods.
 */
@Implements(SmsManager.class)
public class ShadowSmsSending extends ShadowSmsManager {

    @Implementation
    protected int getSubscriptionId() {
        return getDefaultSmsSubscriptionId();
    }

    @Implementation
    @Override
    protected void sendMultipartTextMessage(String pDestination, String pService, ArrayList<String> pParts,
            ArrayList<PendingIntent> pSentIntents, ArrayList<PendingIntent> pDeliveryIntents) {
        sendMultipartTextMessage(pDestination, pService, pParts, pSentIntents, pDeliveryIntents, 0L);
    }
}
