package com.galsaza.model;

public class PrefsHelper {
}
