// Stand-in for ML Kit's FaceDetector (com.google.mlkit:face-detection, not served here). It finds
// no real faces: a frame whose luminance varies counts as one face, and a uniform frame (covered
// or blank camera) as none, computed from the frame's own bytes.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    /** Luminance spread, from darkest to brightest sample, below which a frame counts as blank. */
    static final int MIN_LUMINANCE_SPREAD = 16;

    private boolean closed;

    FaceDetector(FaceDetectorOptions options) {
    }

    public Task<List<Face>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("detector is closed"));
        }
        List<Face> faces = new ArrayList<>();
        if (luminanceSpread(image) >= MIN_LUMINANCE_SPREAD) {
            faces.add(new Face());
        }
        return Tasks.forResult(faces);
    }

    /** The Y plane (the first width*height bytes of an NV21 or YV12 frame): brightest less darkest. */
    private static int luminanceSpread(InputImage image) {
        ByteBuffer buffer = image.getByteBuffer();
        if (buffer == null) {
            return 0;
        }
        int count = Math.min(buffer.limit(), image.getWidth() * image.getHeight());
        int min = 255;
        int max = 0;
        for (int i = 0; i < count; i++) {
            int y = buffer.get(i) & 0xff;
            min = Math.min(min, y);
            max = Math.max(max, y);
        }
        return count == 0 ? 0 : max - min;
    }

    public void close() {
        closed = true;
    }
}
