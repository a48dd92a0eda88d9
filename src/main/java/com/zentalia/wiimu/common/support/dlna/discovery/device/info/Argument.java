package com.zentalia.wiimu.common.support.dlna.discovery.device.info;

/** One argument of a UPnP action: its name, direction ("in"/"out") and, in a request, its value. */
public class Argument {

    private final String name;
    private final String direction;
    private Object value = "";

    public Argument(String name, String direction) {
        this.name = name;
        this.direction = direction;
    }

    public String getName() {
        return name;
    }

    public boolean isIn() {
        return "in".equalsIgnoreCase(direction);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
