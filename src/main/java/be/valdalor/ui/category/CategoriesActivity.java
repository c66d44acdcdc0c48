/*
 * Shows categories in a two-column grid with swipe-to-refresh. onCreate picks a theme and wires
 * the RecyclerView to the adapter, a lazily built GridLayoutManager, a span lookup, and click and
 * refresh listeners. It then marks the adapter as loading and submits a CategoriesLoader to the
 * background executor. The loader reaches back through getAdapter and hideRefresh, and
 * loadCategories repeats the load with a refresh flag. Views are looked up through a per-activity
 * cache, and the action bar helper is opened in onCreate and closed in onDestroy with the same
 * defaults object.
 */
package be.valdalor.ui.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.valdalor.core.executor.BackgroundExecutor;
import be.valdalor.ui.BaseActivity;
import app.client.ui.category.CategoriesAdapter;
import app.client.ui.category.CategoriesSpanSizeLookup;
import app.client.ui.category.CategoryClickListener;
import app.client.ui.category.RefreshListener;
import be.valdalor.util.LambdaRunnable;
import be.valdalor.common.view.SpaceItemDecoration;

import be.valdalor.App;
import be.valdalor.R;
import be.valdalor.data.actionbar.ActionBarDefaults;
import be.valdalor.data.actionbar.ActionBarHelper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.HashMap;

/**
 * Categories activity, containing a {@link RecyclerView} to display categories.
 */
public final class CategoriesActivity extends BaseActivity {

    /**
     * Single adapter shared by the grid and by background loads through getAdapter, built with the
     * category_item row layout.
     */
    public final CategoriesAdapter adapter = new CategoriesAdapter(this, R.layout.category_item);
    /**
     * The manager is created on the first getValue call in onCreate, and every later getValue
     * returns that same instance.
     */
    public final Lazy<GridLayoutManager> gridLayoutManager = LazyKt.lazy(new GridLayoutManagerProvider());

    public static final KProperty[] gridLayoutManagerProperties;

    /**
     * Filled lazily by findCachedView and stays null until the first lookup.
     */
    public HashMap<Integer, View> viewCache;

    public static final CategoriesActivity.Companion Companion;
    /**
     * Simple class name, used as the log tag by CategoriesLoader.
     */
    public static final String TAG;

    public static final class Companion {

        /**
         * Builds an explicit intent that starts this activity from the given context.
         */
        public final Intent createIntent(final Context context) {
            return new Intent(context, CategoriesActivity.class);
        }

        private Companion() {
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views pick up
        // its attributes.
        setTheme(getResources().getBoolean(R.bool.dark_icons_status_bar)
                ? R.style.AskInfo_AppTheme_Dark
                : R.style.AskInfo_AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_activity);
        this.setupToolbar(this.getString(R.string.categories_title),
                true);

        // Opened here and closed in onDestroy; both calls are skipped when the app has no helper.
        ActionBarHelper helper = App.Companion.getInstance().getActionBarHelper();
        if (helper != null) {
            helper.open(ActionBarDefaults.Default.INSTANCE);
        }

        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) this.findCachedView(R.id.swipeRefreshCategories);
        swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.askinfo_action_color, null));
        RecyclerView recyclerView = (RecyclerView) this.findCachedView(R.id.recyclerViewPlaylistsGrid);
        // This first getValue creates the two-column manager.
        recyclerView.setLayoutManager(gridLayoutManager.getValue());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) recyclerView.getResources()
                .getDimension(R.dimen.rv_categories_margin)));
        adapter.listener = new CategoryClickListener(this);
        RecyclerView gridView = (RecyclerView) this.findCachedView(R.id.recyclerViewPlaylistsGrid);
        GridLayoutManager layoutManager = gridLayoutManager.getValue();
        // The span lookup goes onto the same lazy instance already set on the grid above, because
        // the lazy returns one instance.
        layoutManager.setSpanSizeLookup(new CategoriesSpanSizeLookup(this));
        gridView.setLayoutManager(layoutManager);
        ((SwipeRefreshLayout) this.findCachedView(R.id.swipeRefreshCategories)).setOnRefreshListener(new RefreshListener(this));
        // The initial load passes refresh false, so hideRefreshIndicator later leaves the swipe
        // spinner untouched.
        adapter.startLoading(false);
        CategoriesLoader loader = new CategoriesLoader(this, false);
        BackgroundExecutor.Companion.getExecutor().submit(new LambdaRunnable(loader));
    }

    public static final CategoriesAdapter getAdapter(CategoriesActivity activity) {
        return activity.adapter;
    }

    public static final void hideRefresh(CategoriesActivity activity, boolean refresh) {
        activity.hideRefreshIndicator(refresh);
    }

    /**
     * Same sequence as the end of onCreate: the adapter enters its loading state before the
     * background job starts, and the refresh flag goes to both.
     */
    public final void loadCategories(boolean refresh) {
        adapter.startLoading(refresh);
        CategoriesLoader loader = new CategoriesLoader(this, refresh);
        BackgroundExecutor.Companion.getExecutor().submit(new LambdaRunnable(loader));
    }

    /**
     * Looks a view up once and caches it by its id.
     */
    public View findCachedView(int id) {
        // The map is created on first use rather than at construction.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = this.viewCache.get(id);
        // A null result is stored too, but get still returns null for it, so an id missing from
        // the layout is searched again on each call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public final void hideRefreshIndicator(boolean refresh) {
        // With refresh false this does nothing, so only a refresh load clears the spinner.
        if (refresh) {
            SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) this.findCachedView(R.id.swipeRefreshCategories);
            swipeRefresh.setRefreshing(false);
        }

    }

    @Override
    public void onDestroy() {
        // Mirrors the open in onCreate with the same defaults object.
        ActionBarHelper helper = App.Companion.getInstance().getActionBarHelper();
        if (helper != null) {
            helper.close(ActionBarDefaults.Default.INSTANCE);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The toolbar's up button closes this screen; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    static {
        // Builds a property reference describing the gridLayoutManager getter and keeps it in a
        // one-element array; the companion and log tag are also created once, when the class
        // loads.
        PropertyReference1Impl gridLayoutManagerProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CategoriesActivity.class), "gridLayoutManager", "getGridLayoutManager()Landroidx/recyclerview/widget/GridLayoutManager;");
        Reflection.property1(gridLayoutManagerProperty);
        gridLayoutManagerProperties = new KProperty[]{gridLayoutManagerProperty};
        Companion = new CategoriesActivity.Companion();
        TAG = CategoriesActivity.class.getSimpleName();
    }

    private final class GridLayoutManagerProvider extends Lambda<GridLayoutManager> implements Function0<GridLayoutManager> {

        @Override
        public GridLayoutManager invoke() {
            // Two spans per row; CategoriesSpanSizeLookup decides how many spans each item takes.
            return new GridLayoutManager(CategoriesActivity.this, 2);
        }

        GridLayoutManagerProvider() {
            // Zero is the arity, since invoke takes no arguments.
            super(0);
        }

    }


}
