/*
 * Clears the static instance field of PlayerDbHelper by reflection, then copies the bundled
 * fkplayer.db asset from its db folder into the app's database directory. Tests call it first in
 * their setup.
 */
package com.fk189.fkplayer;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;

import app.util.FileHelper;
import database.PlayerDbHelper;

/** Gives a test the seeded database, as StartActivity copies it, with no helper left open from a test before. */
public final class FreshDatabase {
    private FreshDatabase() {
    }

    public static void copy(Context app) {
        try {
            Field helper = PlayerDbHelper.class.getDeclaredField("instance");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field stops the test setup here instead of leaving an old
            // helper in place.
            throw new IllegalStateException(e);
        }
        File dir = app.getDatabasePath("fkplayer.db").getParentFile();
        FileHelper.copyAssetFile(app.getAssets(), "fkplayer.db", "db", dir.getPath(), "fkplayer.db");
    }
}
