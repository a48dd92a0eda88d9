/*
 * A serializable holder of a single flag, bLogin, false until set.
 */
package com.galsaza.model.veltabex.observable;

import java.io.Serializable;

public class DataItem implements Serializable {
    public boolean bLogin = false;
}
