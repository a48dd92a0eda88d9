// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.model.gena;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.state.StateVariableValue;

/** An event subscription: getCurrentValues() holds the current value of each evented state variable by name. */
public class GENASubscription {

    private final Map<String, StateVariableValue> currentValues = new LinkedHashMap<>();

    public Map<String, StateVariableValue> getCurrentValues() {
        return currentValues;
    }
}
