// Stand-in for the Gemius audience measurement SDK, an analytics service not served here: it
// records each page view it is sent.
package gemius;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AudienceClient {
    public static final List<String> sent = new ArrayList<>();

    private AudienceClient() {
    }

    public static void sendPageView(String scriptIdentifier, Map<String, String> extraParameters) {
        sent.add("pageView " + scriptIdentifier + " " + extraParameters);
    }
}
