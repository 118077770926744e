/*
 * Hosts a table editor as a dialog: a TableView shows the controller's sheet, and a toolbar of
 * icons, pop-up pickers and colour dialogs changes the cells in the current selection. Every
 * formatting action reads a cell's style name, edits copies of its style and font, registers them
 * in the sheet's registries and writes the new name back to the cell. Workbooks are read with
 * Apache POI into a fresh SheetTable and written out as a one-sheet .xlsx, either to a chosen
 * document or to a cache file that is then shared. Each of these jobs runs on an AsyncTask behind
 * a progress dialog. bindController must run before the view is created.
 */
package com.fk189.fkplayer.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fk189.fkplayer.R;
import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.control.TableObject;
import com.fk189.fkplayer.model.CellModel;
import com.fk189.fkplayer.model.CellStyleModel;
import com.fk189.fkplayer.model.FontModel;
import com.fk189.fkplayer.view.dialog.AddTableDialog;
import com.fk189.fkplayer.view.dialog.BaseDialog;
import com.fk189.fkplayer.view.dialog.CommonProgressDialog;
import com.fk189.fkplayer.view.dialog.ConfirmDialog;
import com.fk189.fkplayer.view.dialog.FKPropertyDialog;
import com.fk189.fkplayer.view.dialog.TableEditDialog;
import com.fk189.fkplayer.view.dialog.ViewConvertListener;
import com.fk189.fkplayer.view.dialog.ViewFinder;
import com.fk189.fkplayer.view.user.FkTableView.view.TableView;
import com.fk189.fkplayer.view.user.colorPicker.ColorPickerDialog;

import com.fk189.fkplayer.view.user.colorPicker.ColorPickListener;
import app.popup.PopupItem;
import app.popup.TitlePopup;
import app.table.SheetTable;
import app.table.TableCell;
import spreadsheet.action.CellAction;
import config.TableConfig;
import spreadsheet.grid.Cell2;
import spreadsheet.grid.CellRange;
import spreadsheet.grid.ListTextSource;
import spreadsheet.grid.Sheet2;
import spreadsheet.style.CellStyle2;
import spreadsheet.style.FontStyle;

import app.util.ActivityUtils;
import app.util.FileHelper;
import app.util.ShareIntentBuilder;
import app.util.WorkbookUtils;

import java.io.File;
import java.util.List;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressBase;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 表格编辑弹窗
 */
public class PropertyTableEditFragment extends FKPropertyDialog implements View.OnClickListener, ColorPickListener{

    /**
     * Request code for the ACTION_GET_CONTENT picker; onActivityResult matches it to start an
     * ImportTask on the chosen file.
     */
    private int openRequestCode = 10000;

    /**
     * Request code for the ACTION_CREATE_DOCUMENT picker; the URI it returns becomes the target of
     * an ExportTask in mode 1.
     */
    private int saveRequestCode = 10001;

    /**
     * Passed to the share intent builder. onActivityResult handles only the open and save codes,
     * so a result carrying this code does nothing there.
     */
    private int shareRequestCode = 10002;

    /**
     * POI alignment codes (the CellStyle.ALIGN_* and VERTICAL_* constants of POI 3.x, gone from
     * 3.17); styles keep alignments as these codes.
     */
    private static final int ALIGN_LEFT = 1;
    private static final int ALIGN_CENTER = 2;
    private static final int ALIGN_RIGHT = 3;
    /**
     * Vertical codes start at 0, so VERTICAL_CENTER and ALIGN_LEFT share the value 1; horizontal
     * and vertical values must stay in their own switches and setters.
     */
    private static final int VERTICAL_TOP = 0;
    private static final int VERTICAL_CENTER = 1;
    private static final int VERTICAL_BOTTOM = 2;

    /**
     * The sheet being edited. It comes from the controller in bindController and is replaced by an
     * import or a new table, each time handed back through controller.setTable so that both sides
     * hold the same object.
     */
    private Sheet2 table;

    /**
     * Inflated once. A later onCreateView detaches and returns this same view, so bindViews,
     * setClickListeners and initToolbar run only on the first call.
     */
    protected View rootView;

    /**
     * Set from getContext in onCreateView. The dialogs, pickers and background tasks all use it,
     * so none of them work before the view has been created.
     */
    private Context context;

    private FkPlayerApp app = null;

    private ImageView newIcon;

    private ImageView openIcon;

    private ImageView saveIcon;

    private ImageView shareIcon;

    private TextView fontText;

    private TextView sizeText;

    private TextView colorText;

    private TextView backColorText;

    private ImageView boldIcon;

    /**
     * Bold button state while nothing is selected. With a selection it ends up matching the last
     * cell that toggleBold changed, and updateToolbar resets it from the tapped cell.
     */
    private boolean boldActive = false;

    private ImageView italicIcon;

    private boolean italicActive = false;

    private ImageView underlineIcon;

    private boolean underlineActive = false;

    private ImageView alignLeftIcon;

    private ImageView alignHCenterIcon;

    private ImageView alignRightIcon;

    private ImageView alignTopIcon;

    private ImageView alignVCenterIcon;

    private ImageView alignBottomIcon;

    private ImageView rowInsertIcon;

    private ImageView columnInsertIcon;

    private ImageView rowDeleteIcon;

    private ImageView columnDeleteIcon;

    private ImageView rowExtentIcon;

    private ImageView columnExtentIcon;

    private ImageView rowReduceIcon;

    private ImageView columnReduceIcon;

    private ImageView cellMergeIcon;

    private ImageView cellUnmergeIcon;

    private ImageView clearIcon;

    private TextView lineColorText;

    private TextView lineSizeText;

    private TitlePopup fontPicker = null;

    private TitlePopup sizePicker = null;

    private TitlePopup lineSizePicker = null;

    private CheckBox selectAllBox;

    private TextView okText;

    private TableView tableView;

    private LinearLayout fontLayout;

    private LinearLayout sizeLayout;

    private LinearLayout colorLayout;

    private LinearLayout backColorLayout;

    private LinearLayout lineColorLayout;

    private LinearLayout lineSizeLayout;

    /**
     * FontModel entries in the order initFontPicker added them to fontPicker, so a popup index
     * selects the matching model in fontListener. It is a raw list, so every use casts.
     */
    private List fontModels;

    /**
     * When true, the font, size and line-size pickers and the select-all box ignore input.
     */
    protected boolean ignoreChanges = false;

    /**
     * Kept so that addTableListener can read the chosen row and column counts before dismissing
     * the dialog; it is set back to null after confirmation.
     */
    private AddTableDialog addTableDialog = null;

    /**
     * Owner of the table outside this dialog. It supplies scaling for the view and the colour type
     * for the picker, and it receives the table and the close signal.
     */
    private TableObject controller;

    /**
     * Applies the picked font to each existing cell of the selection. The popup index maps
     * straight into fontModels because initFontPicker added one item per model in list order. The
     * label changes even with no selection, but cells change only when a range is selected.
     */
    private TitlePopup.TitlePopupListener fontListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int index) {
            if(ignoreChanges) return;
            fontText.setText(item.title);
            CellRange range = tableView.getSelection();
            if(range == null) return;
            FontModel model = (FontModel) fontModels.get(index);
            for(int row = range.getTop(); row <= range.getBottom(); row++) {
                for(int col = range.getLeft(); col <= range.getRight(); col++) {
                    Cell2 cell = table.getCell(row, col);
                    if(cell == null) continue;
                    // A cell's style name is read through getFormula and, once the edited style is
                    // registered, written back through setText. The style in turn names its font
                    // in the font registry.
                    CellStyle2 oldStyle = table.getStyleRegistry().findByName(cell.getFormula());
                    // Edits copies, so the registered style and font, which other cells may
                    // reference by the same name, stay as they were.
                    CellStyle2 newStyle = oldStyle.copy();
                    FontStyle oldFont = table.getFontRegistry().findByName(oldStyle.getFontStyleId());
                    FontStyle newFont = oldFont.copy();
                    newFont.setFontId(model.getFontID());
                    newFont.setFontName(model.getFontName());
                    newFont.setTypeface(app.getTypeface(context, model));
                    newStyle.setFontStyleId(table.getFontRegistry().internName(newFont));
                    cell.setText(table.getStyleRegistry().internName(newStyle));
                    // The visible text is held in a ListTextSource. It is rebuilt from the current
                    // text value after the style name changes, and then refresh redraws the cell.
                    ListTextSource ts = new ListTextSource();
                    ts.setText(cell.getTextValue());
                    cell.setTextSource(ts);
                    cell.refresh();
                }
            }
            // Redraws only the selected range rather than the whole table.
            tableView.refreshRange(tableView.getSelection());
        }
    };

    /**
     * Sets the font size of each selected cell. initSizePicker fills the popup with the whole
     * numbers 5 to 199, so parseInt always receives a number here; the item at index 11 gives size
     * 16.
     */
    private TitlePopup.TitlePopupListener sizeListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int index) {
            if(ignoreChanges) return;
            sizeText.setText(item.title);
            CellRange range = tableView.getSelection();
            if(range == null) return;
            int fontSize = Integer.parseInt(item.title.toString());
            for(int row = range.getTop(); row <= range.getBottom(); row++) {
                for(int col = range.getLeft(); col <= range.getRight(); col++) {
                    Cell2 cell = table.getCell(row, col);
                    if(cell == null) continue;
                    CellStyle2 oldStyle = table.getStyleRegistry().findByName(cell.getFormula());
                    CellStyle2 newStyle = oldStyle.copy();
                    FontStyle oldFont = table.getFontRegistry().findByName(oldStyle.getFontStyleId());
                    FontStyle newFont = oldFont.copy();
                    newFont.setFontSize(fontSize);
                    newStyle.setFontStyleId(table.getFontRegistry().internName(newFont));
                    cell.setText(table.getStyleRegistry().internName(newStyle));
                    ListTextSource ts = new ListTextSource();
                    ts.setText(cell.getTextValue());
                    cell.setTextSource(ts);
                    cell.refresh();
                }
            }
            tableView.refreshRange(tableView.getSelection());
        }
    };

    /**
     * Maps the picked border item to the number hideColumn receives: index 0 gives 1, index 1
     * gives 2 and index 2 gives 4. updateToolbar reads the same three numbers back from
     * getSelectedColumn to choose the label, and writeCell turns them into POI border codes 1, 2
     * and 5. Higher indexes change only the label.
     */
    private TitlePopup.TitlePopupListener lineSizeListener = new TitlePopup.TitlePopupListener() {
        @Override
        public void onItemSelected(PopupItem item, int index) {
            if(ignoreChanges) return;
            lineSizeText.setText(item.title);
            switch (index + 1) {
                case 1:
                    table.hideColumn(1);
                    break;
                case 2:
                    table.hideColumn(2);
                    break;
                case 3:
                    table.hideColumn(4);
                    break;
            }
            // Refreshes the whole table, because the border setting is not tied to the selection.
            tableView.refresh();
        }
    };

    /**
     * Mode 0 builds the workbook into a cache file and opens a share chooser when the build is
     * done.
     */
    private void shareExcel() {
        ExportTask task = new ExportTask();
        task.mode = 0;
        task.execute(new Integer[]{0});
    }

    /**
     * With no selection, the clear covers the whole table and the confirmation message says so.
     * With a selection, only that range is cleared.
     */
    private void confirmClear() {
        CellRange range = tableView.getSelection();
        if(range == null) {
            confirmClearCells(null, getString(R.string.program_property_table_clear_all_message));
        } else {
            confirmClearCells(range, getString(R.string.program_property_table_clear_selected_message));
        }
    }

    /**
     * Syncs the toolbar indicators with a tapped cell, or with defaults when cell is null. A red
     * tint marks an active option and white an inactive one. All six alignment icons are made
     * white first because each switch below turns at most one of them red; an alignment code
     * outside those handled leaves its whole group white.
     */
    private void updateToolbar(Cell2 cell) {
        //每次更新重置水平对齐样式
        alignLeftIcon.setColorFilter(Color.WHITE);
        alignHCenterIcon.setColorFilter(Color.WHITE);
        alignRightIcon.setColorFilter(Color.WHITE);
        //每次更新重置垂直对齐样式
        alignTopIcon.setColorFilter(Color.WHITE);
        alignVCenterIcon.setColorFilter(Color.WHITE);
        alignBottomIcon.setColorFilter(Color.WHITE);

        if(cell == null) {
            // Default state: the first font in the list, size 16, a red text swatch and a black
            // background swatch, the same red and black that convertCell passes as colour
            // fallbacks. fontModels must already be loaded and must not be empty.
            fontText.setText(((FontModel)fontModels.get(0)).getFontName());
            sizeText.setText("16");
            colorText.setBackgroundColor(Color.RED);
            backColorText.setBackgroundColor(Color.BLACK);
            boldActive = false;
            boldIcon.setColorFilter(Color.WHITE);
            italicActive = false;
            italicIcon.setColorFilter(Color.WHITE);
            underlineActive = false;
            underlineIcon.setColorFilter(Color.WHITE);
        } else {
            // The style is found by the name from getFormula, and the font by the style's font id.
            // Both lookups are expected to succeed for any cell this editor created or imported.
            CellStyle2 style = table.getStyleRegistry().findByName(cell.getFormula());
            FontStyle font = table.getFontRegistry().findByName(style.getFontStyleId());
            fontText.setText(font.getFontName());
            sizeText.setText("" + font.getFontSize());
            colorText.setBackgroundColor(font.getColor());
            backColorText.setBackgroundColor(style.getBackColor());
            //刷新字体
            switch (font.getStyle()) {
                case 0:
                    boldActive = false;
                    boldIcon.setColorFilter(Color.WHITE);
                    italicActive = false;
                    italicIcon.setColorFilter(Color.WHITE);
                    break;
                case 1:
                    boldActive = true;
                    boldIcon.setColorFilter(Color.RED);
                    italicActive = false;
                    italicIcon.setColorFilter(Color.WHITE);
                    break;
                case 2:
                    boldActive = false;
                    boldIcon.setColorFilter(Color.WHITE);
                    italicActive = true;
                    italicIcon.setColorFilter(Color.RED);
                    break;
                case 3:
                    boldActive = true;
                    boldIcon.setColorFilter(Color.RED);
                    italicActive = true;
                    italicIcon.setColorFilter(Color.RED);
                    break;
                default:
                    boldActive = false;
                    boldIcon.setColorFilter(Color.WHITE);
                    italicActive = false;
                    italicIcon.setColorFilter(Color.WHITE);
                    break;
            }
            if(font.isUnderline()) {
                underlineIcon.setColorFilter(Color.RED);
            } else {
                underlineIcon.setColorFilter(Color.WHITE);
            }
            switch (style.getAlign()) {
                case ALIGN_LEFT:
                    alignLeftIcon.setColorFilter(Color.RED);
                    break;
                case ALIGN_CENTER:
                    alignHCenterIcon.setColorFilter(Color.RED);
                    break;
                case ALIGN_RIGHT:
                    alignRightIcon.setColorFilter(Color.RED);
                    break;
            }
            switch (style.getVAlign()) {
                case VERTICAL_TOP:
                    alignTopIcon.setColorFilter(Color.RED);
                    break;
                case VERTICAL_CENTER:
                    alignVCenterIcon.setColorFilter(Color.RED);
                    break;
                case VERTICAL_BOTTOM:
                    alignBottomIcon.setColorFilter(Color.RED);
                    break;
            }
        }
        // The border colour swatch takes the value read from getColumnCount. writeCell applies the
        // same value as every border colour, and getDefaultColor offers it for picker 39.
        lineColorText.setBackgroundColor(table.getColumnCount());
        // Chooses the border label from getSelectedColumn: 2 gives item2, 4 gives item3, and 1 or
        // any other value gives item1.
        switch (table.getSelectedColumn()) {
            case 1:
                lineSizeText.setText(getString(R.string.program_property_excel_border_style_item1));
                break;
            case 2:
                lineSizeText.setText(getString(R.string.program_property_excel_border_style_item2));
                break;
            case 4:
                lineSizeText.setText(getString(R.string.program_property_excel_border_style_item3));
                break;
            default:
                lineSizeText.setText(getString(R.string.program_property_excel_border_style_item1));
                break;
        }
    }

    /**
     * 设置默认单元格样式
     */
    private void applyDefaultStyle(SheetTable newTable) {
        // Registers, in the new table, one font and one style built from the defaults of a fresh
        // CellStyleModel, before any cell is converted. It uses addName with the model's IDs
        // rather than internName. The local app shadows the field but refers to the same
        // application object.
        FkPlayerApp app = (FkPlayerApp) ((Activity)context).getApplication();
        CellStyleModel cellStyle = new CellStyleModel();
        FontStyle fontStyle = FontStyle.create(context, cellStyle.getFID());
        // Falls back to an empty FontModel when no loaded font has the default ID;
        // findFontModelById needs an ID that is not null.
        FontModel model = findFontModelById(cellStyle.getFontID());
        fontStyle.setFontId(model.getFontID());
        fontStyle.setFontName(model.getFontName());
        fontStyle.setTypeface(app.getTypeface(context, model));
        fontStyle.setFontSize(cellStyle.getFontSize());
        fontStyle.setColor(cellStyle.getColor());
        fontStyle.setStyle(cellStyle.getStyle());
        fontStyle.setUnderline(cellStyle.getUnderline());
        String fid = newTable.getFontRegistry().addName(fontStyle);
        CellStyle2 style = new CellStyle2(cellStyle.getID());
        style.setBackColor(cellStyle.getBackColor());
        style.setAlign(cellStyle.getAlign());
        style.setVAlign(cellStyle.getVAlign());
        style.setFontStyleId(fid);
        newTable.getStyleRegistry().addName(style);
    }

    private void mergeSelectedCells() {
        // Merges the selected range. When getFrozenRows exceeds 200, it shows the merge-limit
        // toast and stops. A merged range already found at the selection's top-left cell is
        // removed first, so merging again replaces that range instead of adding an overlapping
        // one.
        CellRange selection = tableView.getSelection();
        if(selection == null) return;
        if(table.getFrozenRows() > 200) {
            ActivityUtils.showLongToast(context, getString(R.string.program_property_cell_merge_max));
            return;
        }
        CellRange oldRange = table.getMergedRange(selection.getTop(), selection.getLeft(), true);
        if(oldRange != null) {
            table.removeMergedRange(oldRange);
        }
        // CellRange is built here as left, top, right, bottom, the same argument order that
        // loadTable uses for merged regions read from the file.
        CellRange range = new CellRange(selection.getLeft(), selection.getTop(), selection.getRight(), selection.getBottom());
        table.addMergedRange(range);
        for(int row = range.getTop(); row < range.getBottom(); row++) {
            for (int col = range.getLeft(); col < range.getRight(); col++) {
                Cell2 cell = table.getCell(row, col);
                if (cell == null) continue;
                cell.refresh();
            }
        }
        tableView.refresh();
    }

    private void unmergeSelectedCells() {
        CellRange selection = tableView.getSelection();
        if(selection == null) return;
        // Only the merged range found at the selection's top-left cell is removed. If there is
        // none, the view is still refreshed and nothing else changes.
        CellRange oldRange = table.getMergedRange(selection.getTop(), selection.getLeft(), true);
        if(oldRange != null) {
            table.removeMergedRange(oldRange);
            for (int row = oldRange.getTop(); row < oldRange.getBottom(); row++) {
                for (int col = oldRange.getLeft(); col < oldRange.getRight(); col++) {
                    Cell2 cell = table.getCell(row, col);
                    if (cell == null) continue;
                    cell.refresh();
                }
            }
        }
        tableView.refresh();
    }

    private void deleteSelectedColumns() {
        CellRange range = tableView.getSelection();
        if(range == null) return;
        // Nothing happens without a selection or when getMaxColumn is 1. If the selection spans
        // every column, its start moves one to the right so that column 0 is left out: with 4
        // columns and 0 to 3 selected, setSelection receives 1 and 3.
        if(table.getMaxColumn() == 1) return;
        int begin = range.getLeft();
        int end = range.getRight();
        if(begin == 0 && end == table.getMaxColumn() - 1) {
            begin++;
        }
        table.setSelection(begin, end);
        // A positive horizontal scroll offset is saved, reset and applied again before the
        // relayout; an offset of zero is left alone.
        int offsetX = tableView.getTableScrollX();
        if(offsetX > 0) {
            tableView.resetScrollX();
            tableView.setTableScrollX(offsetX);
        }
        tableView.relayout();
        tableView.refresh();
    }

    private void deleteSelectedRows() {
        CellRange range = tableView.getSelection();
        if(range == null) return;
        // Follows the same rule for rows: getRowCount of 1 stops the call, and with 5 rows and 0
        // to 4 selected, setFrozenPane receives 1 and 4.
        if(table.getRowCount() == 1) return;
        int begin = range.getTop();
        int end = range.getBottom();
        if(begin == 0 && end == table.getRowCount() - 1) {
            begin++;
        }
        table.setFrozenPane(begin, end);
        int offsetY = tableView.getTableScrollY();
        if(offsetY > 0) {
            tableView.resetScrollY();
            tableView.setTableScrollY(offsetY);
        }
        tableView.relayout();
        tableView.refresh();
    }

    /**
     * Turns one POI cell, which may be null, into a TableCell. Its text comes from the cell value,
     * and its style name points to a font and style interned in newTable. A null cell keeps every
     * CellStyleModel default, including its text. Fill and font colours that cannot be read fall
     * back to black and red.
     */
    private TableCell convertCell(SheetTable newTable, Cell cell, Workbook book) {
        TableCell newCell = new TableCell(newTable);
        CellModel cm = new CellModel();
        CellStyleModel csm = new CellStyleModel();
        if(cell != null) {
            cm.setText(WorkbookUtils.getCellValue(cell).toString());
            CellStyle cs = cell.getCellStyle();
            // Only the fill foreground colour is read as the background colour, with black as the
            // fallback.
            int backColor = WorkbookUtils.getColorRgb(cs.getFillForegroundColorColor(), Color.BLACK);
            FontModel fontModel;
            csm.setBackColor(backColor);
            Font font = book.getFontAt(cs.getFontIndex());
            fontModel = findFontModel(font);
            csm.setFontID(fontModel.getFontID());
            csm.setFontSize(font.getFontHeightInPoints());
            int color = Color.RED;
            // XSSF fonts carry their colour directly, while other fonts hold a palette index that
            // is resolved against the workbook; both paths fall back to red.
            if(font instanceof XSSFFont){
                XSSFFont xf = (XSSFFont) font;
                color = WorkbookUtils.getXssfColorRgb(xf.getXSSFColor(), Color.RED);
            } else {
                color = WorkbookUtils.getCustomPaletteColor(book, font.getColor(), Color.RED);
            }
            // Black text on a black background would be invisible, so that pair becomes red text
            // on black. For example, a cell whose fill and font both resolve to black is imported
            // with red text.
            if(backColor == color && backColor == Color.BLACK) {
                color = Color.RED;
            }
            csm.setColor(color);
            // Any underline kind other than none, such as double, becomes a plain underline flag.
            if (font.getUnderline() != Font.U_NONE) {
                csm.setUnderline(true);
            }
            // Packs bold and italic into the style code: both give 3, bold alone gives 1 and
            // italic alone gives 2. Neither leaves the model's default.
            if (font.getBold() && font.getItalic()) {
                csm.setStyle(3);
            } else if (font.getBold()) {
                csm.setStyle(1);
            } else if (font.getItalic()) {
                csm.setStyle(2);
            }
            csm.setAlign(cs.getAlignment());
            csm.setVAlign(cs.getVerticalAlignment());
        }
        // Font and style are created with empty names and registered through internName. The names
        // it returns are what the style and the cell store.
        FontStyle fontStyle = FontStyle.create(context, "");
        FontModel model = findFontModelById(csm.getFontID());
        fontStyle.setFontId(model.getFontID());
        fontStyle.setFontName(model.getFontName());
        fontStyle.setTypeface(app.getTypeface(context, model));
        fontStyle.setFontSize(csm.getFontSize());
        fontStyle.setColor(csm.getColor());
        fontStyle.setStyle(csm.getStyle());
        fontStyle.setUnderline(csm.getUnderline());
        String fid = newTable.getFontRegistry().internName(fontStyle);
        CellStyle2 style = new CellStyle2("");
        style.setBackColor(csm.getBackColor());
        style.setAlign(csm.getAlign());
        style.setVAlign(csm.getVAlign());
        style.setFontStyleId(fid);
        String sid = newTable.getStyleRegistry().internName(style);
        ListTextSource ts = new ListTextSource();
        newCell.setText(sid);
        ts.setText(cm.getText());
        newCell.setTextSource(ts);
        return newCell;
    }

    /**
     * Matches a POI font to a loaded FontModel by exact, case-sensitive font name. An unmatched
     * name yields a new FontModel, whose ID then goes to findFontModelById in convertCell.
     */
    private FontModel findFontModel(Font font) {
        for(Object fontObject: fontModels) {
            FontModel model = (FontModel) fontObject;
            if(font.getFontName().equals(model.getFontName())) {
                return model;
            }
        }
        return new FontModel();
    }

    /**
     * Builds a SheetTable from one sheet of the workbook. It works out the size from the rows and
     * merged regions, sets row heights and column widths, converts each cell and gives it tap and
     * long-press actions, and finally takes a border setting from the last POI cell it looked up.
     * A null book, or any exception inside the try, gives null, which importWorkbook reports as a
     * failed import.
     */
    private Sheet2 loadTable(Workbook book, int sheetIndex, int defVer) {
        if(book == null) return null;
        // This call sits outside the try, so an exception from it reaches the caller instead of
        // becoming a null return.
        Sheet sheet = book.getSheetAt(sheetIndex);
        SheetTable newTable = new SheetTable(context, defVer);
        applyDefaultStyle(newTable);
        // Reloaded here because convertCell matches fonts against this list.
        fontModels = app.getCurrentFontModelList();
        try {
            // Rows are visited from index 0 through the last row index in the file. The
            // count only grows past that when a merged region ends further down.
            int totalRows = sheet.getPhysicalNumberOfRows() > 0 ? sheet.getLastRowNum() + 1 : 0;
            // The column count is that of the widest row. POI's getLastCellNum is one past the
            // last cell index, so a row with cells in columns 0 to 6 gives 7. Absent rows are
            // skipped.
            int totalCols = 0;
            for (int rowIndex = 0; rowIndex < totalRows; rowIndex++) {
                Row row = sheet.getRow(rowIndex);
                if (row == null) continue;
                totalCols = Math.max(row.getLastCellNum(), totalCols);
            }
            // Merged regions are copied into the table and may enlarge the grid. For example, rows
            // up to index 9 and a region ending at row 12, column 8 give 13 rows and at least 9
            // columns.
            int numberOfMergeRanges = sheet.getNumMergedRegions();
            for (int i = 0; i < numberOfMergeRanges; i++) {
                CellRangeAddressBase address = sheet.getMergedRegion(i);
                CellRange range = new CellRange(address.getFirstColumn(), address.getFirstRow(), address.getLastColumn(), address.getLastRow());
                newTable.addMergedRange(range);
                totalCols = Math.max(address.getLastColumn() + 1, totalCols);
                totalRows = Math.max(address.getLastRow() + 1, totalRows);
            }
            Cell currentCell = null;
            // Places a cell at every position up to totalRows by totalCols, including positions
            // where the file has no cell.
            for (int rowIndex = 0; rowIndex < totalRows; rowIndex++) {
                Row row = sheet.getRow(rowIndex);
                if (row == null) {
                    //行为空时使用默认高度20
                    newTable.scrollTo(rowIndex, 20);
                } else {
                    // Heights are taken in points and truncated toward zero, so 15.75 becomes 15.
                    newTable.scrollTo(rowIndex, (int) row.getHeightInPoints());
                }
                for (int columnIndex = 0; columnIndex < totalCols; columnIndex++) {
                    // Column widths come from POI in pixels. They are set again for every row, and
                    // the value for a given column is the same each time.
                    newTable.setColumnWidth(columnIndex, (int) sheet.getColumnWidthInPixels(columnIndex));
                    TableCell newCell;
                    if (row != null) {
                        // currentCell keeps the last POI cell looked up, which may be null. After
                        // the loops it decides the border setting.
                        currentCell = row.getCell(columnIndex);
                        newCell = convertCell(newTable, currentCell, book);
                    } else {
                        newCell = new TableCell(newTable);
                        newCell.setText(newTable.getName());
                    }
                    newTable.putLinkedCell(newCell, rowIndex, columnIndex);
                    // The tap action returns false and the long-press action returns true. The
                    // same pair of actions is attached wherever this class creates cells.
                    newCell.setAction(new CellAction() {
                        @Override
                        public boolean onTap(Cell2 cell2) {
                            onCellTap(cell2);
                            return false;
                        }

                        @Override
                        public boolean onLongPress(Cell2 cell2) {
                            onCellLongPress(cell2);
                            return true;
                        }
                    });
                }
            }
            newTable.setRowCount2(totalRows);
            newTable.setColumnCount2(totalCols);
            //按最后读取的单元格初始化边框样式与颜色
            if (currentCell != null) {
                // POI top-border codes map to the numbers hideColumn takes: 1 to 1, 2 to 2, 5 to
                // 4, and anything else to 1. writeCell maps them back the other way.
                switch (currentCell.getCellStyle().getBorderTop()) {
                    case 1:
                        newTable.hideColumn(1);
                        break;
                    case 2:
                        newTable.hideColumn(2);
                        break;
                    case 5:
                        newTable.hideColumn(4);
                        break;
                    default:
                        newTable.hideColumn(1);
                        break;
                }
                int colorRgb = Color.RED;
                // A top-border code of 0 keeps red as the colour. Otherwise the border colour is
                // read from the XSSF style or the palette, falls back to red, and is passed to
                // removeColumn.
                if (currentCell.getCellStyle().getBorderTop() != 0) {
                    if(currentCell.getCellStyle() instanceof XSSFCellStyle) {
                        colorRgb = WorkbookUtils.getXssfColorRgb(((XSSFCellStyle) currentCell.getCellStyle()).getTopBorderXSSFColor(), Color.RED);
                    } else {
                        colorRgb = WorkbookUtils.getCustomPaletteColor(book, currentCell.getCellStyle().getTopBorderColor(), Color.RED);
                    }
                }
                newTable.removeColumn(colorRgb);
            }
        } catch (Exception e) {
            newTable = null;
        }
        return newTable;
    }

    /**
     * Adds one pixel to each selected column, or to every column when nothing is selected. For
     * example, widths 60 and 64 become 61 and 65.
     */
    private void widenSelectedColumns() {
        int left = 0;
        int right = table.getMaxColumn() - 1;
        if(tableView.getSelection() != null) {
            left = tableView.getSelection().getLeft();
            right = tableView.getSelection().getRight();
        }
        for(int i = left; i <= right; i++) {
            int width = table.getColumnWidth(i) + 1;
            table.setColumnWidth(i, width);
        }
        tableView.refresh();
    }

    /**
     * Works like widenSelectedColumns but for rows, setting each new height through scrollTo.
     */
    private void heightenSelectedRows() {
        int top = 0;
        int bottom = table.getRowCount() - 1;
        if(tableView.getSelection() != null) {
            top = tableView.getSelection().getTop();
            bottom = tableView.getSelection().getBottom();
        }
        for(int i = top; i <= bottom; i++) {
            int height = table.getRowHeight(i) + 1;
            table.scrollTo(i, height);
        }
        tableView.refresh();
    }

    /**
     * Must run after rootView is inflated and before setClickListeners and initToolbar, which use
     * every field it fills.
     */
    private void bindViews() {
        newIcon = rootView.findViewById(R.id.property_editor_action_new);
        openIcon = rootView.findViewById(R.id.property_editor_action_open);
        saveIcon = rootView.findViewById(R.id.property_editor_action_save);
        shareIcon = rootView.findViewById(R.id.property_editor_action_share);
        fontText = rootView.findViewById(R.id.property_editor_action_font);
        fontLayout = rootView.findViewById(R.id.property_editor_action_font_layout);
        sizeText = rootView.findViewById(R.id.property_editor_action_size);
        sizeLayout = rootView.findViewById(R.id.property_editor_action_size_layout);
        colorText = rootView.findViewById(R.id.property_editor_action_color);
        colorLayout = rootView.findViewById(R.id.property_editor_action_color_layout);
        backColorText = rootView.findViewById(R.id.property_editor_action_back_color);
        backColorLayout = rootView.findViewById(R.id.property_editor_action_back_color_layout);
        boldIcon = rootView.findViewById(R.id.property_editor_action_bold);
        italicIcon = rootView.findViewById(R.id.property_editor_action_italic);
        underlineIcon = rootView.findViewById(R.id.property_editor_action_underline);
        alignLeftIcon = rootView.findViewById(R.id.property_editor_action_left);
        alignHCenterIcon = rootView.findViewById(R.id.property_editor_action_horizontal_center);
        alignRightIcon = rootView.findViewById(R.id.property_editor_action_right);
        alignTopIcon = rootView.findViewById(R.id.property_editor_action_top);
        alignVCenterIcon = rootView.findViewById(R.id.property_editor_action_vertical_center);
        alignBottomIcon = rootView.findViewById(R.id.property_editor_action_bottom);
        rowInsertIcon = rootView.findViewById(R.id.property_editor_action_row_insert);
        columnInsertIcon = rootView.findViewById(R.id.property_editor_action_column_insert);
        rowDeleteIcon = rootView.findViewById(R.id.property_editor_action_row_delete);
        columnDeleteIcon = rootView.findViewById(R.id.property_editor_action_column_delete);
        rowExtentIcon = rootView.findViewById(R.id.property_editor_action_row_extent);
        columnExtentIcon = rootView.findViewById(R.id.property_editor_action_column_extent);
        rowReduceIcon = rootView.findViewById(R.id.property_editor_action_row_reduce);
        columnReduceIcon = rootView.findViewById(R.id.property_editor_action_column_reduce);
        cellMergeIcon = rootView.findViewById(R.id.property_editor_action_cell_merge);
        cellUnmergeIcon = rootView.findViewById(R.id.property_editor_action_cell_unmerge);
        clearIcon = rootView.findViewById(R.id.property_editor_action_clear);
        lineColorText = rootView.findViewById(R.id.property_editor_action_line_color);
        lineColorLayout = rootView.findViewById(R.id.property_editor_action_line_color_layout);
        lineSizeText = rootView.findViewById(R.id.property_editor_action_line_size);
        lineSizeLayout = rootView.findViewById(R.id.property_editor_action_line_size_layout);
        selectAllBox = rootView.findViewById(R.id.table_select_all);
        tableView = rootView.findViewById(R.id.table_view);
        okText = rootView.findViewById(R.id.btn_ok);
    }

    /**
     * Writes one table cell into a POI cell. It sets the text value, clones the cell's current
     * style into a new cell style, creates a new font from the cell's FontStyle, and sets
     * alignment, fill colour and the table-wide border style and colour. Each call creates one
     * style and one font in the workbook, so a sheet of r rows and c columns adds r times c of
     * each.
     */
    private Cell writeCell(XSSFWorkbook workbook, Cell2 cell, XSSFCell cell2) {
        cell2.setCellValue(cell.getTextValue().toString());
        CellStyle2 oldStyle = table.getStyleRegistry().findByName(cell.getFormula());
        FontStyle oldFont = table.getFontRegistry().findByName(oldStyle.getFontStyleId());
        //字体
        XSSFCellStyle style = workbook.createCellStyle();
        style.cloneStyleFrom(cell2.getCellStyle());
        for (short i = 0; i < workbook.getNumberOfFonts(); i++) {
            if (workbook.getFontAt(i).getFontName().equals(oldFont.getFontName())) {
                style.setFont(workbook.getFontAt(i));
                break;
            }
        }
        XSSFFont font = workbook.createFont();
        font.setFontName(oldFont.getFontName());
        font.setFontHeightInPoints((short) oldFont.getFontSize());
        font.setColor(WorkbookUtils.createXssfColor(oldFont.getColor()));
        if (oldFont.isUnderline()) {
            font.setUnderline(Font.U_SINGLE);
        } else {
            font.setUnderline(Font.U_NONE);
        }
        // Converts the style code to POI flags: 1 is bold, 2 italic, 3 both, and any other value
        // neither.
        switch (oldFont.getStyle()) {
            case 1:
                font.setBold(true);
                font.setItalic(false);
                break;
            case 2:
                font.setBold(false);
                font.setItalic(true);
                break;
            case 3:
                font.setBold(true);
                font.setItalic(true);
                break;
            default:
                font.setBold(false);
                font.setItalic(false);
                break;
        }
        style.setFont(font);
        // Alignment codes are stored as POI ints, so forInt maps them directly; for example, 2
        // becomes the horizontal CENTER and vertical 1 becomes the vertical CENTER.
        style.setAlignment(HorizontalAlignment.forInt(oldStyle.getAlign()));
        style.setVerticalAlignment(VerticalAlignment.forInt(oldStyle.getVAlign()));
        style.setFillForegroundColor(WorkbookUtils.createXssfColor(oldStyle.getBackColor()));
        //边框样式与颜色
        switch (table.getSelectedColumn()) {
            // Converts the table border setting to POI BorderStyle codes: 1 to 1 (THIN), 2 to 2
            // (MEDIUM) and 4 to 5 (THICK). Any other value keeps the borders cloned from the
            // cell's style.
            case 1:
                style.setBorderTop(BorderStyle.valueOf((short) 1));
                style.setBorderBottom(BorderStyle.valueOf((short) 1));
                style.setBorderLeft(BorderStyle.valueOf((short) 1));
                style.setBorderRight(BorderStyle.valueOf((short) 1));
                break;
            case 2:
                style.setBorderTop(BorderStyle.valueOf((short) 2));
                style.setBorderBottom(BorderStyle.valueOf((short) 2));
                style.setBorderLeft(BorderStyle.valueOf((short) 2));
                style.setBorderRight(BorderStyle.valueOf((short) 2));
                break;
            case 4:
                style.setBorderTop(BorderStyle.valueOf((short) 5));
                style.setBorderBottom(BorderStyle.valueOf((short) 5));
                style.setBorderLeft(BorderStyle.valueOf((short) 5));
                style.setBorderRight(BorderStyle.valueOf((short) 5));
                break;
        }
        // All four border colours use the value from getColumnCount, so every exported cell gets
        // the same border colour.
        style.setTopBorderColor(WorkbookUtils.createXssfColor(table.getColumnCount()));
        style.setBottomBorderColor(WorkbookUtils.createXssfColor(table.getColumnCount()));
        style.setLeftBorderColor(WorkbookUtils.createXssfColor(table.getColumnCount()));
        style.setRightBorderColor(WorkbookUtils.createXssfColor(table.getColumnCount()));
        // Pattern 1 is SOLID_FOREGROUND, which makes the foreground fill colour set above visible.
        style.setFillPattern(FillPatternType.forInt(1));
        cell2.setCellStyle(style);
        return cell2;
    }

    /**
     * Searches the list linearly by font ID. fid must not be null because equals is called on it.
     * An unknown ID gives a new FontModel rather than null, so callers can read from the result
     * directly.
     */
    private FontModel findFontModelById(String fid) {
        for(int i = 0; i < fontModels.size(); i++) {
            if(fid.equals(((FontModel)fontModels.get(i)).getFontID())) {
                return (FontModel) fontModels.get(i);
            }
        }
        return new FontModel();
    }

    /**
     * Gives every cell of the current table the tap and long-press actions, and expects a cell at
     * every position up to getRowCount by getMaxColumn. It runs from onCreateView, so
     * bindController must already have set table.
     */
    private void attachCellListeners() {
        for(int row = 0; row < table.getRowCount(); row++) {
            for(int col = 0; col < table.getMaxColumn(); col++) {
                Cell2 cell = table.getCell(row, col);
                cell.setAction(new CellAction() {
                    @Override
                    public boolean onTap(Cell2 cell2) {
                        onCellTap(cell2);
                        return false;
                    }

                    @Override
                    public boolean onLongPress(Cell2 cell2) {
                        onCellLongPress(cell2);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * A tap syncs the toolbar with the tapped cell and unticks select-all.
     */
    private void onCellTap(Cell2 cell) {
        updateToolbar(cell);
        selectAllBox.setChecked(false);
    }

    /**
     * A long press opens the text editor for the cell and also unticks select-all.
     */
    private void onCellLongPress(Cell2 cell) {
        editCellText(cell);
        selectAllBox.setChecked(false);
    }

    /**
     * Any application MIME type is offered. Whether the chosen file is a readable workbook is
     * found out only by getSheetNames and the import task.
     */
    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/*");
        startActivityForResult(intent, openRequestCode);
    }

    /**
     * Loads fontModels and adds one popup item per model in list order; fontListener relies on
     * that order to turn an item index into a model.
     */
    private void initFontPicker() {
        fontPicker = new TitlePopup(context);
        fontPicker.setListener(fontListener);
        fontModels = app.getCurrentFontModelList();
        for(Object fontObject: fontModels) {
            FontModel f = (FontModel) fontObject;
            fontPicker.addItem(new PopupItem(context, f.getFontName()));
        }
    }

    /**
     * Adds an item for each string resource program_property_excel_border_style_item1, item2 and
     * so on. It stops at the first missing one, for which getIdentifier returns 0, or after item9.
     */
    private void initLineSizePicker() {
        lineSizePicker = new TitlePopup(context);
        lineSizePicker.setListener(lineSizeListener);
        for(int i = 1; i < 10; i++) {
            int resId = getResources().getIdentifier("program_property_excel_border_style_item" + i, "string", context.getPackageName());
            if(resId == 0) {
                break;
            } else {
                lineSizePicker.addItem(new PopupItem(context, getString(resId)));
            }
        }
    }

    /**
     * Offers the whole sizes 5 through 199, so the item at index i is size i + 5.
     */
    private void initSizePicker() {
        sizePicker = new TitlePopup(context);
        sizePicker.setListener(sizeListener);
        for(int i = 5; i < 200; i++) {
            sizePicker.addItem(new PopupItem(context, "" + i));
        }
    }

    /**
     * Builds the pickers first because updateToolbar(null) reads the first entry of fontModels,
     * which initFontPicker loads. The view then gets the table, a config with headers, grid lines
     * and selection turned on, and partition bounds from the controller's scaled width and height
     * of 1.
     */
    private void initToolbar() {
        initFontPicker();
        initSizePicker();
        initLineSizePicker();
        updateToolbar(null);
        tableView.setTable(table);
        TableConfig config = new TableConfig();
        config.setShowColumnHeader(true);
        config.setShowRowHeader(true);
        config.setShowGridLine(true);
        config.setSelectable(true);
        tableView.setConfigure(config);
        Rect bounds = new Rect(0, 0, controller.scaleWidth(1), controller.scaleHeight(1));
        tableView.setPartitionBounds(bounds);
    }

    /**
     * Inserts after the selection's right edge, or at getMaxColumn when nothing is selected. With
     * 3 columns and no selection that is column 3; with columns 0 to 1 selected it is column 2.
     * The cells of the new column then get the same actions as the rest.
     */
    private void insertColumn() {
        int column = table.getMaxColumn();
        if(tableView.getSelection() != null) {
            column = tableView.getSelection().getRight() + 1;
        }
        table.hideRow(column);
        for(int row = 0; row < table.getRowCount(); row++) {
            Cell2 cell = table.getCell(row, column);
            if(cell != null) {
                cell.setAction(new CellAction() {
                    @Override
                    public boolean onTap(Cell2 cell2) {
                        onCellTap(cell2);
                        return false;
                    }

                    @Override
                    public boolean onLongPress(Cell2 cell2) {
                        onCellLongPress(cell2);
                        return true;
                    }
                });
            }
        }
        tableView.relayout();
        tableView.refresh();
    }

    /**
     * Inserts after the selection's bottom edge, or at getRowCount with no selection; for example,
     * with 4 rows and row 2 selected the new row is row 3. Its cells then get the usual tap and
     * long-press actions.
     */
    private void insertRow() {
        int row = table.getRowCount();
        if(tableView.getSelection() != null) {
            row = tableView.getSelection().getBottom() + 1;
        }
        table.removeRow(row);
        for(int col = 0; col < table.getMaxColumn(); col++) {
            Cell2 cell = table.getCell(row, col);
            if(cell != null) {
                cell.setAction(new CellAction() {
                    @Override
                    public boolean onTap(Cell2 cell2) {
                        onCellTap(cell2);
                        return false;
                    }

                    @Override
                    public boolean onLongPress(Cell2 cell2) {
                        onCellLongPress(cell2);
                        return true;
                    }
                });
            }
        }
        tableView.relayout();
        tableView.refresh();
    }

    /**
     * Destroys the current table before building a blank one of row by col cells, attaches actions
     * to each cell, and then sets the controller's row heights, column widths and table. The
     * controller still refers to the destroyed table until setTable at the end.
     */
    private void recreateTable(int row, int col) {
        table.destroy();
        table = new SheetTable(context, 5, row, col);
        for(int i = 0; i < table.getRowCount(); i++) {
            for(int j = 0; j < table.getMaxColumn(); j++) {
                Cell2 cell = table.getCell(i, j);
                cell.setAction(new CellAction() {
                    @Override
                    public boolean onTap(Cell2 cell2) {
                        onCellTap(cell2);
                        return false;
                    }

                    @Override
                    public boolean onLongPress(Cell2 cell2) {
                        onCellLongPress(cell2);
                        return true;
                    }
                });
            }
        }
        controller.initRowHeights(true, row);
        controller.initColumnWidths(true, col);
        controller.setTable(table);
    }

    /**
     * 关闭表格编辑窗口
     */
    private void closeEditor() {
        // Reached only through the OK button in onClick. The controller calls run before dismiss,
        // while the dialog is still showing.
        controller.setModified(false);
        controller.setFrameIndex(3);
        controller.start();
        dismiss();
    }

    /**
     * Takes one pixel off each column but never goes below 8, so a width of 8 stays 8 and 20
     * becomes 19. The scroll offset is then applied again, as in deleteSelectedColumns.
     */
    private void shrinkSelectedColumns() {
        int left = 0;
        int right = table.getMaxColumn() - 1;
        if(tableView.getSelection() != null) {
            left = tableView.getSelection().getLeft();
            right = tableView.getSelection().getRight();
        }
        for(int i = left; i <= right; i++) {
            int width = table.getColumnWidth(i) - 1;
            if(width < 8) width = 8;
            table.setColumnWidth(i, width);
        }
        int offsetX = tableView.getTableScrollX();
        if(offsetX > 0) {
            tableView.resetScrollX();
            tableView.setTableScrollX(offsetX);
        }
        tableView.refresh();
    }

    /**
     * Takes one pixel off each row height, with the same floor of 8. It covers every row when
     * nothing is selected and then applies the saved vertical scroll offset again.
     */
    private void shrinkSelectedRows() {
        int top = 0;
        int bottom = table.getRowCount() - 1;
        if(tableView.getSelection() != null) {
            top = tableView.getSelection().getTop();
            bottom = tableView.getSelection().getBottom();
        }
        for(int i = top; i <= bottom; i++) {
            int height = table.getRowHeight(i) - 1;
            if(height < 8) height = 8;
            table.scrollTo(i, height);
        }
        int offsetY = tableView.getTableScrollY();
        if(offsetY > 0) {
            tableView.resetScrollY();
            tableView.setTableScrollY(offsetY);
        }
        tableView.refresh();
    }

    /**
     * The suggested file name is the current time in milliseconds plus .xlsx, and the user may
     * change it. The chosen URI comes back in onActivityResult under saveRequestCode.
     */
    private void createSaveFile() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType("application/*");
        intent.putExtra(Intent.EXTRA_TITLE, System.currentTimeMillis() + ".xlsx");
        startActivityForResult(intent, saveRequestCode);
    }

    /**
     * Without a selection nothing changes, not even the icons. Otherwise the matching icon turns
     * red, and each existing selected cell gets a copy of its style carrying the new POI alignment
     * code, which is registered and written back.
     */
    private void applyHorizontalAlign(int align) {
        CellRange range = tableView.getSelection();
        if (range == null) return;
        alignLeftIcon.setColorFilter(Color.WHITE);
        alignHCenterIcon.setColorFilter(Color.WHITE);
        alignRightIcon.setColorFilter(Color.WHITE);
        switch (align) {
            case ALIGN_LEFT:
                alignLeftIcon.setColorFilter(Color.RED);
                break;
            case ALIGN_CENTER:
                alignHCenterIcon.setColorFilter(Color.RED);
                break;
            case ALIGN_RIGHT:
                alignRightIcon.setColorFilter(Color.RED);
                break;
        }
        for(int row = range.getTop(); row <= range.getBottom(); row++) {
            for(int col = range.getLeft(); col <= range.getRight(); col++) {
                Cell2 cell = table.getCell(row, col);
                if(cell == null) continue;
                CellStyle2 oldStyle = table.getStyleRegistry().findByName(cell.getFormula());
                CellStyle2 newStyle = oldStyle.copy();
                newStyle.setAlign(align);
                cell.setText(table.getStyleRegistry().internName(newStyle));
                ListTextSource ts = new ListTextSource();
                ts.setText(cell.getTextValue());
                cell.setTextSource(ts);
                cell.refresh();
            }
        }
        tableView.refreshRange(tableView.getSelection());
    }

    /**
     * Creates an XSSF workbook with one sheet named Sheet1 and writes every table cell, column
     * width, row height and merged range into it. It returns null when any step throws, which the
     * export task reports as a failure.
     */
    private Workbook buildWorkbook() {
        XSSFWorkbook workbook;
        try {
            workbook = new XSSFWorkbook();
            XSSFSheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName("Sheet1"));
            for (int row = 0; row < table.getRowCount(); row++) {
                XSSFRow newRow = sheet.createRow(row);
                for (int col = 0; col < table.getMaxColumn(); col++) {
                    // writeCell reads the text and style of this cell directly, so the table must
                    // hold a cell at every position it visits.
                    Cell2 cell = table.getCell(row, col);
                    XSSFCell cell2 = newRow.createCell(col);
                    writeCell(workbook, cell, cell2);
                    // Converts a pixel width to POI units of 1/256 of a character: subtract 5,
                    // divide by 7, round up, add 1 and multiply by 256. For example, 75 pixels
                    // gives ceil(70 / 7) + 1 = 11, so 2816. The width is set once per row for each
                    // column, with the same result each time.
                    sheet.setColumnWidth(col, ((int) Math.ceil((table.getColumnWidth(col) - 5) / 7.0f) + 1) * 256);
                }
                // Row heights are written back as points, the unit in which loadTable read them.
                newRow.setHeightInPoints(table.getRowHeight(row));
            }
            if (table.getMergedRanges() != null) {
                for (Object range : table.getMergedRanges()) {
                    CellRange cr = (CellRange) range;
                    // POI's CellRangeAddress takes first row, last row, first column, last column.
                    // Merged ranges are stored as loadTable builds them: rows in left/right,
                    // columns in top/bottom.
                    sheet.addMergedRegion(new CellRangeAddress(cr.getLeft(), cr.getRight(), cr.getTop(), cr.getBottom()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return workbook;
    }

    /**
     * Without a selection, only the button state flips. With one, each cell's bold flag flips
     * while italic is kept: 0 to 1, 1 to 0, 2 to 3, 3 to 2, and any other code to 1. The button
     * ends up showing the new state of the last cell changed, and a mixed selection stays mixed.
     */
    private void toggleBold() {
        if(tableView.getSelection() == null) {
            //无选中单元格时只切换按钮状态
            if(boldActive) {
                boldActive = false;
                boldIcon.setColorFilter(Color.WHITE);
            } else {
                boldActive = true;
                boldIcon.setColorFilter(Color.RED);
            }
            return;
        }
        CellRange range = tableView.getSelection();
        for(int row = range.getTop(); row <= range.getBottom(); row++) {
            for(int col = range.getLeft(); col <= range.getRight(); col++) {
                Cell2 cell = table.getCell(row, col);
                if(cell == null) continue;
                CellStyle2 oldStyle = table.getStyleRegistry().findByName(cell.getFormula());
                CellStyle2 newStyle = oldStyle.copy();
                FontStyle oldFont = table.getFontRegistry().findByName(oldStyle.getFontStyleId());
                FontStyle newFont = oldFont.copy();
                switch (oldFont.getStyle()) {
                    case 0:
                        newFont.setStyle(1);
                        boldActive = true;
                        boldIcon.setColorFilter(Color.RED);
                        break;
                    case 1:
                        newFont.setStyle(0);
                        boldActive = false;
                        boldIcon.setColorFilter(Color.WHITE);
                        break;
                    case 2:
                        newFont.setStyle(3);
                        boldActive = true;
                        boldIcon.setColorFilter(Color.RED);
                        break;
                    case 3:
                        newFont.setStyle(2);
                        boldActive = false;
                        boldIcon.setColorFilter(Color.WHITE);
                        break;
                    default:
                        newFont.setStyle(1);
                        boldActive = true;
                        boldIcon.setColorFilter(Color.RED);
                        break;
                }
                newStyle.setFontStyleId(table.getFontRegistry().internName(newFont));
                cell.setText(table.getStyleRegistry().internName(newStyle));
                ListTextSource ts = new ListTextSource();
                ts.setText(cell.getTextValue());
                cell.setTextSource(ts);
                cell.refresh();
            }
        }
        tableView.refreshRange(tableView.getSelection());
    }

    /**
     * Flips the italic flag per cell while keeping bold: 0 to 2, 2 to 0, 1 to 3 and 3 to 1, while
     * an unknown code becomes 3. As with bold, the button shows the new state of the last cell.
     */
    private void toggleItalic() {
        if(tableView.getSelection() == null) {
            //无选中单元格时只切换按钮状态
            if(italicActive) {
                italicActive = false;
                italicIcon.setColorFilter(Color.WHITE);
            } else {
                italicActive = true;
                italicIcon.setColorFilter(Color.RED);
            }
            return;
        }
        CellRange range = tableView.getSelection();
        for(int row = range.getTop(); row <= range.getBottom(); row++) {
            for(int col = range.getLeft(); col <= range.getRight(); col++) {
                Cell2 cell = table.getCell(row, col);
                if(cell == null) continue;
                CellStyle2 oldStyle = table.getStyleRegistry().findByName(cell.getFormula());
                CellStyle2 newStyle = oldStyle.copy();
                FontStyle oldFont = table.getFontRegistry().findByName(oldStyle.getFontStyleId());
                FontStyle newFont = oldFont.copy();
                switch (oldFont.getStyle()) {
                    case 0:
                        newFont.setStyle(2);
                        italicActive = true;
                        italicIcon.setColorFilter(Color.RED);
                        break;
                    case 1:
                        newFont.setStyle(3);
                        italicActive = true;
                        italicIcon.setColorFilter(Color.RED);
                        break;
                    case 2:
                        newFont.setStyle(0);
                        italicActive = false;
                        italicIcon.setColorFilter(Color.WHITE);
                        break;
                    case 3:
                        newFont.setStyle(1);
                        italicActive = false;
                        italicIcon.setColorFilter(Color.WHITE);
                        break;
                    default:
                        newFont.setStyle(3);
                        italicActive = true;
                        italicIcon.setColorFilter(Color.RED);
                        break;
                }
                newStyle.setFontStyleId(table.getFontRegistry().internName(newFont));
                cell.setText(table.getStyleRegistry().internName(newStyle));
                ListTextSource ts = new ListTextSource();
                ts.setText(cell.getTextValue());
                cell.setTextSource(ts);
                cell.refresh();
            }
        }
        tableView.refreshRange(tableView.getSelection());
    }

    /**
     * Every toolbar control routes to onClick on this fragment, except the select-all box, which
     * has its own listener.
     */
    private void setClickListeners() {
        newIcon.setOnClickListener(this);
        openIcon.setOnClickListener(this);
        saveIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        fontLayout.setOnClickListener(this);
        sizeLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(this);
        backColorLayout.setOnClickListener(this);
        boldIcon.setOnClickListener(this);
        italicIcon.setOnClickListener(this);
        underlineIcon.setOnClickListener(this);
        alignLeftIcon.setOnClickListener(this);
        alignHCenterIcon.setOnClickListener(this);
        alignRightIcon.setOnClickListener(this);
        alignTopIcon.setOnClickListener(this);
        alignVCenterIcon.setOnClickListener(this);
        alignBottomIcon.setOnClickListener(this);
        rowInsertIcon.setOnClickListener(this);
        columnInsertIcon.setOnClickListener(this);
        rowDeleteIcon.setOnClickListener(this);
        columnDeleteIcon.setOnClickListener(this);
        rowExtentIcon.setOnClickListener(this);
        columnExtentIcon.setOnClickListener(this);
        rowReduceIcon.setOnClickListener(this);
        columnReduceIcon.setOnClickListener(this);
        cellMergeIcon.setOnClickListener(this);
        cellUnmergeIcon.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        lineColorLayout.setOnClickListener(this);
        lineSizeLayout.setOnClickListener(this);
        selectAllBox.setOnClickListener(selectAllListener);
        okText.setOnClickListener(this);
    }

    /**
     * Ticking the box selects the whole table and unticking it clears the selection. A table with
     * no rows or no columns is ignored.
     */
    private View.OnClickListener selectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(ignoreChanges) return;
            if(table.getRowCount() == 0 || table.getMaxColumn() == 0) return;
            if(!selectAllBox.isChecked()) {
                tableView.setSelection(null);
            } else {
                // The range is given as 0, 0 and the last row and column indexes; for a table of 3
                // rows and 4 columns that is 0, 0, 2, 3.
                CellRange range = new CellRange(0, 0, table.getRowCount() - 1, table.getMaxColumn() - 1);
                tableView.setSelection(range);
            }
            tableView.refresh();
        }
    };

    /**
     * Inverts each selected cell's underline on its own, so a mixed selection stays mixed. The
     * icon follows the last cell, and underlineActive changes only when nothing is selected.
     */
    private void toggleUnderline() {
        if(tableView.getSelection() == null) {
            //无选中单元格时只切换按钮状态
            if(underlineActive) {
                underlineActive = false;
                underlineIcon.setColorFilter(Color.WHITE);
            } else {
                underlineActive = true;
                underlineIcon.setColorFilter(Color.RED);
            }
            return;
        }
        CellRange range = tableView.getSelection();
        for(int row = range.getTop(); row <= range.getBottom(); row++) {
            for(int col = range.getLeft(); col <= range.getRight(); col++) {
                Cell2 cell = table.getCell(row, col);
                if(cell == null) continue;
                CellStyle2 oldStyle = table.getStyleRegistry().findByName(cell.getFormula());
                CellStyle2 newStyle = oldStyle.copy();
                FontStyle oldFont = table.getFontRegistry().findByName(oldStyle.getFontStyleId());
                FontStyle newFont = oldFont.copy();
                if(oldFont.isUnderline()) {
                    newFont.setUnderline(false);
                    underlineIcon.setColorFilter(Color.WHITE);
                } else {
                    newFont.setUnderline(true);
                    underlineIcon.setColorFilter(Color.RED);
                }
                newStyle.setFontStyleId(table.getFontRegistry().internName(newFont));
                cell.setText(table.getStyleRegistry().internName(newStyle));
                ListTextSource ts = new ListTextSource();
                ts.setText(cell.getTextValue());
                cell.setTextSource(ts);
                cell.refresh();
            }
        }
        tableView.refreshRange(tableView.getSelection());
    }

    /**
     * Follows the same flow as applyHorizontalAlign, storing the POI vertical code 0, 1 or 2 on
     * each style copy.
     */
    private void applyVerticalAlign(int align) {
        CellRange range = tableView.getSelection();
        if (range == null) return;
        alignTopIcon.setColorFilter(Color.WHITE);
        alignVCenterIcon.setColorFilter(Color.WHITE);
        alignBottomIcon.setColorFilter(Color.WHITE);
        switch (align) {
            case VERTICAL_TOP:
                alignTopIcon.setColorFilter(Color.RED);
                break;
            case VERTICAL_CENTER:
                alignVCenterIcon.setColorFilter(Color.RED);
                break;
            case VERTICAL_BOTTOM:
                alignBottomIcon.setColorFilter(Color.RED);
                break;
        }
        for(int row = range.getTop(); row <= range.getBottom(); row++) {
            for(int col = range.getLeft(); col <= range.getRight(); col++) {
                Cell2 cell = table.getCell(row, col);
                if(cell == null) continue;
                CellStyle2 oldStyle = table.getStyleRegistry().findByName(cell.getFormula());
                CellStyle2 newStyle = oldStyle.copy();
                newStyle.setVAlign(align);
                cell.setText(table.getStyleRegistry().internName(newStyle));
                ListTextSource ts = new ListTextSource();
                ts.setText(cell.getTextValue());
                cell.setTextSource(ts);
                cell.refresh();
            }
        }
        tableView.refreshRange(tableView.getSelection());
    }

    @Override
    public void onColorSelected(int colorId, int color) {
        // The dialog id says which colour was picked: the text colour swatch opens 37, the
        // background swatch 38 and the border colour swatch 39. For 37 and 38 the swatch updates
        // at once, but cells change only when there is a selection; 39 applies to the whole table.
        switch (colorId) {
            case 37:
                colorText.setBackgroundColor(color);
                CellRange range = tableView.getSelection();
                if(range == null) return;
                for(int row = range.getTop(); row <= range.getBottom(); row++) {
                    for(int col = range.getLeft(); col <= range.getRight(); col++) {
                        Cell2 cell = table.getCell(row, col);
                        if(cell == null) continue;
                        CellStyle2 oldStyle = table.getStyleRegistry().findByName(cell.getFormula());
                        CellStyle2 newStyle = oldStyle.copy();
                        FontStyle oldFont = table.getFontRegistry().findByName(oldStyle.getFontStyleId());
                        FontStyle newFont = oldFont.copy();
                        newFont.setColor(color);
                        newStyle.setFontStyleId(table.getFontRegistry().internName(newFont));
                        cell.setText(table.getStyleRegistry().internName(newStyle));
                        ListTextSource ts = new ListTextSource();
                        ts.setText(cell.getTextValue());
                        cell.setTextSource(ts);
                        cell.refresh();
                    }
                }
                tableView.refreshRange(tableView.getSelection());
                break;
            case 38:
                backColorText.setBackgroundColor(color);
                CellRange range1 = tableView.getSelection();
                if(range1 == null) return;
                for(int row = range1.getTop(); row <= range1.getBottom(); row++) {
                    for(int col = range1.getLeft(); col <= range1.getRight(); col++) {
                        Cell2 cell = table.getCell(row, col);
                        if(cell == null) continue;
                        CellStyle2 oldStyle = table.getStyleRegistry().findByName(cell.getFormula());
                        CellStyle2 newStyle = oldStyle.copy();
                        newStyle.setBackColor(color);
                        cell.setText(table.getStyleRegistry().internName(newStyle));
                        ListTextSource ts = new ListTextSource();
                        ts.setText(cell.getTextValue());
                        cell.setTextSource(ts);
                        cell.refresh();
                    }
                }
                tableView.refreshRange(tableView.getSelection());
                break;
            case 39:
                lineColorText.setBackgroundColor(color);
                // The border colour goes to removeColumn, the same call loadTable makes with an
                // imported border colour, and invalidate redraws the view.
                table.removeColumn(color);
                tableView.invalidate();
                break;
        }
    }

    /**
     * Reads a workbook from sourceUri off the main thread and, on success, swaps it in as the
     * edited table; onPostExecute then rebinds the view. success is written in doInBackground and
     * read in onPostExecute, a handoff whose visibility across the two threads AsyncTask
     * guarantees.
     */
    private class ImportTask extends AsyncTask {

        /**
         * Set by onActivityResult before execute; importWorkbook opens the workbook from it.
         */
        public Uri sourceUri;

        private CommonProgressDialog progressDialog = null;

        private boolean success = false;

        /**
         * The user cannot cancel this dialog, so it stays until onPostExecute or onCancelled hides
         * it.
         */
        private void showProgress() {
            if(progressDialog == null) {
                progressDialog = new CommonProgressDialog(context);
                progressDialog.setCancelable(false);
                String progressMessage = getString(R.string.program_property_excel_importing);
                progressDialog.setMessage(progressMessage);
            }
            progressDialog.show();
        }

        /**
         * Any exception from dismiss is ignored. The reference is cleared either way, so a later
         * showProgress builds a new dialog.
         */
        private void hideProgress() {
            if(progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                progressDialog = null;
            }
        }

        /**
         * params[0] is the sheet index, and onActivityResult passes 0, so the first sheet is read.
         * A failure to open or load leaves the current table untouched. On success the old table
         * is destroyed before the new one is set on both the field and the controller.
         */
        protected Integer importWorkbook(Integer... params) {
            Workbook book = WorkbookUtils.openWorkbook(context, sourceUri);
            if(book == null) {
                success = false;
                return null;
            }
            int sheetIndex = params[0];

            Sheet2 newTable = loadTable(book, sheetIndex, 5);
            if(newTable == null) {
                success = false;
                return null;
            }
            //替换table
            table.destroy();
            table = newTable;
            controller.setTable(table);

            success = true;
            return null;
        }

        /**
         * Runs on the main thread. On success it resets the border label to 1 and the border
         * swatch to red, then rebinds the view to the new table. A failure only shows a toast.
         */
        protected void onImportFinished(Integer result) {
            hideProgress();
            if(success) {
                lineSizeText.setText("1");
                lineColorText.setBackgroundColor(Color.RED);
                tableView.reset();
                tableView.setTable(table);
                tableView.refresh();
            } else {
                ActivityUtils.showLongToast(context, getString(R.string.program_property_table_excel_import_failed));
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return importWorkbook((Integer[])params);
        }

        @Override
        protected void onCancelled() {
            hideProgress();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            onImportFinished((Integer)result);
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }
    }


    /**
     * Builds a blank table through recreateTable on the background thread, and then clears the
     * selection and rebinds the view on the main thread.
     */
    private class CreateTableTask extends AsyncTask {

        private CommonProgressDialog progressDialog = null;

        /**
         * The 3 by 3 defaults are replaced by addTableListener before execute.
         */
        private int rowCount = 3;

        private int columnCount = 3;

        private void showProgress() {
            if(progressDialog == null) {
                progressDialog = new CommonProgressDialog(context);
                progressDialog.setCancelable(false);
                String progressMessage = getString(R.string.program_property_new_table_message);
                progressDialog.setMessage(progressMessage);
            }
            progressDialog.show();
        }

        private void hideProgress() {
            if(progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                progressDialog = null;
            }
        }

        protected Integer createInBackground(Integer... params) {
            recreateTable(rowCount, columnCount);
            return null;
        }

        /**
         * The selection is cleared before reset and setTable, so no range from the old table
         * carries over to the new one.
         */
        protected void onCreateFinished(Integer result) {
            hideProgress();
            lineSizeText.setText("1");
            lineColorText.setBackgroundColor(Color.RED);
            tableView.setSelection(null);
            tableView.reset();
            tableView.setTable(table);
            tableView.refresh();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return createInBackground((Integer[])params);
        }

        @Override
        protected void onCancelled() {
            hideProgress();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            onCreateFinished((Integer)result);
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }
    }

    /**
     * Writes the table to .xlsx in the background. Mode 0 targets temp.xlsx in the cache directory
     * and shares it afterwards, and mode 1 writes to targetUri. Any other mode writes nothing and
     * shows no message.
     */
    private class ExportTask extends AsyncTask {

        //0: 分享, 1: 保存到指定位置
        public int mode = 0;

        public Uri targetUri = null;

        /**
         * Set in writeWorkbook for mode 0 and read again in onWriteFinished to build the share
         * URI. Every share overwrites the same cache file.
         */
        public File tempFile;

        private CommonProgressDialog progressDialog = null;

        /**
         * Written on the background thread in writeWorkbook and read on the main thread in
         * onWriteFinished.
         */
        private boolean success = false;

        private void showProgress() {
            if(progressDialog == null) {
                progressDialog = new CommonProgressDialog(context);
                progressDialog.setCancelable(false);
                String progressMessage = getString(R.string.program_property_excel_exporting);
                progressDialog.setMessage(progressMessage);
            }
            progressDialog.show();
        }

        private void hideProgress() {
            if(progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                progressDialog = null;
            }
        }

        /**
         * Both building the workbook and writing it run on the background thread. success stays
         * false when buildWorkbook returns null or when the save helper reports false.
         */
        protected Integer writeWorkbook(Integer... params) {
            if(mode == 0) {
                // getContext must not be null here, so the fragment has to stay attached while the
                // task runs.
                tempFile = new File(getContext().getCacheDir(), "temp.xlsx");
                Workbook book = buildWorkbook();
                if(book == null) {
                    success = false;
                    return null;
                }
                //保存结果
                success = WorkbookUtils.saveWorkbookToFile(book, tempFile);
            } else if(mode == 1) {
                Workbook book = buildWorkbook();
                if(book == null) {
                    success = false;
                    return null;
                }
                //保存结果
                success = WorkbookUtils.saveWorkbookToUri(context, book, targetUri);
            }

            return null;
        }

        protected void onWriteFinished(Integer result) {
            hideProgress();
            if(mode == 0) {
                if(success) {
                    // The file is handed out through a share URI from FileHelper rather than as a
                    // file path, and the chooser accepts any content type.
                    Uri fileUri = FileHelper.getShareUri(context, tempFile);
                    new ShareIntentBuilder.Builder(getActivity())
                            .setContentType("*/*")
                            .setShareFileUri(fileUri)
                            .setTitle("Share File")
                            .setRequestCode(shareRequestCode)
                            .build()
                            .share();
                } else {
                    ActivityUtils.showLongToast(context, getString(R.string.program_property_table_excel_import_null));
                }
            } else if(mode == 1) {
                if(success) {
                    ActivityUtils.showLongToast(context, getString(R.string.program_property_excel_save_success));
                } else {
                    ActivityUtils.showLongToast(context, getString(R.string.program_property_excel_save_failed));
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return writeWorkbook((Integer[])params);
        }

        @Override
        protected void onCancelled() {
            hideProgress();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            onWriteFinished((Integer)result);
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }
    }

    /**
     * Returns eight preset colours for the picker, the same array whatever value is passed.
     */
    protected int[] getColorPalette(boolean value) {
        return new int[] {Color.BLACK, Color.RED, Color.GREEN, Color.YELLOW, Color.BLUE, Color.MAGENTA, Color.CYAN, Color.WHITE};
    }

    /**
     * Gives the initial colour for a picker. Id 37 reads the text colour of the selection's
     * top-left cell; without a selection it falls through to default and gives red, because its
     * break sits inside the if. Id 38 gives that cell's background colour, or black without a
     * selection. Id 39 gives the value from getColumnCount, and any other id gives red.
     */
    public int getDefaultColor(int colorId) {
        int color;
        switch (colorId) {
            case 37:
                if(tableView.getSelection() != null) {
                    Cell2 cell = table.getCell(tableView.getSelection().getTop(), tableView.getSelection().getLeft());
                    CellStyle2 style = table.getStyleRegistry().findByName(cell.getFormula());
                    FontStyle font = table.getFontRegistry().findByName(style.getFontStyleId());
                    color = font.getColor();
                    break;
                }
            default:
                color = Color.RED;
                break;
            case 38:
                if(tableView.getSelection() != null) {
                    Cell2 cell = table.getCell(tableView.getSelection().getTop(), tableView.getSelection().getLeft());
                    CellStyle2 style = table.getStyleRegistry().findByName(cell.getFormula());
                    color = style.getBackColor();
                    break;
                }
                color = Color.BLACK;
                break;
            case 39:
                color = table.getColumnCount();
                break;
        }
        return color;
    }

    /**
     * Dismissing a colour picker needs no action, because the swatches change only in
     * onColorSelected.
     */
    @Override
    public void onDialogDismissed(int colorId) {

    }

    /**
     * Asks for confirmation first. On OK, the text of each existing cell in range, or in the whole
     * table when range is null, is replaced by an empty text source. Style names are not touched,
     * so formatting survives the clear.
     */
    public void confirmClearCells(final CellRange range, String message) {
        ConfirmDialog dialog = ConfirmDialog.newInstance(1, message, "");
        dialog.setListener(new ViewConvertListener() {
            @Override
            public void convert(ViewFinder holder, final BaseDialog dialog) {
                holder.setClickListener(R.id.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int top = 0;
                        int bottom = table.getRowCount() - 1;
                        int left = 0;
                        int right = table.getMaxColumn() - 1;
                        if(range != null) {
                            top = range.getTop();
                            bottom = range.getBottom();
                            left = range.getLeft();
                            right = range.getRight();
                        }
                        for(int row = top; row <= bottom; row++) {
                            for(int col = left; col <= right; col++) {
                                Cell2 cell = table.getCell(row, col);
                                if(cell == null) continue;
                                ListTextSource ts = new ListTextSource();
                                ts.setText("");
                                cell.setTextSource(ts);
                                cell.refresh();
                            }
                        }
                        tableView.refresh();
                        dialog.dismiss();
                    }
                });
            }
        }).setShowPosition(0).showDialog(getActivity().getSupportFragmentManager());
    }

    /**
     * 显示颜色选择器
     */
    public void showColorPicker(int colorId, boolean supportTransparent, boolean showPreview, boolean showIndicators, boolean showMoreColors, boolean showColorPalette) {
        // colorId serves as both the dialog id and the fragment tag, and it comes back in
        // onColorSelected to choose the target. The initial colour comes from getDefaultColor and
        // the colour type from the controller's table model.
        ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
                .setShowIndicators(showIndicators)
                .setSupportTransparent(supportTransparent)
                .setShowPreview(showPreview)
                .setShowMoreColors(showMoreColors)
                .setColor(getDefaultColor(colorId))
                .setDialogId(colorId)
                .setPresets(getColorPalette(showColorPalette))
                .setColorType(controller.getTableModel().getColorType())
                .create();
        colorPickerDialog.setColorPickListener(this);
        colorPickerDialog.show(getActivity().getFragmentManager(), "" + colorId);
    }

    /**
     * 显示单元格文本编辑框
     */
    public void editCellText(final Cell2 cell) {
        // Opens with the cell's current text. OK replaces only the text source, leaving the style
        // name as it was, and asks the view to redraw the edited cell.
        TableEditDialog.newInstance(context.getString(R.string.program_property_edit_table_cell), cell.getTextValue().toString()).setListener(new ViewConvertListener() {
            @Override
            public void convert(final ViewFinder viewFinder, final BaseDialog dialog) {
                viewFinder.setClickListener(R.id.btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newText = viewFinder.getText2(R.id.et_edit);
                        ListTextSource ts = new ListTextSource();
                        ts.setText(newText);
                        cell.setTextSource(ts);
                        cell.refresh();
                        tableView.refreshEditedCell();
                        dialog.dismiss();
                    }
                });
            }
        }).setShowPosition(0).showDialog(((FragmentActivity)context).getSupportFragmentManager());
    }

    /**
     * 显示新建表格对话框
     */
    public void showAddTableDialog() {
        // Creates a new dialog on each call; its confirm listener reads the chosen counts through
        // this field.
        if(addTableDialog != null) addTableDialog = null;
        addTableDialog = new AddTableDialog();
        addTableDialog.setContext(context);
        addTableDialog.setMessage(getString(R.string.program_property_add_table));
        addTableDialog.setConfirmListener(addTableListener);
        if(!addTableDialog.isVisible())
            addTableDialog.showOrAdd(getFragmentManager());
    }

    /**
     * Copies the chosen row and column counts into a new CreateTableTask before starting it, then
     * dismisses the dialog and drops the reference.
     */
    AddTableDialog.TableConfirmListener addTableListener = new AddTableDialog.TableConfirmListener() {
        @Override
        public void onConfirm() {
            int row = addTableDialog.getRowCount();
            int col = addTableDialog.getColumnCount();
            CreateTableTask createTableTask = new CreateTableTask();
            createTableTask.rowCount = row;
            createTableTask.columnCount = col;
            createTableTask.execute(new Integer[]{0});
            addTableDialog.dismiss();
            addTableDialog = null;
        }
    };

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. For open, a null URI or a file with no sheet names
        // shows the import-null toast; otherwise an ImportTask reads sheet 0. For save, a null URI
        // is ignored without a message; otherwise an ExportTask writes there in mode 1.
        if(resultCode != Activity.RESULT_OK) return;
        if(requestCode == openRequestCode) {
            Uri fileUri = data.getData();
            if(fileUri == null) {
                ActivityUtils.showLongToast(context, getString(R.string.program_property_table_excel_import_null));
                return;
            }
            List sheetNames = WorkbookUtils.getSheetNames(context, fileUri);
            if(sheetNames.size() == 0) {
                ActivityUtils.showLongToast(context, getString(R.string.program_property_table_excel_import_null));
                return;
            }
            //读取表格
            ImportTask importTask = new ImportTask();
            importTask.sourceUri = fileUri;
            importTask.execute(new Integer[]{0});
        } else if(requestCode == saveRequestCode) {
            Uri fileUri = data.getData();
            if(fileUri == null) return;
            ExportTask exportTask = new ExportTask();
            exportTask.mode = 1;
            exportTask.targetUri = fileUri;
            exportTask.execute(new Integer[]{0});
        }
    }

    @Override
    public void onClick(View view) {
        // The ids 37, 38 and 39 passed to showColorPicker choose text, background and border
        // colour in onColorSelected and getDefaultColor.
        switch (view.getId()) {
            case R.id.property_editor_action_font_layout:
                fontPicker.showBelowAnchor(fontText);
                break;
            case R.id.property_editor_action_size_layout:
                sizePicker.showBelowAnchor(sizeText);
                break;
            case R.id.property_editor_action_color_layout:
                showColorPicker(37, false, false, true, true, false);
                break;
            case R.id.property_editor_action_back_color_layout:
                showColorPicker(38, false, false, true, true, true);
                break;
            case R.id.property_editor_action_bold:
                toggleBold();
                break;
            case R.id.property_editor_action_italic:
                toggleItalic();
                break;
            case R.id.property_editor_action_underline:
                toggleUnderline();
                break;
            case R.id.property_editor_action_left:
                applyHorizontalAlign(ALIGN_LEFT);
                break;
            case R.id.property_editor_action_horizontal_center:
                applyHorizontalAlign(ALIGN_CENTER);
                break;
            case R.id.property_editor_action_right:
                applyHorizontalAlign(ALIGN_RIGHT);
                break;
            case R.id.property_editor_action_top:
                applyVerticalAlign(VERTICAL_TOP);
                break;
            case R.id.property_editor_action_vertical_center:
                applyVerticalAlign(VERTICAL_CENTER);
                break;
            case R.id.property_editor_action_bottom:
                applyVerticalAlign(VERTICAL_BOTTOM);
                break;
            case R.id.property_editor_action_new:
                showAddTableDialog();
                break;
            case R.id.property_editor_action_open:
                openFilePicker();
                break;
            case R.id.property_editor_action_save:
                createSaveFile();
                break;
            case R.id.property_editor_action_share:
                shareExcel();
                break;
            case R.id.property_editor_action_row_insert:
                insertRow();
                break;
            case R.id.property_editor_action_column_insert:
                insertColumn();
                break;
            case R.id.property_editor_action_row_delete:
                deleteSelectedRows();
                break;
            case R.id.property_editor_action_column_delete:
                deleteSelectedColumns();
                break;
            case R.id.property_editor_action_row_extent:
                heightenSelectedRows();
                break;
            case R.id.property_editor_action_column_extent:
                widenSelectedColumns();
                break;
            case R.id.property_editor_action_row_reduce:
                shrinkSelectedRows();
                break;
            case R.id.property_editor_action_column_reduce:
                shrinkSelectedColumns();
                break;
            case R.id.property_editor_action_cell_merge:
                mergeSelectedCells();
                break;
            case R.id.property_editor_action_cell_unmerge:
                unmergeSelectedCells();
                break;
            case R.id.property_editor_action_clear:
                confirmClear();
                break;
            case R.id.property_editor_action_line_color_layout:
                showColorPicker(39, false, false, true, true, true);
                break;
            case R.id.property_editor_action_line_size_layout:
                lineSizePicker.showBelowAnchor(lineSizeText);
                break;
            // OK closes the editor. It is the last case, so it needs no break.
            case R.id.btn_ok:
                closeEditor();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, used here with the wide dialog theme.
        setStyle(0, R.style.FKWideDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // context and app are refreshed on every call. On the first call, cell actions are
        // attached before inflation, which needs bindController to have set table; then the views
        // are bound and wired and the toolbar is built. Later calls detach the kept rootView from
        // its old parent so that it can be returned again.
        context = getContext();
        app = (FkPlayerApp) getActivity().getApplication();
        if(rootView == null) {
            attachCellListeners();
            rootView = inflater.inflate(R.layout.property_table_edit, container, false);
            bindViews();
            setClickListeners();
            initToolbar();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        setShowPosition(4);
        return rootView;
    }

    public void bindController(TableObject controller) {
        // Must be called before the dialog's view is created, because onCreateView,
        // attachCellListeners and initToolbar use both the controller and the table taken from it
        // here.
        this.controller = controller;
        this.table = controller.getTable();
    }
}
