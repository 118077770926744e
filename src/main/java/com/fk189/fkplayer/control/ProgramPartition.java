/*
 * Manages a program made of child partitions: it loads them from SQLite, keeps one selected, adds,
 * reorders and deletes them, and resizes or moves the selected one against its neighbours. Each
 * stretch or fit method scans the other partitions for ones that overlap the selected one on the
 * perpendicular axis. It takes the nearest facing edge, or the inner area's edge when there is
 * none, as the limit, and hands the deltas to the selected partition's clampPosition or
 * resizeRegion. Database methods open the shared DatabaseManager, most inside a transaction, close
 * it in finally, and log failures instead of throwing them. Playback runs on a ProgramThread made
 * by startThread; setSize stops it and waits before restarting it, then pushes the new inner
 * bounds to every child.
 */
package com.fk189.fkplayer.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Rect;

import com.fk189.fkplayer.R;
import app.database.DatabaseManager;
import app.database.DisplayDao;
import app.database.PartitionDao;
import app.database.ProgramDao;
import app.net.Logger;
import app.util.FileHelper;
import app.util.StringUtils;
import com.fk189.fkplayer.model.ContentModel;
import com.fk189.fkplayer.model.PartitionModel;
import com.fk189.fkplayer.model.ProgramModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProgramPartition extends Partition {

    /**
     * The same ProgramModel passed to the superclass constructor, so size, border flag and IDs
     * written here are what the inherited inner-area getters read.
     */
    private ProgramModel program;
    /**
     * Refers to one entry of partitions, set by addPartition, loadPartitions or
     * setSelectedPartition; every stretch and fit method returns false while it is null.
     */
    private Partition selectedPartition = null;
    /**
     * Raw list of Partition, created empty in the constructor; addPartition appends with orderBy
     * size+1, so index i normally holds orderBy i+1, which movePartition relies on.
     */
    private List partitions = null;
    /**
     * Null until startThread runs; each start replaces it with a new thread.
     */
    private ProgramThread playbackThread = null;
    private boolean dirty = false;
    private boolean locked = false;

    private List loadPartitionModels(SQLiteDatabase db, boolean isReloading)
    {
        // Returns PartitionModel rows for this program's display and program IDs, which
        // loadPartitions wraps one by one in Partition objects.
        return new ProgramDao(db).queryList(program.getDisplayID(), program.getProgramID(), isReloading);
    }

    @Override
    public boolean insertModel(SQLiteDatabase db) {
        // The base write must succeed first; the program row is then written through
        // ProgramDao.update, and true means at least one row changed.
        if (!super.insertModel(db)) return false;
        return new ProgramDao(db).update(program) > 0;
    }

    public boolean stretchDown()
    {
        if (selectedPartition == null) {
            return false;
        }

        int i, top, bottom, dy;

        // The selected partition's horizontal span, flattened to a strip one pixel high, so
        // Rect.intersects against another flattened span tests horizontal overlap only; spans that
        // merely touch at an edge do not count.
        Rect selection = new Rect(selectedPartition.getModel().getX(), 0, selectedPartition.getModel().getX() + selectedPartition.getModel().getWidth(), 1);
        // The clamp bounds are the whole program area, not the inner area used for the limits.
        Rect bounds = new Rect(0, 0, getProgramModel().getWidth(), getProgramModel().getHeight());

        top = selectedPartition.getModel().getY() + selectedPartition.getModel().getHeight();
        // Starts at the inner area's lower edge and is lowered to the top edge of the nearest
        // overlapping partition below.
        bottom = getInnerOrigin(0, 0, 1.0F).y + getInnerHeight(1.0F);

        for (i = 0; i < partitions.size(); i++) {
            Rect rc = null;
            Partition partition = (Partition) partitions.get(i);
            // Type 0 partitions are never treated as obstacles; the same rule applies in every
            // scan below.
            if (partition.getModel().getPartitionType() == 0) {
                continue;
            }
            if (partition == selectedPartition) {
                continue;
            }

            rc = new Rect(partition.getModel().getX(), 0, partition.getModel().getX() + partition.getModel().getWidth(), 1);
            // Only partitions that start at or below the selected one's bottom edge count.
            // Example: selected y=10, height 20 gives top 30; a neighbour at y=60 overlapping
            // horizontally sets bottom 60.
            if (partition.getModel().getY() >= selectedPartition.getModel().getY() + selectedPartition.getModel().getHeight() && Rect.intersects(selection, rc)) {
                if (partition.getModel().getY() < bottom) {
                    bottom = partition.getModel().getY();
                }
            }

        }

        // With the numbers above dy is 30; with no neighbour below and an inner bottom of 100 it
        // would be 70.
        dy = bottom - top;
        selectedPartition.clampPosition(0, dy, bounds, 1);

        // Reports whether a nonzero delta was requested, not whether clampPosition actually
        // applied it.
        return dy != 0;
    }

    public boolean stretchLeft()
    {
        if (selectedPartition == null) {
            return false;
        }

        int i, left, right, dx;

        Rect selection = new Rect(0, selectedPartition.getModel().getY(), 1, selectedPartition.getModel().getY() + selectedPartition.getModel().getHeight());
        Rect bounds = new Rect(0, 0, getProgramModel().getWidth(), getProgramModel().getHeight());

        left = selectedPartition.getModel().getX();
        // Despite its name, right holds the left limit: the inner left edge, raised to the right
        // edge of the nearest overlapping partition on the left.
        right = getInnerOrigin(0, 0, 1.0F).x;

        for (i = 0; i < partitions.size(); i++) {
            Rect rc = null;
            Partition partition = (Partition) partitions.get(i);
            if (partition.getModel().getPartitionType() == 0) {
                continue;
            }
            if (partition == selectedPartition) {
                continue;
            }

            rc = new Rect(0, partition.getModel().getY(), 1, partition.getModel().getY() + partition.getModel().getHeight());
            // A partition counts when it ends at or before the selected one's left edge and the
            // vertical spans overlap.
            if (partition.getModel().getX() + partition.getModel().getWidth() <= selectedPartition.getModel().getX() && Rect.intersects(selection, rc)) {
                if (partition.getModel().getX() + partition.getModel().getWidth() > right) {
                    right = partition.getModel().getX() + partition.getModel().getWidth();
                }
            }

        }

        // Usually zero or negative. Example: selected x=50 and a neighbour ending at x=30 give
        // dx=-20.
        dx = right - left;
        selectedPartition.clampPosition(dx, 0, bounds, 1);

        return dx != 0;
    }

    public boolean stretchRight()
    {
        if (selectedPartition == null) {
            return false;
        }

        int i, left, right, dx;

        Rect selection = new Rect(0, selectedPartition.getModel().getY(), 1, selectedPartition.getModel().getY() + selectedPartition.getModel().getHeight());
        Rect bounds = new Rect(0, 0, getProgramModel().getWidth(), getProgramModel().getHeight());

        left = selectedPartition.getModel().getX() + selectedPartition.getModel().getWidth();
        // Starts at the inner right edge and is lowered to the left edge of the nearest
        // overlapping partition on the right.
        right = getInnerOrigin(0, 0, 1.0F).x + getInnerWidth(1.0F);

        for (i = 0; i < partitions.size(); i++) {
            Rect rc = null;
            Partition partition = (Partition) partitions.get(i);
            if (partition.getModel().getPartitionType() == 0) {
                continue;
            }
            if (partition == selectedPartition) {
                continue;
            }

            rc = new Rect(0, partition.getModel().getY(), 1, partition.getModel().getY() + partition.getModel().getHeight());
            if (partition.getModel().getX() >= selectedPartition.getModel().getX() + selectedPartition.getModel().getWidth() && Rect.intersects(selection, rc)) {
                if (partition.getModel().getX() < right) {
                    right = partition.getModel().getX();
                }
            }

        }

        // Example: selected spans x 20 to 50, nearest neighbour on the right starts at 80, so
        // dx=30.
        dx = right - left;
        selectedPartition.clampPosition(dx, 0, bounds, 1);

        return dx != 0;
    }

    public boolean stretchUp() {
        if (selectedPartition == null) {
            return false;
        }

        int i, top, bottom, dy;

        Rect selection = new Rect(selectedPartition.getModel().getX(), 0, selectedPartition.getModel().getX() + selectedPartition.getModel().getWidth(), 1);
        Rect bounds = new Rect(0, 0, getProgramModel().getWidth(), getProgramModel().getHeight());

        // Starts at the inner top edge and is raised to the bottom edge of the nearest overlapping
        // partition above.
        top = getInnerOrigin(0, 0, 1.0F).y;
        bottom = selectedPartition.getModel().getY();

        for (i = 0; i < partitions.size(); i++) {
            Rect rc = null;
            Partition partition = (Partition) partitions.get(i);
            if (partition.getModel().getPartitionType() == 0) {
                continue;
            }
            if (partition == selectedPartition) {
                continue;
            }

            rc = new Rect(partition.getModel().getX(), 0, partition.getModel().getX() + partition.getModel().getWidth(), 1);
            if (partition.getModel().getY() + partition.getModel().getHeight() <= selectedPartition.getModel().getY() && Rect.intersects(selection, rc)) {
                if (partition.getModel().getY() + partition.getModel().getHeight() > top) {
                    top = partition.getModel().getY() + partition.getModel().getHeight();
                }
            }

        }

        // Usually zero or negative. Example: selected y=40 and a neighbour above ending at y=25
        // give dy=-15.
        dy = top - bottom;
        selectedPartition.clampPosition(0, dy, bounds, 1);

        return dy != 0;
    }

    public boolean stretchAll(){
        if (selectedPartition == null) {
            return false;
        }

        int left, top, right, bottom;
        int dl, dt, dr, db;

        // Two flattened strips: selection1 tests vertical overlap for the left and right limits,
        // selection2 tests horizontal overlap for the top and bottom limits.
        Rect selection1 = new Rect(0, selectedPartition.getModel().getY(), 1, selectedPartition.getModel().getY() + selectedPartition.getModel().getHeight());
        Rect selection2 = new Rect(selectedPartition.getModel().getX(), 0, selectedPartition.getModel().getX() + selectedPartition.getModel().getWidth(), 1);
        Rect bounds = new Rect(0, 0, getProgramModel().getWidth(), getProgramModel().getHeight());

        // All four limits start at the inner area's edges and are tightened in a single pass over
        // the partitions.
        left = getInnerOrigin(0, 0, 1.0F).x;
        right = getInnerOrigin(0, 0, 1.0F).x + getInnerWidth(1.0F);
        top = getInnerOrigin(0, 0, 1.0F).y;
        bottom = getInnerOrigin(0, 0, 1.0F).y + getInnerHeight(1.0F);

        for (int i = 0; i < partitions.size(); i++) {
            Partition partition = (Partition) partitions.get(i);
            if (partition.getModel().getPartitionType() == 0) {
                continue;
            }
            if (partition == selectedPartition) {
                continue;
            }

            Rect rc1 = new Rect(0, partition.getModel().getY(), 1, partition.getModel().getY() + partition.getModel().getHeight());
            Rect rc2 = new Rect(partition.getModel().getX(), 0, partition.getModel().getX() + partition.getModel().getWidth(), 1);

            // Left
            if (partition.getModel().getX() + partition.getModel().getWidth() <= selectedPartition.getModel().getX() && Rect.intersects(selection1, rc1)) {
                if (partition.getModel().getX() + partition.getModel().getWidth() > left) {
                    left = partition.getModel().getX() + partition.getModel().getWidth();
                }
            }

            // Right
            if (partition.getModel().getX() >= selectedPartition.getModel().getX() + selectedPartition.getModel().getWidth() && Rect.intersects(selection1, rc1)) {
                if (partition.getModel().getX() < right) {
                    right = partition.getModel().getX();
                }
            }

            // Top
            if (partition.getModel().getY() + partition.getModel().getHeight() <= selectedPartition.getModel().getY() && Rect.intersects(selection2, rc2)) {
                if (partition.getModel().getY() + partition.getModel().getHeight() > top) {
                    top = partition.getModel().getY() + partition.getModel().getHeight();
                }
            }

            // Bottom
            if (partition.getModel().getY() >= selectedPartition.getModel().getY() + selectedPartition.getModel().getHeight() && Rect.intersects(selection2, rc2)) {
                if (partition.getModel().getY() < bottom) {
                    bottom = partition.getModel().getY();
                }
            }

        }

        // Each delta is the distance from the limit to the matching edge. Example: inner area x 0
        // to 100, selected x 20 to 50, no horizontal neighbours give dl=-20 and dr=50, growing
        // both sides.
        dl = left - selectedPartition.getModel().getX();
        dr = right - (selectedPartition.getModel().getX() + selectedPartition.getModel().getWidth());
        dt = top - selectedPartition.getModel().getY();
        db = bottom - (selectedPartition.getModel().getY() + selectedPartition.getModel().getHeight());

        // resizeRegion takes the deltas in the order left, top, right, bottom.
        selectedPartition.resizeRegion(dl, dt, dr, db, bounds, 1);
        return dl != 0 || dr != 0 || dt != 0 || db != 0;
    }

    public boolean fitVertically() {
        if (selectedPartition == null) {
            return false;
        }

        int i, top, bottom;

        Rect selection = new Rect(selectedPartition.getModel().getX(), 0, selectedPartition.getModel().getX() + selectedPartition.getModel().getWidth(), 1);
        Rect bounds = new Rect(0, 0, getProgramModel().getWidth(), getProgramModel().getHeight());
        Point origin;
        int innerHeight;

        // The origin and inner height are read once and reused for both limits.
        origin = getInnerOrigin(0, 0, 1.0F);
        innerHeight = getInnerHeight(1.0F);
        top = origin.y;
        // First pass: raise top to the lowest bottom edge among horizontally overlapping
        // partitions above the selected one.
        for (i = 0; i < partitions.size(); i++) {
            Rect rc = null;
            Partition partition = (Partition) partitions.get(i);
            if (partition.getModel().getPartitionType() == 0) {
                continue;
            }
            if (partition == selectedPartition) {
                continue;
            }

            rc = new Rect(partition.getModel().getX(), 0, partition.getModel().getX() + partition.getModel().getWidth(), 1);
            if (partition.getModel().getY() + partition.getModel().getHeight() <= selectedPartition.getModel().getY() && Rect.intersects(selection, rc)) {
                if (partition.getModel().getY() + partition.getModel().getHeight() > top) {
                    top = partition.getModel().getY() + partition.getModel().getHeight();
                }
            }

        }

        bottom = origin.y + innerHeight;
        // Second pass: lower bottom to the highest top edge among horizontally overlapping
        // partitions below.
        for (i = 0; i < partitions.size(); i++) {
            Rect rc = null;
            Partition partition = (Partition) partitions.get(i);
            if (partition.getModel().getPartitionType() == 0) {
                continue;
            }
            if (partition == selectedPartition) {
                continue;
            }

            rc = new Rect(partition.getModel().getX(), 0, partition.getModel().getX() + partition.getModel().getWidth(), 1);
            if (partition.getModel().getY() >= selectedPartition.getModel().getY() + selectedPartition.getModel().getHeight() && Rect.intersects(selection, rc)) {
                if (partition.getModel().getY() < bottom) {
                    bottom = partition.getModel().getY();
                }
            }

        }

        int dt = top - selectedPartition.getModel().getY();
        int db = bottom - (selectedPartition.getModel().getY() + selectedPartition.getModel().getHeight());

        // Only the top and bottom edges move; the horizontal deltas are zero.
        selectedPartition.resizeRegion(0, dt, 0, db, bounds, 1);

        return dt != 0 || db != 0;
    }

    public boolean fitHorizontally(){
        if (selectedPartition == null) {
            return false;
        }

        int i, left, right;

        Rect selection = new Rect(0, selectedPartition.getModel().getY(), 1, selectedPartition.getModel().getY() + selectedPartition.getModel().getHeight());
        Rect bounds = new Rect(0, 0, getProgramModel().getWidth(), getProgramModel().getHeight());
        Point origin;
        int innerWidth;

        origin = getInnerOrigin(0, 0, 1.0F);
        innerWidth = getInnerWidth(1.0F);
        left = origin.x;
        // First pass: raise left to the furthest right edge among vertically overlapping
        // partitions to the left.
        for (i = 0; i < partitions.size(); i++) {
            Rect rc = null;
            Partition partition = (Partition) partitions.get(i);
            if (partition.getModel().getPartitionType() == 0) {
                continue;
            }
            if (partition == selectedPartition) {
                continue;
            }

            rc = new Rect(0, partition.getModel().getY(), 1, partition.getModel().getY() + partition.getModel().getHeight());
            if (partition.getModel().getX() + partition.getModel().getWidth() <= selectedPartition.getModel().getX() && Rect.intersects(selection, rc)) {
                if (partition.getModel().getX() + partition.getModel().getWidth() > left) {
                    left = partition.getModel().getX() + partition.getModel().getWidth();
                }
            }

        }

        right = origin.x + innerWidth;
        // Second pass: lower right to the nearest left edge among vertically overlapping
        // partitions to the right.
        for (i = 0; i < partitions.size(); i++) {
            Rect rc = null;
            Partition partition = (Partition) partitions.get(i);
            if (partition == selectedPartition) {
                continue;
            }

            rc = new Rect(0, partition.getModel().getY(), 1, partition.getModel().getY() + partition.getModel().getHeight());
            if (partition.getModel().getX() >= selectedPartition.getModel().getX() + selectedPartition.getModel().getWidth() && Rect.intersects(selection, rc)) {
                if (partition.getModel().getX() < right) {
                    right = partition.getModel().getX();
                }
            }

        }

        int dl = left - selectedPartition.getModel().getX();
        int dr = right - (selectedPartition.getModel().getX() + selectedPartition.getModel().getWidth());

        // Only the left and right edges move; the vertical deltas are zero.
        selectedPartition.resizeRegion(dl, 0, dr, 0, bounds, 1);

        return dl != 0 || dr != 0;
    }

    @Override
    public boolean isFinished() {
        int i;

        // True only when isRunning holds and every child reports finished; a running program with
        // no partitions counts as finished.
        if (!isRunning()) {
            return false;
        }

        for (i = 0; i < partitions.size(); i++) {
            Partition partition = (Partition) partitions.get(i);
            if (!partition.isFinished()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Creates a new partition, selects it and appends it, all in one transaction. If anything
     * throws, the error is logged, setTransactionSuccessful is skipped, and the returned partition
     * may be null or not yet in the list.
     */
    public Partition addPartition() {
        Partition partition = null;
        DatabaseManager db = null;
        try {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            // Clears the selected flag in the database before the new row is stored as selected,
            // so only the new partition stays selected there.
            new PartitionDao(db.getDatabase()).clearSelected(program);
            PartitionModel model = new PartitionModel();
            model.setDisplayID(program.getDisplayID());
            model.setProgramID(program.getProgramID());
            // The current time in milliseconds becomes the partition ID, and its last three digits
            // are appended to the localized name; an ID ending in 457 gives the suffix "457".
            String timeStampString = System.currentTimeMillis() + "";
            model.setPartitionID(timeStampString);
            model.setPartitionType((byte) 1);
            model.setPartitionName(context.getString(R.string.partition_name) + timeStampString.substring(timeStampString.length() - 3));
            model.setSelected(true);
            // The new partition inherits the program's color type, gray level and color bytes.
            model.setColorType(program.getColorType());
            model.setGrayLevel(program.getGrayLevel());
            model.setColorBytes(program.getColorBytes());
            if (partitions == null || partitions.size() == 0) {
                model.setOrderBy(1);
            } else {
                model.setOrderBy(partitions.size() + 1);
            }
            partition = new Partition(context, model);
            partition.setResizePending(true);
            // Marks a resize as pending and applies it at once, fitting the new partition to the
            // program's inner area before the row is written.
            partition.applyPendingResize(db.getDatabase(), getInnerOrigin(0, 0, 1.0F), getInnerWidth(1.0F), getInnerHeight(1.0F));
            partition.setModified(model.getSelected());
            partition.updateModel(db.getDatabase());
            // The previous selection is cleared in memory too, matching the database change made
            // by clearSelected.
            if (selectedPartition != null) selectedPartition.getModel().setSelected(false);
            selectedPartition = partition;
            partitions.add(partition);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logInfo(e.getMessage());
            Logger.logInfo("----addProgram:----" + e.getStackTrace());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

        return partition;
    }

    public void setSize(int width, int height) {
        // Setting the current size again is a no-op, so the thread is not restarted.
        if (program.getWidth() == width && program.getHeight() == height) return;
        program.setWidth(width);
        program.setHeight(height);

        // Border size checks run after the new size is stored; an inner area under 8 pixels in
        // either direction clears the border flag.
        if (getInnerWidth(1.0F) < 8 || getInnerHeight(1.0F) < 8)
        {
            program.setBorderFlag(false);
        }

        // Waits for the old playback thread to end before a new one is created, so two threads
        // never run this program at once.
        stopThread(true);
        setDelay(65535);
        startThread();

        if (getPartitions() != null && getPartitions().size() != 0) {
            for (int j = 0; j < getPartitions().size(); j++) {
                Partition partition = (Partition) getPartitions().get(j);
                // Each child gets the new inner origin and size, and starts a new layout only when
                // updateBounds returns true.
                if (partition.updateBounds(getInnerOrigin(0, 0, 1.0F),
                        getInnerWidth(1.0F), getInnerHeight(1.0F)))
                {
                    partition.startLayout();
                }
            }
        }
    }

    public void deletePartition(Partition partition, boolean removeFromList) {
        DatabaseManager db = null;
        try {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            // Flags the display and partition rows through updateReCreate before the partition's
            // objects are handled; the argument arrays are passed to the DAOs as they stand.
            new DisplayDao(db.getDatabase()).updateReCreate(new String[]{"1", partition.getModel().getDisplayID()});
            new PartitionDao(db.getDatabase()).updateReCreate(new String[]{"1", partition.getModel().getDisplayID(),
                    partition.getModel().getProgramID(), partition.getModel().getProgramID(), "0",});

            // release web page objects
            for (FkObject obj : (List<FkObject>) partition.getObjects()) {
                if (obj.getModel().getObjectType() == 17)
                    ((WebPageObject) obj).releaseWebView();
            }

            partition.saveObjects(db.getDatabase());
            partition.clearCache();
            // With removeFromList false the caller must drop the partition from the list itself.
            if (removeFromList)
                partitions.remove(partition);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logInfo("deleteProgram:" + e.getStackTrace());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    public void deleteProgram() {
        DatabaseManager db = null;
        try {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            // Database rows and the files under getRootDir are removed inside one try, so a
            // failure in either skips setTransactionSuccessful.
            deleteFromDatabase(db.getDatabase());
            clearCache();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logInfo(e.getMessage());
            Logger.logInfo("----deleteProgram:----" + e.getStackTrace());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    public void deleteFromDatabase(SQLiteDatabase db)
    {
        // Rebuilds the in-memory list from the database first, without loading objects, so every
        // stored partition gets saveObjects before the partition and program rows are deleted.
        loadPartitions(db, false);
        for (Partition partition : (List<Partition>)partitions) {
            partition.saveObjects(db);
        }

        new PartitionDao(db).delete(program);
        new ProgramDao(db).delete(program);
    }


    public Partition getSelectedPartition() {
        return selectedPartition;
    }

    public List getPartitions() {
        return partitions;
    }

    public ProgramModel getProgramModel()
    {
        return program;
    }

    public void loadPartitions(SQLiteDatabase db, boolean isReloading) {
        // Clears the list before reading, so repeated calls never duplicate partitions.
        partitions.clear();
        List list = loadPartitionModels(db, false);
        for (PartitionModel model : (List<PartitionModel>)list) {
            Partition partition = new Partition(context, model);

            // Objects are loaded only when isReloading is true; otherwise each partition holds
            // just its model.
            if (isReloading) partition.loadObjects(db);

            // When several rows are flagged selected the last one wins; when none is,
            // selectedPartition keeps its earlier value.
            if (model.getSelected())
                selectedPartition = partition;

            partitions.add(partition);
        }
    }

    public void reloadPartitions(boolean reloadObjectsData) {
        DatabaseManager db = null;
        try {
            db = DatabaseManager.getInstance();
            db.open(context);
            // Runs without a transaction because it only reads.
            loadPartitions(db.getDatabase(), reloadObjectsData);
        } catch (Exception e) {
            Logger.logDebug(e.getStackTrace().toString());
        } finally {
            if (db != null) db.close();
        }
    }

    /**
     * Type 1 swaps the partition with the one before it and type 2 with the one after; any other
     * type changes nothing.
     */
    public void movePartition(Partition partition, int type) {
        if (partitions == null || partitions.size() == 0) return;

        DatabaseManager db = null;
        try {
            db = DatabaseManager.getInstance();
            db.open(context);
            // orderBy is derived from the list position. Example: list [A, B, C], moving C with
            // type 1 gives i=2 and OrderBy=3, so B gets orderBy 3, C gets 2, and the list becomes
            // [A, C, B].
            int i = partitions.indexOf(partition), OrderBy = i+1;
            switch (type) {
                case 1:
                    // The first entry cannot move earlier. A partition not in the list gives index
                    // -1, so get throws and the exception is logged.
                    if (OrderBy != 1) {
                        ((Partition) partitions.get(i - 1)).getModel().setOrderBy(OrderBy);
                        ((Partition) partitions.get(i - 1)).insertModel(db.getDatabase());
                        partition.getModel().setOrderBy(OrderBy - 1);
                        // The two writes are not wrapped in a transaction, so a failure between
                        // them can leave both rows with the same orderBy.
                        partition.insertModel(db.getDatabase());

                        partitions.remove(partition);
                        partitions.add(i - 1, partition);
                    }
                    break;
                case 2:
                    // The last entry cannot move later.
                    if (OrderBy != partitions.size()) {
                        ((Partition) partitions.get(i + 1)).getModel().setOrderBy(OrderBy);
                        ((Partition) partitions.get(i + 1)).insertModel(db.getDatabase());
                        partition.getModel().setOrderBy(OrderBy + 1);
                        partition.insertModel(db.getDatabase());

                        partitions.remove(partition);
                        partitions.add(i + 1, partition);
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.logDebug(e.getStackTrace().toString());
        } finally {
            if (db != null) db.close();
        }
    }

    public void setSelectedPartition(Partition partition) {
        selectedPartition = partition;
    }

    @Override
    public boolean isRunning() {
        // Returns the playback thread's isFinished result, or true when no thread has been
        // started.
        if (playbackThread != null)
            return playbackThread.isFinished();
        return true;
    }

    public ProgramPartition(Context context, ProgramModel program) {
        super(context, program);

        this.program = program;
        partitions = new ArrayList();
    }

    public void updateProgram() {
        DatabaseManager db = null;
        try {
            db = DatabaseManager.getInstance();
            db.open(context);
            db.beginTransaction();
            // The boolean result of insertModel is ignored, so the transaction commits even when
            // no program row was updated.
            insertModel(db.getDatabase());
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logInfo(e.getMessage());
            Logger.logInfo("----updateProgram:----" + e.getStackTrace());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    @Override
    public boolean updateModel(SQLiteDatabase db) {
        if (!super.updateModel(db)) return false;
        // After the base update, the program row is written through ProgramDao.insert, and true
        // means a positive value was returned.
        return new ProgramDao(db).insert(program) > 0;
    }

    @Override
    public boolean isThreadIdle() {
        // True when no thread exists or the current thread is marked stopped.
        return playbackThread != null ? playbackThread.isStopped() : true;
    }

    @Override
    public String getRootDir() {
        // Files are kept under the app's files directory in a display-ID folder, then a program-ID
        // folder; clearCache deletes this tree.
        return context.getFilesDir().getAbsolutePath() + File.separator +
                program.getDisplayID() + File.separator + program.getProgramID();
    }


    @Override
    public void startThread() {
        // A new thread replaces the reference without stopping the old one, so callers such as
        // setSize must call stopThread first.
        playbackThread = new ProgramThread(this); // This = program
        playbackThread.setStopped(false);
        playbackThread.start();
    }

    @Override
    public void applyFullOpacity() {
        // Sets this program's own opacity, then passes the current inner bounds to each child and
        // raises the child's opacity only when updateBounds returns true.
        setOpacity(65535);

        if (getPartitions() != null && getPartitions().size() != 0) {
            for (int j = 0; j < getPartitions().size(); j++) {
                Partition partition = (Partition) getPartitions().get(j);
                if (partition.updateBounds(getInnerOrigin(0, 0, 1.0F),
                        getInnerWidth(1.0F), getInnerHeight(1.0F)))
                {
                    partition.applyFullOpacity();
                }
            }
        }
    }

    // Signals the thread to stop; waits for it to end when isSynchrouns is set.
    @Override
    public void stopThread(boolean isSynchrouns) {
        if (playbackThread != null) {
            try {
                playbackThread.setStopped(true);
                // Exceptions from the join, such as an interrupt, are swallowed.
                if (isSynchrouns) playbackThread.join();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean isSmallEnough(int nMinSize)
    {
        // True only when twice nMinSize is smaller than both width and height. Example: nMinSize 8
        // with width 16 gives 16 >= 16, so false; width 17 passes.
        int width = program.getWidth();
        int height = program.getHeight();

        if (nMinSize * 2 >= width) return false;
        if (nMinSize * 2 >= height) return false;

        return true;
    }

    @Override
    public boolean hasMatchingObject(String mimeTypes)
    {
        // A null or empty MIME list never matches. Otherwise every child is asked, with no early
        // exit.
        if (StringUtils.isNullOrEmpty(mimeTypes))
            return false;

        boolean ret = false;
        for (int i = 0; i < partitions.size(); i++) {
            if (((Partition)partitions.get(i)).hasMatchingObject(mimeTypes)) ret = true;
        }

        return ret;
    }

    @Override
    public byte getMediaType() {
        // Any foreground or background content of type 2 whose path does not exist makes the
        // result 1, before the children are consulted.
        List contentList = getForegroundContent();

        for (int i = 0; i < contentList.size(); i++) {
            if (((ContentModel) contentList.get(i)).getType() == 2 && !FileHelper.pathExists(((ContentModel) contentList.get(i)).getPath())) {
                return 1;
            }
        }

        contentList = getBackgroundContent();

        for (int i = 0; i < contentList.size(); i++) {
            if (((ContentModel) contentList.get(i)).getType() == 2 && !FileHelper.pathExists(((ContentModel) contentList.get(i)).getPath())) {
                return 1;
            }
        }

        byte mediatype = 0;
        // Otherwise the first child with a nonzero media type decides; with none, or no
        // partitions, the result is 0.
        for (int i = 0; i < partitions.size(); i++) {
            mediatype = ((Partition) partitions.get(i)).getMediaType();
            if (mediatype != 0) return mediatype;
        }

        return mediatype;
    }

    @Override
    public void clearCache()
    {
        // Deletes the program's whole file tree from getRootDir, including the partitions' files
        // stored beneath it.
        FileHelper.deleteRecursively(new File(getRootDir()));
    }

    @Override
    public boolean saveObjects(SQLiteDatabase db) {
        // The base save must succeed first; the program row is then deleted, and true means at
        // least one row was removed.
        boolean b = super.saveObjects(db);
        if (!b) return false;
        long nDelete = new ProgramDao(db).delete(program);
        return nDelete > 0;
    }

}
