package com.galsaza.view.pagesmsccontent.devicerepair;

/**
 * The answer of a repair page or dialog: go on (onNext; a confirm or a result goes on the same way) or cancel.
 */
public interface RepairListener {

    default void onNext(Object data) {
    }

    default void onConfirm(Object data) {
        onNext(data);
    }

    default void onResult(Object data) {
        onNext(data);
    }

    default void onCancel() {
    }
}
