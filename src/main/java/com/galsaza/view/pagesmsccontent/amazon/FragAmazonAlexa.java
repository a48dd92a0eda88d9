package com.galsaza.view.pagesmsccontent.amazon;

/**
 * Sign-in success for a speaker of Alexa mode 0: the sign-in success page, whose Next leads to the
 * things to ask Alexa.
 */
public class FragAmazonAlexa extends FragAmazonAlexaLoginSuccess {
}
