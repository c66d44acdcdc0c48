package be.valdalor.ui;

import android.graphics.drawable.Drawable;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import be.valdalor.R;

/**
 * Base of the audio screens: the toolbar, and the menu icons' colour.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Uses the layout's toolbar as the action bar unless the window has one, then shows the title
     * (when given) and the up arrow.
     */
    public void setupToolbar(String title, boolean showHomeAsUp) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (getSupportActionBar() == null && toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (title != null) {
                actionBar.setTitle(title);
            }
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    /**
     * Tints the menu's icons black when the bool resource asks for dark icons, else lightColor.
     */
    public void applyStatusBarStyle(Menu menu, int lightColor, int darkIconsBool) {
        int color = getResources().getBoolean(darkIconsBool) ? R.color.askinfo_black_color : lightColor;
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                icon = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTint(icon, ResourcesCompat.getColor(getResources(), color, getTheme()));
                menu.getItem(i).setIcon(icon);
            }
        }
    }
}
