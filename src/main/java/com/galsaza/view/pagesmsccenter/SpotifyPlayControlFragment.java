package com.galsaza.view.pagesmsccenter;

/**
 * The play control while the speaker plays Spotify (Connect): NewPlayControlFragment shows the
 * Spotify medium itself; FragMenuContentCT keeps this type so it swaps views only on a source change.
 */
public class SpotifyPlayControlFragment extends NewPlayControlFragment {
}
