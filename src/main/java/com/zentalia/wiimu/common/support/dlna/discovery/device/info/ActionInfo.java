package com.zentalia.wiimu.common.support.dlna.discovery.device.info;

import java.util.ArrayList;
import java.util.List;

/** One action of a service, as its description (SCPD) lists it. */
public class ActionInfo {

    private final String name;
    private final List<Argument> arguments;

    public ActionInfo(String name, List<Argument> arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public String getName() {
        return name;
    }

    /** Fresh copies of the input arguments, to be given values for one request. */
    public List<Argument> getArgumentListOfIn() {
        List<Argument> in = new ArrayList<>();
        for (Argument a : arguments) {
            if (a.isIn()) in.add(new Argument(a.getName(), "in"));
        }
        return in;
    }
}
