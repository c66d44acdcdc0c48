/*
 * Shows the articles of one category, passed as a Serializable intent extra, in a RecyclerView
 * with swipe-to-refresh and pagination on scroll. loadArticles marks the adapter as loading and
 * submits an ArticleFetchTask to a background executor; that task posts adapter updates, refresh
 * stopping or an error dialog back to the main thread. currentPage, lastArticleId and
 * endlessScrollListener.hasMore are shared with those tasks: a refresh resets all three, and each
 * successful page moves lastArticleId forward.
 */
package be.valdalor.ui.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.valdalor.App;
import be.valdalor.R;
import be.valdalor.core.player.client.MediaClientHelper;
import be.valdalor.core.executor.BackgroundExecutor;
import be.valdalor.logic.category.CategoryEntity;
import be.valdalor.data.actionbar.ActionBarDefaults;
import be.valdalor.data.actionbar.ActionBarHelper;
import be.valdalor.ui.BaseActivity;
import be.valdalor.ui.article.ArticleClickListener;
import be.valdalor.ui.article.ArticlesAdapter;
import be.valdalor.ui.adapter.ArticlesRefreshListener;
import be.valdalor.util.LambdaRunnable;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class FilteredArticlesActivity extends BaseActivity {

    /**
     * Shared by callers to build intents that open this activity.
     */
    public static final IntentFactory intentFactory = new IntentFactory();
    public static final String TAG = FilteredArticlesActivity.class.getSimpleName();

    /**
     * Page index most recently requested; NextPageLoader increments it before each page load.
     */
    public int currentPage;
    /**
     * Created on first lookup and holds views by resource id.
     */
    public HashMap<Integer, View> viewCache;
    public final ArticlesAdapter adapter = new ArticlesAdapter(this, R.layout.article_item, false);
    public final Lazy<MediaClientHelper> mediaClientHelper;
    public final Lazy<LinearLayoutManager> layoutManagerArticles;
    /**
     * Resolved lazily because the intent is only available once the activity is attached.
     */
    public final Lazy<CategoryEntity> category;
    /**
     * Id of the last article received, sent with the next page request; an empty string is used at
     * the start and after a refresh.
     */
    public String lastArticleId;
    public final EndlessScrollListener endlessScrollListener;

    public FilteredArticlesActivity() {
        mediaClientHelper = LazyKt.lazy(() -> new MediaClientHelper(this, null));
        layoutManagerArticles = LazyKt.lazy(() -> new LinearLayoutManager(this));
        category = LazyKt.lazy(() -> {
            Intent intent = getIntent();
            return (CategoryEntity) (intent != null
                    ? intent.getSerializableExtra(IntentFactory.EXTRA_CATEGORY) : null);
        });
        lastArticleId = "";
        // Calling getLayoutManagerArticles here creates the layout manager during construction, so
        // the listener and the RecyclerView share one instance.
        endlessScrollListener = new EndlessScrollListener(this, getLayoutManagerArticles());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the views are inflated with it.
        setTheme(getResources().getBoolean(R.bool.dark_icons_status_bar)
                ? R.style.AskInfo_AppTheme_Dark
                : R.style.AskInfo_AppTheme);
        super.onCreate(savedInstanceState);

        // Without the category extra the activity cannot load anything, so it fails at once.
        if (getCategory() == null) {
            throw new IllegalStateException("A category is required");
        }
        setContentView(R.layout.filtered_articles_activity);

        // Runs before the views are set up; the results are posted to the main thread and handled
        // only after onCreate returns.
        loadArticles(getCategory().getFirstPage(), true);

        ActionBarHelper actionBarHelper = App.Companion.getInstance().getActionBarHelper();
        if (actionBarHelper != null) {
            actionBarHelper.open(new ActionBarDefaults.Title(getCategory().getId()));
        }

        // Set the proper color for the arrow
        ((SwipeRefreshLayout) findCachedViewById(R.id.swipeRefreshFilteredArticles))
                .setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.askinfo_action_color, null));

        // Setup article list
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(R.id.recyclerViewFilteredArticles);
        recyclerView.setLayoutManager(getLayoutManagerArticles());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                recyclerView.getContext(), getLayoutManagerArticles().getOrientation()));

        adapter.listener = new ArticleClickListener(
                this,
                mediaClientHelper.getValue(),
                new ActionBarDefaults.Title(getCategory().getId()));

        ((RecyclerView) findCachedViewById(R.id.recyclerViewFilteredArticles))
                .addOnScrollListener(endlessScrollListener);

        ((SwipeRefreshLayout) findCachedViewById(R.id.swipeRefreshFilteredArticles))
                .setOnRefreshListener(new ArticlesRefreshListener(this));

        // currentPage here equals the category's first page, set by the refresh call above, and
        // this load appends rather than replaces.
        loadArticles(currentPage, false);
    }

    @Override
    public void onDestroy() {
        CategoryEntity currentCategory = getCategory();
        // The category can be null when the intent had no category extra, so closing the action
        // bar entry is skipped.
        if (currentCategory != null) {
            ActionBarHelper actionBarHelper = App.Companion.getInstance().getActionBarHelper();
            if (actionBarHelper != null) {
                actionBarHelper.close(new ActionBarDefaults.Title(currentCategory.getId()));
            }
        }
        // getValue creates the helper if it was never used, and then releases it.
        mediaClientHelper.getValue().release();
        super.onDestroy();
    }

    public final void loadArticles(int page, boolean refresh) {
        // The adapter is told about the refresh before the background task starts, so its loading
        // state is set on the main thread.
        adapter.startLoading(refresh);

        // A refresh restarts pagination: empty cursor, the given page and hasMore true.
        if (refresh) {
            lastArticleId = "";
            currentPage = page;
            endlessScrollListener.hasMore = true;
        }
        ArticleFetchTask fetchTask = new ArticleFetchTask(this, page, refresh);
        BackgroundExecutor.Companion.getExecutor().submit(new LambdaRunnable(fetchTask));
    }

    public final void stopRefreshing(boolean stop) {
        // Page loads pass false, which leaves the swipe indicator alone.
        if (stop) {
            SwipeRefreshLayout layout = (SwipeRefreshLayout) findCachedViewById(R.id.swipeRefreshFilteredArticles);
            layout.setRefreshing(false);
        }
    }

    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A view that is not found is stored as null, and it is looked up again on every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public final CategoryEntity getCategory() {
        return category.getValue();
    }

    public final LinearLayoutManager getLayoutManagerArticles() {
        return layoutManagerArticles.getValue();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The home button closes the activity; other items go to the base class.
        if (item.getItemId() != android.R.id.home) {
            handled = super.onOptionsItemSelected(item);
        } else {
            finish();
            handled = true;
        }
        return handled;
    }

    public static final class IntentFactory {
        public static final String EXTRA_CATEGORY = "FilteredArticlesActivity.EXTRA_CATEGORY";

        /**
         * Creates an intent to load an {@link FilteredArticlesActivity}
         *
         * @param context a valid application or activity context
         * @param category the category that contains articles to load.
         *
         * @return An Intent to open an {@link FilteredArticlesActivity} with the proper data.
         */
        public final Intent createIntent(Context context, CategoryEntity category) {
            // The category is read back with getSerializableExtra in the category lazy, so it must
            // be Serializable.
            return new Intent(context, FilteredArticlesActivity.class)
                    .putExtra(EXTRA_CATEGORY, category);
        }
    }
}
