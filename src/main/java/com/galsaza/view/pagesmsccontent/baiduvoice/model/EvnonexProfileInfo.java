package com.galsaza.view.pagesmsccontent.baiduvoice.model;

import java.io.Serializable;

/** The EvnoNex client profile a speaker reports: its serial, client credentials and redirect URL. */
public class EvnonexProfileInfo implements Serializable {
    public String dsn = "";
    public String name = "";
    public String client_id = "";
    public String client_secert = "";
    public String url = "";
}
