/*
 * A ConstraintLayout that inflates the ads layout into itself when constructed and attaches one
 * AdsClickListener to the root view and another to the image.
 */
package com.galrarel.bsvbilling;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import unnamed.AdsClickListener;
import unnamed.TraceLog;
import unnamed.ViewAdsBinding;

public class BsvBillingViewAds extends ConstraintLayout {

    public static final int DEFAULT_MODE = 0;

    public ViewAdsBinding binding;

    public BsvBillingViewAds(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public BsvBillingViewAds(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BsvBillingViewAds(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor ends here, so the binding is ready once construction finishes. If
     * inflation or listener setup throws, the error is logged and the view stays in place with
     * binding possibly null.
     */
    public final void initView(@NonNull Context context) {
        try {
            binding = ViewAdsBinding.inflate(LayoutInflater.from(context), this);

            // The second argument tells the two listeners apart: 0 for the root view and 1 for the
            // image.
            binding.root.setOnClickListener(new AdsClickListener(this, 0));
            binding.image.setOnClickListener(new AdsClickListener(this, 1));
        } catch (Throwable ex) {
            TraceLog.traceError(BsvBillingViewAds.class.getSimpleName(), "initView", ex);
        }
    }

}
