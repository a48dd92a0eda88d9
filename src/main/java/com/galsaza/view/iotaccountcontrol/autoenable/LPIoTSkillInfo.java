package com.galsaza.view.iotaccountcontrol.autoenable;

import java.util.List;

/**
 * One Alexa skill of the device's project (read with Gson from the cloud's skill list): its id,
 * name and stage, the account-linking settings, and example phrases to show after linking.
 */
public class LPIoTSkillInfo {
    public String skillId;
    public String skillName;
    public String stage;
    public List<SkillAuth> skillAuth;
    public List<SkillAlexaTalk> skillAlexaTalks;

    public static class SkillAlexaTalk {
        /** Phrases separated by ';'. */
        public String examplePhrases;
    }
}
