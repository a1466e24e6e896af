/*
 * Checks the app's database through PhotoManager and LookupTableHelper under Robolectric. Photos
 * are saved as rows whose path and export_path point at empty files made by touch. They are read
 * back through getAllPhotos, and the tests expect newest first by taken_time. The lookup-table
 * test builds tables with table, all sharing the same three-byte content in Base64. It checks that
 * a name and md5 pair is stored once and that findUnsavedLookupTables reports only pairs not yet
 * stored.
 */
package com.ss.android.cherrycamera.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.util.Base64;

import com.ss.android.cherrycamera.model.EffectEntry;
import com.ss.android.cherrycamera.model.LookupTableEntry;
import com.ss.android.cherrycamera.model.PhotoEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's database as CherryCamApplication opens it (FlowManager.init in onCreate). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void photosComeBackNewestFirstAndRemovePhotoDeletesRowAndFiles() throws IOException {
        // newer is saved first and has the larger taken_time; the expected id list puts it first.
        PhotoEntry newer = savePhoto("newer", 2000L);
        PhotoEntry older = savePhoto("older", 1000L);
        PhotoManager manager = PhotoManager.getInstance();
        assertEquals(Arrays.asList(newer.id, older.id), ids(manager.getAllPhotos()));

        // Element 0 is read fresh from the database, not the object saved above, so removePhoto is
        // exercised on a loaded row.
        PhotoEntry loaded = manager.getAllPhotos().get(0);
        assertEquals(newer.path, loaded.path);
        // removePhoto must delete both files named on the row as well as the row itself; the three
        // checks below cover each.
        manager.removePhoto(loaded);
        assertFalse(new File(newer.path).exists());
        assertFalse(new File(newer.export_path).exists());
        assertEquals(Arrays.asList(older.id), ids(manager.getAllPhotos()));
    }

    @Test
    public void savingALoadedPhotoAgainUpdatesItsRow() throws IOException {
        savePhoto("photo", 1000L);
        PhotoEntry loaded = PhotoManager.getInstance().getAllPhotos().get(0);
        // Changing a field on a loaded row and saving must update that row in place; inserting a
        // second row would make the size check below see 2.
        loaded.effect_index = 3;
        loaded.save();
        List<PhotoEntry> photos = PhotoManager.getInstance().getAllPhotos();
        assertEquals(1, photos.size());
        assertEquals(3, photos.get(0).effect_index);
    }

    @Test
    public void lookupTablesAreStoredOncePerNameAndMd5() {
        // A second call with the same name and md5 must return the stored row (same id) with
        // content decoded from Base64 back to bytes 1, 2, 3. A new md5 under the same name gets
        // its own row.
        LookupTableEntry first = LookupTableHelper.getOrSaveLookupTable(table("Warm", "md5a"));
        LookupTableEntry again = LookupTableHelper.getOrSaveLookupTable(table("Warm", "md5a"));
        assertEquals(first.id, again.id);
        assertArrayEquals(new byte[]{1, 2, 3}, again.content.getBlob());
        assertNotEquals(first.id, LookupTableHelper.getOrSaveLookupTable(table("Warm", "md5b")).id);

        List<EffectEntry> entries = new ArrayList<>();
        // Warm/md5a is already stored, Warm/md5c and Cool/md5a are new, and the null table stands
        // for an effect without a lookup table, which is expected to be skipped rather than
        // reported.
        for (EffectEntry.LookupTable table : Arrays.asList(table("Warm", "md5a"), table("Warm", "md5c"), table("Cool", "md5a"), null)) {
            EffectEntry entry = new EffectEntry();
            entry.lookup_table = table;
            entries.add(entry);
        }
        List<String> unsaved = new ArrayList<>();
        for (EffectEntry.LookupTable table : LookupTableHelper.findUnsavedLookupTables(entries)) {
            unsaved.add(table.name + "/" + table.md5);
        }
        // Only unstored pairs come back, in entry order; Cool/md5a shows that a known md5 alone is
        // not enough, the name must match too.
        assertEquals(Arrays.asList("Warm/md5c", "Cool/md5a"), unsaved);
    }

    /**
     * Real empty files are written so removePhoto has something to delete; the id set by save is
     * what the tests compare against the loaded rows.
     */
    private static PhotoEntry savePhoto(String name, long takenTime) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        PhotoEntry entry = new PhotoEntry();
        entry.path = touch(new File(context.getFilesDir(), name + ".jpg"));
        entry.export_path = touch(new File(context.getFilesDir(), name + "_export.jpg"));
        entry.taken_time = takenTime;
        entry.save();
        return entry;
    }

    private static String touch(File file) throws IOException {
        new FileOutputStream(file).close();
        return file.getPath();
    }

    private static List<Long> ids(List<PhotoEntry> photos) {
        List<Long> ids = new ArrayList<>();
        for (PhotoEntry photo : photos) {
            ids.add(photo.id);
        }
        return ids;
    }

    /**
     * Every table carries the same content, so only name and md5 tell them apart.
     */
    private static EffectEntry.LookupTable table(String name, String md5) {
        EffectEntry.LookupTable table = new EffectEntry.LookupTable();
        table.name = name;
        table.md5 = md5;
        table.content = Base64.encodeToString(new byte[]{1, 2, 3}, Base64.DEFAULT);
        return table;
    }
}
