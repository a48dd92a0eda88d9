// Stand-in for the FastBle library, which no registry serves, under the names this app imports: what a scan looks for (service UUIDs; none means all) and how long it runs.
package rule;

import java.util.UUID;

public class BleScanRule {

    private final UUID[] serviceUuids;
    private final long scanTimeOut;

    private BleScanRule(UUID[] serviceUuids, long scanTimeOut) {
        this.serviceUuids = serviceUuids;
        this.scanTimeOut = scanTimeOut;
    }

    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class BleScanRuleBuilder {
        private UUID[] serviceUuids;
        private long scanTimeOut = 10000;

        public BleScanRuleBuilder setServiceUuids(UUID[] uuids) {
            this.serviceUuids = uuids;
            return this;
        }

        public BleScanRuleBuilder setScanTimeOut(long timeOut) {
            this.scanTimeOut = timeOut;
            return this;
        }

        public BleScanRule build() {
            return new BleScanRule(serviceUuids, scanTimeOut);
        }
    }
}
