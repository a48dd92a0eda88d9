package com.galsaza.model.multidev;

/** An EventBus notice that a group's volume changed; the group dialog re-reads the volumes. */
public class GroupVolumeEventItem {
}
