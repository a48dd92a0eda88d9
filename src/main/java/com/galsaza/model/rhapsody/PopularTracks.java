package com.galsaza.model.rhapsody;

public class PopularTracks {
}
