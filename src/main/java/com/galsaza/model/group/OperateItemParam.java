/*
 * Wraps a GROUP_TYPE, which stays null until assigned.
 */
package com.galsaza.model.group;

import java.io.Serializable;

public class OperateItemParam implements Serializable {
    public GROUP_TYPE type;
}
