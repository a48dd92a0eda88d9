// Stand-in for the FastBle library, which no registry serves: a failure with only a description.
package com.clj.fastble.exception;

public class OtherException extends BleException {
    public OtherException(String description) {
        super(description);
    }
}
