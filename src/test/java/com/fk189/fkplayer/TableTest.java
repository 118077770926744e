/*
 * Exercises the table element end to end: creating a table, saving and reloading it as JSON,
 * importing and exporting spreadsheets through the editor fragment, editing merges, drawing cells
 * and exporting page bitmaps. tableObject builds a TableObject on a fresh database and the plain
 * activity made in setUp. editor opens PropertyTableEditFragment on it, and click or runTask drive
 * the fragment. Edits happen through the fragment's buttons on the TableView selection. The tests
 * then check the Sheet2 model directly, mostly through the string form of its merged ranges and
 * cell texts.
 */
package com.fk189.fkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fk189.fkplayer.control.TableExportThread;
import com.fk189.fkplayer.control.TableObject;
import com.fk189.fkplayer.model.TableModel;
import com.fk189.fkplayer.view.activity.PropertyTableEditFragment;
import com.fk189.fkplayer.view.user.FkTableView.view.TableView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import spreadsheet.grid.ListTextSource;
import app.util.FileHelper;
import app.util.WorkbookUtils;
import spreadsheet.grid.Cell2;
import spreadsheet.grid.CellRange;
import spreadsheet.grid.Sheet2;

@RunWith(RobolectricTestRunner.class)
public class TableTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a freshly copied database, so no stored table or program state
        // leaks between tests.
        FreshDatabase.copy(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static boolean merged(Sheet2 t, int row, int col) {
        // True when the cell at (row, col) lies inside some merged range, whether or not it is the
        // range's first cell.
        return t.getMergedRange(row, col, true) != null;
    }

    /**
     * Builds a table model with fixed display, program, partition and object ids and the given
     * size, then lets TableObject create its Sheet2 and installs it. The object id "t1" also names
     * the exported bitmap files checked later.
     */
    private TableObject tableObject(int rows, int cols) {
        TableModel m = new TableModel();
        m.setDisplayID("d");
        m.setProgramID("p");
        m.setPartitionID("a");
        m.setObjectID("t1");
        m.setRowCount(rows);
        m.setColumnCount(cols);
        TableObject t = new TableObject(activity, m);
        t.setTable(t.createTable(5));
        return t;
    }

    private static void text(Sheet2 t, int row, int col, String s) {
        // Texts are set through a ListTextSource, which is what getTextValue reads back in the
        // other text helper.
        ListTextSource ts = new ListTextSource();
        ts.setText(s);
        t.getCell(row, col).setTextSource(ts);
    }

    private static String text(Sheet2 t, int row, int col) {
        return t.getCell(row, col).getTextValue().toString();
    }

    /** Opens the editor on the table as PropertyTableFragment does. */
    private PropertyTableEditFragment editor(TableObject t) {
        // The fragment is opened with the table's selected row and grid visibility set first,
        // matching how the editor is opened elsewhere in the app.
        t.getTable().setSelectedRow(5);
        t.getTable().setGridVisible(true);
        PropertyTableEditFragment f = new PropertyTableEditFragment();
        f.bindController(t);
        // showOrAdd commits the fragment asynchronously; idling the main looper makes its view and
        // TableView exist before the caller uses them.
        f.showOrAdd(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    private void click(PropertyTableEditFragment f, int id) {
        f.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs an editor task (AsyncTask on a worker thread) until done. */
    private void runTask(PropertyTableEditFragment f, int request, File file, BooleanSupplier done) throws Exception {
        // Feeds the fragment a result as if a file picker returned this file's URI. Request code
        // 10000 is used for import and 10001 for export in the tests below.
        f.onActivityResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The task runs on a worker thread, so this polls the done check every 50 ms for at most
        // 200 tries, about ten seconds, without failing on a timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        // The extra pause and main-looper idle let the task's completion step, posted to the main
        // thread, run its toast and table swap before the caller asserts.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editSaveAndReload() {
        TableObject t = tableObject(3, 4);
        text(t.getTable(), 1, 2, "hello");
        t.getTable().addMergedRange(new CellRange(0, 0, 1, 1));
        // After setPrinter the table's JSON file must exist at getTableJsonPath, and the model
        // carries the table's row and column counts.
        t.getTable().setPrinter(t);
        assertTrue(new File(t.getTableJsonPath()).isFile());
        assertEquals(3, t.getTableModel().getRowCount());
        assertEquals(4, t.getTableModel().getColumnCount());

        // A second TableObject on the same model reads that JSON back; the text at (1, 2) and the
        // single merge must survive, the merge still covering cell (1, 1).
        TableObject again = new TableObject(activity, t.getTableModel());
        Sheet2 reloaded = again.createTable(5);
        assertEquals("hello", text(reloaded, 1, 2));
        assertEquals(1, reloaded.getMergedRanges().size());
        assertTrue(merged(reloaded, 1, 1));
    }

    /**
     * Builds two sheets named First and Second; only First gets content. Row 0 holds "hi" and
     * "there", and row 1 holds "row2" with columns 0 to 1 of row 1 merged in POI's (firstRow,
     * lastRow, firstCol, lastCol) order.
     */
    private File workbook(Workbook wb, String name) throws Exception {
        Sheet s = wb.createSheet("First");
        wb.createSheet("Second");
        Row r = s.createRow(0);
        r.createCell(0).setCellValue("hi");
        r.createCell(1).setCellValue("there");
        s.createRow(1).createCell(0).setCellValue("row2");
        s.addMergedRegion(new CellRangeAddress(1, 1, 0, 1));
        File f = new File(activity.getCacheDir(), name);
        assertTrue(WorkbookUtils.saveWorkbookToFile(wb, f));
        return f;
    }

    @Test
    public void importXlsxAndXls() throws Exception {
        // The same checks run for an .xlsx workbook and an .xls workbook, each with a fresh table,
        // so both formats take the same import path.
        for (Workbook wb : Arrays.asList(new XSSFWorkbook(), new HSSFWorkbook())) {
            File f = workbook(wb, wb instanceof XSSFWorkbook ? "in.xlsx" : "in.xls");
            assertEquals(Arrays.asList("First", "Second"), WorkbookUtils.getSheetNames(activity, Uri.fromFile(f)));
            TableObject t = tableObject(3, 3);
            Sheet2 before = t.getTable();
            // Import is done once the object's table has been replaced, so the old Sheet2
            // reference is kept for the identity check.
            runTask(editor(t), 10000, f, () -> t.getTable() != before);
            Sheet2 imported = t.getTable();
            assertNotSame(before, imported);
            assertEquals("hi", text(imported, 0, 0));
            assertEquals("there", text(imported, 0, 1));
            assertEquals("row2", text(imported, 1, 0));
            // The merge from row 1 must carry over, so the empty cell (1, 1) reports a merged
            // range.
            assertTrue(merged(imported, 1, 1));
        }
    }

    /**
     * A half-written file does not parse as XSSF, so this turns true only once the export has
     * written a complete workbook.
     */
    private static boolean readable(File f) {
        try (FileInputStream in = new FileInputStream(f)) {
            new XSSFWorkbook(in);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void exportAndReadBack() throws Exception {
        TableObject t = tableObject(2, 3);
        text(t.getTable(), 0, 0, "a");
        text(t.getTable(), 1, 2, "z");
        File out = new File(activity.getCacheDir(), "out.xlsx");
        runTask(editor(t), 10001, out, () -> readable(out));
        // The success toast confirms the export ran its completion step on the main thread, not
        // just that the file appeared.
        assertEquals(activity.getString(R.string.program_property_excel_save_success), ShadowToast.getTextOfLatestToast());
        try (FileInputStream in = new FileInputStream(out)) {
            Sheet s = new XSSFWorkbook(in).getSheetAt(0);
            assertEquals("a", s.getRow(0).getCell(0).getStringCellValue());
            assertEquals("z", s.getRow(1).getCell(2).getStringCellValue());
        }
    }

    @Test
    public void mergeInsertAndDeleteRules() {
        TableObject t = tableObject(3, 4);
        PropertyTableEditFragment f = editor(t);
        TableView view = f.getView().findViewById(R.id.table_view);
        Sheet2 table = t.getTable();
        // Each cell gets its own row and column digits as text, for example "12" at row 1, column
        // 2, so later shifts show where every cell moved.
        for (int r = 0; r < 3; r++) for (int c = 0; c < 4; c++) text(table, r, c, "" + r + c);

        // selections are (row1, col1, row2, col2): merge rows 0..1, columns 1..2
        view.setSelection(new CellRange(0, 1, 1, 2));
        click(f, R.id.property_editor_action_cell_merge);
        // Merged ranges print column bounds first: rows 0 to 1 and columns 1 to 2 print as
        // [1,0,2,1]. The later steps follow the same order.
        assertEquals("[1,0,2,1]", table.getMergedRanges().toString());
        assertTrue(merged(table, 1, 2));

        // a column inserted at the merge's first column widens it; texts move right
        view.setSelection(new CellRange(0, 0, 0, 0));
        // The new column lands at index 1, just after the selected column: "00" stays put while
        // "01" moves from column 1 to column 2, and the merge starting at column 1 grows to
        // columns 1 to 3.
        click(f, R.id.property_editor_action_column_insert);
        assertEquals(5, table.getMaxColumn());
        assertEquals("00", text(table, 0, 0));
        assertEquals("01", text(table, 0, 2));
        assertEquals("[1,0,3,1]", table.getMergedRanges().toString());

        // with no selection a row is appended
        view.setSelection(null);
        // With no selection the row insert appends, taking the count from 3 to 4.
        click(f, R.id.property_editor_action_row_insert);
        assertEquals(4, table.getRowCount());

        // deleting every row spares row 0; the merge shrinks to that row
        view.setSelection(new CellRange(0, 0, 3, 4));
        // The selection covers all four rows, yet one row is kept. The merge, which spanned rows 0
        // to 1, is cut down to row 0 alone, and "03", shifted by the earlier column insert, now
        // sits at column 4.
        click(f, R.id.property_editor_action_row_delete);
        assertEquals(1, table.getRowCount());
        assertEquals("03", text(table, 0, 4));
        assertEquals("[1,0,3,0]", table.getMergedRanges().toString());

        // deleting column 0 moves the rest left; unmerge splits the range again
        view.setSelection(new CellRange(0, 0, 0, 0));
        // Removing column 0 shifts the merge from columns 1 to 3 to columns 0 to 2 and the maximum
        // column from 5 to 4; unmerging at (0, 0) then leaves no ranges.
        click(f, R.id.property_editor_action_column_delete);
        assertEquals(4, table.getMaxColumn());
        assertEquals("[0,0,2,0]", table.getMergedRanges().toString());
        view.setSelection(new CellRange(0, 0, 0, 0));
        click(f, R.id.property_editor_action_cell_unmerge);
        assertEquals(0, table.getMergedRanges().size());
    }

    @Test
    public void mergeBeyondADeletedBlockMovesBack() {
        TableObject t = tableObject(4, 5);
        PropertyTableEditFragment f = editor(t);
        TableView view = f.getView().findViewById(R.id.table_view);
        Sheet2 table = t.getTable();
        view.setSelection(new CellRange(2, 2, 3, 3)); // rows 2..3, columns 2..3
        // The merge starts after column 0 and row 0, so deleting either must slide it back without
        // shrinking it.
        click(f, R.id.property_editor_action_cell_merge);
        assertEquals("[2,2,3,3]", table.getMergedRanges().toString());

        // a merge wholly right of / below the deleted column / row moves by one and keeps its size
        view.setSelection(new CellRange(0, 0, 0, 0));
        click(f, R.id.property_editor_action_column_delete);
        // Deleting column 0 lowers both column bounds by one, 2..3 becoming 1..2; the row bounds
        // are untouched.
        assertEquals("[1,2,2,3]", table.getMergedRanges().toString());
        view.setSelection(new CellRange(0, 0, 0, 0));
        click(f, R.id.property_editor_action_row_delete);
        // Deleting row 0 then lowers both row bounds by one, 2..3 becoming 1..2.
        assertEquals("[1,1,2,2]", table.getMergedRanges().toString());
    }

    @Test
    public void cellWithAnUnknownStyleStillDrawsItsText() {
        Sheet2 table = tableObject(2, 2).getTable();
        Cell2 cell = table.getCell(0, 0);
        // The string passed to setText is one the test treats as an unknown style. The text source
        // set next still supplies the drawn text.
        cell.setText("no such style");
        text(table, 0, 0, "x");
        // Drawing must not fail on that cell: the text stays "x" and the cell's layout falls back
        // to normal alignment.
        cell.draw(new Canvas(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)), new Paint(), new Rect(0, 0, 40, 20), 15, null);
        assertEquals("x", text(table, 0, 0));
        assertEquals(Layout.Alignment.ALIGN_NORMAL, cell.getLayout().getAlignment());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageStartingInsideAMergeStillShowsIt() {
        TableObject t = tableObject(1, 4);
        t.getTable().addMergedRange(new CellRange(0, 0, 3, 0)); // row 0, columns 0..3
        // a frame two 40 px columns (and their lines) wide: page 1 starts at column 2
        t.getTableModel().setWidth(83);
        t.getTableModel().setHeight(22);
        t.getTableModel().setInEffectsIndex((byte) 6);
        t.setDisplayMode(2);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // frames are saved only with room
        // The registered stats make external storage report free blocks, so the export thread
        // writes its frames.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        TableExportThread export = new TableExportThread(t);
        export.setStopped(false); // as TableObject.start does
        // run() is called directly on the test thread, so the frames exist once it returns.
        export.run();
        // Frames are named by object id and page index, so t1_1.png is the second page.
        Bitmap page = BitmapFactory.decodeFile(t.getDataDir() + "/bitmap/t1_1.png");
        assertEquals(Color.BLACK, page.getPixel(20, 10)); // the merge's default black fill, inside column 2
    }

    @Test
    public void cellTextTypedInItsDialogIsSaved() {
        TableObject t = tableObject(3, 4);
        t.getTable().setPrinter(t);
        PropertyTableEditFragment f = editor(t);
        TableView view = f.getView().findViewById(R.id.table_view);
        // a long press on a cell opens its text dialog
        long now = SystemClock.uptimeMillis();
        // The touch lands two pixels inside the view's bottom-right corner; no ACTION_UP follows,
        // so advancing the looper by a second turns it into a long press that opens the cell's
        // text dialog.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() - 2, view.getHeight() - 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_edit)).setText("typed");
        // The dialog's OK puts the typed text into the cell; the fragment's own OK on the next
        // line is what saves the table.
        dialog.findViewById(R.id.btn_ok).performClick();
        click(f, R.id.btn_ok);
        CellRange cell = view.getSelection();
        // A new TableObject reloads the table from its stored model, and the text is read at the
        // top-left corner of the selection the long press made.
        assertEquals("typed", text(new TableObject(activity, t.getTableModel()).createTable(5), cell.getTop(), cell.getLeft()));
    }
}
