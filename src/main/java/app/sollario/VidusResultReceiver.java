/*
 * Turns results delivered through Android's ResultReceiver into calls on a VidusResultCallback:
 * code 1001 carries a parcelable result under VIDUS_DATA, code 1002 an integer error code.
 */
package app.sollario;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.zennetia.android.sdk.vidus.pipeline.output.VidusResult;
import com.zennetia.android.sdk.vidus.response.VidusResultCallback;

public final class VidusResultReceiver extends ResultReceiver {

    public VidusResultCallback mReceiver;

    public VidusResultReceiver(Handler handler, VidusResultCallback callback) {
        super(handler);
        mReceiver = callback;
    }


    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Any other result code is ignored and the callback is not called.
        if (resultCode == 1001) {
            VidusResult vidusResult = resultData.getParcelable("VIDUS_DATA");
            mReceiver.onVidusSuccess(vidusResult);
        } else if (resultCode == 1002) {
            int errorCode = resultData.getInt("ERROR_CODE");
            mReceiver.onVidusFailure(errorCode);
        }
    }
}
