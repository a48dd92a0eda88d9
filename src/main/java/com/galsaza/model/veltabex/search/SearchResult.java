package com.galsaza.model.veltabex.search;

public class SearchResult {
}
