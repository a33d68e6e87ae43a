// Stand-in for the Stripe SDK (a payment service not to be had here): keeps the publishable key.
package com.stripe.android;

import android.content.Context;

public class PaymentConfiguration {
    static String publishableKey;

    public static void init(Context context, String publishableKey) {
        PaymentConfiguration.publishableKey = publishableKey;
    }
}
