/*
 * Opens PaywallActivity from an intent that createIntent builds with one PaywallInfo entry, and
 * checks how the screen is left. Close and Up finish it. Subscribe and connect each start
 * MainActivity and send subscribe and then connection on the composer channel of the MainActivity
 * engine.
 */
package com.zalvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.ralnetix.dh.MainActivity;
import com.ralnetix.dh.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import io.flutter.plugin.common.MethodCall;
import sdk.core.service.paywall.PaywallInfo;

@RunWith(RobolectricTestRunner.class)
public class PaywallActivityTest {

    /**
     * The parameters become the only PaywallInfo entry; the empty map used here gives a paywall
     * with no content-specific data.
     */
    private static PaywallActivity start(Map<String, Object> parameters) {
        Intent intent = PaywallActivity.createIntent(RuntimeEnvironment.getApplication(),
                List.of(new PaywallInfo.Entry(parameters)));
        return Robolectric.buildActivity(PaywallActivity.class, intent).setup().get();
    }

    @Test
    public void closeAndUpFinishThePaywall() {
        PaywallActivity closed = start(Collections.emptyMap());
        closed.findViewById(R.id.closeButton).performClick();
        assertTrue(closed.isFinishing());
        PaywallActivity leftByUp = start(Collections.emptyMap());
        leftByUp.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(leftByUp.isFinishing());
    }

    @Test
    public void subscribeAndConnectTellTheDartSideAndReturnToTheApp() {
        // Built before the clicks, since the composer calls are afterwards read from this
        // activity's engine.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PaywallActivity paywall = start(Collections.emptyMap());

        paywall.findViewById(R.id.subscribeButton).performClick();
        Intent started = shadowOf(paywall).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // With CLEAR_TOP, an existing MainActivity is brought back and the activities above it are
        // closed, instead of a new one being stacked on top.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        paywall.findViewById(R.id.connectButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(paywall).getNextStartedActivity().getComponent().getClassName());
        // invoked lists the calls in the order they were sent, so index 0 is subscribe and index 1
        // is connection.
        List<MethodCall> invoked = main.getFlutterEngine().getDartExecutor().getBinaryMessenger().invoked("ipm_piano/composer");
        assertEquals("subscribe", invoked.get(0).method);
        assertEquals("connection", invoked.get(1).method);
    }
}
