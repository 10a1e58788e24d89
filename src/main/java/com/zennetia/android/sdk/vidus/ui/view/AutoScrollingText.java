/*
 * A TextView that scrolls its own text once, from top to bottom. Setting a listener posts
 * startScrolling, so the scroll begins after layout. startScrolling works out the scroll distance
 * and a duration based on the text length, optionally highlights the whole text, and animates
 * scrollY with an ObjectAnimator. The listener hears the start, with the duration, before the
 * animation runs. It hears the end only if the animation was not cancelled. Detaching the view or
 * starting a new scroll cancels the running one.
 */
package com.zennetia.android.sdk.vidus.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that scrolls its text through once, at speed characters a second, as soon as it
 * has a listener. The listener hears the start, with the scroll's duration, and the end.
 */
public class AutoScrollingText extends AppCompatTextView {
    /**
     * Speed is in characters per second.
     */
    private float speed = 35f;
    private boolean continuousScrolling;
    private boolean highlightTextWhenScrolling;
    private OnUpdateListener onUpdateListener;
    private ObjectAnimator scroller;

    public AutoScrollingText(Context context) {
        super(context);
    }

    public AutoScrollingText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * @param continuousScrolling true scrolls at an even pace; false eases in and out
     */
    public void setContinuousScrolling(boolean continuousScrolling) {
        this.continuousScrolling = continuousScrolling;
    }

    public void setHighlightTextWhenScrolling(boolean highlightTextWhenScrolling) {
        this.highlightTextWhenScrolling = highlightTextWhenScrolling;
    }

    /**
     * Sets the listener and starts scrolling once the view is laid out.
     */
    public void setOnUpdateListener(OnUpdateListener listener) {
        this.onUpdateListener = listener;
        // The call is posted rather than made directly, so getLayout and getHeight have real
        // values; each new listener restarts the scroll.
        post(this::startScrolling);
    }

    /**
     * @return how long the text takes to scroll through at the current speed
     */
    public int getScrollDurationMillis() {
        // Divides the character count by the speed. For example, 70 characters at 35 per second
        // take 2000 ms. A speed of zero makes the float quotient infinite, and the int cast turns
        // it into Integer.MAX_VALUE.
        return (int) (getText().length() * 1000L / speed);
    }

    private void startScrolling() {
        // If the old animator is still running, cancelling it runs its end handler, which restores
        // unhighlighted text before getText captures the text below.
        if (scroller != null) {
            scroller.cancel();
        }
        final CharSequence text = getText();
        // The span covers the whole text and is removed in the end handler by restoring the
        // captured text.
        if (highlightTextWhenScrolling) {
            SpannableString highlighted = new SpannableString(text);
            highlighted.setSpan(new BackgroundColorSpan(getHighlightColor()), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(highlighted);
        }
        // Scrolls by the laid-out text height minus the visible height, with the paddings added
        // back. For example, a text height of 900, a view height of 300 and paddings of 20 and 20
        // give 640. The distance is 0 when the text fits or there is no layout yet.
        int distance = getLayout() == null ? 0 : Math.max(0, getLayout().getHeight() - getHeight() + getTotalPaddingTop() + getTotalPaddingBottom());
        int duration = getScrollDurationMillis();
        // Animates the view's scrollY property from the top to the computed distance.
        scroller = ObjectAnimator.ofInt(this, "scrollY", 0, distance);
        scroller.setDuration(duration);
        scroller.setInterpolator(continuousScrolling ? new LinearInterpolator() : new AccelerateDecelerateInterpolator());
        scroller.addListener(new AnimatorListenerAdapter() {
            // Needed because the animator reports an end after a cancel as well; this flag tells
            // the two apart.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores the text captured before highlighting, so the span goes away after both
                // a normal finish and a cancel.
                if (highlightTextWhenScrolling) {
                    setText(text);
                }
                if (!cancelled && onUpdateListener != null) {
                    onUpdateListener.onScrollEnd();
                }
            }
        });
        // The listener gets the duration before the animation starts, so it can time its own work
        // to match.
        if (onUpdateListener != null) {
            onUpdateListener.onScrollStart(duration);
        }
        scroller.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops the animator from driving a detached view, and the cancelled flag
        // keeps onScrollEnd from firing.
        super.onDetachedFromWindow();
        if (scroller != null) {
            scroller.cancel();
        }
    }

    public interface OnUpdateListener {
        void onScrollStart(int durationMillis);

        void onScrollEnd();
    }
}
