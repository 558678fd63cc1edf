/*
 * Shows a label whose border cover and text play animations loaded from resources, starting
 * whenever the view becomes visible. When the cover animation ends, a delayed call runs both
 * animations again after 2000 ms, so the cycle repeats after every cover run. The pack name set
 * from outside is used only to tag log lines.
 */
package com.lanmevex.melstickers.layout;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanmevex.melstickers.R;

public class NewPackLabelLayout extends FrameLayout {

    private static String TAG = "NewPackLabelLayout";

    private View borderCoverView;
    private TextView labelTextView;

    private Animation coverAnimation;
    private Animation textAnimation;

    /**
     * Read only by the cover listener's debug logs. It is null until setPackName is called, and
     * String.format then prints it as "null".
     */
    private String packName;

    public void setPackName(String packName) {
        this.packName = packName;
    }


    public NewPackLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come first, because initialViews looks the children up by id inside the
        // inflated layout and startAnimations needs them.
        inflate(context, R.layout.layout_new_pack_label, this);
        initialViews();
        initialAnimations();
    }

    private void initialViews() {
        borderCoverView = findViewById(R.id.borderCoverView);
        labelTextView = findViewById(R.id.labelTextView);
    }

    private void initialAnimations() {
        initialCoverAnimation();
        initialTextAnimation();
    }

    private void initialCoverAnimation() {
        coverAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.new_pack_label_cover_animation);
        // Only the cover animation has a listener, so its end alone drives the loop; the text
        // animation is simply restarted beside it each time.
        coverAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                Log.d(TAG, String.format("********** %s coverAnimation onAnimationStart", packName));
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                Log.d(TAG, String.format("********** %s coverAnimation onAnimationEnd", packName));
                // The Handler binds to the looper of the thread running this callback, so
                // startAnimations runs there two seconds later. If the cover animation lasted 1000
                // ms, both would restart about every 3000 ms.
                new Handler().postDelayed(() -> {
                    startAnimations();
                }, 2000);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }
        });
    }

    private void initialTextAnimation() {
        textAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.new_pack_label_text_animation);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This is called for this view or for any ancestor, so showing a parent also restarts the
        // animations. Other visibility values start nothing.
        if (visibility == View.VISIBLE) {
            startAnimations();
        }
    }

    /**
     * Starting an animation on a view replaces the one running on it, so a call mid-cycle restarts
     * both from the beginning.
     */
    private void startAnimations() {
        borderCoverView.startAnimation(coverAnimation);
        labelTextView.startAnimation(textAnimation);
    }
}
