// Stand-in for ML Kit's Face (com.google.mlkit:face-detection, not served here): the SDK only
// counts faces, so a face carries nothing.
package com.google.mlkit.vision.face;

public class Face {
}
