/*
 * Builds and runs a table element on top of the text object. createTable turns the table model's
 * semicolon-separated column widths, row heights and merged ranges, plus a table.json file of
 * styles and cells, into a SheetTable, and keeps it in table. Persistence first runs the base
 * class step and then a table DAO call. start and stop manage a TableExportThread, whose state
 * isFinished and isStopped report. createTable reads tableModel and casts context to an Activity
 * whose application is FkPlayerApp, and it fills columnWidths, rowHeights and fontModels before it
 * reads them.
 */
package com.fk189.fkplayer.control;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import app.database.FkTableDao;
import app.table.SheetTable;
import app.table.TableCell;
import app.util.FileHelper;
import app.util.StringUtils;

import com.fk189.fkplayer.constant.FkPlayerApp;
import com.fk189.fkplayer.model.CellModel;
import com.fk189.fkplayer.model.CellStyleModel;
import com.fk189.fkplayer.model.FontModel;
import com.fk189.fkplayer.model.TableFileModel;
import com.fk189.fkplayer.model.TableModel;

import com.google.gson.Gson;

import spreadsheet.grid.CellRange;
import spreadsheet.grid.ListTextSource;
import spreadsheet.grid.Sheet2;
import spreadsheet.style.CellStyle2;
import spreadsheet.style.FontStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TableObject extends TextObject
{
    /**
     * Static, so every instance shares it, and each createTable call replaces it with a new Gson.
     */
    public static Gson gson;

    private TableModel tableModel = null;
    private Sheet2 table = null;
    /**
     * Within this class only setModified changes it.
     */
    private boolean modified = false;
    /**
     * Raw lists of boxed Integers, one per column or row, filled by initColumnWidths and
     * initRowHeights and cast back to Integer when read.
     */
    private List columnWidths = new ArrayList();
    private List rowHeights = new ArrayList();
    /**
     * createTable replaces this with the application's current font list, which findFontById then
     * searches.
     */
    private List fontModels = new ArrayList();

    private String tableJsonPath = "";
    /**
     * Built once from the data directory and cached, and built again whenever the cached value is
     * null or empty.
     */
    public String getTableJsonPath()
    {
        if(StringUtils.isNullOrEmpty(tableJsonPath))
        {
            tableJsonPath = getDataDir() + File.separator + "table.json";
        }
        return tableJsonPath;
    }

    public Sheet2 getTable()
    {
        return table;
    }

    public TableModel getTableModel()
    {
        return tableModel;
    }

    public boolean isModified()
    {
        return modified;
    }

    /**
     * Linear search by font ID. When nothing matches, a new FontModel is returned instead of null,
     * so callers can read its fields without a check. A null fontID throws once the list is
     * non-empty.
     */
    private FontModel findFontById(String fontID)
    {
        for(int i = 0; i < fontModels.size(); i ++)
        {
            if(fontID.equals(((FontModel)fontModels.get(i)).getFontID()))
            {
                return (FontModel)fontModels.get(i);
            }
        }

        return new FontModel();
    }

    /**
     * For a new table or an empty stored string it adds columnCount widths of 40. Otherwise it
     * parses the stored string for tableModel.getColumnCount() entries and pads any missing ones
     * with 40, so "60;80" with 3 columns gives [60, 80, 40]. Extra items are ignored, and a
     * non-numeric item throws NumberFormatException.
     */
    public void initColumnWidths(boolean isNew, int columnCount)
    {
        columnWidths.clear();

        int defaultWidth = 40; // 默认值

        int i;
        String[] items;

        if(isNew)
        {
            for(i = 0; i < columnCount; i ++)
            {
                columnWidths.add(defaultWidth);
            }
            return;
        }

        if(StringUtils.isNullOrEmpty(tableModel.getColumnWidths()))
        {
            for(i = 0; i < columnCount; i ++)
            {
                columnWidths.add(defaultWidth);
            }
            return;
        }

        items = tableModel.getColumnWidths().split(";");
        for(i = 0; i < tableModel.getColumnCount(); i ++)
        {
            if(i < items.length)
            {
                columnWidths.add(Integer.parseInt(items[i]));
            }
            else
            {
                columnWidths.add(defaultWidth);
            }
        }
    }

    /**
     * Works like initColumnWidths with a default of 20. For example, stored "30" with 3 rows gives
     * [30, 20, 20]. The parsed path counts rows with tableModel.getRowCount() rather than the
     * argument.
     */
    public void initRowHeights(boolean isNew, int rowCount)
    {
        rowHeights.clear();

        int defaultHeight = 20; // 默认值

        int i;
        String[] items;

        if(isNew)
        {
            for(i = 0; i < rowCount; i ++)
            {
                rowHeights.add(defaultHeight);
            }

            return;
        }

        if(StringUtils.isNullOrEmpty(tableModel.getRowHeights()))
        {
            for(i = 0; i < rowCount; i ++)
            {
                rowHeights.add(defaultHeight);
            }
            return;
        }

        items = tableModel.getRowHeights().split(";");
        for(i = 0; i < tableModel.getRowCount(); i ++)
        {
            if(i < items.length)
            {
                rowHeights.add(Integer.parseInt(items[i]));
            }
            else
            {
                rowHeights.add(defaultHeight); // 默认值
            }
        }
    }

    /**
     * Widths and heights are set up first because the loops below index them. end is passed
     * straight to the SheetTable constructor.
     */
    public Sheet2 createTable(int end)
    {
        initColumnWidths(false, tableModel.getColumnCount());
        initRowHeights(false, tableModel.getRowCount());

        gson = new Gson();

        List<CellStyleModel> styleModelList = new ArrayList<CellStyleModel>();
        List<CellModel> cellModelList = new ArrayList<CellModel>();
        // If no JSON is stored, one default style and rows × columns blank cells are used, so a
        // 3×4 table gets 12 CellModels.
        String styleData = FileHelper.readTextFile(getTableJsonPath(), "");
        if(!StringUtils.isNullOrEmpty(styleData))
        {
            TableFileModel tableFileModel = gson.fromJson(styleData, TableFileModel.class);
            styleModelList = tableFileModel.getStyleList();
            cellModelList = tableFileModel.getCellList();
        }
        else
        {
            styleModelList.add(new CellStyleModel());// 默认样式

            int cellCount = tableModel.getRowCount() * tableModel.getColumnCount();
            for(int i = 0; i < cellCount; i ++)
            {
                cellModelList.add(new CellModel());
            }
        }

        SheetTable sheetTable = new SheetTable(context, end);

        // 设置table行列数
        sheetTable.setRowCount2(tableModel.getRowCount());
        sheetTable.setColumnCount2(tableModel.getColumnCount());

        // 调整列宽
        for(int i = 0; i < sheetTable.getMaxColumn(); i ++)
        {
            // columnWidths needs at least getMaxColumn() entries, or get throws
            // IndexOutOfBoundsException.
            sheetTable.setColumnWidth(i, (Integer)columnWidths.get(i));
        }

        // 调整行高
        for(int i = 0; i < sheetTable.getFrozenColumns(); i ++)
        {
            sheetTable.scrollTo(i, (Integer)rowHeights.get(i));
        }

        // 恢复合并单元格
        if(!StringUtils.isNullOrEmpty(tableModel.getMergedCells()))
        {
            int i;
            // Each ";"-separated item is read as row1,col1,row2,col2. For "0,0,1,2;3,3" only the
            // first range is merged, because the second has fewer than four parts.
            String[] strItems = tableModel.getMergedCells().split(";");
            for(i = 0; i < strItems.length; i ++)
            {
                String[] strSubItems = strItems[i].split(",");
                if(strSubItems.length >= 4)
                {
                    // A non-numeric field makes this range be dropped silently while the remaining
                    // ranges still load, and fields after the fourth are ignored.
                    try
                    {
                        int row1, col1, row2, col2;
                        row1 = Integer.parseInt(strSubItems[0]);
                        col1 = Integer.parseInt(strSubItems[1]);
                        row2 = Integer.parseInt(strSubItems[2]);
                        col2 = Integer.parseInt(strSubItems[3]);
                        sheetTable.addMergedRange(new CellRange(row1 , col1, row2, col2));
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        }

        // 隐藏lineColor
        sheetTable.removeColumn(tableModel.getLineColor());

        // 隐藏lineSize
        sheetTable.hideColumn(tableModel.getLineSize());

        // 初始化样式
        FkPlayerApp app = (FkPlayerApp)((Activity)context).getApplication();
        // Fonts must be loaded before the style loop, because findFontById searches this list.
        fontModels = app.getCurrentFontModelList();
        for(int i = 0; i < styleModelList.size(); i ++)
        {
            CellStyleModel cellStyleModel = styleModelList.get(i);

            // The CellStyle2 refers to its font through the key that internName returns, not the
            // FontStyle object. An unknown font ID falls back to an empty FontModel.
            FontStyle fontStyle = FontStyle.create(context, cellStyleModel.getFID());
            FontModel fontModel = findFontById(cellStyleModel.getFontID());
            fontStyle.setFontId(fontModel.getFontID());
            fontStyle.setFontName(fontModel.getFontName());
            fontStyle.setTypeface(app.getTypeface(context, fontModel));
            fontStyle.setFontSize(cellStyleModel.getFontSize());
            fontStyle.setColor(cellStyleModel.getColor());
            fontStyle.setStyle(cellStyleModel.getStyle());
            fontStyle.setUnderline(cellStyleModel.getUnderline());

            String fontKey = sheetTable.getFontRegistry().internName(fontStyle);

            CellStyle2 cellStyle = new CellStyle2(cellStyleModel.getID());
            cellStyle.setBackColor(cellStyleModel.getBackColor());
            cellStyle.setAlign(cellStyleModel.getAlign());
            cellStyle.setVAlign(cellStyleModel.getVAlign());
            cellStyle.setFontStyleId(fontKey);

            sheetTable.getStyleRegistry().addName(cellStyle);
        }

        // 初始化单元格
        for(int i = 0; i < sheetTable.getFrozenColumns(); i ++)
        {
            for(int j = 0; j < sheetTable.getMaxColumn(); j ++)
            {
                // Cells are stored row-major, so with 4 columns row 2, column 1 is at index 2 × 4
                // + 1 = 9. The list must be long enough, or get throws IndexOutOfBoundsException.
                CellModel cellModel = cellModelList.get(i * sheetTable.getMaxColumn() + j);

                TableCell cell = new TableCell(sheetTable);
                ListTextSource listTextSource = new ListTextSource();
                if(cellModel.getStyleID().equals(""))
                {
                    cell.setText(sheetTable.getName());
                }
                else
                {
                     cell.setText(cellModel.getStyleID());
                }
                // The cell's content comes from CellModel.getText through a ListTextSource.
                listTextSource.setText(cellModel.getText());
                cell.setTextSource(listTextSource);

                sheetTable.putLinkedCell(cell, i, j);
            }
        }

        // Kept so that getTable returns the sheet built last.
        table = sheetTable;

        return sheetTable;
    }

    /**
     * The same model object goes to the base class and to tableModel, so edits made through either
     * are seen by both.
     */
    public TableObject(Context context, TableModel tableObjModel)
    {
        super(context, tableObjModel);

        tableModel = tableObjModel;
    }

    /**
     * If the base insert fails, it returns false without touching the table DAO. Otherwise it
     * returns true only when the DAO call reports at least one row.
     */
    @Override
    public boolean insert(SQLiteDatabase db)
    {
        if(!super.insert(db))
        {
            return false;
        }

        FkTableDao tableDao = new FkTableDao(db);
        return tableDao.update(tableModel) > 0;
    }

    /**
     * If the base update fails, it returns false at once. Otherwise the result depends on the DAO
     * call affecting at least one row.
     */
    @Override
    public boolean update(SQLiteDatabase db)
    {
        if(!super.update(db))
        {
            return false;
        }

        FkTableDao tableDao = new FkTableDao(db);
        return tableDao.insert(tableModel) > 0;
    }

    /**
     * The base row is deleted first, and only then is the table row deleted. The result is true
     * only if both steps succeed.
     */
    @Override
    public boolean delete(SQLiteDatabase db)
    {
        if(!super.delete(db))
        {
            return false;
        }

        FkTableDao tableDao = new FkTableDao(db);
        return tableDao.delete(tableModel) > 0;
    }

    public void setTable(Sheet2 table)
    {
        this.table = table;
    }

    public void setModified(boolean isModified)
    {
        modified = isModified;
    }

    /**
     * Stays null until start is called. While it is null, isFinished and isStopped both return
     * true.
     */
    private TableExportThread loadThread = null;

    @Override
    public boolean isFinished()
    {
        if(loadThread != null)
        {
            return loadThread.isFinished();
        }
        return true;
    }

    @Override
    public boolean isStopped()
    {
        if(loadThread != null)
        {
            return loadThread.isStopped();
        }
        return true;
    }


    @Override
    public void updateLayout(SQLiteDatabase db, Point parentSize, int offsetX, int offsetY)
    {
        super.updateLayout(db, parentSize, offsetX, offsetY);

        setRotation(tableModel.getImageNum());

        // The inherited needsResize flag is cleared after the base layout has run.
        if(needsResize)
        {
            needsResize = false;
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int width, int height, boolean isPreview)
    {
        // Preview draws nothing. Otherwise drawing goes to the base text effect with the inherited
        // scale.
        if(isPreview) return;

        super.drawTextEffect(scale, canvas, paint, width, height, isPreview);
    }

    @Override
    public void start()
    {
        // Each call creates a new thread and points loadThread at it. setStopped(false) runs
        // before start, so the thread begins in the running state.
        loadThread = new TableExportThread(this);
        loadThread.setStopped(false);
        loadThread.start();
    }

    @Override
    public void stop(boolean isNeedJoin)
    {
        if(loadThread != null)
        {
            // If no thread was started, stop does nothing. An exception from join, such as an
            // interruption, is swallowed, so the caller cannot tell that the join failed.
            try
            {
                loadThread.setStopped(true);
                if(isNeedJoin)
                    loadThread.join();
            }catch(Exception ex)
            {
            }
        }
    }
}
