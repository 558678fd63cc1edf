/*
 * Shows a pack's price status by swapping the background drawable, the text and the text colour of
 * one inflated frame. Each show method overwrites all three, so the last call decides the look.
 * The price form takes its text from the store's SkuDetails.
 */
package com.lanmevex.melstickers.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.lanmevex.melstickers.R;

public class PriceLabelLayout extends FrameLayout {

    private FrameLayout labelFrameLayout;
    private TextView labelTextView;

    public PriceLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating before initialViews is required, since the id lookups search the inflated
        // children.
        inflate(context, R.layout.layout_price_label, this);
        initialViews();
    }

    private void initialViews() {
        labelFrameLayout = findViewById(R.id.labelFrameLayout);
        labelTextView = findViewById(R.id.labelTextView);
    }

    public void showFreeLabel() {
        labelFrameLayout.setBackgroundResource(R.drawable.label_free);
        labelTextView.setText(getResources().getString(R.string.label_free));
        // Passing a null theme to getColor resolves the colour without theme attributes. This
        // overload needs API 23 or higher.
        labelTextView.setTextColor(getResources().getColor(R.color.label_text_white, null));
    }

    public void showPaidLabel() {
        labelFrameLayout.setBackgroundResource(R.drawable.label_paid);
        labelTextView.setText(getResources().getString(R.string.label_paid));
        labelTextView.setTextColor(getResources().getColor(R.color.label_text_white, null));
    }

    public void showPendingLabel() {
        labelFrameLayout.setBackgroundResource(R.drawable.label_pending);
        labelTextView.setText(getResources().getString(R.string.label_pending));
        labelTextView.setTextColor(getResources().getColor(R.color.label_text_white, null));
    }

    public void showPriceLabel(final SkuDetails skuDetails) {
        labelFrameLayout.setBackgroundResource(R.drawable.label_price);
        // With null details the label shows an empty string instead of throwing.
        String price = skuDetails != null ? skuDetails.getPrice() : "";
        labelTextView.setText(price);
        // The price label is the only one drawn with black text; the free, paid and pending labels
        // use white.
        labelTextView.setTextColor(getResources().getColor(R.color.label_text_black, null));
    }
}
