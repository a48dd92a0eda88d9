package com.galsaza.model;

public class CacheEntry {
}
