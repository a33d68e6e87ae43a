// Stand-in for the Stripe SDK (a payment service not to be had here). No payment is ever taken:
// a presented sheet ends in Canceled, unless a test's own call to setNextResult says otherwise.
package com.stripe.android.paymentsheet;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

public class PaymentSheet {
    private static PaymentSheetResult nextResult;
    private final PaymentSheetResultCallback callback;

    /**
     * The activity is ignored here. The real constructor registers for activity results, so it
     * must run before the activity is started.
     */
    public PaymentSheet(ComponentActivity activity, PaymentSheetResultCallback callback) {
        this.callback = callback;
    }

    /** For tests only: the result of the next sheet presented. */
    public static void setNextResult(PaymentSheetResult result) {
        nextResult = result;
    }

    public void presentWithPaymentIntent(String paymentIntentClientSecret, Configuration configuration) {
        final PaymentSheetResult result = nextResult != null ? nextResult : new PaymentSheetResult.Canceled();
        nextResult = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onPaymentSheetResult(result);
            }
        });
    }

    public static class Address {
        public Address(String city, String country, String line1, String line2, String postalCode, String state) {
        }
    }

    public static class BillingDetails {
        public BillingDetails(Address address, String email, String name, String phone) {
        }
    }

    public static class CustomerConfiguration {
        public CustomerConfiguration(String id, String ephemeralKeySecret) {
        }
    }

    /** The sheet's settings; the stand-in shows no sheet, so it keeps none of them. */
    public static class Configuration {
        public static class Builder {
            public Builder(String merchantDisplayName) {
            }

            public Builder allowsDelayedPaymentMethods(boolean allowsDelayedPaymentMethods) {
                return this;
            }

            public Builder customer(CustomerConfiguration customer) {
                return this;
            }

            public Builder defaultBillingDetails(BillingDetails defaultBillingDetails) {
                return this;
            }

            public Configuration build() {
                return new Configuration();
            }
        }
    }
}
