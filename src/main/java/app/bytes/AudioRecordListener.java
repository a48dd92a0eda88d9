/*
 * Callback that receives recording status changes and error messages as strings.
 */
package app.bytes;

import com.galsaza.view.pagesdevcenter.roomcorrection.audio.AudioRecordStatus;

public interface AudioRecordListener {
    void onStatusChanged(AudioRecordStatus status);

    void onError(String message);
}
