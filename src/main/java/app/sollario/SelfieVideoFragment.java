/*
 * Shows a static selfie-video screen whose toolbar, titled "Selfie video", becomes the activity's
 * action bar with no up arrow. It keeps no state and reports nothing to a host.
 */
package app.sollario;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import res.LayoutIds;
import res.ViewIds;

public final class SelfieVideoFragment extends Fragment {
    public static SelfieVideoFragment newInstance() {
        SelfieVideoFragment fragment = new SelfieVideoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle("Selfie video");

        // The host must be an AppCompatActivity, or this cast throws. setSupportActionBar must run
        // first so that getSupportActionBar returns the bar for this toolbar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(LayoutIds.fragmentSelfieVideo, viewGroup, false);
    }
}
