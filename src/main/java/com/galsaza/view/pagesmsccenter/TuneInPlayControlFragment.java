package com.galsaza.view.pagesmsccenter;

/**
 * The play control while the speaker plays TuneIn: NewPlayControlFragment sets TuneIn's control row
 * itself; FragMenuContentCT keeps this type so it swaps views only on a source change.
 */
public class TuneInPlayControlFragment extends NewPlayControlFragment {
}
