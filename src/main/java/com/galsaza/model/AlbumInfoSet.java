package com.galsaza.model;

public class AlbumInfoSet {
}
