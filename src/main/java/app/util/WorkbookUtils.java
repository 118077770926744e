/*
 * Helpers around Apache POI for spreadsheets. They open .xls and .et files as HSSF and .xlsx files
 * as XSSF from a content Uri, list sheet names, read a cell as a plain value, convert POI colors
 * to and from packed 0xAARRGGBB ints, and write a workbook to a Uri or File. The color readers
 * take pColor as the fallback returned whenever no RGB can be found. Most failures come back as
 * null, false, an empty list or that fallback.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Color;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public abstract class WorkbookUtils {
    public static int getColorRgb(Color color, int pColor) {
        int r;
        int g;
        int b;

        if (color instanceof XSSFColor) {
            XSSFColor xfColor = (XSSFColor)color;

            byte[] bColor = xfColor.getRGB();
            if (bColor == null)
                return pColor;

            r = bColor[0];
            g = bColor[1];
            b = bColor[2];

            // Each OR sets every bit outside that channel's byte to 1, so the two ANDs keep just
            // the three channel bytes plus alpha 0xFF, which also cancels the sign extension of
            // negative bytes; e.g. RGB bytes 0x12, 0x34, 0x56 give 0xFF123456.
            r <<= 16;
            r |= 0xff00ffff;
            g <<= 8;
            g |= 0xffff00ff;
            b |= 0xffffff00;

            r &= g;
            r &= b;
            return r;
        }
        else {
            // A null color, an automatic color or any other Color type falls through to pColor.
            if (!(color instanceof HSSFColor) || (color instanceof HSSFColor.AUTOMATIC))
                return pColor;

            HSSFColor fColor = (HSSFColor)color;

            short[] bColor = fColor.getTriplet();
            if (bColor == null)
                return pColor;

            // The triplet values are packed the same way as the XSSF bytes above.
            r = bColor[0];
            g = bColor[1];
            b = bColor[2];

            r <<= 16;
            r |= 0xff00ffff;
            g <<= 8;
            g |= 0xffff00ff;
            b |= 0xffffff00;

            r &= g;
            r &= b;
            return r;
        }
    }

    /**
     * Returns a String for text, numeric and most formula cells, a Date for date-formatted
     * formulas, a Boolean for boolean cells, and "" for null, blank, error or unreadable cells, so
     * callers must check the type.
     */
    public static Object getCellValue(Cell cell) {
        Object value = "";
        if (cell == null)
            return value;

        switch (cell.getCellType()) {
            case Cell.CELL_TYPE_NUMERIC:
                // Switching the cell to string type changes the cell in the workbook too, not just
                // the value read here.
                cell.setCellType(Cell.CELL_TYPE_STRING);
                String strCell = cell.getStringCellValue();
                // Text containing a dot is reparsed through Double to normalize it, e.g. "3.50"
                // becomes "3.5"; text without a dot, such as "12", is only trimmed.
                if(strCell.indexOf( "." ) > -1){
                    strCell = String.valueOf(new Double(strCell)).trim();
                }else{
                    strCell = strCell.trim();
                }
                value = strCell;
                break;
            case Cell.CELL_TYPE_STRING:
                value = cell.getRichStringCellValue().getString();
                break;
            case Cell.CELL_TYPE_FORMULA:
                try{
                    if (DateUtil.isCellDateFormatted(cell)) {
                        value = cell.getDateCellValue();
                    } else {
                        cell.setCellType(Cell.CELL_TYPE_STRING);
                        String temp = cell.getStringCellValue();
                        if(temp.indexOf( "." ) > -1){
                            temp = String.valueOf(new Double(temp)).trim();
                        }else{
                            temp = temp.trim();
                        }
                        value = temp;
                    }
                } catch (Exception e) {
                    // Any failure while reading a formula result yields an empty string.
                    value = "";
                }
                break;
            case Cell.CELL_TYPE_BLANK:
                value = "";
                break;
            case Cell.CELL_TYPE_BOOLEAN:
                value = cell.getBooleanCellValue();
                break;
            case Cell.CELL_TYPE_ERROR:
                value = "";
                break;
            default:
                value = "";
        }
        return value;
    }

    /**
     * Only HSSF workbooks have a custom palette here; any other workbook type, an unknown index or
     * a missing triplet returns pColor.
     */
    public static int getCustomPaletteColor(Workbook workbook, short index, int pColor) {
        int r;
        int g;
        int b;

        if (!(workbook instanceof HSSFWorkbook))
            return pColor;

        HSSFWorkbook wb = (HSSFWorkbook)workbook;
        HSSFPalette palette = wb.getCustomPalette();

        HSSFColor fColor = palette.getColor(index);
        if (fColor == null)
            return pColor;

        short[] bColor = fColor.getTriplet();
        if (bColor == null)
            return pColor;

        r = bColor[0];
        g = bColor[1];
        b = bColor[2];

        r <<= 16;
        r |= 0xff00ffff;
        g <<= 8;
        g |= 0xffff00ff;
        b |= 0xffffff00;
        r &= g;
        r &= b;
        return r;
    }

    public static int getXssfColorRgb(XSSFColor color, int pColor) {
        int r;
        int g;
        int b;

        if (color == null)
            return pColor;

        byte[] bColor = color.getRGB();
        if (bColor == null)
            return pColor;

        r = bColor[0];
        g = bColor[1];
        b = bColor[2];

        r <<= 16;
        r |= 0xff00ffff;
        g <<= 8;
        g |= 0xffff00ff;
        b |= 0xffffff00;
        r &= g;
        r &= b;
        return r;
    }

    /**
     * The extension check is case-sensitive, so a path ending ".XLSX" gives an empty list;
     * lastIndexOf below always finds the dot because the check passed.
     */
    public static List getSheetNames(Context context, Uri uri) {
        String fileName = FileHelper.getPathFromUri(context, uri);
        List sheetNames = new ArrayList();
        if (fileName == null) {
            return sheetNames;
        }

        if(!(fileName.endsWith(".xls") || fileName.endsWith(".xlsx") || fileName.endsWith(".et"))) {
            return sheetNames;
        }

        String preffix = fileName.substring(fileName.lastIndexOf("."));

        // Any exception while opening or parsing ends the loop and returns the names gathered so
        // far, possibly none.
        try {
            Workbook workbook = null;
            InputStream is = context.getContentResolver().openInputStream(uri);
            if(".xls".equals(preffix) || ".et".equals(preffix)) {
                workbook = new HSSFWorkbook(is);
            }
            else if(".xlsx".equals(preffix)) {
                workbook = new XSSFWorkbook(is);
            }
            if(workbook != null) {
                for(int i = 0; i < workbook.getNumberOfSheets(); i++) {
                    String sheetName = workbook.getSheetName(i);
                    sheetNames.add(sheetName);
                }
            }
        }
        catch(Exception e) {
        }
        return sheetNames;
    }

    /**
     * Uses the same extension rules as getSheetNames; returns null for a missing path, another
     * extension or any exception while parsing.
     */
    public static Workbook openWorkbook(Context context, Uri uri) {
        Workbook workbook = null;
        String fileName = FileHelper.getPathFromUri(context, uri);
        if (fileName == null) {
            return null;
        }

        if(!(fileName.endsWith(".xls") || fileName.endsWith(".xlsx") || fileName.endsWith(".et"))) {
            return null;
        }

        String preffix = fileName.substring(fileName.lastIndexOf("."));

        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            if(".xls".equals(preffix) || ".et".equals(preffix)) {
                workbook = new HSSFWorkbook(is);
            }
            else if(".xlsx".equals(preffix)) {
                workbook = new XSSFWorkbook(is);
            }
        }
        catch(Exception e) {
        }
        return workbook;
    }

    /**
     * Alpha is dropped and each channel keeps its low eight bits, e.g. 0xFF336699 gives bytes
     * 0x33, 0x66, 0x99; channel values above 0x7F are stored as negative bytes.
     */
    public static XSSFColor createXssfColor(int pColor) {
        byte[] bColor = new byte[3];
        bColor[0] = (byte)((pColor & 0x00ff0000) >> 16);
        bColor[1] = (byte)((pColor & 0x0000ff00) >> 8);
        bColor[2] = (byte)((pColor & 0x000000ff));

        XSSFColor color = new XSSFColor();
        color.setRGB(bColor);
        return color;
    }

    /**
     * Returns true only when write, flush and close all finish; any exception prints a stack trace
     * and returns false.
     */
    public static boolean saveWorkbookToUri(Context context, Workbook workbook, Uri uri) {
        try {
            OutputStream os = context.getContentResolver().openOutputStream(uri);
            workbook.write(os);
            os.flush();
            os.close();
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveWorkbookToFile(Workbook workbook, File file) {
        try {
            // FileOutputStream replaces any existing content of the file before the workbook is
            // written.
            OutputStream os = new FileOutputStream(file);
            workbook.write(os);
            os.flush();
            os.close();
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
