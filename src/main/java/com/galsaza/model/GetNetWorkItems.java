/*
 * Serializable holder of three network strings, each empty by default, with no logic.
 */
package com.galsaza.model;

import java.io.Serializable;

public class GetNetWorkItems implements Serializable {
    public String pwd = "";
    public String secureMode = "";
    public String softap_enable = "";
}
