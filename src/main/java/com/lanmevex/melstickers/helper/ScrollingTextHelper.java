/*
 * Drives a status TextView from a main-thread Handler. Each tick advances a wrapping index into
 * the message array, redraws, and posts itself again. The top line is the loading message until a
 * sub message is set, and after that the sub message stays. Starting clears any pending tick
 * first, so repeated starts still keep a single two-second cycle.
 */
package com.lanmevex.melstickers.helper;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * The status line of the entry screen: the loading message, or once set the sub message, above one of
 * the scrolling messages, which change every two seconds until stopped.
 */
public class ScrollingTextHelper {

    private static final long SCROLL_INTERVAL_MILLIS = 2000;

    private final TextView textView;
    private final String[] messages;
    private final String loadingMessage;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the pending tick.
     */
    private final Runnable scrollRunnable = this::scrollMessage;

    private String subScrollingMessage;
    private int messageIndex = 0;

    public ScrollingTextHelper(TextView textView, String[] messages, String loadingMessage) {
        this.textView = textView;
        this.messages = messages;
        this.loadingMessage = loadingMessage;
    }

    public void startScrollMessage() {
        stopScrollMessage();
        showMessage();
        handler.postDelayed(scrollRunnable, SCROLL_INTERVAL_MILLIS);
    }

    public void stopScrollMessage() {
        handler.removeCallbacks(scrollRunnable);
    }

    public void setSubScrollingMessage(String subScrollingMessage) {
        this.subScrollingMessage = subScrollingMessage;
        // Redraws at once instead of waiting for the next tick.
        showMessage();
    }

    private void scrollMessage() {
        // Wraps around: with three messages the index runs 0, 1, 2, 0.
        messageIndex = (messageIndex + 1) % messages.length;
        showMessage();
        handler.postDelayed(scrollRunnable, SCROLL_INTERVAL_MILLIS);
    }

    private void showMessage() {
        String message = subScrollingMessage != null ? subScrollingMessage : loadingMessage;
        // With no scrolling messages, only the top line shows.
        textView.setText(messages.length > 0 ? message + "\n" + messages[messageIndex] : message);
    }
}
