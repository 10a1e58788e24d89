/*
 * Runs one declaration step of a recorded workflow, in which the declaration text scrolls on
 * screen, may be spoken by the host, and drives a progress bar. The host attaches in onAttach.
 * onCreate restores what newInstance packed, and onViewCreated binds the views, then waits for a
 * tap, starts at once or aborts when the host is not ready. startNodeFlow stamps the start time
 * and sends the start event. The scroll listeners stamp the stop time and send the finish event,
 * each as an Intent built by dispatchNodeIntent.
 */
package app.sollario;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennetia.android.sdk.vidus.pipeline.input.NodeOptions;
import com.zennetia.android.sdk.vidus.pipeline.node.DeclarationNode;
import com.zennetia.android.sdk.vidus.pipeline.output.DeclarationNodeResult;
import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;
import com.zennetia.android.sdk.vidus.ui.view.AutoScrollingText;
import com.zennetia.android.sdk.vidus.utils.FontUtils;

import res.ColorIds;
import res.LayoutIds;
import res.ViewIds;

import java.util.Locale;

// Video Declaration Node
public final class DeclarationFragment extends Fragment implements FaceStateListener  {
  /**
   * Host set in onAttach and nulled in onDetach; the scroll listeners check it for null before
   * using it.
   */
  public NodeFragmentHost    listener;
  public DeclarationNode           node;
  public NodeOptions           nodeOptions;
  /**
   * Built in onCreate only when arguments exist; gets ID, spoken method and text there, start and
   * stop times later, and is attached to events 2 and 3.
   */
  public DeclarationNodeResult nodeResult;

  public TextView            faceStatusText;

  public ProgressBar progressBar;

  public TextView titleText;
  public TextView stepText;

  public AutoScrollingText scrollingText;

  public ImageView iconView;

  /**
   * Packs the node, its options and ID into arguments so the framework can recreate the fragment;
   * the keys must match those read in onCreate.
   */
  public static DeclarationFragment newInstance(final int nodeId,
      final NodeOptions options, final DeclarationNode node) {
    final DeclarationFragment fragment = new DeclarationFragment();
    final Bundle args = new Bundle();
    args.putParcelable("ARG_NODE_OPTIONS", options);
    args.putParcelable("ARG_NODE_OBJECT", node);
    args.putInt("ARG_NODE_ID", nodeId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (this.getArguments() != null) {
      this.node = this.getArguments().getParcelable(
          "ARG_NODE_OBJECT");
      this.nodeOptions = this.getArguments().getParcelable(
          "ARG_NODE_OPTIONS");
      // Seeding the result with the node's spoken method and text means the host gets them back
      // with the finish event.
      this.nodeResult = new DeclarationNodeResult();
      this.nodeResult.setId(this.getArguments().getInt("ARG_NODE_ID"));
      this.nodeResult.setVideoDeclarationSpokenMethod(this.node
          .getVideoDeclarationSpokenMethod());
      this.nodeResult.setVideoDeclarationText(this.node
          .getVideoDeclarationText());
    }

    ((VidusWorkflowActivity) this.getActivity()).setStateListener(this);
  }

  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final View view = inflater.inflate(LayoutIds.fragment_vidus_declaration_node,
        container, false);
    // The countdown view is shown only when the node asks for the face overlay.
    view.findViewById(ViewIds.hc_countDown)
        .setVisibility(this.node.showFaceOverlay ? View.VISIBLE : View.GONE);

    return view;
  }

  @Override
  public final void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.titleText = view
        .findViewById(ViewIds.hc_text_header);
    this.scrollingText = view
        .findViewById(ViewIds.hc_auto_scrolling_text);
    this.iconView = view
        .findViewById(ViewIds.icon);

    this.stepText = view
        .findViewById(ViewIds.hc_text_step);

    this.faceStatusText = view
        .findViewById(ViewIds.hc_text_face_status);
    

    // Node positions are zero-based, so position 0 in a list of 3 reads Step 1 of 3.
    this.stepText.setText(String.format(Locale.ENGLISH, "Step %d of %d",
        this.nodeOptions.getNodePosition() + 1, this.nodeOptions.getNodeListSize()));
    this.scrollingText.getBackground().setColorFilter(
        this.getResources().getColor(ColorIds.colorSecondaryLighting), PorterDuff.Mode.SRC_ATOP);
    this.progressBar = view
        .findViewById(ViewIds.hc_scrolling_text_progress_bar);
    // A maximum of 1000 matches the 0 to 1000 range the spoken-mode animator drives.
    this.progressBar.setMax(1000);
    final Typeface openSans = FontUtils.getOpenSansTypeface(this.getContext());

    this.titleText.setTypeface(openSans);
    this.stepText.setTypeface(openSans);
    this.scrollingText.setTypeface(openSans);

    // A ready host on the initial node waits for a tap; on later nodes it starts at once with the
    // step label hidden; without a ready host, event 3 ends the node.
    if ((this.listener != null && this.listener.isReady())) {
      if(this.nodeOptions.isInitialNode()){
        this.iconView.setOnClickListener(new View.OnClickListener(){
          @Override
          public final void onClick(View v){
            // Taps are ignored until the host reports at least one face; the flow then starts and
            // the prompt views are hidden.
            if (listener.getFaceCount() >= 1) {
                startNodeFlow();
                iconView.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                stepText.setVisibility(View.GONE);
            }
          }
        });
        this.iconView.setVisibility(View.VISIBLE);
        this.titleText.setText("Press button to start recording");
      }else{
        this.stepText.setVisibility(View.GONE);
        this.startNodeFlow();
      }
    } else {
      dispatchNodeIntent(3);
    }
  }

  /**
   * Stamps the start time from the host clock and sends event 1 before the scroll is set up. Both
   * modes scroll continuously at the node's speed and differ in highlighting, speech and the
   * listener that closes the node.
   */
  public final void startNodeFlow() {
    this.nodeResult.setStartTime(this.listener.getTime());

    this.dispatchNodeIntent(1);
    final String declarationText;
    final PropertyValuesHolder propertyValuesHolder;
    final ObjectAnimator progressBarAnimator;
    if (this.node.videoDeclarationSpokenMethod == 2) {// spoken
      declarationText = this.node.videoDeclarationText;
      // The animator has no duration yet; ScrollAnimationListener sets it from the scroll duration
      // when scrolling starts.
      propertyValuesHolder = PropertyValuesHolder.ofInt("progress", 0, 1000);
      progressBarAnimator = ObjectAnimator.ofPropertyValuesHolder(this.progressBar,
          propertyValuesHolder);
      progressBarAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

      this.scrollingText.setText(this.node.videoDeclarationText);
      this.scrollingText.setVisibility(View.VISIBLE);
      this.scrollingText.setSpeed(this.node.videoTextSpeed);
      this.scrollingText.setContinuousScrolling(true);
      this.scrollingText.setHighlightTextWhenScrolling(true);
      this.scrollingText.setOnUpdateListener(new ScrollAnimationListener(this, progressBarAnimator));
      // Speech is requested alongside the scroll; here only the scroll end, through its listener,
      // dispatches event 2.
      this.listener.speakText(this.node.language,
          declarationText, "4306", this.node.videoDeclarationVoiceType, null);
    } else {
      this.scrollingText.setText(this.node.videoDeclarationText);
      this.scrollingText.setVisibility(View.VISIBLE);
      this.scrollingText.setSpeed(this.node.videoTextSpeed);
      this.scrollingText.setContinuousScrolling(true);
      // Silent mode: no highlighting, and ScrollProgressListener builds its own progress animator.
      this.scrollingText.setHighlightTextWhenScrolling(false);
      this.scrollingText.setOnUpdateListener(new ScrollProgressListener(this));
    }
  }

  // Builds the node control intent for the given step and hands it to the host
  public final void dispatchNodeIntent(final int eventType) {
    Intent intent = null;

    // Every intent carries node type 4. Event 1 sends control 1, or 3 on the initial node, without
    // a result; event 2 attaches the result with control 2, or 4 on the final node; event 3
    // attaches it with control 7. Any other value sends nothing. Each case calls the host
    // directly, so it must be attached.
    switch (eventType) {
      case 1:
        intent = IntentFactory.intentWithExtra("INTENT_EXTRA_NODE_TYPE", 4)
            .putExtra("INTENT_EXTRA_NODE_CONTROL",
                !this.nodeOptions.isInitialNode() ? 1 : 3);
        this.listener.finishNode(intent);
        break;
      case 2:
        intent = IntentFactory.intentWithExtra("INTENT_EXTRA_NODE_TYPE", 4)
            .putExtra("INTENT_EXTRA_RESULT", this.nodeResult)
            .putExtra("INTENT_EXTRA_NODE_CONTROL",
                !this.nodeOptions.isFinalNode() ? 2 : 4);
        this.listener.finishNode(intent);
        break;
      case 3:
        intent = IntentFactory.intentWithExtra("INTENT_EXTRA_NODE_TYPE", 4)
            .putExtra("INTENT_EXTRA_RESULT", this.nodeResult)
            .putExtra("INTENT_EXTRA_NODE_CONTROL", 7);
        this.listener.finishNode(intent);
        break;
    }
  }

  @Override
  public final void onAttach(final Context context) {
    super.onAttach(context);

    // The hosting context must implement NodeFragmentHost, otherwise attaching fails with a
    // RuntimeException.
    if (context instanceof NodeFragmentHost) {
      this.listener = (NodeFragmentHost) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement NodeFragmentHost");
    }
  }

  @Override
  public final void onDetach() {
    super.onDetach();
    // Clearing it lets late scroll callbacks see the detach and skip sending a result.
    this.listener = null;
  }

  @Override
  public void onFaceCountChanged(final int faceCount) {
    // Any positive count hides the warning; zero shows Face Not Visible.
    if (faceCount > 0) {
      this.faceStatusText.setVisibility(View.GONE);
    } else {
      this.faceStatusText.setText("Face Not Visible");
      this.faceStatusText.setVisibility(View.VISIBLE);
    }
  }

   /**
    * Recording state changes need no action in this fragment.
    */
   @Override
  public void onRecordingStateChanged(final boolean isRecording) {
  }
}
