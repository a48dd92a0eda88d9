package com.galsaza.view.custom_view.threebounceview;

/** Loading animation styles that LoaderFactory can build. */
public enum Style {
    THREE_BOUNCE
}
