/*
 * Applies a tapped name-list row: marks its text as the adapter's selected name, redraws the list,
 * then copies the text into nameEdit with the cursor at its end.
 */
package com.zentalia.setup;

class SelectNameRunnable implements Runnable {
    final RenameActivity activity;
    final int position;

    SelectNameRunnable(RenameActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    private void selectName(int i) {
        if (activity.nameEdit != null) {
            activity.nameEdit.setText((String) activity.nameAdapter.getItem(i));
            activity.nameEdit.setSelection(((String) activity.nameAdapter.getItem(i)).length());
        }
    }

    @Override
    public void run() {
        activity.nameAdapter.setSelectedName((String) activity.nameAdapter.getItem(position));
        activity.nameAdapter.notifyDataSetChanged();
        // The resulting setText fires the TextWatcher from initViews, which sets the same
        // selection again.
        activity.runOnUiThread(() -> selectName(position));
    }
}
