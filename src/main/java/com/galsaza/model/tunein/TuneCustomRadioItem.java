/*
 * A custom radio entry with name, link, and checked and edit flags.
 */
package com.galsaza.model.tunein;

import java.io.Serializable;

public class TuneCustomRadioItem implements Serializable {
    public boolean bChecked = false;
    public String link = "";
    public String name = "";
    public boolean bEdit = false;
}
