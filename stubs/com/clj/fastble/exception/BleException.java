// Stand-in for the FastBle library, which no registry serves: why a Bluetooth LE operation failed.
package com.clj.fastble.exception;

public abstract class BleException extends Exception {
    private final String description;

    protected BleException(String description) {
        super(description);
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
