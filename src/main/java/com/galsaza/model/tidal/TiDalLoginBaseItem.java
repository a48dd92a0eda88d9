package com.galsaza.model.tidal;

/** The result of a Tidal login or logout request; callers only act on its arrival. */
public class TiDalLoginBaseItem {
}
