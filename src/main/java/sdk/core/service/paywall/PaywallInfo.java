package sdk.core.service.paywall;

import java.util.Map;

/**
 * What the paywall shows: its entries, each with the parameters the paywall screen reads.
 */
public final class PaywallInfo {

    public static final class Entry {
        private final Map<String, Object> parameters;

        public Entry(Map<String, Object> parameters) {
            this.parameters = parameters;
        }

        public Map<String, Object> getParameters() {
            return parameters;
        }
    }
}
