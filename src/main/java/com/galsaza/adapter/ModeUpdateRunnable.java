/*
 * Runs on the adapter's main handler. It shows onDrawable when the listener's device has mValue 1,
 * and offDrawable for every other value.
 */
package com.galsaza.adapter;

class ModeUpdateRunnable implements Runnable {

    //Access owner instance
    final ModeClickListener listener;

    ModeUpdateRunnable(ModeClickListener listener){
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
