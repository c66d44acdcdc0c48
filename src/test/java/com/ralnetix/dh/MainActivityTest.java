/*
 * Checks the method channels that MainActivity answers for the Dart side. Each call goes through
 * the engine's binary messenger and returns a Reply whose kind is "success", "error",
 * "notImplemented", or null when nothing answered, plus a value. Side effects are read from the
 * static sent lists of DmpClient, IdClient, AudienceClient and ComposerClient. Those checks use
 * contains, so entries left in the lists by other tests do not disturb them. The execute helper
 * follows the composer channel into the paywall it opens, which the last test inspects.
 */
package com.ralnetix.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zalvafen.PaywallActivity;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gemius.AudienceClient;
import piano.ComposerClient;
import piano.DmpClient;
import piano.IdClient;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own freshly set-up
     * MainActivity and engine.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();

    private BinaryMessenger.Reply cxsense(String method, Map<String, Object> arguments) {
        // Every cxsense call uses this channel name; the arguments map may be null.
        return dart.call("ipm_google_ads/cxsense", method, arguments);
    }

    @Test
    public void cxsenseMethodsReachTheDmpAndAreAnswered() {
        // Setting up the activity is expected to already have started the DMP with the site id
        // from resources.
        assertTrue(DmpClient.sent.contains("start " + activity.getString(R.string.piano_dmp_site_id)));
        assertEquals("success", cxsense("sendUrl", Map.of("url", "https://news.test/a")).kind);
        assertEquals("success", cxsense("sendContentId", Map.of("contentId", "42")).kind);
        assertEquals("success", cxsense("trackClick", Map.of("url", "https://news.test/b")).kind);
        assertEquals("success", cxsense("addExternalUsers", Map.of("userId", "u1", "type", "crm")).kind);
        BinaryMessenger.Reply segments = cxsense("getSegments", null);
        // getSegments and getRecommendations both answer with empty lists, and the widget id still
        // reaches the DMP.
        assertEquals(Collections.emptyList(), segments.value);
        BinaryMessenger.Reply recommendations = cxsense("getRecommendations", Map.of("widgetId", "w1"));
        assertEquals(Collections.emptyList(), recommendations.value);
        assertTrue(DmpClient.sent.containsAll(java.util.List.of("sendUrl https://news.test/a",
                "sendContentId 42", "trackClick https://news.test/b", "addExternalUser u1 crm",
                "getRecommendations w1")));

        // A missing argument is an error; an unknown method is only logged and not answered.
        assertEquals("error", cxsense("addExternalUsers", Map.of("userId", "u1")).kind);
        assertEquals("error", cxsense("sendUrl", Collections.emptyMap()).kind);
        // An unknown method on cxsense leaves kind null, whereas the authentication, composer and
        // gemius channels answer unknown methods with notImplemented.
        assertNull(cxsense("somethingElse", null).kind);
    }

    @Test
    public void authenticationAndGemiusChannelsAreAnswered() {
        BinaryMessenger.Reply signIn = dart.call("ipm_piano/authentication", "signIn", null);
        // signIn replies with an error, yet still reaches IdClient, which records it with the
        // activity's simple name.
        assertEquals("error", signIn.kind);
        assertEquals("success", dart.call("ipm_piano/authentication", "signOut", null).kind);
        assertEquals("notImplemented", dart.call("ipm_piano/authentication", "refresh", null).kind);
        assertTrue(IdClient.sent.contains("signIn MainActivity"));

        assertEquals("notImplemented", dart.call("ipm_piano/composer", "other", null).kind);

        assertEquals("success", dart.call("ipmnews/gemius", "sendPageView",
                Map.of("scriptIdentifier", "script", "extraParameters", Map.of("page", "home"))).kind);
        // The extraParameters map is recorded in its toString form.
        assertTrue(AudienceClient.sent.contains("pageView script {page=home}"));
        assertEquals("notImplemented", dart.call("ipmnews/gemius", "other", null).kind);
    }

    /** Runs `execute` on the composer channel and opens the paywall it started. */
    private PaywallActivity execute(Map<String, Object> arguments) {
        BinaryMessenger.Reply reply = dart.call("ipm_piano/composer", "execute", arguments);
        // The reply lists the two composer events, experienceExecute and then showTemplate.
        assertEquals(java.util.List.of("experienceExecute", "showTemplate"), reply.value);
        // This takes and removes the intent that was just started, so each call to execute reads
        // its own paywall intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaywallActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PaywallActivity.class, started).setup().get();
    }

    @Test
    public void composerExecuteOpensThePaywallForTheNamedContent() {
        // With a contentId, the paywall shows the extra text and hides the connection layout.
        // Without one, as in the second call, it is the other way round.
        PaywallActivity forArticle = execute(Map.of("tags", java.util.List.of("local", "free"),
                "url", "https://example.org/x9", "contentId", "x9"));
        assertTrue(ComposerClient.sent.contains("execute [local, free] https://example.org/x9 x9"));
        assertEquals(View.VISIBLE, forArticle.findViewById(R.id.textPaywallExtra).getVisibility());
        assertEquals(View.GONE, forArticle.findViewById(R.id.connectionLayout).getVisibility());

        PaywallActivity withoutContent = execute(Map.of("tags", java.util.List.of("local"),
                "url", "https://example.org/"));
        assertEquals(View.GONE, withoutContent.findViewById(R.id.textPaywallExtra).getVisibility());
        assertEquals(View.VISIBLE, withoutContent.findViewById(R.id.connectionLayout).getVisibility());
    }
}
