package io.dcloud.feature.payment.stripe;

import android.os.Bundle;
import android.util.Log;

import androidx.activity.ComponentActivity;

/**
 * Transparent activity that hosts a presenter: the presenter class is named by the "class_name"
 * extra and is driven by this activity's lifecycle.
 */
public class TransparentActivity extends ComponentActivity implements HandlePresenter.HandlePresenterListener {
    private static final String TAG = "TransparentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The named class needs a public (ComponentActivity, HandlePresenterListener)
            // constructor. A missing extra or a bad class ends here and finishes the activity.
            HandlePresenter presenter = (HandlePresenter) Class.forName(getIntent().getStringExtra("class_name"))
                    .getConstructor(ComponentActivity.class, HandlePresenter.HandlePresenterListener.class)
                    .newInstance(this, this);
            getLifecycle().addObserver(presenter);
        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
            finish();
        }
    }

    /**
     * The presenter calls this to close the activity when it is done.
     */
    @Override
    public void onFinish() {
        finish();
    }
}
