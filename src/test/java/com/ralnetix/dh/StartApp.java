/*
 * Opens one app screen for inspection. It resolves the class named by the start property and
 * prepares the input that screen needs. It then builds the activity, lets pending work and one
 * second of main-looper time run, and prints the visible texts and buttons. Finally it draws the
 * window into a PNG. Four screens get prepared input: the player gets an article already playing
 * through a new MediaClientHelper. The playlist detail, filtered articles and paywall screens get
 * intents built from the first playlist, the first category, or a paywall entry with no
 * parameters.
 */
package com.ralnetix.dh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvafen.PaywallActivity;

import be.valdalor.App;
import be.valdalor.PlayerActivity;
import be.valdalor.core.player.client.MediaClientHelper;
import be.valdalor.data.api.request.CategoriesRequest;
import be.valdalor.logic.LoadResult;
import be.valdalor.logic.article.ArticleEntity;
import be.valdalor.logic.category.CategoryEntity;
import be.valdalor.logic.playlist.PlaylistEntity;
import be.valdalor.ui.article.FilteredArticlesActivity;
import be.valdalor.ui.playlist.PlaylistDetailActivity;
import be.valdalor.testing.MediaHost;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static be.valdalor.testing.MediaHost.settle;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import sdk.core.service.paywall.PaywallInfo;

/**
 * The start (README): opens the activity named by -Dstart (the launcher by default) under
 * Robolectric, the host here, with the API stand-in and the media service running (MediaHost),
 * prints the texts and buttons on screen and saves a picture of it to target/start-NAME.png.
 * Run only on demand: mvn -B test -Dtest=StartApp -Dstart=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public final MediaHost host = new MediaHost();

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        String name = System.getProperty("start", "");
        // Class.forName needs a fully qualified name; an unknown one throws ClassNotFoundException
        // and fails the run.
        Class<?> type = Class.forName(name.isEmpty() ? MainActivity.class.getName() : name);
        App app = App.Companion.getInstance();
        Intent intent = new Intent(app, type);
        if (type == PlayerActivity.class) {
            // The player screen is started with a plain intent, so an article is played
            // beforehand. settle runs between creating the helper and playing, and again
            // afterwards.
            MediaClientHelper helper = new MediaClientHelper(app, null);
            settle();
            // The casts to LoadResult.Success throw ClassCastException if a load returns any other
            // result, and get(0) throws on an empty list.
            helper.playArticle(((LoadResult.Success<List<ArticleEntity>>) app.getArticleRepository()
                    .fetch(1, "", 0, new CategoriesRequest(), true)).getData().get(0));
            settle();
        } else if (type == PlaylistDetailActivity.class) {
            intent = PlaylistDetailActivity.Companion.createIntent(app, ((LoadResult.Success<List<PlaylistEntity>>)
                    app.getPlaylistRepository().fetch(1, "", 0, new CategoriesRequest(), true)).getData().get(0));
        } else if (type == FilteredArticlesActivity.class) {
            intent = FilteredArticlesActivity.intentFactory.createIntent(app, ((LoadResult.Success<List<CategoryEntity>>)
                    app.getCategoryRepository().load(new CategoriesRequest(), true)).getData().get(0));
        } else if (type == PaywallActivity.class) {
            intent = PaywallActivity.createIntent(app,
                    List.of(new PaywallInfo.Entry(Map.of())));
        }
        // asSubclass throws ClassCastException when the start property names a class that is not
        // an Activity.
        Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        settle();
        // idleFor moves the main looper clock forward by one second and runs what was posted for
        // that span, with settle before and after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getSimpleName());
        print(root);
        // createBitmap throws IllegalArgumentException if the window has zero width or height.
        // Under NATIVE graphics mode, draw produces real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The relative path resolves against the working directory, so a target folder must exist
        // there.
        String file = "target/start-" + type.getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file);
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView also covers buttons and edit fields; a TextView with empty text prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageButton) {
            // An ImageButton is labelled by its content description, else by its resource entry
            // name, else as (image).
            System.out.println("button: " + (view.getContentDescription() != null ? view.getContentDescription()
                    : view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "(image)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
