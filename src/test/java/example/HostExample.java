/*
 * Drives plugin modules as the host framework would, reading a calls file one line at a time.
 * After starting the application holder and the OneSignal app proxy, run dispatches each line. A
 * notification line taps a notification, a StripePay line starts a payment and runs the activity
 * it opens, and any other line calls a UniJSMethod on a cached module. Answers collect in a
 * blocking queue, and waitForAnswer prints the first within five seconds before the next line
 * runs.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.nornefen.onesignal.OneSignalModuleAppProxy;
import com.onesignal.OneSignal;

import io.dcloud.application.DCLoudApplicationImpl;
import io.dcloud.feature.payment.AbsPaymentChannel;
import io.dcloud.feature.payment.PaymentResult;
import io.dcloud.feature.payment.stripe.StripePay;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host app framework's part under Robolectric: runs the calls file named by -Dcalls, one
 * call a line, and prints each answer. Run: mvn -B -q test -Dtest=HostExample -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance for each module class, so state such as an earlier init persists for later
     * lines naming the same class.
     */
    private final Map<String, UniModule> modules = new HashMap<>();
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    /**
     * Created and initialised on the first payment line, then reused.
     */
    private StripePay channel;

    @Test
    public void run() throws Exception {
        // The application holder and the OneSignal proxy are started before any line runs, as the
        // host does at app start.
        DCLoudApplicationImpl.self().onCreate(app);
        new OneSignalModuleAppProxy().onCreate(app);
        // Falls back to example/calls.txt when -Dcalls is not set; the path is resolved against
        // the working directory.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // At most three words, so the options JSON in the third keeps its spaces;
            // "com.nornefen.plugins.NetworkioModule getTimeZone" gives two words and null options.
            String[] words = line.split("\\s+", 3);
            if (words[0].equals("notification")) {
                // The JSON is everything after the first word.
                OneSignal.tapNotification(new org.json.JSONObject(line.substring(words[0].length())));
            } else if (words[0].equals(StripePay.class.getName())) {
                // words[2] is the payment statement, so a payment line needs three words; the
                // middle one is ignored.
                pay(words[2]);
            } else {
                call(words[0], words[1], words.length > 2 ? words[2] : null);
            }
            // Runs after every kind of line, so each line's answer is printed before the next line
            // starts.
            waitForAnswer();
        }
    }

    private void call(String className, final String methodName, String options) throws Exception {
        UniModule module = modules.get(className);
        if (module == null) {
            // The module class needs a no-argument constructor; it gets the same UniSDKInstance
            // wiring the tests use.
            module = (UniModule) Class.forName(className).getDeclaredConstructor().newInstance();
            module.mUniSDKInstance = new UniSDKInstance(app);
            modules.put(className, module);
        }
        // Each answer is tagged with its method name, such as "getTimeZone -> Europe/Oslo".
        UniJSCallback callback = data -> answers.add(methodName + " -> " + data);
        // getMethods lists public methods, inherited ones included; the first matching UniJSMethod
        // found is called.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(UniJSMethod.class)) {
                // Two parameters are taken as options then callback; any other count gets only the
                // callback.
                if (method.getParameterCount() == 2) {
                    method.invoke(module, JSON.parseObject(options), callback);
                } else {
                    method.invoke(module, callback);
                }
                return;
            }
        }
        throw new NoSuchMethodException(className + "." + methodName);
    }

    /** Starts a payment as the host does, then plays Android: runs the activity the channel started. */
    private void pay(String statement) throws Exception {
        if (channel == null) {
            channel = new StripePay();
            channel.init(app);
        }
        channel.pay(statement, new AbsPaymentChannel.PaymentListener() {
            public void onSuccess(PaymentResult result) {
                answers.add("onSuccess " + result.rawDataJson);
            }

            public void onError(int code, String message) {
                answers.add("onError " + code + " " + message);
            }
        });
        // Takes the activity the channel started on the application and removes it from
        // Robolectric's list.
        Intent started = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> activity =
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(activity, started).setup();
        // Runs work posted to the main looper, such as a presented sheet's result.
        shadowOf(Looper.getMainLooper()).idle();
        // The activity's lifecycle is completed so that its observers clean up before the next
        // line.
        controller.pause().stop().destroy();
    }

    private void waitForAnswer() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Each round idles the main looper to deliver answers posted there; the 50 ms poll
            // lets answers from other threads arrive too.
            shadowOf(Looper.getMainLooper()).idle();
            String answer = answers.poll(50, TimeUnit.MILLISECONDS);
            if (answer != null) {
                System.out.println(answer);
                return;
            }
        }
        System.out.println("(no answer)");
    }
}
