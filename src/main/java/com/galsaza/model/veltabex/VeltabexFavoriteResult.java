package com.galsaza.model.veltabex;

public class VeltabexFavoriteResult {
}
