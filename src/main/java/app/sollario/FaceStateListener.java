package app.sollario;

/**
 * Node fragments implement this and register themselves with the workflow activity in onCreate, so
 * they can be told about face and recording changes.
 */
public interface FaceStateListener
{

    /**
     * Called when the number of detected faces changes
     * @param faceCount count of number of face detected in camera frame
     */
    void onFaceCountChanged(int faceCount);

    /**
     * Called when the recording state changes
     * @param isRecording true if recording is started and false if ended
     */
    void onRecordingStateChanged(boolean isRecording);

}
