/*
 * Shows a Camera preview on a SurfaceView, whether the camera or the surface arrives first.
 * setCamera stores the camera and starts the preview only once the surface exists. surfaceCreated
 * marks the surface ready and starts the preview if a camera is already set. surfaceChanged
 * restarts the preview, and surfaceDestroyed clears the ready flag.
 */
package com.zennetia.android.sdk.vidus.ui;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Holds the SurfaceView that shows the camera's preview. The activity adds it to its preview
 * container; whenever the surface exists, the camera previews on it.
 */
public class VideoPreview extends FrameLayout implements SurfaceHolder.Callback {
    /**
     * Static, so it holds the holder of the most recently built preview, shared by every instance.
     */
    public static SurfaceHolder mHolder;
    private Camera camera;
    private boolean surfaceReady;

    public VideoPreview(Context context, SurfaceView surfaceView) {
        super(context);
        // A view can have only one parent, so a SurfaceView that is already attached elsewhere is
        // detached before being added here.
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        // Without a surface the call only stores the camera; surfaceCreated starts the preview
        // later.
        if (surfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(mHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
