package com.galsaza.model;

public class MenuItemData {
}
