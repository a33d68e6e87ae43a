/*
 * Keeps the hosting ComponentActivity and a finish callback for subclasses, which, as lifecycle
 * observers, can react to that activity's events through annotated methods.
 */
package io.dcloud.feature.payment.stripe;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.LifecycleObserver;

public class HandlePresenter implements LifecycleObserver {
    protected ComponentActivity activity;
    protected HandlePresenterListener listener;
    public HandlePresenter(ComponentActivity activity,HandlePresenterListener listener){
        this.activity=activity;
        this.listener=listener;
    }
    protected interface HandlePresenterListener{
        void onFinish( );//销毁当前透明activity
    }

}
