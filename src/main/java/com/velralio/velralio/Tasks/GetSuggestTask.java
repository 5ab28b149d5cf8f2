/*
 * Fetches tags for the query in params[0] and feeds them to a search-suggestion CursorAdapter.
 * onPostExecute refills the shared suggestions list with the tag names, then builds a MatrixCursor
 * with one row per tag and swaps it into the adapter. On failure both are left unchanged.
 */
package com.velralio.velralio.Tasks;

import android.app.SearchManager;
import android.database.MatrixCursor;

import androidx.cursoradapter.widget.CursorAdapter;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.Tag;

import java.util.List;

public class GetSuggestTask extends BaseAsyncTask<String, Void, List<Tag>> {

    private Exception exception;
    private List<String> suggestions;
    private CursorAdapter suggestionAdapter;

    public GetSuggestTask(List<String> suggestions, CursorAdapter suggestionAdapter) {
        this.suggestions = suggestions;
        this.suggestionAdapter = suggestionAdapter;
    }

    @Override
    protected List<Tag> doInBackground(String... params) {
        try {
            return VelraLioApi.GetTagList(params[0]);
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Tag> items) {
        if (exception == null) {
            suggestions.clear();
            for (Tag tag : items) {
                suggestions.add(tag.name);
            }
            // CursorAdapter needs an "_id" column; the row index fills it, so three tags give ids
            // "0", "1", "2", matching each name's index in suggestions.
            String[] columns = {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1};
            MatrixCursor cursor = new MatrixCursor(columns);

            for (int i = 0; i < items.size(); i++) {
                cursor.addRow(new String[]{Integer.toString(i), items.get(i).name});
            }
            suggestionAdapter.swapCursor(cursor);
        }
    }
}
