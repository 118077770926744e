/*
 * Bitmap and resource-file helpers: random colors drawn from a small palette with exclusions,
 * bitmaps or streams loaded from assets or file paths, and resource ids mapped to folders under
 * the app's files directory. It also saves and loads numbered PNG pages, pads and masks bitmaps,
 * and checks material names and device serials. pickRandomColor and pickRandomColorExcluding both
 * draw from buildColorList, and saveBitmap and loadBitmapFile share the naming scheme
 * dir/name+page.png. Most methods catch exceptions and return null, false or an empty value, so
 * callers must check their results.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class BitmapUtils extends BitmapUtils2 {
    /**
     * Redraws until the pick differs from excludingColor, which ends once the list holds at least
     * two distinct colors. A one-color list returns that color even if it is the excluded one.
     */
    public static int pickRandomColorExcluding(boolean enable,
                                               long color1, long color2,
                                               byte theme, long excludingColor) {
        List colorList = buildColorList(enable, color1, color2, theme);
        if (colorList.size() == 0) {
            return Color.RED;
        }

        int color = Color.RED;
        if (colorList.size() > 1) {
            color = pickRandomItem(colorList);
            // The int color is sign-extended when widened, so red matches only when excludingColor
            // is passed as -65536, not as 0xFFFF0000L; the comparisons in buildColorList work the
            // same way.
            while (excludingColor == (long)color) {
                color = pickRandomItem(colorList);
            }
        } else {
            color = (int)colorList.get(0);
        }

        return color;
    }

    public static int pickRandomColor(boolean enable,
                                      long color1, long color2,
                                      byte theme) {
        List colorList = buildColorList(enable, color1, color2, theme);
        if (colorList.size() == 0) {
            return Color.RED;
        }

        int color = Color.RED;
        if (colorList.size() > 1) {
            color = pickRandomItem(colorList);
        } else {
            color = (int)colorList.get(0);
        }

        return color;
    }

    private static int pickRandomItem(List colorList) {
        // A new Random for each call picks a uniform index from 0 to size - 1.
        Random random = new Random();
        int offset = random.nextInt(colorList.size());
        return (int)colorList.get(offset);
    }

    // Theme 4 offers seven colors, all others red, green and yellow;
    // color2 is always left out, color1 only when enabled.
    public static List buildColorList(boolean enable,
                                      long color1, long color2,
                                      byte theme) {
        // Example: theme 0, enable true, color1 GREEN and color2 RED give only YELLOW. With enable
        // false the same call gives GREEN and YELLOW, because color1 is then ignored.
        List colorList = new ArrayList();
        switch (theme) {
            // Each color goes through the same two checks in a fixed order (red, green, yellow,
            // blue, magenta, cyan, white), and that order is also the order of the list.
            case 4:
                if (color2 != Color.RED) {
                    if ((enable) && (color1 != Color.RED)) {
                        colorList.add(Color.RED);
                    } else if (!enable) {
                        colorList.add(Color.RED);
                    }
                }

                if (color2 != Color.GREEN) {
                    if ((enable) && (color1 != Color.GREEN)) {
                        colorList.add(Color.GREEN);
                    } else if (!enable) {
                        colorList.add(Color.GREEN);
                    }
                }

                if (color2 != Color.YELLOW) {
                    if ((enable) && (color1 != Color.YELLOW)) {
                        colorList.add(Color.YELLOW);
                    } else if (!enable) {
                        colorList.add(Color.YELLOW);
                    }
                }

                if (color2 != Color.BLUE) {
                    if ((enable) && (color1 != Color.BLUE)) {
                        colorList.add(Color.BLUE);
                    } else if (!enable) {
                        colorList.add(Color.BLUE);
                    }
                }

                if (color2 != Color.MAGENTA) {
                    if ((enable) && (color1 != Color.MAGENTA)) {
                        colorList.add(Color.MAGENTA);
                    } else if (!enable) {
                        colorList.add(Color.MAGENTA);
                    }
                }

                if (color2 != Color.CYAN) {
                    if ((enable) && (color1 != Color.CYAN)) {
                        colorList.add(Color.CYAN);
                    } else if (!enable) {
                        colorList.add(Color.CYAN);
                    }
                }

                if (color2 != Color.WHITE) {
                    if ((enable) && (color1 != Color.WHITE)) {
                        colorList.add(Color.WHITE);
                    } else if (!enable) {
                        colorList.add(Color.WHITE);
                    }
                }
                break;

            // Every theme value other than 4, negatives included, uses only the first three
            // colors.
            default:
                if (color2 != Color.RED) {
                    if ((enable) && (color1 != Color.RED)) {
                        colorList.add(Color.RED);
                    } else if (!enable) {
                        colorList.add(Color.RED);
                    }
                }

                if (color2 != Color.GREEN) {
                    if ((enable) && (color1 != Color.GREEN)) {
                        colorList.add(Color.GREEN);
                    } else if (!enable) {
                        colorList.add(Color.GREEN);
                    }
                }

                if (color2 != Color.YELLOW) {
                    if ((enable) && (color1 != Color.YELLOW)) {
                        colorList.add(Color.YELLOW);
                    } else if (!enable) {
                        colorList.add(Color.YELLOW);
                    }
                }
        }

        return colorList;
    }

    public static Bitmap loadBitmap(String fileName, Context context, int fileType) {
        Bitmap bitmap = null;
        try {
            // Type 0 reads fileName from the app's assets, while 1 and 2 both pass it as a path to
            // BitmapUtils2.decodeIfExists. Any other type, or any exception such as a missing
            // asset, yields null.
            switch (fileType) {
                case 0:
                    // asset
                    InputStream inputStream = context.getResources().getAssets().open(fileName);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    break;

                case 1:
                    // 内部文件
                case 2:
                    // 外部文件
                    bitmap = BitmapUtils2.decodeIfExists(fileName);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {

        }

        return bitmap;
    }

    public static InputStream openStream(String fileName, Context context, int fileType) {
        InputStream inputStream = null;
        try {
            // The caller owns the returned stream and must close it. It is null for an unknown
            // type or when opening fails, for example on a missing file.
            switch (fileType) {
                case 0:
                    // asset
                    inputStream = context.getResources().getAssets().open(fileName);
                    break;

                case 1:
                    // 内部文件
                case 2:
                    // 外部文件
                    File file = new File(fileName);
                    inputStream = new FileInputStream(file);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {

        }

        return inputStream;
    }

    public static String getFilesPath(Context context, String justFileName) {
        // Joins the app's private files directory and the given name with the platform separator.
        return context.getFilesDir().getAbsolutePath() + File.separator + justFileName;
    }

    // The first two letters of the id select the resource folder.
    public static String getResourcePath(String id, Context context) {
        // Null, empty or one-character ids return an empty string.
        if ((StringUtils.isNullOrEmpty(id)) || (id.length() < 2)) {
            return "";
        }

        // Only the prefix is upper-cased for matching, so "sp12" and "SP12" both select
        // res/picture, while the id keeps its case in the path: filesDir/res/picture/sp12.
        String idType = id.substring(0, 2).toUpperCase();

        String fullPath = context.getFilesDir().getAbsolutePath() + File.separator;

        switch (idType) {
            case "SC":
                // 动态效果
                fullPath += "res/texteffect" + File.separator + id;
                break;

            case "SL":
                // 动态时钟
                fullPath += "res/clock" + File.separator + id;
                break;

            case "SM":
                // 语音
                fullPath += "res/music" + File.separator + id;
                break;

            case "SP":
                // 图片：
                fullPath += "res/picture" + File.separator + id;
                break;

            case "SR":
                // 屏边框：
                fullPath += "res/border" + File.separator + id;
                break;

            case "SW":
                // 天气：
                fullPath += "res/weather" + File.separator + id;
                break;

            case "SF":
                // 屏前景
                fullPath += "res/foreground" + File.separator + id;
                break;

            case "SB":
                // 屏背景
                fullPath += "res/background" + File.separator + id;
                break;

            // An unknown prefix returns just the files directory followed by a separator, not an
            // empty string.
            default:
                break;
        }

        return fullPath;
    }

    public static boolean isAlphanumeric(String str)   {
        boolean isDigit = false;
        boolean isLetter = false;

        // Returns true only when str holds at least one ASCII digit and at least one ASCII letter.
        // Other characters are ignored and the loop stops once both have been seen: "ab1" gives
        // true, while "abc" or "" gives false.
        for (int i = 0; i < str.length(); i++) {
            String keyword = str.substring(i, i + 1);
            if ("0123456789".indexOf(keyword) >= 0) {
                isDigit = true;
                if (isLetter) {
                    break;
                }
            } else if ("qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM".indexOf(keyword) >= 0) {
                isLetter = true;
                if (isDigit) {
                    break;
                }
            }
        }
        return (isDigit && isLetter);
    }

    public static boolean isUnlocked(Context context, String materialName) {
        String registerInfo = FileHelper.getRegisterInfo(context);
        // A registration string equal to the fixed value unlocks every material. Otherwise a
        // material counts as unlocked only when its name mixes digits and letters.
        if (registerInfo.equals("1892468")) {
            return true;
        } else {
            return isAlphanumeric(materialName);
        }
    }

    public static boolean isLocalOrKnownDevice(String serimalNo) {
        // With no serial, the result depends on the device's IP address containing a fixed prefix;
        // a null or empty address gives false.
        if (StringUtils.isNullOrEmpty(serimalNo)) {
            String wifiName = NetworkUtils.getIpAddress();
            if ((StringUtils.isNullOrEmpty(wifiName))
                    || (!wifiName.contains("10.189.189"))) {
                return false;
            }
        } else {
            // A serial of three or more characters is accepted only when its first three
            // characters, upper-cased, equal "FK-". So "fk-01" passes, while "FK" and "XY-01"
            // fail.
            if (serimalNo.length() <= 2) {
                return false;
            }
            String prefix = serimalNo.substring(0, 3).toUpperCase();
            if (!prefix.equals("FK-")) {
                return false;
            }
        }

        return true;
    }

    public static final boolean saveBitmap(String saveDir, Bitmap bitmap, String fileName, int page) {
        boolean bRet = false;

        FileOutputStream fos = null;
        try {
            // Only saves when more than 50 MB are free.
            if (StorageUtils.getAvailableExternalBytes() > 52428800L) {
                // For example, saveDir "/d", fileName "shot" and page 3 give /d/shot3.png; any old
                // file at that path is deleted before writing.
                File bitmapFile = new File(saveDir
                        + File.separator
                        + fileName
                        + page
                        + ".png");
                bitmapFile.delete();

                File dirFile = new File(saveDir);
                if (!dirFile.exists()) {
                    // The folder is created before the stream opens, since FileOutputStream fails
                    // when the parent directory is missing.
                    dirFile.mkdirs();
                }

                fos = new FileOutputStream(bitmapFile);
                // PNG is lossless and ignores the quality argument.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                bRet = true;
            }
        } catch (Exception e) {

        } finally {
            if (null != fos) {
                try {
                    // Flushing and closing run even after an exception; if either fails, the
                    // result becomes false.
                    fos.flush();
                    fos.close();
                } catch(Exception e) {
                    bRet = false;
                }
            }
        }

        return bRet;
    }

    public static final Bitmap loadBitmapFile(String filePath, String fileName, int page, int scale) {
        Bitmap bitmap = null;
        try {
            // This builds the same name as saveBitmap, so a page saved with a given name and page
            // number reloads with the same arguments.
            String fullPath = filePath
                    + File.separator
                    + fileName
                    + page
                    + ".png";

            File bitmapFile = new File(fullPath);
            if (bitmapFile.exists()) {
                try (FileInputStream fis = new FileInputStream(fullPath)) {
                    // A scale above 1 passes the decoded bitmap to BitmapUtils2.scaleBy, while 0,
                    // 1 or negative values return the bitmap as stored. The try-with-resources
                    // block closes the stream in both cases.
                    if (scale > 1) {
                        Bitmap decoded = BitmapFactory.decodeStream(fis);
                        bitmap = BitmapUtils2.scaleBy(decoded, scale);
                    } else {
                        bitmap = BitmapFactory.decodeStream(fis);
                    }
                }
            }
        } catch (Exception e) {
        }

        return bitmap;
    }

    /** Draws bitmap at the top left of a transparent width x height canvas (padding on the right and bottom). */
    public static Bitmap extendBitmap(Bitmap bitmap, int width, int height) {
        // A new ARGB_8888 bitmap starts fully transparent. A source larger than width x height is
        // clipped at the right and bottom.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(result).drawBitmap(bitmap, 0, 0, null);
        return result;
    }

    /** Fills the opaque parts of bitmap with the effect picture, scaled to the bitmap's size. */
    public static Bitmap combine(Bitmap effect, Bitmap bitmap) {
        // scaleToSize is called only when either dimension differs.
        if (effect.getWidth() != bitmap.getWidth() || effect.getHeight() != bitmap.getHeight()) {
            effect = scaleToSize(effect, bitmap.getWidth(), bitmap.getHeight());
        }
        return applyMask(effect, bitmap);
    }
}
