package com.galsaza.model.menubar;

public class MenuBarCapability {
}
