// Stand-in for the Piano DMP (audience data) SDK, an analytics service not served here: it records
// what it is sent and answers empty (no segments, no recommendations).
package piano;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class DmpClient {
    public static final List<String> sent = new ArrayList<>();

    private DmpClient() {
    }

    public static void start(String siteId) {
        sent.add("start " + siteId);
    }

    public static void send(String event, String value) {
        sent.add(event + " " + value);
    }

    public static List<String> getUserSegments() {
        sent.add("getUserSegments");
        return Collections.emptyList();
    }

    public static List<Map<String, Object>> getRecommendations(String widgetId) {
        sent.add("getRecommendations " + widgetId);
        return Collections.emptyList();
    }
}
