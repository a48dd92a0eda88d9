package com.galsaza.model;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.io.Serializable;
import java.util.List;

/** A source the alarm plays: the source's queue description and its items. */
public class SourceItemHolder implements Serializable {
    public SourceItemBase sourceItem;
    public List items;
}
