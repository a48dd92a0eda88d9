package com.galsaza.model.menubar;

import java.io.Serializable;

public class MenuBarUtils implements Serializable {
}
