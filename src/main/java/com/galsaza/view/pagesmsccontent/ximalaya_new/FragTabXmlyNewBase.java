package com.galsaza.view.pagesmsccontent.ximalaya_new;

import com.galsaza.view.pagesmsccontent.FragTabBackBase;

/**
 * Base of the Ximalaya pages: FragTabBackBase pages (layout in cview) with the pull-to-refresh list (vptrList) and
 * the loading view they inherit.
 */
public class FragTabXmlyNewBase extends FragTabBackBase {
}
