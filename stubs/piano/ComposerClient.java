// Stand-in for the Piano Composer (paywall experiences) SDK, a paywall service not served here. It
// answers as the service does for a reader who has not paid: every experience it is asked to run
// shows the paywall, with one entry whose parameters are the content the call named.
package piano;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ComposerClient {
    public static final List<String> sent = new ArrayList<>();

    private ComposerClient() {
    }

    /** What an experience produced: the names of its events and the paywall's entries' parameters. */
    public static final class Experience {
        public final List<String> events;
        public final List<Map<String, Object>> paywall;

        Experience(List<String> events, List<Map<String, Object>> paywall) {
            this.events = events;
            this.paywall = paywall;
        }
    }

    /** Runs an experience: the reader has not paid, so it shows the paywall for the named content. */
    public static Experience execute(List<String> tags, String url, String contentId) {
        sent.add("execute " + tags + " " + url + " " + contentId);
        Map<String, Object> parameters = contentId == null
                ? Collections.emptyMap() : Map.of("contentId", contentId);
        return new Experience(List.of("experienceExecute", "showTemplate"), List.of(parameters));
    }
}
