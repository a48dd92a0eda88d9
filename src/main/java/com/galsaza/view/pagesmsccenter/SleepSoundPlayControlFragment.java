package com.galsaza.view.pagesmsccenter;

/**
 * The play control for sleep sounds and the speaker's own sounds: they play like a radio stream,
 * so they take the radio control (FragMenuContentCT checks for LPRPlayControlFragment).
 */
public class SleepSoundPlayControlFragment extends LPRPlayControlFragment {
}
