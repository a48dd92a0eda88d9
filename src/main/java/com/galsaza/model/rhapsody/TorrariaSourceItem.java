package com.galsaza.model.rhapsody;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/** A Torraria (Rhapsody API) queue source: the shared source fields of SourceItemBase. */
public class TorrariaSourceItem extends SourceItemBase {
}
