package com.galsaza.model;

import java.io.Serializable;

public class DlnaPlayerStatus implements Serializable {
}
