/*
 * Runs StripePay payments end to end. The pay helper builds the TransparentActivity that pay
 * starts and runs it until it finishes. It then destroys the activity and expects exactly one
 * listener answer. The tests check the channel's id and description, the error for a statement
 * without publishKey, and how Canceled, Completed and Failed sheet results reach the listener.
 * They also check that a PAY_SUCCESS local broadcast after destroy produces no answer.
 */
package io.dcloud.feature.payment.stripe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PaymentSheetResult;

import io.dcloud.application.DCLoudApplicationImpl;
import io.dcloud.common.constant.DOMException;
import io.dcloud.feature.payment.AbsPaymentChannel;
import io.dcloud.feature.payment.PaymentResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StripePayTest {
    /**
     * Relaxed JSON with unquoted keys and single quotes; it carries the publishKey that the
     * refusal test leaves out.
     */
    private static final String STATEMENT = "{publishKey: 'pk_test', paymentIntent: 'pi_secret', merchantName: 'Shop',"
            + " billingDetails: {name: 'Ann', address: {city: 'Oslo', country: 'NO'}}}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<>();
    private final StripePay channel = new StripePay();

    @Before
    public void setUp() {
        // The application holder gets the app before the channel is initialised.
        DCLoudApplicationImpl.self().onCreate(app);
        channel.init(app);
    }

    /** Starts a payment as the host does and runs the activity it starts until it is destroyed. */
    private String pay(String statement) {
        channel.pay(statement, new AbsPaymentChannel.PaymentListener() {
            public void onSuccess(PaymentResult result) {
                answers.add("success " + result.rawDataJson);
            }

            public void onError(int code, String message) {
                answers.add("error " + code + " " + message);
            }
        });
        // The started intent carries the class_name extra that TransparentActivity reads to build
        // its presenter.
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<TransparentActivity> controller =
                Robolectric.buildActivity(TransparentActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Every path, refusal or sheet result, must finish the activity.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Idling again after destroy lets any late answer arrive, so the count check also catches
        // a second answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        return answers.remove(0);
    }

    @Test
    public void initNamesChannel() {
        assertEquals("stripe", channel.id);
        assertEquals("Stripe", channel.description);
    }

    @Test
    public void statementWithoutPublishKeyIsRefused() {
        assertEquals("error -7 " + DOMException.MSG_BUSINESS_PARAMETER_HAS_NOT, pay("{paymentIntent: 'pi_secret'}"));
    }

    @Test
    public void sheetResultReachesListener() {
        // Without setNextResult the sheet ends Canceled, which maps to -2 and the user-cancel
        // message.
        assertEquals("error -2 " + DOMException.MSG_USER_CANCEL, pay(STATEMENT));
        // setNextResult affects one sheet only, since presentWithPaymentIntent clears it after
        // use.
        PaymentSheet.setNextResult(new PaymentSheetResult.Completed());
        assertEquals("success {\"paymentIntent\":\"pi_secret\"}", pay(STATEMENT));
        PaymentSheet.setNextResult(new PaymentSheetResult.Failed(new Exception("card declined")));
        // A failure maps to -100 with the exception's message.
        assertEquals("error -100 card declined", pay(STATEMENT));
    }

    @Test
    public void receiverIsGoneAfterActivityIsDestroyed() {
        pay(STATEMENT);
        // pay already removed its own answer, so any answer now could only come from a receiver
        // still registered after destroy.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("PAY_SUCCESS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answers.isEmpty());
    }
}
