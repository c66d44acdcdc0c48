/*
 * Loads categories off the UI thread and hands each outcome to the main thread. invoke asks the
 * app's category repository for data, passing the stored refresh flag. It then posts UI tasks
 * through the main-thread handler: a list task and an empty task on success, or an error task on
 * failure. A result of any other kind posts nothing. Every task receives this loader, which
 * exposes the activity and the refresh flag.
 */
package be.valdalor.ui.category;

import be.valdalor.core.executor.MainThreadExecutor;
import app.client.ui.category.CategoriesEmptyTask;
import app.client.ui.category.CategoriesErrorTask;
import app.client.ui.category.CategoriesListTask;
import be.valdalor.util.LambdaRunnable;

import android.util.Log;

import be.valdalor.App;
import be.valdalor.data.api.request.CategoriesRequest;
import be.valdalor.logic.LoadResult;
import be.valdalor.logic.category.CategoryEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class CategoriesLoader extends Lambda implements Function0 {

    public final CategoriesActivity activity;
    public final boolean refresh;

    @Override
    public Object invoke() {
        // Runs on the calling thread; onCreate and loadCategories submit this loader to the
        // background executor so the repository call stays off the UI thread.
        LoadResult<List<CategoryEntity>> result = App.Companion.getInstance().getCategoryRepository().load(new CategoriesRequest(),
                this.refresh);
        if (result instanceof LoadResult.Success) {
            List categories = (List) ((LoadResult.Success) result).getData();
            // Null data on success skips the list task and only logs a warning.
            if (categories != null) {
                CategoriesListTask listTask = new CategoriesListTask(categories, this);
                MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(listTask));
            } else {
                Log.w(CategoriesActivity.TAG, "Unable to retrieve categories");
            }

            // Posted after the list task whether or not the data was null; the handler runs them
            // in posting order.
            CategoriesEmptyTask emptyTask = new CategoriesEmptyTask(this);
            MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(emptyTask));
        } else if (result instanceof LoadResult.Failure) {
            String message;
            // Falls back to a fixed message when the error has none, so Log.e always receives
            // text.
            if ((message = ((LoadResult.Failure) result).getError().getMessage()) == null) {
                message = "Error while retrieving categories";
            }

            Log.e(CategoriesActivity.TAG, message);
            // The whole failure result, not just its message, goes to the error task.
            CategoriesErrorTask errorTask = new CategoriesErrorTask(this, result);
            MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(errorTask));
        }

        return Unit.INSTANCE;
    }

    public CategoriesLoader(CategoriesActivity activity, boolean refresh) {
        // Arity zero, since invoke takes no arguments.
        super(0);
        this.activity = activity;
        this.refresh = refresh;
    }

}
