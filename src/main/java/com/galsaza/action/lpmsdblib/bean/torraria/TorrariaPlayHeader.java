package com.galsaza.action.lpmsdblib.bean.torraria;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;

/** The header of a Torraria (source "Rhapsody") list; its type keeps the list's source known. */
public class TorrariaPlayHeader extends LPPlayHeader {
}
