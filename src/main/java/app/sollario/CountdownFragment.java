/*
 * Shows a 3, 2, 1 countdown, fading each number out over 1.5 seconds, then tells the host to
 * finish a node of type 5 with control 5. onViewCreated starts the chain. The end of each fade
 * calls showCountdown again with one less, so the steps follow the animation callbacks instead of
 * a separate timer. Face and recording updates are ignored.
 */
package app.sollario;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennetia.android.sdk.vidus.utils.FontUtils;

import res.LayoutIds;
import res.ViewIds;

public final class CountdownFragment extends Fragment implements FaceStateListener {
    public TextView countdownText;
    public NodeFragmentHost listener;

    public static CountdownFragment newInstance() {
        return new CountdownFragment();
    }

    /**
     * Starting from 3, it shows 3, 2 and 1 and reaches 0 after three fades, about 4.5 seconds in
     * total. A negative start would never reach 0.
     */
    public void showCountdown(final TextView countdownView, final int remaining) {
        countdownView.setVisibility(View.VISIBLE);
        // At zero the label is cleared and hidden before the host is told the countdown is done.
        if (remaining == 0) {
            countdownView.setText("");
            countdownView.setVisibility(View.GONE);
            listener.finishNode(new Intent()
                    .putExtra("INTENT_EXTRA_NODE_TYPE", 5)
                    .putExtra("INTENT_EXTRA_NODE_CONTROL", 5));
            return;
        }

        countdownView.setText(String.valueOf(remaining));

        // The fade goes from fully opaque to transparent, so each number vanishes before the next
        // one is set.
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(1500L);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Recursion runs through the callback, so each step happens only after the
                // previous fade has ended.
                showCountdown(countdownView, remaining - 1);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        countdownView.startAnimation(fadeOut);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        countdownText = view.findViewById(ViewIds.countdownText);
        Typeface typeface = FontUtils.getOpenSansTypeface(this.getContext());
        countdownText.setTypeface(typeface);
        showCountdown(countdownText, 3);
    }

    @Override
    public void onFaceCountChanged(int i) {
    }

    @Override
    public void onRecordingStateChanged(boolean isActive) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement NodeFragmentHost, because finishNode is called on it when the
        // count reaches zero.
        if (context instanceof NodeFragmentHost) {
            listener = (NodeFragmentHost) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement NodeFragmentHost");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(LayoutIds.fragmentCountdown, viewGroup, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host; onAttach sets it again if the fragment is reattached.
        listener = null;
    }
}
