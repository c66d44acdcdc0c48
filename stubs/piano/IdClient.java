// Stand-in for the Piano ID sign-in SDK, a sign-in service not served here: it records the requests
// and never signs anybody in.
package piano;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class IdClient {
    public static final List<String> sent = new ArrayList<>();

    private IdClient() {
    }

    public interface SignInCallback {
        void onSignedIn(String token);

        void onFailed(String message);
    }

    public static void signIn(Activity activity, SignInCallback callback) {
        sent.add("signIn " + activity.getClass().getSimpleName());
        callback.onFailed("Sign-in is not available");
    }

    public static void signOut() {
        sent.add("signOut");
    }
}
