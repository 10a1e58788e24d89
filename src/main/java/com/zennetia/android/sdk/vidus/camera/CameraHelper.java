/*
 * Static helpers over the legacy android.hardware.Camera API. One picks the preview size whose
 * aspect ratio is closest to a target, and two others open the first camera facing back or facing
 * front.
 */
package com.zennetia.android.sdk.vidus.camera;

import android.hardware.Camera;

import androidx.annotation.Keep;

import java.util.List;

public class CameraHelper {

    // Utility class, not meant to be instantiated
    public CameraHelper() {
        // throw null raises a NullPointerException, so every attempt to instantiate this class
        // fails.
        throw null;
    }

    @Keep
    public static Camera.Size getCustomOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        // The target is h/w, while each size uses width/height. With w=1080 and h=1920 the target
        // is 1.78, so between 1280x720 (1.78) and 640x480 (1.33) the first is chosen. An empty
        // list throws at get(0).
        double targetRatio = (double) h / w;

        double ratio;
        double szRatio = (double) sizes.get(0).width / sizes.get(0).height;
        double minDiff = Math.abs(targetRatio - szRatio);
        Camera.Size optimalSize = sizes.get(0);
        for (Camera.Size size : sizes) {
            ratio = (double) size.width / size.height;

            // The strict greater-than keeps the earliest size when two sizes tie.
            if (minDiff > Math.abs(targetRatio - ratio)) {
                szRatio = ratio;
                minDiff = Math.abs(targetRatio - szRatio);
                optimalSize = size;
            }
        }

        return optimalSize;
    }

    @Keep
    public static Camera getDefaultBackFacingCameraInstance() {
        Camera cam = null;
        int camNo = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();

        for (int i = 0; i < camNo; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // The first back-facing index wins. The method returns null when no camera faces
                // back, and the opened camera belongs to the caller, who must release it.
                cam = Camera.open(i);
                break;
            }
        }
        return cam;
    }

    @Keep
    public static Camera getDefaultFrontFacingCameraInstance() {
        Camera cam = null;
        int camNo = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();

        for (int i = 0; i < camNo; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Same search for the front-facing camera, again returning null when there is
                // none.
                cam = Camera.open(i);
                break;
            }
        }
        return cam;
    }
}
