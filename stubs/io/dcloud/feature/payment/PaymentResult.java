// Stand-in for the host app framework's payment result.
package io.dcloud.feature.payment;

public class PaymentResult {
    public final AbsPaymentChannel channel;
    public String rawDataJson;

    public PaymentResult(AbsPaymentChannel channel) {
        this.channel = channel;
    }
}
