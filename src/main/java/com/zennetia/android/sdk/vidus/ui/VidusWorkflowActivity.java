/*
 * Runs a guided video recording session. It reads a config, a result receiver and a caller class
 * name from the launching intent, checks a licence, then shows an ordered list of nodes one at a
 * time as fragments in contentFrame. Fragments call back through the host methods, and finishNode
 * stores each node's result and acts on a control code: start recording, next node, stop, or
 * upload. Video comes from the front camera, or from a media projection of the screen, into an MP4
 * under vidusCache. Camera frames feed a face detector whose counts reach stateListener.
 * sendResult reports success as 1001 and finishWithError reports failure as 1002.
 */
package com.zennetia.android.sdk.vidus.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zennetia.android.sdk.transactionsdk.SDKTransactionCallback;
import com.zennetia.android.sdk.transactionsdk.SDKTransactionManager;
import com.zennetia.android.sdk.vidus.camera.CameraHelper;
import com.zennetia.android.sdk.vidus.deck.tools.VidusCheckLicence;
import com.zennetia.android.sdk.vidus.deck.tools.VidusCheckValidator;
import com.zennetia.android.sdk.vidus.pipeline.SparseArrayParcelable;
import com.zennetia.android.sdk.vidus.pipeline.input.NodeOptions;
import com.zennetia.android.sdk.vidus.pipeline.input.VidusNode;
import com.zennetia.android.sdk.vidus.pipeline.node.BaseNode;
import com.zennetia.android.sdk.vidus.pipeline.node.ChallengeCodeNode;
import com.zennetia.android.sdk.vidus.pipeline.node.ChallengeTextNode;
import com.zennetia.android.sdk.vidus.pipeline.node.DeclarationNode;
import com.zennetia.android.sdk.vidus.pipeline.node.OSVChallengeTextNode;
import com.zennetia.android.sdk.vidus.pipeline.node.OSVRecorderNode;
import com.zennetia.android.sdk.vidus.pipeline.node.PIVCNode;
import com.zennetia.android.sdk.vidus.pipeline.node.PIVNode;
import com.zennetia.android.sdk.vidus.pipeline.node.SimpleRecorderNode;
import com.zennetia.android.sdk.vidus.pipeline.output.BaseNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.ChallengeCodeNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.ChallengeTextNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.DeclarationNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.OSVChallengeTextNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.OSVRecorderNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.PIVCNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.PIVNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.SimpleRecorderNodeResult;
import com.zennetia.android.sdk.vidus.pipeline.output.VidusResult;
import com.zennetia.android.sdk.vidus.rest.VidusHttpMultipartUtility;
import com.zennetia.android.sdk.vidus.rest.VidusNetworkUtils;
import com.zennetia.android.sdk.vidus.service.MediaProjectionDummyService;
import com.zennetia.android.sdk.vidus.settings.Vidus;
import com.zennetia.android.sdk.vidus.settings.VidusConfig;
import com.zennetia.android.sdk.vidus.utils.FileUtils;
import com.zennetia.android.sdk.vidus.utils.FontUtils;
import com.zennetia.android.sdk.vidus.utils.VidusEncryptionUtilsTypeTwo;
import com.zennetia.android.sdk.vidus.utils.VidusUtility;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import res.AnimIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.sollario.ActivityAnimations;
import app.sollario.ChallengeCodeFragment;
import app.sollario.ChallengeFragment;
import app.sollario.ChallengeTextFragment;
import app.sollario.ChallengeTextFragment2;
import app.sollario.CountdownFragment;
import app.sollario.CredentialsCheckTask;
import app.sollario.DeclarationFragment;
import app.sollario.DocumentSelectionSheet;
import app.sollario.FaceStateListener;
import app.sollario.HidePanelRunnable;
import app.sollario.HideOverlayClickListener;
import app.sollario.HideStatusPanelRunnable;
import app.sollario.ImageSaveListener;
import app.sollario.NodeFragmentHost;
import app.sollario.NodeStateRunnable;
import app.sollario.PictureSaveCallback;
import app.sollario.RecorderFragment;
import app.sollario.ReferenceIdFetcher;
import app.sollario.SelfieVideoFragment;
import app.sollario.SessionTimeoutTimer;
import app.sollario.SimpleRecorderFragment;
import app.sollario.SpeechUploadTask;
import app.sollario.StringBuilderFactory;
import app.sollario.VideoChallengeFragment;
import app.sollario.VideoPreviewFragment;
import app.sollario.VidusResultForwarder;
import app.sollario.WorkflowFinishRunnable;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as host for the node fragments, as the TextToSpeech init listener, as the document sheet
 * listener and as the PIV finish listener. All of these callbacks therefore reach one activity
 * instance and share its public fields. The static helpers below take that instance as a parameter
 * and read or write those fields.
 */
public final class VidusWorkflowActivity extends AppCompatActivity implements TextToSpeech.OnInitListener, NodeFragmentHost, DocumentSelectionSheet.DocumentSelectionListener, VideoChallengeFragment.NodeFinishListener {
    /**
     * Equal to the value recordState starts with, before any recording has begun.
     */
    public static final int DEFAULT_STATE = 0;
    public String callerClassName;
    /**
     * Null until control code 3 in finishNode builds it. showPreviewFragment and onDestroy reset,
     * release and null it again, in that order.
     */
    public MediaRecorder mediaRecorder;
    public FrameLayout contentFrame;
    /**
     * Node ids in workflow order, taken from the config in onCreate. nodeIndex points into this
     * list, and each id is the key for both nodeArray and nodeResults.
     */
    public ArrayList<Integer> nodeIds;
    public VideoPreview videoPreview;
    public String videoPath;
    public Camera camera;
    public ResultReceiver resultReceiver;
    /**
     * Node definitions keyed by node id, looked up with the ids held in nodeIds.
     */
    public SparseArrayParcelable nodeArray;
    public VidusConfig config;
    public String referenceInfo = "";
    public VidusWorkflowActivity activity;
    public ConstraintLayout controlsLayout;
    /**
     * True between a successful start or resume and the next pause or stop. isRecording reports it
     * to the fragments.
     */
    public boolean recording;
    public SurfaceHolder surfaceHolder;
    public AudioManager audioManager;
    /**
     * elapsedSeconds is the time shown on screen. totalSeconds is the raw uptime-based total that
     * timerTick derives it from.
     */
    public int elapsedSeconds;
    public int totalSeconds;
    public FrameLayout loadingOverlay;
    public FaceStateListener stateListener;
    /**
     * The detector built from these options in initVariables is closed and cleared in onDestroy.
     */
    public FaceDetectorOptions faceDetectorOptions = new FaceDetectorOptions.Builder().setLandmarkMode(1).setContourMode(1).setClassificationMode(1).build();
    public FaceDetector faceDetector;
    public int frameCount = 0;
    public TextToSpeech tts;
    public boolean timerRunning = false;
    public VideoChallengeFragment pivFragment;
    /**
     * Results stored by finishNode under their node id. uploadResults reads them back in the order
     * of nodeIds, and VidusResult carries the whole set.
     */
    public SparseArrayParcelable<BaseNodeResult> nodeResults;
    public TextView subtitleView;
    public TextView statusText;
    /**
     * Holds the last value passed to onRecordingStateChanged and is read back by isPaused.
     */
    public boolean paused = false;
    public String licenseKey;
    public VidusCheckLicence licence;
    public VidusCheckValidator licenceValidator;
    public TextView timerView;
    /**
     * startUptimeMs marks when recording began. accumulatedMs grows by sessionElapsedMs at each
     * stopRecording. totalElapsedMs is their sum as computed on the latest tick.
     */
    public long startUptimeMs = 0;
    public long accumulatedMs = 0;
    public long sessionElapsedMs = 0;
    public long totalElapsedMs = 0;
    public RecorderFragment osvFragment;
    public FrameLayout previewContainer;
    public PictureSaveCallback pictureCallback;
    public ImageReader imageReader;
    public MediaProjectionManager projectionManager;
    public MediaProjection mediaProjection;
    public Display display;
    public int screenWidth;
    public int screenHeight;
    public Handler backgroundHandler;
    public VideoPreviewFragment currentFragment;
    public int screenDensity;
    public Handler timerHandler = new Handler();
    /**
     * Set before a frame is handed to the detector and cleared on success or failure. At most one
     * frame is therefore in the detector at a time, and frames that arrive meanwhile are dropped.
     */
    public boolean frameBusy = false;
    /**
     * Set when the single PIVC picture is requested. Once it is true, face results only update the
     * count.
     */
    public boolean frameReceived = false;
    /**
     * Allows the automatic picture in the preview callback. It is set only where screen recording
     * is off.
     */
    public boolean isPivc = false;
    /**
     * Any of these that are missing are requested together with request code 10, and
     * onRequestPermissionsResult handles the answer.
     */
    public String[] requiredPermissions = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
    /**
     * offsetSeconds holds the displayed seconds at the last pause or stop request. baseSeconds is
     * the total that timerTick subtracts so the display resumes from that offset; see the example
     * in timerTick.
     */
    public int offsetSeconds = 0;
    public int baseSeconds = 0;
    /**
     * Index into nodeIds of the node on screen. It is 0 in onCreate and is raised by one in
     * showNextNode.
     */
    public int nodeIndex = 0;
    /**
     * When true, timerTick recomputes baseSeconds on its next run. startRecording sets it, and
     * both the first tick and pause clear it.
     */
    public boolean firstTick = true;
    /**
     * 0 before recording, 1 once control code 3 sets up the recorder, 2 after pause, 3 after
     * stopRecording. onStart treats 2 as an interrupted recording, and onBackPressed treats 3 as
     * finished.
     */
    public int recordState = 0;
    /**
     * From config.shouldScreenRecord(). It selects media projection capture over the camera-only
     * path in onCreate, in the intro exit and in control code 3.
     */
    public boolean screenRecord = false;
    public boolean screenCapturing = false;
    public boolean showPreview = false;
    /**
     * Starts true. The preview callback needs both this and isPivc to be true before it takes the
     * PIVC picture.
     */
    public boolean awaitingCapture = true;
    public ImageView pulseImage;
    public SelfieVideoFragment selfieFragment;
    public SessionTimeoutTimer timeoutTimer;

    // Updates the recording timer text and re-posts itself.
    public Runnable timerTick = new Runnable() {
        @Override
        public final void run() {
            // Uptime is measured from startUptimeMs, which pause does not move, so
            // sessionElapsedMs keeps counting through a pause. For example, accumulatedMs 5000 and
            // 3200 ms since the start give totalElapsedMs 8200 and totalSeconds 8.
            sessionElapsedMs = SystemClock.uptimeMillis() - startUptimeMs;
            totalElapsedMs = accumulatedMs + sessionElapsedMs;
            totalSeconds = (int) (totalElapsedMs / 1000);

            // Rebases after each start or resume so that paused time is hidden. Example: a pause
            // at 30 shown seconds stores offsetSeconds 30. Resuming 10 s later gives totalSeconds
            // 40 and baseSeconds 40 - 30 = 10, so the display shows 30 and counts on from there.
            if (firstTick) {
                baseSeconds = totalSeconds - offsetSeconds;
                firstTick = false;
            }

            elapsedSeconds = totalSeconds - baseSeconds;

            // Example: 75 seconds give min 1 and sec 15, shown as 01:15. Both fields are
            // zero-padded to two digits, and a minute count past 99 simply gets a third digit.
            int min = elapsedSeconds / 60;
            int sec = elapsedSeconds % 60;
            if (timerView != null) {
                timerView.setText(StringBuilderFactory.create("").append(String.format("%02d", min)).append(":").append(String.format("%02d", sec)).toString());
            }
            // statusText gets the same mm:ss text. sendResult later appends its content to the
            // transaction report, so the report carries the last displayed time.
            if (statusText != null) {
                statusText.setText(StringBuilderFactory.create("").append(String.format("%02d", min)).append(":").append(String.format("%02d", sec)).toString());
            }
            // Posted again with no delay, so the text refreshes on each pass of the main looper.
            // This continues until removeCallbacks runs in pause, stopRecording, finishNode,
            // onBackPressed or onDestroy.
            timerHandler.postDelayed(this, 0);
        }
    };

    /**
     * Rotates a landscape image at the given path to portrait and writes it back.
     * @param imagePath Input image path
     * @return Transformed image path
     */
    public static String fixImageRotation(String imagePath) {
        try {
            Bitmap sourceBitmap = BitmapFactory.decodeFile(imagePath);
            Matrix matrix = new Matrix();
            String imageName = "";
            // Only a landscape bitmap is turned. Rotating by 270 degrees makes a 640 by 480 image
            // 480 by 640. A portrait image is written back unchanged in size.
            if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                matrix.setRotate(270);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            }
            OutputStream outputStream = new FileOutputStream(imagePath);
            // File name from the complete path
            imageName = imagePath.substring(imagePath.lastIndexOf("/")+1);
            // Get the extension of the file
            String ext = imageName.substring(imageName.lastIndexOf(".")+1);
            FileOutputStream compressStream = new FileOutputStream(imagePath);
            if (ext.equalsIgnoreCase("png")) {
                sourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, compressStream);
            } else if (ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("jpg")) {
                sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, compressStream);
            }
            compressStream.close();
            outputStream.flush();
            outputStream.close();
            sourceBitmap.recycle();
        } catch (Exception e) {
            // Any failure ends here, including the null bitmap that decodeFile returns when it
            // cannot read the file, and the same path is returned.
            e.printStackTrace();
        }
        return imagePath;
    }

    /**
     * Returns true only when both permissions are already granted. Otherwise it asks for the
     * missing ones with request code 10 and returns false. onRequestPermissionsResult calls
     * openCamera again once all of them are granted.
     */
    public static boolean checkPermissions(VidusWorkflowActivity host) {
        ArrayList<String> missingPerms = new ArrayList<>();
        boolean hasAccess = false;
        for (String p : host.requiredPermissions) {
            if (ContextCompat.checkSelfPermission(host.getApplicationContext(), p) != PackageManager.PERMISSION_GRANTED) {
                missingPerms.add(p);
            }
        }
        if (!missingPerms.isEmpty()) {
            ActivityCompat.requestPermissions(host, missingPerms.toArray(new String[missingPerms.size()]), 10);
        } else {
            hasAccess = true;
        }
        return hasAccess;
    }

    /**
     * getFaceDetector, isFrameBusy and setFrameBusy give the preview callback in openCamera access
     * to these fields through the host instance.
     */
    public static FaceDetector getFaceDetector(VidusWorkflowActivity host) {
        return host.faceDetector;
    }

    public static boolean isFrameBusy(VidusWorkflowActivity host) {
        return host.frameBusy;
    }

    @Keep
    private void initVariables() {
        activity = this;
        videoPreview = new VideoPreview(this, (SurfaceView) findViewById(ViewIds.previewSurface));
        controlsLayout = findViewById(ViewIds.controlsLayout);
        contentFrame = findViewById(ViewIds.contentFrame);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
        surfaceHolder = VideoPreview.mHolder;
        timerView = findViewById(ViewIds.timerText);
        statusText = findViewById(ViewIds.statusText);
        subtitleView = findViewById(ViewIds.subtitleText);
        previewContainer = findViewById(ViewIds.previewContainer);

        TextView heading = findViewById(ViewIds.heading);

        pulseImage = findViewById(ViewIds.pulseImage);
        loadingOverlay = findViewById(ViewIds.loadingOverlay);

        Animation pulseAnimation = AnimationUtils.loadAnimation(this, AnimIds.pulse);
        // The pulse animation runs from here on. startRecording and pause only swap the drawable
        // it shows.
        pulseImage.startAnimation(pulseAnimation);

        // This activity's onInit is called once the engine is ready. It sets the speech rate and a
        // default en_US language.
        tts = new TextToSpeech(getApplicationContext(), this, "com.google.android.tts");

        nodeResults = new SparseArrayParcelable<>();

        Bundle extras = getIntent().getExtras();
        if (extras == null) throw new IllegalArgumentException("intent extras are null");
        if (extras.getParcelable("VIDUS_CB") == null) throw new IllegalArgumentException("instance of CaptusResultCallback is null");
        resultReceiver = extras.getParcelable("VIDUS_CB");
        if (extras.getParcelable("VIDUS_S") == null) throw new IllegalArgumentException("instance of CaptusConfig is null");
        config = extras.getParcelable("VIDUS_S");
        if (extras.getString("VIDUS_CN") == null) throw new IllegalArgumentException("instance of Context/Activity is null");
        callerClassName = (String) extras.getString("VIDUS_CN");
        // From API 29 (Q) the foreground service is started here up front. onActivityResult starts
        // it again only when it is not found running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForegroundService(new Intent(this, MediaProjectionDummyService.class));
        }
        faceDetector = FaceDetection.getClient(faceDetectorOptions);

        // The timeout timer starts with the activity and is cancelled in onDestroy.
        timeoutTimer = new SessionTimeoutTimer(this);
        timeoutTimer.start();
    }

    /**
     * Reads the EXIF orientation and rotates the image into portrait.
     * @param imagePath Input image path
     * @return Transformed image path
     */
    public static String fixOrientation(VidusWorkflowActivity activity, String imagePath) {
        try {
            new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // fixImageRotation decides from width and height alone. Any exception from either step
            // is printed, and the path comes back as it was given.
            imagePath = fixImageRotation(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    public static void showDocumentSelection(VidusWorkflowActivity activity) {
        // The sheet is added without a container view. onDocumentSelected is the listener method
        // this activity provides for it.
        Fragment sheet = new DocumentSelectionSheet();
        activity.getSupportFragmentManager().beginTransaction().add(sheet, sheet.getTag()).commit();
    }

    /**
     * Works out the preview rotation from camera 0's mounting angle and the current screen
     * rotation. Front camera example: orientation 270 at ROTATION_0 gives (270 + 0) % 360 = 270,
     * which is mirrored to (360 - 270) % 360 = 90. Back camera example: orientation 90 at
     * ROTATION_90 gives (90 - 90 + 360) % 360 = 0.
     */
    public static void setCameraDisplayOrientation(VidusWorkflowActivity activity, VidusWorkflowActivity context, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int degrees = 0;
        Camera.getCameraInfo(0, info);
        //get the rotation of the screen to adjust the preview orientation
        int rotation = context.getWindowManager().getDefaultDisplay().getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        //set the camera display orientation based on the rotation
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }

        if (null != camera) {
            camera.setDisplayOrientation(result);
        }
    }

    public static void setFrameBusy(VidusWorkflowActivity host, boolean busy) {
        host.frameBusy = busy;
    }

    /**
     * Replaces the node content with a preview of the finished video, then frees the recorder and
     * the camera. commitAllowingStateLoss lets the swap go through even after the activity state
     * has been saved.
     */
    public final void showPreviewFragment(String path) {
        currentFragment = VideoPreviewFragment.newInstance(path);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(contentFrame.getId(), currentFragment);
        transaction.commitAllowingStateLoss();

        // The recorder goes first because it was given the camera. lock takes the camera back from
        // the recorder before the camera is released below.
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            if (camera != null) {
                try {
                    camera.lock();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // stopPreview and the cleared preview callback come before release, so no more frames
        // reach the face detector. camera is then null, which lets openCamera open a new one.
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps raw decoded audio from outPath in a 44-byte WAV header and writes it to
     * vidusCache/s2.wav, a fixed name that each call overwrites. The header describes 16 kHz,
     * mono, 16-bit samples.
     */
    public final void convertToWav(String spokenText, File outPath) {
        File wavFile = new File(getFilesDir(), "vidusCache/s2.wav");
        try {
            long longSampleRate = 16000;
            int channels = 1;
            int RECORDER_BPP = 16;

            // byteRate is 16000 × 16 × 1 / 8 = 32000 bytes per second. alignment, the bytes per
            // sample frame, is 16 × 1 / 8 = 2.
            long byteRate = longSampleRate * RECORDER_BPP * channels / 8;
            byte[] data = new byte[0];
            long bitsPerFrame = RECORDER_BPP * channels;
            long alignment = bitsPerFrame / 8;

            try {
                // The whole input is read into memory at once. If outPath does not exist,
                // File.length() is 0, data is empty, and only the 44-byte header gets written.
                data = new byte[(int) outPath.length()];
                FileInputStream in;
                in = new FileInputStream(outPath);
                in.read(data);
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            long totalAudioLen = data.length;
            // The RIFF size counts everything after its own field: 36 header bytes plus the data.
            // Example: 64000 bytes of audio, two seconds at 32000 bytes per second, give 64036,
            // written little-endian as 0x24, 0xFA, 0x00, 0x00.
            long overallSize = totalAudioLen + 36;

            FileOutputStream out = new FileOutputStream(wavFile);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            DataOutputStream output = new DataOutputStream(bos);

            byte[] header = new byte[44];
            header[0] = 'R';
            header[1] = 'I';
            header[2] = 'F';
            header[3] = 'F';
            header[4] = (byte) (0xff & overallSize);
            header[5] = (byte) (0xff & (overallSize >> 8));
            header[6] = (byte) (0xff & (overallSize >> 16));
            header[7] = (byte) (0xff & (overallSize >> 24));
            header[8] = 'W';
            header[9] = 'A';
            header[10] = 'V';
            header[11] = 'E';
            header[12] = 'f';
            header[13] = 'm';
            header[14] = 't';
            header[15] = ' ';
            // Bytes 16 to 19 hold the fmt chunk size, 16. Bytes 20 and 21 hold the format tag 1,
            // which marks uncompressed PCM in the WAV format.
            header[16] = 16;
            header[17] = 0;
            header[18] = 0;
            header[19] = 0;
            header[20] = 1;
            header[21] = 0;
            header[22] = (byte) channels;
            header[23] = 0;
            header[24] = (byte) (0xff & longSampleRate);
            header[25] = (byte) (0xff & (longSampleRate >> 8));
            header[26] = (byte) (0xff & (longSampleRate >> 16));
            header[27] = (byte) (0xff & (longSampleRate >> 24));
            header[28] = (byte) (0xff & byteRate);
            header[29] = (byte) (0xff & (byteRate >> 8));
            header[30] = (byte) (0xff & (byteRate >> 16));
            header[31] = (byte) (0xff & (byteRate >> 24));
            // Block align is 2, followed by 16 bits per sample. Bytes 40 to 43 then hold the data
            // length, little-endian like every multi-byte field here.
            header[32] = (byte) alignment;
            header[33] = 0;
            header[34] = (byte) RECORDER_BPP;
            header[35] = 0;
            header[36] = 'd';
            header[37] = 'a';
            header[38] = 't';
            header[39] = 'a';
            header[40] = (byte) (0xff & totalAudioLen);
            header[41] = (byte) (0xff & (totalAudioLen >> 8));
            header[42] = (byte) (0xff & (totalAudioLen >> 16));
            header[43] = (byte) (0xff & (totalAudioLen >> 24));

            output.write(header, 0, 44);
            output.write(data);
            output.flush();
            output.close();

            // Delete input file here now.
            FileUtils.deleteFile(outPath);
            // The raw input was deleted just above, so the WAV is the only copy left. The upload
            // runs only when a network is available, on its own thread, together with the text
            // that was to be spoken.
            String wavPath = wavFile.getAbsolutePath();
            if (VidusNetworkUtils.isNetworkAvailable(getApplicationContext())) {
                Thread thread = new Thread(new SpeechUploadTask(VidusWorkflowActivity.this, wavPath, spokenText));
                thread.start();
            }
        } catch (IOException e) {
            // A write failure on the WAV ends the workflow with 804.
            e.printStackTrace();
            finishWithError(804);
        }
    }

    /**
     * Decodes the audio of inputFile from startSeconds onward into raw PCM in outputAudioFile.
     * A source or decoder that cannot be opened ends with 804. Once decoding runs, the file always
     * goes to convertToWav through the finally block, on success and on failure alike.
     */
    public final void extractAudioTrack(String inputFile, File outputAudioFile, int startSeconds, String spokenText) {
        ByteBuffer[] inputBuffers;
        ByteBuffer[] outputBuffers;
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;

        //Initialize codec.
        try {
            // An IOException from opening the source or creating the decoder ends with 804 before
            // decoding starts. The finally block below is not reached from here.
            extractor.setDataSource(inputFile);
            // The track at index 1 is selected, so readSampleData returns samples from that track
            // only, and its format configures the decoder.
            int audioTrack = 1;
            MediaFormat audioFormat = extractor.getTrackFormat(audioTrack);
            extractor.selectTrack(audioTrack);
            String mime = audioFormat.getString(MediaFormat.KEY_MIME);

            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(audioFormat, null, null, 0);
            codec.start();
        } catch (IOException e) {
            e.printStackTrace();
            finishWithError(804);
            return;
        }

        inputBuffers = codec.getInputBuffers();
        outputBuffers = codec.getOutputBuffers();

        // The seek position is in microseconds: startSeconds 3 gives 3,000,000.
        // SEEK_TO_CLOSEST_SYNC lands on the sync sample nearest that time, so decoding may start
        // slightly before or after it.
        extractor.seekTo(startSeconds * 1000 * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

        try {
            OutputStream outputStream = new FileOutputStream(outputAudioFile);
            while (true) {
                // Timeout 0 makes this non-blocking. INFO_TRY_AGAIN_LATER means no input buffer is
                // free yet: no sample is queued, and the output is drained below so that one
                // becomes free.
                int inputIndex = codec.dequeueInputBuffer(0);
                if (inputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // readSampleData fills the free input buffer with one compressed sample and
                    // returns its size.
                    int sampleSize = extractor.readSampleData(inputBuffers[inputIndex], 0);
                    // -1 means the extractor has no more samples. The file is closed and the
                    // method returns. That return still passes through the finally block, which
                    // converts the file and releases the codec and the extractor.
                    if (sampleSize == -1) {
                        outputStream.flush();
                        outputStream.close();
                        return;
                    }
                    // Time and flags are read before advance, which moves the extractor on to the
                    // next sample.
                    long presentationTimeUs = extractor.getSampleTime();
                    int sampleFlags = extractor.getSampleFlags();
                    extractor.advance();
                    codec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, sampleFlags);
                }

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // Also non-blocking, draining at most one output buffer per pass. Decoded bytes
                // are appended to the file in order.
                int bufferIndex = codec.dequeueOutputBuffer(info, 0);
                if (bufferIndex >= 0) {
                    ByteBuffer buffer = outputBuffers[bufferIndex];
                    byte[] chunk = new byte[info.size];
                    // info.size bytes are copied out from the buffer's current position. clear
                    // then resets position and limit so the codec can reuse the buffer.
                    buffer.get(chunk, 0, chunk.length);
                    ((Buffer) buffer).clear();
                    outputStream.write(chunk);

                    // The buffer goes back to the codec; false means it is not rendered to a
                    // surface. continue skips the stale-array check below.
                    codec.releaseOutputBuffer(bufferIndex, false);
                    continue;
                }
                // The cached array is stale and is fetched again. Other negative codes just loop.
                if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                }
            }
        } catch (Exception e) {
            // A failure during decoding reports 804, and the finally block still runs, so
            // convertToWav gets whatever was written before the failure.
            finishWithError(804);
        } finally {
            convertToWav(spokenText, outputAudioFile);
            codec.release();
            extractor.release();
        }
    }

    /**
     * Reports a failure code to the caller as result 1002 with ERROR_CODE, then finishes. With a
     * transactional licence it first sends a transaction record and waits one second after the
     * answer. Otherwise it reports at once.
     */
    public final void finishWithError(final int errorCode) {
        // licence is null until validation succeeds, so early failures such as 805 and 806 from
        // onCreate take the direct branch.
        if (licence != null && licence.getTransactional() == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingOverlay.setVisibility(View.VISIBLE);
                }
            });
            SDKTransactionManager sdkTransactionManager = new SDKTransactionManager(
                    licence.getApiBaseURL(),
                    licence.getApiKey(),
                    licence.getApiSec());
            // The record text is the sdkVersion string, a bar, then Interrupted for 804 or Failed
            // for any other code. Example: 811 gives the version followed by |Failed. The same
            // delayed report follows whether or not the record was accepted.
            sdkTransactionManager.sendTransactionInfo(licence.getAppId(), "VIDUS", (getString(StringIds.sdkVersion) + "|" + (errorCode == 804 ? "Interrupted" : "Failed")), new SDKTransactionCallback() {
                @Override
                public void onFailure(int code, String message) {
                    // The Timer fires on its own thread after 1000 ms, so the overlay change is
                    // posted to the UI thread. resultReceiver.send and finish are called from the
                    // Timer thread.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingOverlay.setVisibility(View.GONE);
                                }
                            });
                            final Bundle bundle = new Bundle();
                            bundle.putInt("ERROR_CODE", errorCode);
                            resultReceiver.send(1002, bundle);
                            finish();
                        }
                    }, 1000);
                }

                @Override
                public void onSuccess() {
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingOverlay.setVisibility(View.GONE);
                                }
                            });
                            final Bundle bundle = new Bundle();
                            bundle.putInt("ERROR_CODE", errorCode);
                            resultReceiver.send(1002, bundle);
                            finish();
                        }
                    }, 1000);
                }
            });
        } else {
            // Callers include worker threads such as the upload thread, so the overlay is hidden
            // through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingOverlay.setVisibility(View.GONE);
                }
            });
            final Bundle bundle = new Bundle();
            bundle.putInt("ERROR_CODE", errorCode);
            resultReceiver.send(1002, bundle);
            finish();
        }
    }

    /**
     * Show next module during the workflow.
     *
     * @param showCountdown true to hide the controls and show the countdown fragment instead of the next node.
     */
    public final void showNextNode(boolean showCountdown) {
        try {
            if (showCountdown) {
                controlsLayout.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction().replace(contentFrame.getId(), CountdownFragment.newInstance()).commit();
                return;
            }
            // Guard on the current index. The index is raised by one right after it, so the node
            // shown is the one after the current one.
            if (nodeIndex >= nodeIds.size()) return;
            nodeIndex++;
            NodeOptions options;
            // The second flag is true only for the final node. Example: with three ids, nodeIndex
            // goes from 0 to 1 with the flag false, then from 1 to 2 with the flag true, because 2
            // equals 3 - 1. The first flag is false here; onCreate sets it true for the first
            // node.
            if (nodeIndex == nodeIds.size() - 1) {
                options = new NodeOptions(false, true, nodeIndex, nodeIds.size());
            } else {
                options = new NodeOptions(false, false, nodeIndex, nodeIds.size());
            }
            BaseNode node = (BaseNode) nodeArray.get(nodeIds.get(nodeIndex).intValue());
            // statusText is hidden for every node type. The PIV and PIVC branches show it again.
            statusText.setVisibility(View.GONE);

            // Each node type maps to one fragment, which replaces whatever is in contentFrame.
            // ChallengeTextNode uses ChallengeTextFragment2, and OSVChallengeTextNode uses
            // ChallengeTextFragment.
            if (node instanceof SimpleRecorderNode) {
                int moduleId = nodeIds.get(nodeIndex).intValue();
                SimpleRecorderNode simpleRecorderNode = (SimpleRecorderNode) node;

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                SimpleRecorderFragment fragment = SimpleRecorderFragment.newInstance(moduleId, options, simpleRecorderNode);
                fragmentTransaction.replace(contentFrame.getId(), fragment);
                fragmentTransaction.commit();

            } else if (node instanceof ChallengeCodeNode) {
                int moduleId = nodeIds.get(nodeIndex).intValue();
                ChallengeCodeNode codeNode = (ChallengeCodeNode) node;

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                ChallengeCodeFragment fragment = ChallengeCodeFragment.newInstance(moduleId, options, codeNode);
                fragmentTransaction.replace(contentFrame.getId(), fragment);
                fragmentTransaction.commit();

            } else if (node instanceof ChallengeTextNode) {
                int moduleId = nodeIds.get(nodeIndex).intValue();
                ChallengeTextNode challengeTextNode = (ChallengeTextNode) node;

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                ChallengeTextFragment2 fragment = ChallengeTextFragment2.newInstance(moduleId, options, challengeTextNode);
                fragmentTransaction.replace(contentFrame.getId(), fragment);
                fragmentTransaction.commit();

            } else if (node instanceof DeclarationNode) {
                int moduleId = nodeIds.get(nodeIndex).intValue();
                DeclarationNode declarationNode = (DeclarationNode) node;

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                DeclarationFragment fragment = DeclarationFragment.newInstance(moduleId, options, declarationNode);
                fragmentTransaction.replace(contentFrame.getId(), fragment);
                fragmentTransaction.commit();

            } else if (node instanceof OSVRecorderNode) {

                // The document sheet is added before the recorder fragment. onDocumentSelected
                // writes the chosen document's hint into osvFragment, which is assigned a few
                // lines below in this same call.
                Fragment sheet = new DocumentSelectionSheet();
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction().add(sheet, sheet.getTag()).commit();

                timerView.setVisibility(View.GONE);

                osvFragment = RecorderFragment.newInstance(nodeIds.get(nodeIndex).intValue(), options, (OSVRecorderNode) node);

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(contentFrame.getId(), this.osvFragment);
                fragmentTransaction.commit();

            } else if (node instanceof OSVChallengeTextNode) {
                int moduleId = nodeIds.get(nodeIndex).intValue();
                OSVChallengeTextNode challengeTextNode = (OSVChallengeTextNode) node;

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                ChallengeTextFragment fragment = ChallengeTextFragment.newInstance(moduleId, options, challengeTextNode);
                fragmentTransaction.replace(contentFrame.getId(), fragment);
                fragmentTransaction.commit();

            } else if (node instanceof PIVNode) {

                timerView.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);

                // The PIV fragment becomes stateListener, so face counts from the preview callback
                // reach it. uploadScreenshot uses pivFragment.
                VideoChallengeFragment videoChallengeFragment = VideoChallengeFragment.newInstance(nodeIds.get(nodeIndex).intValue(), options, (PIVNode) node, config);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(contentFrame.getId(), videoChallengeFragment);
                fragmentTransaction.commit();
                stateListener = videoChallengeFragment;
                this.pivFragment = videoChallengeFragment;

            } else if (node instanceof PIVCNode) {
                // As in onCreate, the picture is taken from camera frames only without screen
                // recording.
                isPivc = !screenRecord;
                // The PIVC node starts timerTick as soon as it is shown. The time appears in
                // statusText while timerView stays hidden.
                timerHandler.post(timerTick);
                timerView.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);

                ChallengeFragment challengeFragment = ChallengeFragment.newInstance(nodeIds.get(nodeIndex).intValue(), options, (PIVCNode) node, config);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(contentFrame.getId(), challengeFragment);
                fragmentTransaction.commit();
                stateListener = challengeFragment;

            }
        } catch (Exception e) {
        }
    }

    /**
     * A PIV answer was given. With screen recording, one screen capture goes up first and its
     * upload ends the node; otherwise the node ends at once.
     */
    @Override
    public final void onNodeFinished() {
        if (screenRecord) {
            startScreenCapture();
        } else {
            runOnUiThread(new NodeStateRunnable(pivFragment));
        }
    }

    public final void uploadScreenshot(String imagePath) {
        // The screenshot check runs on a new thread with the PIV fragment and the image path.
        new Thread(new CredentialsCheckTask(this.pivFragment, imagePath)).start();
    }

    /**
     * Creates vidusCache if it is missing, plus an empty file named video- followed by the current
     * time in milliseconds and .mp4. The path therefore exists before MediaRecorder writes to it.
     * onCreate empties vidusCache at the start of each session.
     */
    public final String createVideoFile() {
        File cacheDir = new File(getFilesDir() + File.separator + "vidusCache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        String fileName = "video-" + (System.currentTimeMillis()) + ".mp4";
        File videoFile = new File(cacheDir, fileName);
        if (videoFile.exists()) {
            videoFile.delete();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(videoFile);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoFile.getAbsolutePath();
    }

    public final void openCamera() {
        // backgroundHandler is built on the main thread in onCreate, so this work runs on the main
        // looper after the current message, not on a worker thread. When called from onCreate, it
        // runs after onCreate returns and so after pictureCallback exists.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Without both permissions nothing opens here. checkPermissions has already asked
                // for them, and the grant answer calls openCamera again.
                if (checkPermissions(VidusWorkflowActivity.this)) {
                    // A camera is opened only when none is held. Later calls skip straight to the
                    // orientation and preview update at the end.
                    if (VidusWorkflowActivity.this.camera == null) {
                        try {
                            VidusWorkflowActivity.this.camera = CameraHelper.getDefaultFrontFacingCameraInstance();
                            Camera.Parameters parameters = VidusWorkflowActivity.this.camera.getParameters();
                            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
                            DisplayMetrics metrics = VidusWorkflowActivity.this.getResources().getDisplayMetrics();
                            // The preview size is picked from the supported sizes to suit the
                            // screen size in pixels.
                            Camera.Size previewSize = CameraHelper.getCustomOptimalPreviewSize(previewSizes, metrics.widthPixels, metrics.heightPixels);
                            parameters.setPreviewSize(previewSize.width, previewSize.height);
                            VidusWorkflowActivity.this.camera.setParameters(parameters);
                        } catch (Exception e) {
                            // Any failure while opening or configuring the camera ends with 812.
                            e.printStackTrace();
                            finishWithError(812);
                            return;
                        }

                        try {
                            VidusWorkflowActivity.this.camera.setPreviewDisplay(surfaceHolder);
                            VidusWorkflowActivity.this.camera.setPreviewCallback(new Camera.PreviewCallback() {
                                @Override
                                public void onPreviewFrame(byte[] data, Camera camera) {
                                    Camera.Size previewSize = camera.getParameters().getPreviewSize();
                                    // A frame is skipped when data is missing, when onDestroy has
                                    // cleared the detector, or while a frame is still being
                                    // processed. The image goes to the detector with rotation 270
                                    // and the camera's own preview format.
                                    if (null != data && getFaceDetector(VidusWorkflowActivity.this) != null && !isFrameBusy(VidusWorkflowActivity.this)) {
                                        setFrameBusy(VidusWorkflowActivity.this, true);
                                        InputImage inputImage = InputImage.fromByteArray(data, previewSize.width, previewSize.height, 270, camera.getParameters().getPreviewFormat());

                                        getFaceDetector(VidusWorkflowActivity.this).process(inputImage)
                                                .addOnSuccessListener(faces -> {
                                                    handleFaces(faces);
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(Exception e) {
                                                        // A failed detection only clears the busy flag, so
                                                        // the next frame is tried.
                                                        frameBusy = false;
                                                    }
                                                });
                                    }

                                }

                                private void handleFaces(List faces) {
                                    // The count is stored for getFaceCount, pause and
                                    // startRecording. It also goes to stateListener, which the PIV
                                    // and PIVC branches and setStateListener set.
                                    frameCount = faces.size();

                                    if (stateListener != null) {
                                        stateListener.onFaceCountChanged(faces.size());
                                    }
                                    frameBusy = false;

                                    // frameReceived flips when the picture is requested and never
                                    // resets, so later results only update the count.
                                    if (frameReceived) {
                                        return;
                                    }

                                    // Take a single picture on the first frame with a face in a PIVC node.
                                    if (faces.size() > 0 && nodeArray.get(nodeIds.get(nodeIndex).intValue()) instanceof PIVCNode) {

                                        // Both flags are set even when camera is null, so at most
                                        // one picture is requested per activity.
                                        // pictureCallback receives the JPEG data, and the shutter
                                        // and raw callbacks are null.
                                        if (awaitingCapture && isPivc) {
                                            // The camera field is read again here because the
                                            // error callback may have released and cleared it
                                            // since the frame arrived.
                                            Camera currentCamera = VidusWorkflowActivity.this.camera;
                                            if (currentCamera != null) {
                                                currentCamera.takePicture(null, null, pictureCallback);
                                            }
                                            awaitingCapture = false;
                                            frameReceived = true;
                                        }
                                    }
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // startPreview runs even when setPreviewDisplay failed; in that case the
                        // IOException is only printed.
                        VidusWorkflowActivity.this.camera.startPreview();
                        Camera camera = VidusWorkflowActivity.this.camera;
                        if (camera != null) {
                            // A camera error releases and clears the camera, so the next
                            // openCamera call opens a new one.
                            camera.setErrorCallback(new Camera.ErrorCallback() {
                                @Override
                                public void onError(int error, Camera camera) {
                                    Camera camera2 = VidusWorkflowActivity.this.camera;
                                    if (camera2 != null) {
                                        camera2.release();
                                        VidusWorkflowActivity.this.camera = null;
                                    }

                                }
                            });
                        }
                    }
                    // Runs on every call while a camera is held, keeping the preview orientation
                    // matched to the current display rotation.
                    if (VidusWorkflowActivity.this.camera != null) {
                        setCameraDisplayOrientation(VidusWorkflowActivity.this, VidusWorkflowActivity.this.activity, VidusWorkflowActivity.this.camera);
                        videoPreview.setCamera(VidusWorkflowActivity.this.camera);
                    }
                }
            }
        });
    }

    public final void removeStopFragment() {
        // Removes the fragment shown by control code 4, if there is one. commitAllowingStateLoss
        // lets this run after state has been saved.
        if (selfieFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(selfieFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Fades the intro in with delays of 300 to 450 ms and then waits for the start button or its
     * label. Both run the same exit. When the introText3 animation ends, the intro fades out and the
     * camera layout fades in. Only then does capture start, by projection request or openCamera.
     */
    public final void showIntroAnimation() {

        // cameraLayout and introLayout overlap. The intro is shown while the camera layout stays
        // at alpha 0 until the start tap.
        final FrameLayout container = findViewById(ViewIds.cameraLayout);
        final FrameLayout content = findViewById(ViewIds.introLayout);
        content.setVisibility(View.VISIBLE);

        final ImageView info = findViewById(ViewIds.introImage);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/opensans_light.ttf");

        final TextView heading = findViewById(ViewIds.introHeading);
        heading.setTypeface(typeface);
        TextView introText1 = findViewById(ViewIds.introText1);
        introText1.setTypeface(typeface);
        TextView introText2 = findViewById(ViewIds.introText2);
        introText2.setTypeface(typeface);
        TextView introText3 = findViewById(ViewIds.introText3);
        introText3.setTypeface(typeface);

        final Button introButton1 = findViewById(ViewIds.introButton1);
        introButton1.setTypeface(typeface);
        final Button introButton2 = findViewById(ViewIds.introButton2);
        introButton2.setTypeface(typeface);
        final Button introButton3 = findViewById(ViewIds.introButton3);
        introButton3.setTypeface(typeface);

        final ImageButton startButton = findViewById(ViewIds.introStartButton);
        final TextView startText = findViewById(ViewIds.introStartText);
        startText.setTypeface(typeface);

        final AnticipateOvershootInterpolator interpolator = new AnticipateOvershootInterpolator();
        recording = false;

        // videoPreview is added to previewContainer here. The other two branches of onCreate add
        // it themselves, so each path adds it exactly once.
        previewContainer.addView(videoPreview);
        videoPreview.setKeepScreenOn(true);

        Typeface openSansTypeface = FontUtils.getOpenSansTypeface(getApplicationContext());

        timerView.setTypeface(openSansTypeface);
        subtitleView.setTypeface(openSansTypeface);

        subtitleView.setVisibility(View.GONE);
        timerView.setVisibility(View.GONE);

        ActivityAnimations.slideAnimator(this, 110, info.animate().alpha(1), 600).setStartDelay(350).setInterpolator(interpolator);
        ActivityAnimations.slideAnimator(this, 100, heading.animate().alpha(1), 600).setStartDelay(300).setInterpolator(interpolator);
        ActivityAnimations.slideAnimator(this, -100, introButton1.animate().alpha(1), 600).setStartDelay(350).setInterpolator(interpolator);
        ActivityAnimations.slideAnimator(this, -100, introButton2.animate().alpha(1), 600).setStartDelay(400).setInterpolator(interpolator);
        ActivityAnimations.slideAnimator(this, -100, introButton3.animate().alpha(1), 600).setStartDelay(450).setInterpolator(interpolator);

        ActivityAnimations.slideAnimator(this, -100, introText1.animate().alpha(1), 600).setStartDelay(350).setInterpolator(interpolator);
        ActivityAnimations.slideAnimator(this, -100, introText2.animate().alpha(1), 600).setStartDelay(400).setInterpolator(interpolator);
        ActivityAnimations.slideAnimator(this, -100, introText3.animate().alpha(1), 600).setStartDelay(450).setInterpolator(interpolator);

        ActivityAnimations.slideAnimator(this, -200, startButton.animate().alpha(1), 700).setStartDelay(450).setInterpolator(interpolator);
        ActivityAnimations.slideAnimator(this, -200, startText.animate().alpha(1), 700).setStartDelay(450).setInterpolator(interpolator);

        container.setAlpha(0);
        content.setVisibility(View.VISIBLE);
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                ActivityAnimations.slideAnimator(activity, -200, info.animate().alpha(0), 400).setInterpolator(interpolator);
                ActivityAnimations.slideAnimator(activity, -200, heading.animate().alpha(0), 550).setInterpolator(interpolator);
                ActivityAnimations.slideAnimator(activity, 100, introButton1.animate().alpha(0), 550).setInterpolator(interpolator);
                ActivityAnimations.slideAnimator(activity, 150, introButton2.animate().alpha(0), 500).setInterpolator(interpolator);
                ActivityAnimations.slideAnimator(activity, 200, introButton3.animate().alpha(0), 450).setInterpolator(interpolator);

                ActivityAnimations.slideAnimator(activity, 100, introText1.animate().alpha(0), 550).setInterpolator(interpolator);
                ActivityAnimations.slideAnimator(activity, 150, introText2.animate().alpha(0), 500).setInterpolator(interpolator);

                ActivityAnimations.slideAnimator(activity, 50, startButton.animate().alpha(0), 500).setInterpolator(interpolator);
                ActivityAnimations.slideAnimator(activity, 50, startText.animate().alpha(0), 500).setInterpolator(interpolator);
                ActivityAnimations.slideAnimator(activity, 200, introText3.animate().alpha(0), 450).setInterpolator(interpolator).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // After the last exit animation, both fades begin following a 150 ms
                        // delay. The intro fades out over 200 ms while the camera layout fades in
                        // over 500 ms.
                        content.animate().alpha(0).setDuration(200).setStartDelay(150).setInterpolator(new AccelerateInterpolator());
                        container.animate().alpha(1).setDuration(500).setStartDelay(150).setInterpolator(new DecelerateInterpolator()).withEndAction(new Runnable() {
                            @Override
                            public void run() {

                                // Capture starts only once the camera layout is fully visible.
                                // With screen recording, consent is asked first, and
                                // onActivityResult then opens the camera.
                                if (screenRecord) {
                                    requestScreenCapture();
                                } else {
                                    openCamera();
                                }
                            }
                        });
                    }
                });
            }
        });
        // The label under the button runs the same exit as the button itself.
        startText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                ActivityAnimations.slideAnimator(activity, -200, info.animate().alpha(0), 400).setInterpolator(interpolator);
                ActivityAnimations.slideAnimator(activity, -200, heading.animate().alpha(0), 550).setInterpolator(interpolator);
                ActivityAnimations.slideAnimator(activity, 100, introButton1.animate().alpha(0), 550).setInterpolator(interpolator);
                ActivityAnimations.slideAnimator(activity, 150, introButton2.animate().alpha(0), 500).setInterpolator(interpolator);
                ActivityAnimations.slideAnimator(activity, 200, introButton3.animate().alpha(0), 450).setInterpolator(interpolator);

                ActivityAnimations.slideAnimator(activity, 100, introText1.animate().alpha(0), 550).setInterpolator(interpolator);
                ActivityAnimations.slideAnimator(activity, 150, introText2.animate().alpha(0), 500).setInterpolator(interpolator);

                ActivityAnimations.slideAnimator(activity, 50, startButton.animate().alpha(0), 500).setInterpolator(interpolator);
                ActivityAnimations.slideAnimator(activity, 50, startText.animate().alpha(0), 500).setInterpolator(interpolator);
                ActivityAnimations.slideAnimator(activity, 200, introText3.animate().alpha(0), 450).setInterpolator(interpolator).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        content.animate().alpha(0).setDuration(200).setStartDelay(150).setInterpolator(new AccelerateInterpolator());
                        container.animate().alpha(1).setDuration(500).setStartDelay(150).setInterpolator(new DecelerateInterpolator()).withEndAction(new Runnable() {
                            @Override
                            public void run() {

                                if (screenRecord) {
                                    requestScreenCapture();
                                } else {
                                    openCamera();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public final void requestScreenCapture() {
        // The consent screen's answer comes back to onActivityResult under request code 20.
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, 20);
    }

    public final void stopRecording() {
        // recordState becomes 3 before stop runs, so onBackPressed treats the recording as
        // finished even when stop throws.
        recordState = 3;
        try {
            // MediaRecorder.stop throws a RuntimeException when it has no valid data to finish. A
            // null recorder throws a NullPointerException, which is also a RuntimeException. Both
            // are swallowed, and recording keeps its old value.
            mediaRecorder.stop();
            if (null != camera) {
                // lock takes the camera back from the recorder, which was given it through unlock
                // in control code 3.
                camera.lock();
            }
            recording = false;
        } catch (RuntimeException e) {
        }
        // The session's time is added to accumulatedMs, which timerTick adds to the next session's
        // time.
        accumulatedMs += sessionElapsedMs;

        timerHandler.removeCallbacks(timerTick);

        // The projection is stopped and cleared. A new one needs fresh consent through
        // requestScreenCapture.
        if (null != mediaProjection) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    public final void uploadResults() {
        // Without API credentials nothing is uploaded, and the result goes straight to sendResult.
        // With credentials but no network, the session ends with 811.
        if (config.getVidusApiCredentials() != null) {
            if (VidusNetworkUtils.isNetworkAvailable(getApplicationContext())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The timestamp here is in seconds, unlike the milliseconds used for
                            // the reference id fetch in onCreate.
                            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                            // The AES key is derived from the second credential and a salt. The
                            // encrypted payload is the first credential, the second credential and
                            // the timestamp, joined by bars.
                            String secretKey = config.getVidusApiCredentials().getApiCredentialId2();
                            //Get SALT
                            byte[] salt = VidusEncryptionUtilsTypeTwo.vidusGetSalt();
                            //Get SHA256
                            String aesKey = VidusEncryptionUtilsTypeTwo.vidusGetSha256Key(secretKey, salt);
                            //Encrypt key ID, API key and timestamp
                            String payload = String.format("%s|%s|%s", config.getVidusApiCredentials().getApiCredentialId1(), config.getVidusApiCredentials().getApiCredentialId2(), timestamp);
                            String encryptedApiKey = VidusEncryptionUtilsTypeTwo.vidusEncrypt(payload, aesKey, salt);

                            String authHeader = String.format("key_id=%s,api_key=%s,timestamp=%s", config.getVidusApiCredentials().getApiCredentialId1(), encryptedApiKey, timestamp);
                            // Any newline in the header is removed so that it stays a single
                            // header line.
                            authHeader = authHeader.replace("\n", "");

                            JSONArray dataArray = new JSONArray();
                            JSONArray modulesArray = new JSONArray();
                            String reqModules;
                            reqModules = "";
                            String type = "";
                            // Walks the nodes in workflow order. Each stored result's text form
                            // must be a JSON object, which goes into reference_data. A node with
                            // no stored result matches no branch and is skipped. type is
                            // overwritten on every match, so the last matched result decides it.
                            for (int i = 0; i < nodeIds.size(); i++) {
                                BaseNodeResult currentResult = nodeResults.get(nodeIds.get(i));
                                if (currentResult instanceof SimpleRecorderNodeResult) {
                                    type = "VIDEO-FACE";
                                    modulesArray.put("SimpleRecorder");
                                    // The trailing space and newlines are whitespace, which
                                    // JSONObject ignores after the closing brace.
                                    String result = String.format("%s \n\n", currentResult);
                                    dataArray.put(new JSONObject(result));
                                    if(reqModules.isEmpty()) {
                                        reqModules = "SimpleRecorder";
                                    } else {
                                        reqModules += "," + "SimpleRecorder";
                                    }
                                } else if (currentResult instanceof ChallengeCodeNodeResult) {

                                    // Only this node type sets VIDEO-SPEECH-DATA. Example: a
                                    // SimpleRecorder result followed by a ChallengeCode result
                                    // gives type VIDEO-SPEECH-DATA and, after upper-casing,
                                    // node_type SIMPLERECORDER,VIDEO-CHALLENGE-CODE.
                                    type = "VIDEO-SPEECH-DATA";
                                    modulesArray.put("VIDEO-CHALLENGE-CODE");
                                    String result = String.format("%s \n\n", currentResult);
                                    dataArray.put(new JSONObject(result));
                                    if(reqModules.isEmpty()) {
                                        reqModules = "VIDEO-CHALLENGE-CODE";
                                    } else {
                                        reqModules += "," + "VIDEO-CHALLENGE-CODE";
                                    }
                                } else if (currentResult instanceof ChallengeTextNodeResult) {
                                    type = "VIDEO-FACE";
                                    modulesArray.put("ChallengeTex");
                                    String result = String.format("%s \n\n", currentResult);
                                    dataArray.put(new JSONObject(result));
                                    if(reqModules.isEmpty()) {
                                        reqModules = "ChallengeTex";
                                    } else {
                                        reqModules += "," + "ChallengeTex";
                                    }
                                } else if (currentResult instanceof DeclarationNodeResult) {
                                    type = "VIDEO-FACE";
                                    modulesArray.put("Declaration");
                                    String result = String.format("%s \n\n", currentResult);
                                    dataArray.put(new JSONObject(result));
                                    if(reqModules.isEmpty()) {
                                        reqModules = "Declaration";
                                    } else {
                                        reqModules += "," + "Declaration";
                                    }
                                } else if (currentResult instanceof OSVRecorderNodeResult) {
                                    type = "VIDEO-FACE";
                                    modulesArray.put("OSVRecorder");
                                    String result = String.format("%s \n\n", currentResult);
                                    dataArray.put(new JSONObject(result));
                                    if(reqModules.isEmpty()) {
                                        reqModules = "OSVRecorder";
                                    } else {
                                        reqModules += "," + "OSVRecorder";
                                    }
                                } else if (currentResult instanceof OSVChallengeTextNodeResult) {
                                    type = "VIDEO-FACE";
                                    modulesArray.put("OSVChallengeText");
                                    String result = String.format("%s \n\n", currentResult);
                                    dataArray.put(new JSONObject(result));
                                    if(reqModules.isEmpty()) {
                                        reqModules = "OSVChallengeText";
                                    } else {
                                        reqModules += "," + "OSVChallengeText";
                                    }
                                } else if (currentResult instanceof PIVNodeResult) {
                                    type = "VIDEO-FACE";
                                    modulesArray.put("PIV");
                                    String result = String.format("%s \n\n", currentResult);
                                    dataArray.put(new JSONObject(result));
                                    if(reqModules.isEmpty()) {
                                        reqModules = "PIV";
                                    } else {
                                        reqModules += "," + "PIV";
                                    }
                                } else if (currentResult instanceof PIVCNodeResult) {
                                    type = "VIDEO-FACE";
                                    modulesArray.put("PIVC");
                                    String result = String.format("%s \n\n", currentResult);
                                    dataArray.put(new JSONObject(result));
                                    if(reqModules.isEmpty()) {
                                        reqModules = "PIVC";
                                    } else {
                                        reqModules += "," + "PIVC";
                                    }

                                }
                            }

                            // The device's ANDROID_ID goes to the multipart utility along with the
                            // auth header and the timestamp.
                            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                            // Posts to the save-video path under the configured base URL, with
                            // UTF-8 as the form charset.
                            VidusHttpMultipartUtility multipart = new VidusHttpMultipartUtility(config.getVidusApiCredentials().getBaseUrl() + "customer/save/video", "UTF-8", authHeader, timestamp, androidId);
                            File file = new File(videoPath);
                            // The video file at videoPath is sent along with the form fields.
                            // multipart.finish returns the response body that is parsed below.
                            multipart.addFilePart("video", file);
                            multipart.addFormField("type", type);
                            multipart.addFormField("version", getString(StringIds.sdkVersion));
                            multipart.addFormField("reference_id", config.getVidusApiCredentials().getReferenceId());
                            multipart.addFormField("reference_data", dataArray.toString());
                            multipart.addFormField("node_type", reqModules.toUpperCase());

                            String response = multipart.finish();
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                String status = responseObject.getString("status");
                                // On success, a non-empty reference id from data replaces the
                                // configured one, and the result carries it. Any other status ends
                                // with 811.
                                if (status.equals("success")) {
                                    String responseTimestamp = responseObject.getString("response_timestamp");
                                    JSONObject dataObject = responseObject.getJSONObject("data");
                                    String responseReferenceId = dataObject.getString("reference_id");
                                    if (config != null && !TextUtils.isEmpty(responseReferenceId)) {
                                        config.getVidusApiCredentials().setReferenceId(responseReferenceId);
                                    }
                                    sendResult(new VidusResult(responseReferenceId, videoPath, referenceInfo, nodeResults));
                                } else {
                                    //error branch
                                    JSONObject errorObject = responseObject.getJSONObject("error");
                                    String responseErrorCode = errorObject.getString("code");
                                    String responseErrorMessage = errorObject.getString("message");
                                    finishWithError(811);
                                }
                            } catch (Exception e) {
                                // An answer that is not JSON, or lacks a field, ends like any
                                // other failed upload.
                                e.printStackTrace();
                                finishWithError(811);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            finishWithError(811);
                        }
                    }
                }).start();
            } else {
                // Without a network nothing can be uploaded, which ends like a failed upload.
                finishWithError(811);
            }
        } else {
            // Without credentials the result carries an empty reference id.
            sendResult(new VidusResult("", videoPath, referenceInfo, nodeResults));
        }
    }

    @Override
    public final void startRecording() {
        try {
            // MediaRecorder.resume exists from API 24 (N). Below that level, only the flags and
            // the timer change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mediaRecorder.resume();
                pulseImage.setImageDrawable(getDrawable(DrawableIds.recordingIcon));
            }
            recording = true;

            // firstTick makes the next tick rebase the display on offsetSeconds. timerTick is
            // posted again only if control code 3 started it earlier. If resume throws, the
            // exception is swallowed and none of these flags are set.
            firstTick = true;
            if (timerRunning) {
                timerHandler.post(timerTick);
            }

            // The listener gets false, the opposite of the true that pause sends, together with
            // the current face count.
            if (stateListener != null) {
                stateListener.onRecordingStateChanged(false);
                stateListener.onFaceCountChanged(frameCount);
            }

        } catch (Exception e) {
        }

    }

    @Override
    public final void onDocumentSelected(int documentId) {
        // Set document text
        switch (documentId) {
            // Ids 1 to 7 set a fixed English hint on the OSV fragment; any other id leaves the
            // hint as it was. osvFragment must already be set, which happens when an OSV recorder
            // node is shown.
            default:
                break;
            case 1:
                this.osvFragment.hintText.setText("Align PAN Card");
                break;
            case 2:
                this.osvFragment.hintText.setText("Align Passport Front");
                break;
            case 3:
                this.osvFragment.hintText.setText("Align Passport Back");
                break;
            case 4:
                this.osvFragment.hintText.setText("Align Driver Licence Front");
                break;
            case 5:
                this.osvFragment.hintText.setText("Align Driver Licence Back");
                break;
            case 6:
                this.osvFragment.hintText.setText("Align Voter ID Front");
                break;
            case 7:
                this.osvFragment.hintText.setText("Align Voter ID Back");
                break;
        }
    }

    @Override
    public final void onRecordingStateChanged(boolean isRecording) {
        // Stores the flag for isPaused.
        paused = isRecording;
    }

    @Override
    public final boolean isFaceVisible() {
        // Reports firstTick. It is true at start and after startRecording until the next timer
        // tick clears it, and pause clears it too.
        return firstTick;
    }

    @Override
    public final void startScreenCapture() {
        // Needs mediaProjection, which onActivityResult sets once consent is given.
        screenCapturing = true;
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // The reader matches the screen size in RGBA_8888 and can hold up to 5 images at once.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 5);

        // The virtual display mirrors only this app's own content into the reader, at the screen
        // density taken in onCreate, with its callbacks on backgroundHandler.
        mediaProjection.createVirtualDisplay("screencap", screenWidth, screenHeight, screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                imageReader.getSurface(), null, backgroundHandler);
        // Images are saved only when the config enables screen recording. Otherwise the reader
        // gets frames but has no listener.
        if (config != null && config.isScreenRecord()) {
            imageReader.setOnImageAvailableListener(new ImageSaveListener(this), backgroundHandler);
        }
    }

    @Override
    public final boolean isReady() {
        // A transactional licence is ready only while a network is available; any other licence is
        // ready. licence must be set, which happens once validation in onCreate returns status 1.
        if (licence.getTransactional() == 1) {
            return VidusNetworkUtils.isNetworkAvailable(this);
        }
        return true;
    }

    @Override
    public final void stopSpeech() {
        // stop drops the current utterance and any queued ones; the engine stays usable.
        if (tts != null) {
            tts.stop();
        }
    }

    @Override
    public final void onStopRequested() {
        try {
            // The shown seconds become the offset, so a later rebase in timerTick continues from
            // them. stateListener gets true, as it does in pause.
            if (timerRunning) {
                offsetSeconds = elapsedSeconds;
            }
            if (stateListener != null) {
                stateListener.onRecordingStateChanged(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean isRecording() {
        return recording;
    }

    @Override
    public final int getTime() {
        return elapsedSeconds;
    }

    @Override
    public final void finishNode(Intent data) {
        // A null intent is ignored. The result extra is stored first and the control code acted on
        // afterwards, so one intent can carry both a node's result and the next step.
        if (data != null) {
            if (data.hasExtra("INTENT_EXTRA_RESULT")) {
                BaseNodeResult result;
                // Type codes map to result classes: 1 SimpleRecorder, 2 ChallengeCode, 3
                // ChallengeText, 4 Declaration, 6 OSVRecorder, 7 OSVChallengeText, 9 PIV, 11 PIVC.
                // Any other code stores nothing.
                switch (data.getIntExtra("INTENT_EXTRA_NODE_TYPE", 0)) {
                    case 1:
                        result = (SimpleRecorderNodeResult) data.getParcelableExtra("INTENT_EXTRA_RESULT");
                        // Each result is stored under its own id, the same key that nodeIds holds,
                        // so uploadResults finds it in workflow order.
                        nodeResults.put(((SimpleRecorderNodeResult) result).getId(), result);
                        break;
                    case 2:
                        result = (ChallengeCodeNodeResult) data.getParcelableExtra("INTENT_EXTRA_RESULT");
                        nodeResults.put(((ChallengeCodeNodeResult) result).getId(), result);
                        break;
                    case 3:
                        result = (ChallengeTextNodeResult) data.getParcelableExtra("INTENT_EXTRA_RESULT");
                        nodeResults.put(((ChallengeTextNodeResult) result).getId(), result);
                        break;
                    case 4:
                        result = (DeclarationNodeResult) data.getParcelableExtra("INTENT_EXTRA_RESULT");
                        nodeResults.put(((DeclarationNodeResult) result).getId(), result);
                        break;
                    case 7:
                        result = (OSVChallengeTextNodeResult) data.getParcelableExtra("INTENT_EXTRA_RESULT");
                        nodeResults.put(((OSVChallengeTextNodeResult) result).getId(), result);
                        break;
                    case 6:
                        result = (OSVRecorderNodeResult) data.getParcelableExtra("INTENT_EXTRA_RESULT");
                        nodeResults.put(((OSVRecorderNodeResult) result).getId(), result);
                        break;
                    case 9:
                        result = (PIVNodeResult) data.getParcelableExtra("INTENT_EXTRA_RESULT");
                        nodeResults.put(((PIVNodeResult) result).getId(), result);
                        break;
                    case 11:
                        result = (PIVCNodeResult) data.getParcelableExtra("INTENT_EXTRA_RESULT");
                        nodeResults.put(((PIVCNodeResult) result).getId(), result);
                        break;
                }
            }
            if (data.hasExtra("INTENT_EXTRA_NODE_CONTROL")) {
                // Control codes: 2 shows the countdown and 3 starts recording. 4 stops and wraps
                // up, and 5 shows the controls and falls through into 6, which moves to the next
                // node. 7 ends with 809, 8 handles the preview's answer, and any other code does
                // nothing.
                switch (data.getIntExtra("INTENT_EXTRA_NODE_CONTROL", 0)) {
                    case 2:
                        showNextNode(true);
                        return;
                    case 3:
                        // With screen recording, video comes from a virtual display of the screen
                        // instead of from the camera, and the camera is not handed to the
                        // recorder.
                        if (screenRecord) {
                            DisplayManager displayManager = (DisplayManager)
                                    this.getSystemService(Context.DISPLAY_SERVICE);
                            if (null == displayManager)
                                throw new IllegalStateException("Cannot display manager?!?");

                            Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
                            if (null == display)
                                throw new RuntimeException("No display found.");

                            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

                            int displayDensity = displayMetrics.densityDpi;

                            // Even on this path, the recorder is built only while a camera is
                            // open.
                            if (null != camera) {
                                recordState = 1;
                                pulseImage.setVisibility(View.VISIBLE);
                                statusText.setVisibility(View.VISIBLE);
                                try {
                                    Camera.Parameters parameters = camera.getParameters();
                                    // The LOW profile is overridden to 480 by 640 H.264 at 450
                                    // kbit/s, with AAC mono at 24 kbit/s and 16 kHz. The size
                                    // matches the virtual display below.
                                    CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
                                    camcorderProfile.audioChannels = 1;
                                    camcorderProfile.audioBitRate = 24000;
                                    camcorderProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
                                    camcorderProfile.videoBitRate = 450000;
                                    camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
                                    camcorderProfile.videoFrameWidth = 480;
                                    camcorderProfile.videoFrameHeight = 640;
                                    camcorderProfile.audioSampleRate = 16000;

                                    camera.setParameters(parameters);

                                    mediaRecorder = new MediaRecorder();
                                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                                    // With VideoSource.SURFACE, frames arrive on the recorder's
                                    // input surface, which exists only after prepare. That is why
                                    // getSurface is called after this try block.
                                    mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                                    mediaRecorder.setProfile(camcorderProfile);
                                    videoPath = createVideoFile();
                                    mediaRecorder.setOutputFile(videoPath);
                                    // Before prepare, the music stream is raised to its maximum
                                    // volume and the audio mode is set to in-communication. The
                                    // camera path does the same.
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                    mediaRecorder.prepare();
                                    recording = true;

                                    // startUptimeMs marks the start of this session.
                                    // removeCallbacks before post keeps only one timerTick queued.
                                    startUptimeMs = SystemClock.uptimeMillis();
                                    timerHandler.removeCallbacks(timerTick);
                                    timerHandler.post(timerTick);
                                    timerRunning = true;

                                } catch (IllegalStateException illegalStateException) {
                                    illegalStateException.printStackTrace();
                                } catch (IOException ioException) {
                                    ioException.printStackTrace();
                                }
                            }

                            Surface surface = mediaRecorder.getSurface();
                            if (mediaProjection != null) {
                                // The virtual display is 480 by 640, the same as the profile, and
                                // auto-mirrors the screen into the recorder's surface. It is built
                                // only when consent produced a projection.
                                mediaProjection.createVirtualDisplay("Recording Display", 480,
                                        640, displayDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface,
                                        null /*Callbacks*/, null /*Handler*/);
                            }

                            if (mediaRecorder != null) {
                                mediaRecorder.start();
                            }
                            return;
                        }
                        // Camera path: QUALITY_480P is used when the device has it, overridden to
                        // 640 by 480 H.264 at 450 kbit/s with AAC mono at 24 kbit/s. Otherwise
                        // QUALITY_720P keeps its own settings except for the 16 kHz sample rate.
                        if (null != camera) {
                            recordState = 1;
                            pulseImage.setVisibility(View.VISIBLE);
                            statusText.setVisibility(View.VISIBLE);
                            try {
                                Camera.Parameters parameters = camera.getParameters();

                                CamcorderProfile camcorderProfile;
                                if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                                    camcorderProfile.audioChannels = 1;
                                    camcorderProfile.audioBitRate = 24000;
                                    camcorderProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
                                    camcorderProfile.videoBitRate = 450000;
                                    camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
                                    camcorderProfile.videoFrameWidth = 640;
                                    camcorderProfile.videoFrameHeight = 480;
                                } else {
                                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                                }
                                camcorderProfile.audioSampleRate = 16000;
                                camera.setParameters(parameters);
                                mediaRecorder = new MediaRecorder();
                                // unlock must come before setCamera so the recorder can use the
                                // camera. stopRecording and the release paths lock it again.
                                camera.unlock();
                                mediaRecorder.setCamera(camera);
                                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                                // The sources are set before setProfile, as MediaRecorder
                                // requires, and the output path comes from createVideoFile.
                                mediaRecorder.setProfile(camcorderProfile);
                                videoPath = createVideoFile();
                                mediaRecorder.setOutputFile(videoPath);
                                // The 270-degree hint stores a rotation in the output, so players
                                // show the front camera's frames upright without re-encoding them.
                                mediaRecorder.setOrientationHint(270);
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

                                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

                                // prepare and start run only when every step above has succeeded.
                                // An IllegalStateException or IOException is printed, and the
                                // flags and timer below are left unset.
                                mediaRecorder.prepare();
                                mediaRecorder.start();

                                recording = true;
                                startUptimeMs = SystemClock.uptimeMillis();
                                timerHandler.removeCallbacks(timerTick);
                                timerHandler.post(timerTick);
                                timerRunning = true;

                            } catch (IllegalStateException illegalStateException) {
                                illegalStateException.printStackTrace();
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                            }
                        }

                        return;
                    // Stop: a selfie fragment replaces the content and goes on the back stack, and
                    // recording stops. The next step then depends on readiness, complete API
                    // credentials and showPreview.
                    case 4: {
                        selfieFragment = SelfieVideoFragment.newInstance();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(contentFrame.getId(), selfieFragment);
                        transaction.addToBackStack(null);
                        transaction.commitAllowingStateLoss();
                        stopRecording();
                        if (isReady()) {
                            // Complete credentials mean a reference id, a non-empty base URL and
                            // both credential ids. The finish work then runs on its own thread
                            // behind the loading overlay.
                            if (config != null && config.getVidusApiCredentials() != null && config.getVidusApiCredentials().getApiCredentialId1() != null && config.getVidusApiCredentials().getReferenceId() != null && !config.getVidusApiCredentials().getBaseUrl().isEmpty() && !config.getVidusApiCredentials().getApiCredentialId1().isEmpty() && !config.getVidusApiCredentials().getApiCredentialId2().isEmpty()) {
                                loadingOverlay.setVisibility(View.VISIBLE);
                                new Thread(new WorkflowFinishRunnable(this)).start();
                                return;
                            }
                            // Without preview, the result goes out at once with an empty reference
                            // id. With preview, the stop fragment is removed and the panel hidden
                            // before the preview is shown.
                            if (!this.showPreview) {
                                sendResult(new VidusResult("", videoPath, referenceInfo, nodeResults));
                                return;
                            }
                            removeStopFragment();
                            runOnUiThread(new HidePanelRunnable(this));
                        } else {
                            // When not ready and without preview, the code falls out of the switch
                            // and ends with 809.
                            if (!this.showPreview) {
                                break;
                            }
                            removeStopFragment();
                            runOnUiThread(new HideStatusPanelRunnable(this));
                        }
                        stopRecording();
                        // The preview fragment then replaces the content and frees the recorder
                        // and the camera.
                        showPreviewFragment(videoPath);
                        return;
                    }
                    // There is no break after case 5: the controls are made visible, and case 6
                    // then shows the next node.
                    case 5:
                        controlsLayout.setVisibility(View.VISIBLE);
                    case 6:
                        showNextNode(false);
                        return;
                    case 7:
                        break;
                    // The preview's answer. SAVE, in any case, starts the upload. Any other value
                    // calls Vidus.start with the same config and a VidusResultForwarder for this
                    // activity.
                    case 8:
                        loadingOverlay.setVisibility(View.GONE);
                        if (data.getStringExtra("result").equalsIgnoreCase("SAVE")) {
                            uploadResults();
                            return;
                        }
                        new Vidus(config).start(this, new VidusResultForwarder(this));
                        return;
                    default:
                        return;
                }
                // Reached only through the break in case 7 or in case 4; every other case returns.
                finishWithError(809);
            }
        }
    }

    /**
     * Returns paused as last set by onRecordingStateChanged.
     */
    @Override
    public final boolean isPaused() {
        return paused;
    }

    @Override
    public final void pause() {
        // recordState 2 makes onStart show the interrupted dialog if the activity comes back to
        // the foreground while paused.
        recordState = 2;
        try {
            // MediaRecorder.pause exists from API 24 (N), and the icon changes only on those
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (mediaRecorder != null) {
                    mediaRecorder.pause();
                }
                pulseImage.setImageDrawable(getDrawable(DrawableIds.pausedIcon));
            }
            recording = false;
            // firstTick false stops a tick that is still queued from rebasing. The offset saved
            // below is what the next startRecording resumes from.
            firstTick = false;
            if (timerRunning) {
                offsetSeconds = elapsedSeconds;
                timerHandler.removeCallbacks(timerTick);
            }

            // The listener gets true for paused, together with the current face count.
            if (stateListener != null) {
                stateListener.onRecordingStateChanged(true);
                stateListener.onFaceCountChanged(frameCount);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final int getFaceCount() {
        return this.frameCount;
    }

    /**
     * Sets the language from a locale string such as "en_US" (language "en", country "US"), then
     * picks a voice whose name contains "#female", or "#male" for voiceGender 1, and whose locale
     * is that language and country; if none matches, the language's voice stays. QUEUE_FLUSH drops
     * any utterance still queued. The listener is set before speak so it sees this utterance.
     */
    @Override
    public final void speakText(String language, CharSequence textToSpeak, String utteranceId, int voiceGender, UtteranceProgressListener listener) {
        String genderPref = "#female";
        if (voiceGender == VidusUtility.VOICE_TYPE_MALE) {
            genderPref = "#male";
        }
        if (tts == null) {
            tts.setLanguage(new Locale("en", "US"));
        }

        // Example: en_IN gives Locale(en, IN), while a value with no underscore, such as hi, gives
        // a language-only locale.
        String[] split = language.split("_");
        Locale locale = split.length > 1 ? new Locale(split[0], split[1]) : new Locale(language);
        Voice voice = null;
        Set<Voice> voices = tts.getVoices();
        Iterator<Voice> it = voices.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Voice candidate = it.next();
            Locale voiceLocale = candidate.getLocale();
            // The first voice whose name holds the gender tag and whose locale equals the
            // requested one exactly is used. When several qualify, the set's iteration order
            // decides.
            if (candidate.getName().contains(genderPref) && voiceLocale.equals(locale)) {
                voice = candidate;
                break;
            }
        }
        try {
            // Any available answer (the language, with or without its country or variant) takes
            // the requested locale. A language the engine lacks falls back to en_US.
            if (tts.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) {
                if (!language.isEmpty()) {
                    tts.setLanguage(locale);
                }
            } else {
                tts.setLanguage(new Locale("en", "US"));
            }
        } catch (Exception unused) {
            tts.setLanguage(new Locale("en", "US"));
        }
        // The voice comes after the language, since setLanguage loads the language's default
        // voice.
        if (null != voice) {
            tts.setVoice(voice);
        }
        tts.setOnUtteranceProgressListener(listener);
        tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    /**
     * Request code 20 is the screen capture consent from requestScreenCapture. From API 29 (Q), a
     * media projection needs a running foreground service. MediaProjectionDummyService is
     * therefore started if it is not already running, and the projection is fetched 10 ms later,
     * with the callback Android 14 requires before recording. A refusal shows a dialog and ends
     * with 803.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (20 == requestCode) {
            if (resultCode == RESULT_OK) {
                boolean serviceRunning = false;
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // getRunningServices is deprecated but still lists the caller's own services,
                // which is enough to find this service.
                for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (MediaProjectionDummyService.class.getName().equals(info.service.getClassName())) {
                        serviceRunning = true;
                        break;
                    }
                }

                // If no service is running
                if (!serviceRunning && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForegroundService(new Intent(this, MediaProjectionDummyService.class));
                    // The Handler is made on the main thread, so the projection is fetched there
                    // 10 ms after the service is started.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mediaProjection = projectionManager.getMediaProjection(resultCode, intent);
                            mediaProjection.registerCallback(new MediaProjection.Callback() { }, null);
                            openCamera();
                        }
                    }, 10);
                } else {
                    mediaProjection = projectionManager.getMediaProjection(resultCode, intent);
                    mediaProjection.registerCallback(new MediaProjection.Callback() { }, null);
                    openCamera();
                }
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("Error")
                        .setCancelable(false)
                        .setMessage("Permission is required to record the screen.")
                        .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finishWithError(803);
                            }
                        }).show();

            }

        }

    }

    @Override
    public final void onBackPressed() {
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerTick);
        }
        finish();
        // Back ends with 804 until the recording has stopped; after that, the steps that follow
        // the recording send the outcome.
        if (videoPath == null || recordState != 3) {
            finishWithError(804);
        }
        super.onBackPressed();
    }

    @SuppressLint("StaticFieldLeak")
    @Keep
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, so the title and fullscreen
        // settings are applied first.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(LayoutIds.activityWorkflow);

        // initVariables throws on missing extras, which stops onCreate at this point.
        initVariables();

        // Clear cached files
        File cacheDir = new File(getFilesDir() + File.separator + "vidusCache");
        // Files left from an earlier session are deleted; the folder itself stays.
        if (cacheDir.exists()) {
            for (File cached : cacheDir.listFiles()) {
                cached.delete();
            }
        }
        DisplayMetrics displayMetrics;

        displayMetrics = getResources().getDisplayMetrics();
        // screenDensity is used later for the screenshot virtual display in startScreenCapture.
        screenDensity = displayMetrics.densityDpi;

        display = getWindowManager().getDefaultDisplay();
        // Built on the main thread, so the work it is given runs on the main looper.
        backgroundHandler = new Handler();

        if (config != null) {
            licenseKey = config.getLicenseKey();
            // A missing or empty licence key ends with 806.
            if (licenseKey != null && !licenseKey.isEmpty()) {

                String mLicenseKey = licenseKey;
                String mCallerClassName = callerClassName; //caller class name
                String mPackageName = getApplication().getPackageName();
                // The caller's class name is cut at its last dot, leaving the package:
                // a.b.MainActivity gives a.b. That package is checked together with the licence
                // key and this app's package name.
                mCallerClassName = mCallerClassName.substring(0, mCallerClassName.lastIndexOf("."));
                licenceValidator = new VidusCheckValidator();
                int licenceStatus = licenceValidator.vidusValidate(mLicenseKey, mPackageName, mCallerClassName);
                // Status 1 accepts the licence and continues, 2 ends with 805, and any other value
                // ends with 806.
                if (licenceStatus == 1) {
                    licence = licenceValidator.getVidusCheck();
                    licence.toString();
                    try {
                        VidusNode node = config.getVidusNode();
                        nodeIds = node.getNodeIdList();
                        nodeArray = node.getNodeArray();
                        // The reference id fetch runs on its own thread, with the current time in
                        // milliseconds as its timestamp.
                        if (config != null && config.getVidusApiCredentials() != null
                                && VidusNetworkUtils.isNetworkAvailable(VidusWorkflowActivity.this)) {
                            final String timestamp = String.valueOf(System.currentTimeMillis());
                            new Thread(new ReferenceIdFetcher(this, timestamp)).start();
                        }

                        screenRecord = config.shouldScreenRecord();
                        showPreview = config.isShowPreview();
                        // With an empty node list nothing more happens: no fragment is shown and
                        // no capture starts.
                        if (nodeIds.size() > 0) {

                            NodeOptions options;
                            // The first node gets its first flag true. The second flag is also
                            // true when the first node is also the last.
                            if (nodeIds.size() == 1) {
                                options = new NodeOptions(true, true, nodeIndex, nodeIds.size());
                            } else {
                                options = new NodeOptions(true, false, nodeIndex, nodeIds.size());
                            }

                            BaseNode firstNode = (BaseNode) nodeArray.get(nodeIds.get(nodeIndex).intValue());

                            // With instructions, an OSV first node starts capture at once and
                            // shows the instruction overlay. Any other first node goes through the
                            // intro animation, which starts capture after the tap. Without
                            // instructions, capture starts at once.
                            if (config.isShowInstruction()) {
                                if (firstNode instanceof OSVRecorderNode) {

                                    if (screenRecord) {
                                        requestScreenCapture();
                                    } else {
                                        // isPivc is set only on non-screen-record paths, here and
                                        // in showNextNode. It gates the single picture in the
                                        // preview callback.
                                        isPivc = (firstNode instanceof PIVCNode);
                                        openCamera();
                                    }
                                    previewContainer.addView(videoPreview);

                                    FrameLayout previewBlock = findViewById(ViewIds.instructionOverlay);
                                    FloatingActionButton confirmBtn = findViewById(ViewIds.instructionConfirm);
                                    previewBlock.setVisibility(View.VISIBLE);
                                    confirmBtn.setOnClickListener(new HideOverlayClickListener(this, previewBlock, confirmBtn));
                                } else {
                                    showIntroAnimation();
                                }

                            } else {

                                if (screenRecord) {
                                    requestScreenCapture();
                                } else {
                                    isPivc = (firstNode instanceof PIVCNode);
                                    openCamera();
                                }
                                recording = false;

                                previewContainer.addView(videoPreview);
                                videoPreview.setKeepScreenOn(true);
                                Typeface openSansTypeface = FontUtils.getOpenSansTypeface(getApplicationContext());
                                timerView.setTypeface(openSansTypeface);
                                subtitleView.setTypeface(openSansTypeface);
                                subtitleView.setVisibility(View.GONE);
                                timerView.setVisibility(View.GONE);
                            }

                            // Same node-to-fragment mapping as showNextNode, except that here the
                            // PIV and PIVC branches change no text view visibility and PIVC does
                            // not post timerTick.
                            if (firstNode instanceof SimpleRecorderNode) {
                                int moduleId = nodeIds.get(nodeIndex).intValue();
                                SimpleRecorderNode simpleRecorderNode = (SimpleRecorderNode) firstNode;

                                FragmentManager fragmentManager = getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                SimpleRecorderFragment fragment = SimpleRecorderFragment.newInstance(moduleId, options, simpleRecorderNode);
                                fragmentTransaction.replace(contentFrame.getId(), fragment);
                                fragmentTransaction.commit();

                            } else if (firstNode instanceof ChallengeCodeNode) {
                                int moduleId = nodeIds.get(nodeIndex).intValue();
                                ChallengeCodeNode codeNode = (ChallengeCodeNode) firstNode;

                                FragmentManager fragmentManager = getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                ChallengeCodeFragment fragment = ChallengeCodeFragment.newInstance(moduleId, options, codeNode);
                                fragmentTransaction.replace(contentFrame.getId(), fragment);
                                fragmentTransaction.commit();

                            } else if (firstNode instanceof ChallengeTextNode) {
                                int moduleId = nodeIds.get(nodeIndex).intValue();
                                ChallengeTextNode challengeTextNode = (ChallengeTextNode) firstNode;

                                FragmentManager fragmentManager = getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                ChallengeTextFragment2 fragment = ChallengeTextFragment2.newInstance(moduleId, options, challengeTextNode);
                                fragmentTransaction.replace(contentFrame.getId(), fragment);
                                fragmentTransaction.commit();

                            } else if (firstNode instanceof DeclarationNode) {
                                int moduleId = nodeIds.get(nodeIndex).intValue();
                                DeclarationNode declarationNode = (DeclarationNode) firstNode;

                                FragmentManager fragmentManager = getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                DeclarationFragment fragment = DeclarationFragment.newInstance(moduleId, options, declarationNode);
                                fragmentTransaction.replace(contentFrame.getId(), fragment);
                                fragmentTransaction.commit();

                            } else if (firstNode instanceof OSVRecorderNode) {

                                osvFragment = RecorderFragment.newInstance(nodeIds.get(nodeIndex).intValue(), options, (OSVRecorderNode) firstNode);

                                FragmentManager fragmentManager = getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(contentFrame.getId(), osvFragment);
                                fragmentTransaction.commit();

                            } else if (firstNode instanceof OSVChallengeTextNode) {
                                int moduleId = nodeIds.get(nodeIndex).intValue();
                                OSVChallengeTextNode challengeTextNode = (OSVChallengeTextNode) firstNode;

                                FragmentManager fragmentManager = getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                ChallengeTextFragment fragment = ChallengeTextFragment.newInstance(moduleId, options, challengeTextNode);
                                fragmentTransaction.replace(contentFrame.getId(), fragment);
                                fragmentTransaction.commit();

                            } else if (firstNode instanceof PIVNode) {

                                VideoChallengeFragment videoChallengeFragment = VideoChallengeFragment.newInstance(nodeIds.get(nodeIndex).intValue(), options, (PIVNode) firstNode, config);
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(contentFrame.getId(), videoChallengeFragment);
                                fragmentTransaction.commit();
                                stateListener = videoChallengeFragment;
                                this.pivFragment = videoChallengeFragment;

                            } else if (firstNode instanceof PIVCNode) {

                                ChallengeFragment challengeFragment = ChallengeFragment.newInstance(nodeIds.get(nodeIndex).intValue(), options, (PIVCNode) firstNode, config);
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(contentFrame.getId(), challengeFragment);
                                fragmentTransaction.commit();
                                stateListener = challengeFragment;
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while reading the nodes or showing the first one ends with
                        // 807.
                        e.printStackTrace();
                        finishWithError(807);
                    }
                } else if (licenceStatus == 2) {
                    finishWithError(805);
                } else {
                    finishWithError(806);
                }
            } else {
                finishWithError(806);
            }
        }

        // Created last. openCamera's posted work runs only after onCreate returns, and any picture
        // request needs that camera, so the callback is ready first.
        pictureCallback = new PictureSaveCallback(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Same teardown order as showPreviewFragment: recorder before camera, with lock in
        // between.
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            if (camera != null) {
                try {
                    camera.lock();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // faceDetector is created in initVariables, which must have run.
        faceDetector.close();
        faceDetector = null;

        // The timeout timer is cancelled and cleared, so it cannot fire for a destroyed activity.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        // Shutdown TTS engine.
        if (tts != null) {
            tts.shutdown();
        }
        // After this, timerTick and timerHandler are both null on this instance. onBackPressed
        // checks timerHandler for null before using it.
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerTick);
            timerTick = null;
            timerHandler = null;
        }
        // On API 29 and up, the projection service started in initVariables or onActivityResult is
        // stopped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            stopService(new Intent(this, MediaProjectionDummyService.class));
        }
        stateListener = null;
        pivFragment = null;
    }

    @Override
    public final void onInit(int status) {
        // A rate of 0.8 makes speech slower than the normal rate of 1.0. en_US stays the language
        // until speakText sets another.
        if (status == TextToSpeech.SUCCESS) {
            tts.setSpeechRate(0.8f);
            tts.setLanguage(new Locale("en", "US"));
        } else if (status == TextToSpeech.ERROR) {
            Toast.makeText(this, "Error occurred while initializing Text-To-Speech engine", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is passed to super and reported as handled. Other keys return false without
        // reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            super.onKeyDown(keyCode, event);
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Any denial ends with 803. openCamera runs on the last entry, once every permission has
        // been granted. An empty grant array, as when the request is cancelled, does nothing.
        if (10 == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    finishWithError(803);
                    return;
                }
                if (i == grantResults.length - 1) {
                    openCamera();
                }
            }
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // recordState 2 means the session was paused when the activity came back to the
        // foreground. The dialog cannot be dismissed, and its button ends the session with 804.
        if (recordState == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(VidusWorkflowActivity.this);
            builder.setIcon(DrawableIds.alertIcon)
                    .setTitle("Recording Interrupted")
                    .setMessage("Video recording has been interrupted. Please retry.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithError(804);
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    @Override
    public final TextToSpeech getTextToSpeech() {
        return tts;
    }

    public final float dpToPx(float dp) {
        // densityDpi divided by 160 is the scale factor. At 480 dpi, 10 dp gives 10 × 3 = 30 px.
        return dp * (getApplicationContext().getResources().getDisplayMetrics().densityDpi / 160.0f);
    }

    public final void sendResult(VidusResult captusResult) {
        // With a transactional licence, the node list and the last shown time are reported first,
        // and the result goes out one second after the answer. Otherwise it goes out at once.
        // licence must be non-null here.
        if (licence.getTransactional() == 1) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingOverlay.setVisibility(View.VISIBLE);
                }
            });
            SDKTransactionManager sdkTransactionManager = new SDKTransactionManager(
                    licence.getApiBaseURL(),
                    licence.getApiKey(),
                    licence.getApiSec());
            // The report text is the sdkVersion string, a bar, the node names joined by bars and
            // upper-cased, another bar, and statusText. Example: a SimpleRecorder node and a PIVC
            // node give SIMPLE_RECORDER_NODE|PIVC NODE between the version and the time.
            String sdkType = getString(StringIds.sdkVersion) + "|";
            String reportedNodes = "";
            for (int i = 0; i < nodeIds.size(); i++) {
                BaseNode node = (BaseNode) nodeArray.get(nodeIds.get(i).intValue());
                if (node instanceof SimpleRecorderNode) {

                    if (reportedNodes.isEmpty()) {
                        reportedNodes = "Simple_Recorder_Node";
                    } else {
                        reportedNodes += "|Simple_Recorder_Node";
                    }
                } else if (node instanceof ChallengeCodeNode) {
                    if (reportedNodes.isEmpty()) {
                        reportedNodes = "Challenge_Code_Node";
                    } else {
                        reportedNodes += "|Challenge_Code_Node";
                    }
                } else if (node instanceof ChallengeTextNode) {
                    if (reportedNodes.isEmpty()) {
                        reportedNodes = "Challenge_Text_Node";
                    } else {
                        reportedNodes += "|Challenge_Text_Node";
                    }
                } else if (node instanceof DeclarationNode) {
                    if (reportedNodes.isEmpty()) {
                        reportedNodes = "Declaration_Node";
                    } else {
                        reportedNodes += "|Declaration_Node";
                    }
                } else if (node instanceof OSVRecorderNode) {
                    if (reportedNodes.isEmpty()) {
                        reportedNodes = "OSV_Recorder_Node";
                    } else {
                        reportedNodes += "|OSV_Recorder_Node";
                    }
                } else if (node instanceof OSVChallengeTextNode) {
                    if (reportedNodes.isEmpty()) {
                        reportedNodes = "OSV_Challenge_TextNode";
                    } else {
                        reportedNodes += "|OSV_Challenge_TextNode";
                    }
                } else if (node instanceof PIVNode) {
                    if (reportedNodes.isEmpty()) {
                        reportedNodes = "Video_with_custom_text";
                    } else {
                        reportedNodes += "|Video_with_custom_text";
                    }
                } else if (node instanceof PIVCNode) {
                    if (reportedNodes.isEmpty()) {
                        reportedNodes = "PIVC Node";
                    } else {
                        reportedNodes += "|PIVC Node";
                    }
                }
            }

            sdkTransactionManager.sendTransactionInfo(licence.getAppId(), "VIDUS", sdkType + reportedNodes.toUpperCase() + "|" + statusText.getText().toString(), new SDKTransactionCallback() {
                @Override
                public void onFailure(int code, String message) {

                    // As in finishWithError, the delay runs on a Timer thread, and only the
                    // overlay change is moved to the UI thread.
                    new Timer().schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingOverlay.setVisibility(View.GONE);
                                        }
                                    });
                                    final Bundle bundle = new Bundle();
                                    // A failed report turns the session into error 808, and the
                                    // result itself is not delivered.
                                    bundle.putInt("ERROR_CODE", 808);
                                    resultReceiver.send(1002, bundle);
                                    finish();
                                }
                            },
                            1000
                    );


                }

                @Override
                public void onSuccess() {

                    new Timer().schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingOverlay.setVisibility(View.GONE);
                                        }
                                    });
                                    final Bundle bundle = new Bundle();
                                    // A successful report delivers the result as 1001 with
                                    // VIDUS_DATA.
                                    bundle.putParcelable("VIDUS_DATA", captusResult);
                                    resultReceiver.send(1001, bundle);
                                    finish();
                                }
                            },
                            1000
                    );

                }
            });
        } else {
            // Callers such as the upload thread run off the UI thread, so the overlay is hidden
            // through runOnUiThread and the result is then sent at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingOverlay.setVisibility(View.GONE);
                }
            });
            final Bundle bundle = new Bundle();
            bundle.putParcelable("VIDUS_DATA", captusResult);
            resultReceiver.send(1001, bundle);
            finish();
        }
    }

    public final void setStateListener(FaceStateListener listener) {
        // Lets a fragment register itself to receive face counts and recording state changes.
        this.stateListener = listener;
    }
}
