package com.galsaza.model.veltabex.search;

import com.galsaza.model.veltabex.VeltabexBaseItem;

public class SearchBoxItem extends VeltabexBaseItem {
}
