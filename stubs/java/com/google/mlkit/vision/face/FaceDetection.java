// Stand-in for ML Kit's face detection (com.google.mlkit:face-detection), which no registry
// reachable here serves. Only the members the SDK calls.
package com.google.mlkit.vision.face;

public final class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
