/*
 * Covers DeviceService rules that need no speaker. Clock texts become whole seconds, and a queue
 * context becomes either a queue or a SAX error. A queue request for a speaker that was never
 * found fails through its callback before the call returns.
 */
package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsaza.model.DeviceItem;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

// What the play views and the queue page rest on: the speaker's time texts, its queue
// context, and a speaker that is not (or no longer) known.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceServiceRulesTest {

    @Test
    public void positionTextsAreReadAsSecondsAndUnreadableOnesAsZero() {
        // 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723, and the fraction after the dot is dropped.
        assertEquals(3723, DeviceService.seconds("1:02:03.250"));
        assertEquals(59, DeviceService.seconds("0:00:59"));
        // A text that is not a time, and null, both read as 0 instead of throwing.
        assertEquals(0, DeviceService.seconds("NOT_IMPLEMENTED"));
        assertEquals(0, DeviceService.seconds(null));
    }

    @Test
    public void anEmptyQueueContextIsAnEmptyQueueAndABrokenOneIsAnError() throws Exception {
        assertTrue(DeviceService.parseQueue("").tracksList.isEmpty());
        try {
            DeviceService.parseQueue("<PlayList><ListName>Mix</PlayList>");
            // The ListName element is never closed, so parsing must raise SAXException. Reaching
            // this line fails the test, since an AssertionError is not caught by the SAXException
            // handler.
            throw new AssertionError("broken queue context read as a queue");
        } catch (org.xml.sax.SAXException expected) {
        }
    }

    @Test
    public void theQueueOfASpeakerThatIsNotFoundFailsAtOnce() {
        DeviceItem item = new DeviceItem();
        item.uuid = "uuid:not-on-this-network";
        AtomicReference<Throwable> failure = new AtomicReference<>();
        new DeviceService(item).queryCurrentQueue(new DeviceService.PlayQueueCallback() {
            @Override
            public void onSuccess(SourceCurrentQueueItem queue) {
                throw new AssertionError("queue of an unknown speaker");
            }

            @Override
            public void onFailure(Throwable error) {
                failure.set(error);
            }
        });
        // There is no waiting here, so the failure has to be reported before queryCurrentQueue
        // returns.
        assertNotNull(failure.get());
    }
}
