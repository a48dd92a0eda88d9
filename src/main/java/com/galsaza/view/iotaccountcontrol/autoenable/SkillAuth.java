package com.galsaza.view.iotaccountcontrol.autoenable;

/** The account-linking settings of an Alexa skill: the LWA client and the redirect address. */
public class SkillAuth {
    public String clientId;
    public String clientSecret;
    public String linkRedirectUri;
}
