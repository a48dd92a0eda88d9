/*
 * Applies a new device name on the fragment's uiHandler thread: sets the title, writes the name
 * into the callback's row, stores that row back at its index in the shared list and asks the
 * adapter to redraw.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo;

class RenameUpdateTask implements Runnable {
    final String newName;
    final RenameCallback callback;

    RenameUpdateTask(RenameCallback callback, String newName) {
        this.callback = callback;
        this.newName = newName;
    }

    @Override
    public void run() {
        callback.fragment.tvTitle.setText(newName);
        int index = callback.fragment.mCurrList.indexOf(callback.item);
        callback.item.strContent = newName;
        callback.fragment.mCurrList.set(index, callback.item);
        callback.fragment.mAdapter.notifyDataSetChanged();
    }
}
