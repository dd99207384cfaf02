package net.dalrotor.mult.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MyContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri mults = MyContentProvider.MULT_CONTENT_URI;

    private Uri insert(String id, String title) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("title", title);
        return resolver.insert(mults, cv);
    }

    private String title(Uri uri) {
        try (Cursor cursor = resolver.query(uri, new String[] {"title"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void rowsAreStoredReadUpdatedAndDeletedById() {
        Uri uri = insert("7", "Котёнок и луна");
        assertEquals(ContentUris.withAppendedId(mults, 7), uri);
        insert("3", "Звёздный пёс");
        try (Cursor cursor = resolver.query(mults, new String[] {"id"}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(3, cursor.getInt(0));
            assertEquals(2, cursor.getCount());
        }

        ContentValues cv = new ContentValues();
        cv.put("title", "Луна");
        assertEquals(1, resolver.update(uri, cv, null, null));
        assertEquals("Луна", title(uri));
        assertEquals("Звёздный пёс", title(ContentUris.withAppendedId(mults, 3)));

        assertEquals(0, resolver.delete(mults, null, null));
        assertEquals(1, resolver.delete(uri, null, null));
        assertEquals(null, title(uri));
        assertEquals(null, resolver.query(Uri.parse("content://" + MyContentProvider.AUTHORITY + "/other"),
                null, null, null, null));
    }

    @Test
    public void everyTableExistsOnFreshInstall() {
        for (Uri uri : new Uri[] {MyContentProvider.SHOP_CONTENT_URI, MyContentProvider.DATA_CONTENT_URI,
                MyContentProvider.FAVPRODUCTS_CONTENT_URI}) {
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                assertEquals(0, cursor.getCount());
            }
        }
    }

    @Test
    public void typesAndUnknownUris() {
        assertEquals("vnd.android.cursor.dir/vnd.net.dalrotor.mult.providers.MULT.mults", resolver.getType(mults));
        assertEquals("vnd.android.cursor.item/vnd.net.dalrotor.mult.providers.MULT.mults",
                resolver.getType(ContentUris.withAppendedId(mults, 1)));
        try {
            resolver.delete(Uri.parse("content://" + MyContentProvider.AUTHORITY + "/other"), null, null);
            fail("unknown URI deleted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
