/*
 * Shows a paywall screen whose layout depends on a static flag that createIntent sets, so
 * createIntent must run before the activity starts for onCreate to pick between the extra text and
 * the connection layout. The subscribe and connect buttons each send a named call over
 * MainActivity's method channel and bring MainActivity back to the front, while the close button
 * and the home arrow just finish.
 */
package com.zalvafen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnetix.dh.MainActivity;
import com.ralnetix.dh.R;

import sdk.core.service.paywall.PaywallInfo;

import java.util.List;

/**
 * Activity for the paywall.
 */
public class PaywallActivity extends AppCompatActivity {

    /**
     * Static, so every instance shares it and sees the value left by the most recent createIntent
     * call; it starts false.
     */
    public static Boolean hasPaywallData = false;

    /**
     * Creates an intent for the activity.
     * @param context The calling context
     * @return The intent
     */
    public static Intent createIntent(final Context context, List<PaywallInfo.Entry> playlists) {
        // the extra text is shown when the first entry carries non-empty parameters
        hasPaywallData =  !playlists.isEmpty()
                && playlists.get(0) != null
                && playlists.get(0).getParameters() != null
                && !"{}".equals(playlists.get(0).getParameters().toString());
        // NEW_TASK allows a non-activity context to start this, and SINGLE_TOP reuses an instance
        // already on top, in which case onCreate does not run again and the layout keeps its
        // earlier choice.
        return new Intent(context, PaywallActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paywall_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        }

        // get optional info text
        if(hasPaywallData) {
            // Exactly one of the two views is visible: the extra text replaces the connection
            // layout.
            findViewById(R.id.connectionLayout).setVisibility(View.GONE);
            findViewById(R.id.textPaywallExtra).setVisibility(View.VISIBLE);
        }

        else {
            findViewById(R.id.textPaywallExtra).setVisibility(View.GONE);
            findViewById(R.id.connectionLayout).setVisibility(View.VISIBLE);
        }

        ImageButton closeButton = (ImageButton) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(view -> finish());

        Button subscribeButton = (Button) findViewById(R.id.subscribeButton);
        subscribeButton.setOnClickListener(view -> {
            // The method call goes out before MainActivity is brought forward; CLEAR_TOP finishes
            // the activities above an existing MainActivity, this one included.
            MainActivity.methodChannel.invokeMethod("subscribe", null);
            Intent intentSubscribe = new Intent(getApplicationContext(), MainActivity.class);
            intentSubscribe.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentSubscribe);

        });

        Button connectionButton = (Button) findViewById(R.id.connectButton);
        connectionButton.setOnClickListener(view -> {
            // Same flow as subscribe, but with the "connection" call.
            MainActivity.methodChannel.invokeMethod("connection", null);
            Intent intentConnection = new Intent(getApplicationContext(), MainActivity.class);
            intentConnection.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentConnection);

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow shows the close icon set above, so it closes the screen like the close
        // button.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
