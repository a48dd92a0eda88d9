package com.lp.ble.manager;

import java.util.List;

/** The networks a speaker found, as it reports them over BLE: {"aplist":[..]}. */
public class ApInfo {

    private List<ApItem> aplist;

    public List<ApItem> getAplist() {
        return aplist;
    }
}
