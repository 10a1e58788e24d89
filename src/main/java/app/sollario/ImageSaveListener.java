/*
 * Saves one screen frame from an ImageReader as a JPEG when the activity has asked for a capture,
 * then passes the file path to the activity for upload. The activity's screenCapturing flag gates
 * the work and is cleared once a file is written, so each request yields one screenshot.
 */
package app.sollario;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;
import android.text.format.DateFormat;

import com.zennetia.android.sdk.vidus.ui.VidusWorkflowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;

public final class ImageSaveListener implements ImageReader.OnImageAvailableListener
{

    public final VidusWorkflowActivity activity;

    public ImageSaveListener (VidusWorkflowActivity vidusWorkflowActivity)
    {
        activity = vidusWorkflowActivity;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // While no capture is requested, arriving frames are not acquired at all.
        if (activity.screenCapturing)
        {
            Image image = null;
            Bitmap bitmap = null;
            FileOutputStream stream = null;
            try
            {
                image = reader.acquireLatestImage();
                if (image != null)
                {
                    Image.Plane[] planes = image.getPlanes();
                    int pixelStride = planes[0].getPixelStride();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int rowStride = planes[0].getRowStride();
                    int rowBytes = pixelStride * activity.screenWidth;
                    int rowPadding = rowStride - rowBytes;
                    // Rows can be padded past the visible width, so the bitmap is widened by the
                    // padding in pixels for the buffer copy to line up. Example: width 1080, pixel
                    // stride 4 and row stride 4352 give 4320 row bytes, 32 padding bytes and a
                    // 1088-pixel-wide bitmap.
                    bitmap = Bitmap.createBitmap(activity.screenWidth + rowPadding / pixelStride, activity.screenHeight, Bitmap.Config.ARGB_8888);

                    bitmap.copyPixelsFromBuffer(buffer);
                    Date date = new Date();
                    CharSequence name = DateFormat.format("yyyy-MM-dd_hh:mm:ss", date);
                    File cacheDir = new File(activity.getFilesDir() + File.separator + "vidusCache");
                    if (!cacheDir.exists())
                        cacheDir.mkdirs();
                    File imageFile = new File(cacheDir + "/" + name + ".jpeg");
                    stream = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                    activity.uploadScreenshot(imageFile.getAbsolutePath());
                    // Cleared only after the write and upload call; a null image or an exception
                    // leaves the request open for the next frame.
                    activity.screenCapturing = false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (stream != null)
                {
                    try
                    {
                        stream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (bitmap != null)
                    bitmap.recycle();
                // Closing the image returns its buffer to the reader so further frames can be
                // acquired.
                if (image != null)
                    image.close();
            }
        }
    }

}
