package com.galsaza.view.pagesmsccontent.lwa;

/** The Amazon (LWA) authorization handed to LwaServiceManager.requestAuthCode. */
public class AuthCodeBean {
}
