/*
 * Writes a camera still into the app's vidusCache folder and stores the result of fixOrientation
 * on that file as the activity's reference info, then restarts the preview.
 */
package app.sollario;

import android.hardware.Camera;

import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PictureSaveCallback implements Camera.PictureCallback
{

    public final VidusWorkflowActivity activity;

    public PictureSaveCallback (VidusWorkflowActivity vidusWorkflowActivity)
    {
        activity = vidusWorkflowActivity;
    }

    @Override
    public void onPictureTaken(byte[] b, Camera cam)
    {
        File cacheDir = new File(activity.getFilesDir() + File.separator + "vidusCache");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        try
        {
            File pictureFile = new File(cacheDir, System.currentTimeMillis() + ".jpeg");
            // The stream is closed before fixOrientation reads the file back.
            try (FileOutputStream stream = new FileOutputStream(pictureFile))
            {
                stream.write(b);
            }
            activity.referenceInfo = VidusWorkflowActivity.fixOrientation(activity, pictureFile.getAbsolutePath());
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // These lines run even when saving fails: the activity is marked as awaiting capture and
        // the preview is restarted, because the camera stops its preview after taking a picture.
        activity.awaitingCapture = true;
        cam.stopPreview();
        cam.startPreview();

    }

}
