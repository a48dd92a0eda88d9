/*
 * Shows the notice dialog over a bare activity, clicks its cancel button and then its confirm
 * button, and checks that the listener heard exactly those two choices in that order.
 */
package com.galsaza.view.dlg;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import com.galsaza.AudioPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The two-button notice (the factory reset question): each button tells the listener its own choice.
@RunWith(RobolectricTestRunner.class)
public class NoticeDialogTest {

    @Test
    public void theCancelButtonCancelsAndTheConfirmButtonConfirms() {
        NoticeDialog dialog = new NoticeDialog(Robolectric.setupActivity(Activity.class));
        // Each callback appends its own word here, so the final string records both which
        // callbacks fired and their order.
        StringBuilder chosen = new StringBuilder();
        dialog.setListener(new NoticeDialog.NoticeListener() {
            @Override
            public void onConfirm(Dialog d) {
                chosen.append("confirm ");
            }

            @Override
            public void onCancel(Dialog d) {
                chosen.append("cancel ");
            }
        });
        // Shown first: a dialog builds its content when it is shown, so the buttons can only be
        // found after this.
        dialog.show();
        dialog.findViewById(R.id.btn_cancel).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Cancel comes first because it was clicked first; a callback fired twice or on the wrong
        // button would change this string.
        assertEquals("cancel confirm ", chosen.toString());
    }
}
