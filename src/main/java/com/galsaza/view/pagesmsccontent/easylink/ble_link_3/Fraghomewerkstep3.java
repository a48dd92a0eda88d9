package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

/**
 * Troubleshooting step after power-on: is the main light flashing (setup mode)? Yes goes to
 * Fraghomewerkstep4, No to Fraghomewerkstep5, Skip to FraghomewerksFeedback.
 */
public class Fraghomewerkstep3 extends Fraghomewerkstep1 {

    @Override
    protected String question() {
        return "Is the main light flashing now?";
    }

    @Override
    protected void onYes() {
        show(new Fraghomewerkstep4());
    }

    @Override
    protected void onNo() {
        show(new Fraghomewerkstep5());
    }
}
