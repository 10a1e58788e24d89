/*
 * Types typedText into the view one character every delay milliseconds by posting characterAdder
 * on the main thread's handler. Each run shows one more character than the last and reposts itself
 * until the whole text is shown.
 */
package com.zennetia.android.sdk.vidus.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that types typedText out one character every delay milliseconds.
 */
public class Typewriter extends AppCompatTextView {
    public CharSequence typedText = "";
    public int index;
    public long delay = 150;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            // With index starting at 0 and "abc", the runs show "", "a", "ab" and "abc". After
            // that, index becomes 4, the check fails, and no further run is posted.
            setText(typedText.subSequence(0, index++));
            if (index <= typedText.length()) {
                handler.postDelayed(characterAdder, delay);
            }
        }
    };

    public Typewriter(Context context) {
        super(context);
    }

    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCharacterDelay(long millis) {
        delay = millis;
    }
}
