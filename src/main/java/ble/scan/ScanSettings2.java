/*
 * Holds scan options that can only be created through the nested Builder. build copies the
 * builder's four values into a fresh instance, so later builder changes do not affect settings
 * already built. Builder defaults are active scan on, duplicates not ignored, scan mode 1 and an
 * empty name.
 */
package ble.scan;

public class ScanSettings2 {
    private boolean ignoreDuplicates;
    private boolean activeScan;
    private int scanMode;
    private String name;

    public int getScanMode() {

        return scanMode;
    }

    public String getName() {
        return name;
    }

    public boolean isActiveScan() {
        return activeScan;
    }

    public boolean isIgnoreDuplicates() {
        return ignoreDuplicates;
    }

    /**
     * Private so only build creates instances. build overwrites all of these defaults.
     */
    private ScanSettings2(){
        ignoreDuplicates=false;
        activeScan=false;
        scanMode= 1;
        name="";
    }
    public static class Builder{
        private boolean ignoreDuplicates;
        private boolean activeScan;
        private int scanMode;
        private String name;

        public Builder() {
            activeScan=true;
            ignoreDuplicates=false;
            scanMode= 1;
            name="";
        }

        /**
         * Each call returns a new instance, so one builder can produce several independent
         * settings objects.
         */
        public ScanSettings2 build() {
            ScanSettings2 settings = new ScanSettings2();
            settings.activeScan=this.activeScan;
            settings.scanMode=this.scanMode;
            settings.name=this.name;
            settings.ignoreDuplicates=this.ignoreDuplicates;
            return settings;
        }
        public Builder setActiveScan(boolean activeScan) {
            this.activeScan=activeScan;
            return this;
        }
        public Builder setScanMode(int scanMode) {
            // Accepts -1 through 2 inclusive. For example, 3 or -2 throws before the field
            // changes, which leaves the builder as it was.
            if(scanMode<-1||scanMode>2){
                throw new IllegalArgumentException("invalid scan mode " + scanMode);
            }
            this.scanMode=scanMode;
            return this;
        }
        public Builder setIgnoreDuplicates(boolean ignoreDuplicates) {
            this.ignoreDuplicates=ignoreDuplicates;
            return this;
        }

    }
}
