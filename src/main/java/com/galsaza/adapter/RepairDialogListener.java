/*
 * Clears the click listener's dialog reference when the repair dialog reports either a result or a
 * cancel. The next tap then creates a fresh dialog without cancelling anything.
 */
package com.galsaza.adapter;

import com.galsaza.view.pagesmsccontent.devicerepair.RepairListener;

class RepairDialogListener implements RepairListener {

    final RepairClickListener listener;

    RepairDialogListener(RepairClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onNext(Object results) {
        listener.repairDialog = null;
    }

    @Override
    public void onCancel() {
        listener.repairDialog = null;
    }
}
