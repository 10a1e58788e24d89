/*
 * Plays back a recorded video and returns the user's choice to save or re-record it to the host.
 * newInstance puts the file path in the arguments, onCreate reads it back, and onViewCreated
 * attaches a media controller and the video URI only when that file exists. Playback starts either
 * when the player is prepared, through VideoPreparedListener, or when the play button is tapped.
 * Both choice buttons go through userFeedback, which finishes the node with control 8 and the
 * choice string and then finishes the activity. The face and recording callbacks of the state
 * listener do nothing here.
 */
package app.sollario;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;

import java.io.File;

import res.LayoutIds;
import res.ViewIds;

/**
 * A fragment extends {@link Fragment} to implement the step verify video fragment.
 * Activities that contain this fragment must implement the
 * {@link NodeFragmentHost} interface
 * to handle interaction events.
 * Use the {@link VideoPreviewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public final class VideoPreviewFragment
  extends Fragment
  implements FaceStateListener {
    public NodeFragmentHost nodeHost;
    public VideoView videoView;
    public ImageButton playButton;
    public Button rerecordButton;
    public Button saveButton;
    /**
     * The default "" is replaced in onCreate when arguments exist. getString gives null if the key
     * is missing, and onViewCreated checks for that before using the path.
     */
    public String videoPath = "";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters
     *
     * @param videoPath the video path.
     * @return A new instance of fragment VideoPreviewFragment.
     */
    public static VideoPreviewFragment newInstance(final String videoPath)
    {
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        Bundle args = new Bundle();
        args.putString("videoPath", videoPath);
        fragment.setArguments(args);
        return fragment;
    }

    public static void userFeedback(final VideoPreviewFragment fragment,final String option)
    {
        // The intent carries the choice under "result" along with control 8. Unlike the intents in
        // ChallengeCodeFragment, it sets no node type extra.
        fragment.nodeHost.finishNode(new Intent().putExtra("result", option).putExtra("INTENT_EXTRA_NODE_CONTROL", 8));

        // finishNode runs first in every case, and the activity is finished only if the fragment
        // is still attached to one.
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }

    }

    @Override
    public void onRecordingStateChanged(boolean isRecording) {

    }

    @Override
    public void onFaceCountChanged(int count) {

    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The host context must implement NodeFragmentHost, or attaching fails with a
        // RuntimeException.
        if (context instanceof NodeFragmentHost) {
            this.nodeHost = (NodeFragmentHost)context;
        }
        else {
            throw new RuntimeException(
              context.toString() + " must implement NodeFragmentHost");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        this.nodeHost = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (this.getArguments() != null) {
            this.videoPath = this.getArguments().getString("videoPath");
        }

        ((VidusWorkflowActivity)this.getActivity()).setStateListener(this);
    }

    @Override
    public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState)
    {
        return inflater.inflate(LayoutIds.fragmentVideoPreview, container, false);
    }

    @Override
    public void onViewCreated(
      View view,
      Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        this.videoView = view.findViewById(ViewIds.previewVideo);
        this.rerecordButton = view.findViewById(ViewIds.rerecordButton);
        this.saveButton = view.findViewById(ViewIds.saveButton);
        this.playButton = view.findViewById(ViewIds.playButton);

        // Any exception during setup is ignored, which leaves the view without a source while the
        // buttons still work.
        try {
            final String path = this.videoPath;
            if (path != null) {
                final File file = new File(path);
                // A null path or a missing file skips setup in the same way, so no controller or
                // URI is set.
                if (file.exists()) {

                    final MediaController mediaController =
                      new MediaController(this.getActivity());
                    mediaController.setAnchorView(this.videoView);
                    final Uri videoURI = Uri.parse(path);

                    this.videoView.setMediaController(mediaController);
                    this.videoView.setVideoURI(videoURI);
                    this.videoView.requestFocus();
                    // Playback is positioned 100 ms in, and the video surface is drawn on top of
                    // the window.
                    this.videoView.seekTo(100);
                    this.videoView.setZOrderOnTop(true);
                    // VideoPreparedListener starts playback once the player is prepared, so the
                    // video can play without a tap on the play button.
                    this.videoView.setOnPreparedListener(
                      new VideoPreparedListener(this));
                }
            }
        }
        catch (Exception ignored) {
        }

        // Save and re-record each hide the play button and pass "SAVE" or "RERECORD" to
        // userFeedback.
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                playButton.setVisibility(View.GONE);
                userFeedback(VideoPreviewFragment.this, "SAVE");
            }
        });

        this.rerecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                playButton.setVisibility(View.GONE);
                userFeedback(VideoPreviewFragment.this, "RERECORD");
            }
        });

        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                playButton.setVisibility(View.GONE);
                // Play hides itself and makes the background transparent so the video surface
                // shows through, then starts playback.
                videoView.setBackgroundColor(Color.TRANSPARENT);

                videoView.start();
            }
        });
    }
}
