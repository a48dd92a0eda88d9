package com.galsaza.model;

import java.io.Serializable;

public class AlbumArtIndex implements Serializable {
}
