// Stand-in for the host app framework's payment channel base: the host starts a payment with pay.
package io.dcloud.feature.payment;

import android.content.Context;

public abstract class AbsPaymentChannel {
    public interface PaymentListener {
        void onSuccess(PaymentResult result);

        void onError(int code, String message);
    }

    public String id;
    public String description;
    public boolean serviceReady;
    protected PaymentListener mListener;

    public void init(Context context) {
    }

    public void pay(String statement, PaymentListener listener) {
        mListener = listener;
        request(statement);
    }

    protected abstract void request(String pStatement);

    protected abstract void installService();
}
