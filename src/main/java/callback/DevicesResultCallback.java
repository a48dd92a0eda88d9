package callback;

import com.galsaza.view.pagesmsccontent.soundtrack.bean.SoundtrackDeviceItem;

import java.util.List;

/** The speakers checked for a Soundtrack pairing, reported as the replies come in. */
public interface DevicesResultCallback {
    void onSuccess(List<SoundtrackDeviceItem> items);

    void onError(Exception e);
}
