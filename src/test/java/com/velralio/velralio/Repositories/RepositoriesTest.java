/*
 * Exercises the local database repositories directly, with no server involved. Favourites and
 * downloads return ids twenty per page, highest id first. The three mark repositories keep one row
 * per target id, which createOrUpdate overwrites, and stored marks survive closing and reopening
 * the repository.
 */
package com.velralio.velralio.Repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velralio.velralio.DomainModel.Download;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RepositoriesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Lists ids from first down to last inclusive. For example, from(45, 26) gives 45, 44, … 26,
     * which is twenty ids; a first below last gives an empty list.
     */
    private static List<Integer> from(int first, int last) {
        List<Integer> res = new ArrayList<>();
        for (int id = first; id >= last; id--) res.add(id);
        return res;
    }

    @Test
    public void favouritesAndDownloadsPageByTwentyNewestFirst() {
        FavoriteRepository favorites = new FavoriteRepository(context);
        DownloadsRepository downloads = new DownloadsRepository(context);
        favorites.open();
        downloads.open();
        // 45 rows split into pages of 20, 20 and 5: page 1 holds 45..26, page 2 holds 25..6, page
        // 3 holds 5..1 and page 4 is empty.
        for (int id = 1; id <= 45; id++) {
            favorites.create(id);
            downloads.create(id, "/d/" + id + ".jpg");
        }
        assertEquals(from(45, 26), favorites.IdsByPage(1));
        assertEquals(from(25, 6), downloads.IdsByPage(2));
        assertEquals(from(5, 1), favorites.IdsByPage(3));
        assertTrue(downloads.byPage(4).isEmpty());

        // delete returns the number of rows removed; once 45 is gone, page 1 moves down to 44..25.
        assertEquals(1, favorites.delete(45));
        assertNull(favorites.getById(45));
        assertEquals(from(44, 25), favorites.IdsByPage(1));
        assertEquals("/d/7.jpg", downloads.getById(7).getPath());
        // update reports one changed row, and getById(7) then returns the new path.
        assertEquals(1, downloads.update(new Download(0, 7, "/e/7.jpg")));
        assertEquals("/e/7.jpg", downloads.getById(7).getPath());
        assertEquals(1, downloads.delete(7));
        // 45 rows created minus the one deleted leaves 44.
        assertEquals(44, downloads.getAll().size());
    }

    @Test
    public void marksKeepOneRowPerWallpaperCommentAndCollection() {
        MarkRepository marks = new MarkRepository(context);
        MarkCommentRepository commentMarks = new MarkCommentRepository(context);
        CollectionMarkRepository collectionMarks = new CollectionMarkRepository(context);
        marks.open();
        commentMarks.open();
        collectionMarks.open();
        assertNull(marks.getById(101));
        assertNull(commentMarks.getById(1));
        assertNull(collectionMarks.getById(2));

        // createOrUpdate returns a row id. The second call for the same target returns that same
        // id, so it rewrites the row instead of adding one, and the later value is what gets read
        // back.
        long row = marks.createOrUpdate(101, (short) 1);
        assertEquals(row, marks.createOrUpdate(101, (short) -1));
        assertEquals(-1, marks.getById(101).getMark());
        row = commentMarks.createOrUpdate(1, (short) -1);
        assertEquals(row, commentMarks.createOrUpdate(1, (short) 1));
        // Comment marks expose mark as a field, while the other two repositories use getMark().
        assertEquals(1, commentMarks.getById(1).mark);
        row = collectionMarks.createOrUpdate(2, (short) 1);
        assertEquals(row, collectionMarks.createOrUpdate(2, (short) -1));
        assertEquals(-1, collectionMarks.getById(2).getMark());
        assertNull(marks.getById(102));

        // Reopening shows that the mark was stored in the database and not only held in the open
        // repository.
        marks.close();
        marks.open();
        assertEquals(-1, marks.getById(101).getMark());
    }
}
