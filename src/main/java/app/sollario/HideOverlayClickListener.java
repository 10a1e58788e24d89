/*
 * Click handler that collapses an overlay and its floating button, then hands control to the
 * workflow activity's document-selection step.
 */
package app.sollario;

import android.view.View;
import android.widget.FrameLayout;

import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Hides the overlay, hides the button and then shows the document selection sheet, in that
 * order.
 */
public final class HideOverlayClickListener implements View.OnClickListener {
    public final VidusWorkflowActivity activity;
    public final FrameLayout overlayLayout;
    public final FloatingActionButton fab;

    public HideOverlayClickListener(VidusWorkflowActivity vidusWorkflowActivity, FrameLayout frameLayout, FloatingActionButton floatingActionButton) {
        this.activity = vidusWorkflowActivity;
        this.overlayLayout = frameLayout;
        this.fab = floatingActionButton;
    }

    @Override
    public final void onClick(View view) {
        this.overlayLayout.setVisibility(View.GONE);
        this.fab.hide();
        // showDocumentSelection is static on the activity class, so the stored activity instance
        // is passed in as its argument.
        VidusWorkflowActivity.showDocumentSelection(this.activity);
    }
}
