package com.galsaza.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the ListView adapters of this package (DeviceListAdapter): each
 * keeps its own rows and answers getCount/getItem/getItemId/getView.
 */
public abstract class BaseListAdapter extends BaseAdapter {
}
