/*
 * Empty common supertype of the BralaVio directory and station items.
 */
package com.galsaza.model.bralavio;

public class BralaVioBaseItem {
}
