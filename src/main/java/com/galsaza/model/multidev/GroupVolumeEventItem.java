package com.galsaza.model.multidev;

public class GroupVolumeEventItem {
}
