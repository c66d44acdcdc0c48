// Stand-in for the Piano Composer (paywall experiences) SDK, an ad and paywall service not served
// here: it records each experience it is asked to run and returns no events.
package piano;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ComposerClient {
    public static final List<String> sent = new ArrayList<>();

    private ComposerClient() {
    }

    /** Runs an experience and returns the names of the events it produced: none here. */
    public static List<String> execute(List<String> tags, String url, String contentId) {
        sent.add("execute " + tags + " " + url + " " + contentId);
        return Collections.emptyList();
    }
}
