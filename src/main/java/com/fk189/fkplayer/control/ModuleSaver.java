/*
 * Writes one module factory model to the database as an upsert: it looks the model up by id,
 * updates the row if found, and inserts it otherwise.
 */
package com.fk189.fkplayer.control;

import android.content.Context;

import com.fk189.fkplayer.model.ModuleFactoryModel;

import app.database.DatabaseManager;
import app.database.ModuleFactoryDao;
import app.net.Logger;

public class ModuleSaver {
    private ModuleFactoryModel model;
    private Context context = null;

    public ModuleSaver(ModuleFactoryModel model) {
        this.model = model;
    }

    public void save() {
        DatabaseManager manager = null;
        try {
            manager = DatabaseManager.getInstance();
            manager.open(context);

            ModuleFactoryDao dao = new ModuleFactoryDao(manager.getDatabase());
            // A found id means the row exists, so it is updated rather than duplicated.
            if (dao.findById(this.model.getId()) != null) {
                dao.updateRecord(this.model);
            } else {
                dao.insertRecord(this.model);
            }
        } catch (Exception e) {
            // Errors are only logged. save returns nothing, so callers cannot tell that a write
            // failed.
            Logger.logDebug(e.getStackTrace().toString());
        }  finally {
            // The connection is closed whether or not the write succeeded.
            if (manager != null)
                manager.close();
        }
    }
}
