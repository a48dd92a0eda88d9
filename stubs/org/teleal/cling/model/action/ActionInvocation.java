// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.action;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Service;

/**
 * One call of an action: the input values set with setInput(name, value), in order, and after the call
 * the output values, getOutputMap() (all, by name) and getOutput(name).
 */
public class ActionInvocation<S extends Service> {

    private final Action action;
    private final Map<String, ActionArgumentValue> input = new LinkedHashMap<>();
    private final Map<String, ActionArgumentValue> output = new LinkedHashMap<>();
    private String failure;

    public ActionInvocation(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    public void setInput(String name, Object value) {
        input.put(name, new ActionArgumentValue(name, value));
    }

    public Map<String, ActionArgumentValue> getInputMap() {
        return input;
    }

    public ActionArgumentValue getInput(String name) {
        return input.get(name);
    }

    public void setOutput(String name, Object value) {
        output.put(name, new ActionArgumentValue(name, value));
    }

    public Map<String, ActionArgumentValue> getOutputMap() {
        return output;
    }

    public ActionArgumentValue getOutput(String name) {
        return output.get(name);
    }

    public String getFailure() {
        return failure;
    }

    public void setFailure(String failure) {
        this.failure = failure;
    }
}
