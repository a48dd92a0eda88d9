package com.galsaza.view.pagesmsccontent.radiotune;

import com.galsaza.view.pagesmsccontent.FragTabBackBase;

/** Base of the TuneIn custom-radio pages: the tab page behaviour of FragTabBackBase. */
public class FragTabTuneInBase extends FragTabBackBase {
}
