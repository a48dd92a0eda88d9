package com.galsaza.model;

public class GuiBehavior {
}
