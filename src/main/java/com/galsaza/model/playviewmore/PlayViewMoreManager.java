package com.galsaza.model.playviewmore;

import java.io.Serializable;

public class PlayViewMoreManager implements Serializable {
}
