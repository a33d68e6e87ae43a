/*
 * Runs Stripe payments by handing work to a transparent activity and listening for its outcome
 * over local broadcasts. request registers a receiver for the result actions, then starts
 * TransparentActivity with the HandlePay class name and the JSON statement. HandlePay reads the
 * statement when the activity is created, configures and presents a PaymentSheet, and broadcasts
 * cancel, failure or success with a code and message. The receiver forwards these to mListener.
 * When the activity is destroyed, HandlePay broadcasts UNREGISTER, and the receiver removes
 * itself.
 */
package io.dcloud.feature.payment.stripe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.stripe.android.PaymentConfiguration;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PaymentSheetResult;
import com.stripe.android.paymentsheet.PaymentSheetResultCallback;

import io.dcloud.application.DCLoudApplicationImpl;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.constant.DOMException;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.payment.AbsPaymentChannel;
import io.dcloud.feature.payment.PaymentResult;

import org.json.JSONException;
import org.json.JSONObject;

public class StripePay extends AbsPaymentChannel implements ISysEventListener {
    private Context context;
    private static final String TAG = "StripePay";
    private static final String PAY_CANCEL="PAY_CANCEL";
    private static final String PAY_FAIL="PAY_FAIL";
    private static final String PAY_SUCCESS="PAY_SUCCESS";
    private static final String UNREGISTER="UNREGISTER";
    /**
     * Marks the channel ready at once, with no install step, and keeps the context used later to
     * register the receiver and start the activity.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        this.id = "stripe";
        this.description = DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_stripe_plugin_name);
        this.serviceReady = true;
        this.context = context;

    }

    @Override
    protected void request(String pStatement) {
        // When PdrUtil.isEmpty reports the statement empty, no receiver is registered and no
        // activity starts, so mListener gets no callback.
        if (!PdrUtil.isEmpty(pStatement)) {
            //广播，接收不同事件的返回
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(PAY_CANCEL);
            intentFilter.addAction(PAY_FAIL);
            intentFilter.addAction(PAY_SUCCESS);
            //执行销毁逻辑
            intentFilter.addAction(UNREGISTER);
            // A new receiver is registered on every request and is removed only on UNREGISTER. It
            // is registered before the activity starts, so it is already listening when HandlePay
            // broadcasts.
            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Falls back to 0 if the broadcast carries no code extra.
                    int code=intent.getIntExtra("code",0);
                    String msg=intent.getStringExtra("msg");
                    switch (intent.getAction()){
                        // Cancel and failure both reach onError. HandlePay sends -2 for a cancel,
                        // -100 for an SDK failure and -7 for missing parameters.
                        case PAY_CANCEL:
                            mListener.onError(code,msg);
                            break;
                        case PAY_FAIL:
                            mListener.onError(code,msg);
                            break;
                        case PAY_SUCCESS:
                            PaymentResult paymentResult=new PaymentResult(StripePay.this);
                            // msg holds the payment intent string passed on success, given as JSON in
                            // the raw result text.
                            paymentResult.rawDataJson="{\"paymentIntent\":"+JSONObject.quote(intent.getStringExtra("msg"))+"}";
                            mListener.onSuccess(paymentResult);
                            break;
                        // Sent by HandlePay.destroy. Unregistering here stops later requests'
                        // broadcasts from reaching this request's listener.
                        case UNREGISTER:
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                            break;
                    }
                }
            }, intentFilter);
            //打开透明的activity
            Intent intent=new Intent();
            // HandlePay reads the statement extra back from the activity's intent in its ON_CREATE
            // handler.
            intent.putExtra("class_name", HandlePay.class.getName());
            intent.putExtra("statement",pStatement);
            intent.setClass(context, TransparentActivity.class);
            // Required because the context passed to init may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void installService() {

    }

    @Override
    public boolean onExecute(SysEventType pEventType, Object pArgs) {
        // Returns false for every event type, so this channel handles no system events.
        return false;
    }

    /**
     * Runs inside the transparent activity and receives the PaymentSheet outcome as its result
     * callback.
     */
    public static class HandlePay extends HandlePresenter implements PaymentSheetResultCallback {

        private PaymentSheet paymentSheet;
        /**
         * Set from the statement, passed to presentWithPaymentIntent, and sent back as the success
         * message.
         */
        private String paymentIntent;

        public HandlePay(ComponentActivity activity, HandlePresenterListener listener) {
            super(activity, listener);
        }


        /**
         * The PaymentSheet is built during activity creation, because the Stripe SDK registers its
         * activity-result handling when it is constructed.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void request() {
            Log.d(TAG, "request: ");
            //获取声明周期，告诉出现了结果
            paymentSheet = new PaymentSheet(activity, this);
            String pStatement = activity.getIntent().getStringExtra("statement");
            request(pStatement);
        }
        /**
         * Broadcasts UNREGISTER so StripePay's receiver removes itself once the host activity is
         * gone.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private void destroy(){
            Intent intent = new Intent(UNREGISTER);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        }
        /**
         * 处理结果
         * @param paymentSheetResult
         */
        @Override
        public void onPaymentSheetResult(PaymentSheetResult paymentSheetResult) {
            // Only Canceled and Failed are checked, so any other result is reported as a success.
            if (paymentSheetResult instanceof PaymentSheetResult.Canceled) {//取消
                sendMessage(PAY_CANCEL, -2, DOMException.MSG_USER_CANCEL);
            } else if (paymentSheetResult instanceof PaymentSheetResult.Failed) {//失败
                sendMessage(PAY_FAIL, -100, ((PaymentSheetResult.Failed) paymentSheetResult).getError().getMessage());
            } else {//其他返回都是成功
                sendMessage(PAY_SUCCESS, 0, paymentIntent);
            }
            // The result broadcast is queued before the activity finishes, so it reaches the
            // receiver ahead of the UNREGISTER that destroy sends.
            listener.onFinish();
        }

        /**
         * 解析客户端的参数。根据需求传递给sdk
         * @param pStatement
         */
        private void request(String pStatement) {
            JSONObject json;
            JSONObject billingDetails=null;
            PaymentSheet.Address address=null;
            PaymentSheet.BillingDetails details=null;
            String merchantDisplayName = "";
            // Reset on each call so that a stale value cannot be reported as the success message.
            paymentIntent = "";
            String customer="",ephemeralKey="";
            boolean allowsDelayedPaymentMethods=false;
            String publishKey="";
            try {
                json = new JSONObject(pStatement);
                publishKey=json.optString("publishKey");
                paymentIntent = json.optString("paymentIntent");
                customer = json.optString("customer");
                ephemeralKey = json.optString("ephemeralKey");
                // optBoolean yields false when isAllowDelay is absent or not a boolean.
                allowsDelayedPaymentMethods=json.optBoolean("isAllowDelay");
                //商家名称，必传，设置了付款方式，会显示该字符串
                merchantDisplayName=json.optString("merchantName");
                billingDetails=json.optJSONObject("billingDetails");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Without both values the sheet is never shown. The caller gets code -7, and the
            // activity closes right away.
            if (PdrUtil.isEmpty(paymentIntent)||PdrUtil.isEmpty(publishKey)) {
                sendMessage(PAY_FAIL, -7, DOMException.MSG_BUSINESS_PARAMETER_HAS_NOT);
                listener.onFinish();
                return;
            }
            //初始化 stripe ，必须写正确的key
            PaymentConfiguration.init(activity, publishKey);
            // Billing details are built only when the statement has a billingDetails object. The
            // address stays null unless a nested address object exists, and any missing key
            // becomes null.
            if(billingDetails!=null){
                JSONObject addressJson=billingDetails.optJSONObject("address");
                if(addressJson!=null){
                    String city=getValue(addressJson,"city");
                    String country=getValue(addressJson,"country");
                    String line1=getValue(addressJson,"line1");
                    String line2=getValue(addressJson,"line2");
                    String postalCode=getValue(addressJson,"postalCode");
                    String state=getValue(addressJson,"state");
                    address=new PaymentSheet.Address(city,country,line1,line2,postalCode,state);
                }
                String email=getValue(billingDetails,"email");
                String name=getValue(billingDetails,"name");
                String phone=getValue(billingDetails,"phone");
                details=new PaymentSheet.BillingDetails(address,email,name,phone);
            }
            PaymentSheet.Configuration.Builder  builder=new PaymentSheet.Configuration.Builder(merchantDisplayName);
            builder.allowsDelayedPaymentMethods(allowsDelayedPaymentMethods);
            //user 的标识必须设置这个参数
            if(!PdrUtil.isEmpty(customer)&&!PdrUtil.isEmpty(ephemeralKey)){
                // The customer is attached only when both the customer and ephemeralKey values are
                // present. Otherwise the sheet runs without a saved customer.
                builder.customer(new PaymentSheet.CustomerConfiguration(customer, ephemeralKey));
            }
            if(details!=null){
                builder.defaultBillingDetails(details);
            }
            //构建配置参数，传递给sdk
            PaymentSheet.Configuration configuration= builder.build();
            //根据是支付意图，paymentIntent是必传
            paymentSheet.presentWithPaymentIntent(paymentIntent, configuration);
        }

        /**
         * 发送广播
         *
         * @param action
         * @param message
         */
        private void sendMessage(String action, int code, String message) {
            // The action selects the receiver's branch, and the code and msg extras become the
            // arguments passed to mListener.
            Intent intent=new Intent(action);
            intent.putExtra("code",code);
            intent.putExtra("msg",message);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }

        /**
         * Returns null when json is null, when the key is empty, or when the key is missing, since
         * getString throws for a missing key. For example, an address with only a city gives null
         * for state.
         */
        private String getValue(JSONObject json, String key) {
            String result = null;
            if (json != null && !TextUtils.isEmpty(key)) {
                try {
                    result = json.getString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }
}
