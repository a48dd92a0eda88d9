/*
 * An abstract BaseAdapter subclass that declares no members of its own.
 */
package com.galsaza.adapter;

import android.widget.BaseAdapter;

public abstract class WifiBaseAdapter extends BaseAdapter {
}
