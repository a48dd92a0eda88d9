package com.galsaza.model.bralavio;

public class BralaVioStationItem extends BralaVioBaseItem {
}
