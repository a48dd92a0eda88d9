/*
 * Runs on the adapter's main handler. It shows onDrawable when the device's mValue is 1 and
 * offDrawable for any other value.
 */
package com.galsaza.adapter;

class SwitchUpdateRunnable implements Runnable {

    //Access owner instance
    final SwitchClickListener listener;

    SwitchUpdateRunnable(SwitchClickListener listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        if(listener.device.mValue==1){
            listener.holder.albumArtView.setImageDrawable(listener.onDrawable);
        }else{
            listener.holder.albumArtView.setImageDrawable(listener.offDrawable);
        }
    }
}
