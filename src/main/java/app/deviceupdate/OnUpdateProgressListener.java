package app.deviceupdate;

// state:
// -3: timeout
// -2: no update
// -1: error
//  0: in progress, percent in the second argument
//  1: firmware handed over to the device
//  2: device found again after the update
public interface OnUpdateProgressListener
{
    /**
     * percent only carries meaning for state 0; the other states pass 0 or 66.
     */
    public abstract void onProgress(int state, int percent);
}
