// Stand-in for ML Kit's FaceDetectorOptions (com.google.mlkit:face-detection, not served here).
// The modes are kept; the stand-in detector does not use them.
package com.google.mlkit.vision.face;

/**
 * ML Kit's FaceDetectorOptions defines named constants for these modes and more builder settings;
 * this stub has neither, so callers pass plain ints.
 */
public class FaceDetectorOptions {
    final int landmarkMode;
    final int contourMode;
    final int classificationMode;

    FaceDetectorOptions(Builder builder) {
        this.landmarkMode = builder.landmarkMode;
        this.contourMode = builder.contourMode;
        this.classificationMode = builder.classificationMode;
    }

    public static class Builder {
        int landmarkMode;
        int contourMode;
        int classificationMode;

        public Builder setLandmarkMode(int mode) {
            this.landmarkMode = mode;
            return this;
        }

        public Builder setContourMode(int mode) {
            this.contourMode = mode;
            return this;
        }

        public Builder setClassificationMode(int mode) {
            this.classificationMode = mode;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(this);
        }
    }
}
