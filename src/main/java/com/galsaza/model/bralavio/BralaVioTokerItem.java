package com.galsaza.model.bralavio;

import java.io.Serializable;

public class BralaVioTokerItem implements Serializable {
}
