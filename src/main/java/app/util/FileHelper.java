/*
 * Collects static file helpers for an Android app on top of Commons IO FileUtils: resolving
 * content and file URIs to paths, reading and writing small UTF-8 text files, copying assets,
 * downloading over HTTP, deleting and measuring directory trees, and building share URIs. Most
 * settings accessors come in pairs that use the same file name under the app's private files
 * directory. The setter writes through writeTextFile, and the getter reads through readTextFile
 * with a fixed default, so a missing or unreadable file yields that default. All state lives in
 * those files, because the class has no fields and is used only through its static methods.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Extending FileUtils makes the Commons IO static helpers callable through FileHelper as well; the
 * class is abstract and keeps no instance state.
 */
public abstract class FileHelper extends org.apache.commons.io.FileUtils {

    /// <summary>
    /// ファイルのパスを取得する。
    /// </summary>
    /// <param name="context">コンテキスト。</param>
    /// <param name="uri">ファイルのURI。</param>
    /// <returns>ファイルのパス。</returns>
    public static final String getPathFromUri(Context context, Uri uri) {
        // A null URI yields an empty string rather than null, so callers can test the result with
        // isNullOrEmpty.
        if (uri == null) {
            return "";
        }
        String filePath = uri.toString();
        if (filePath.startsWith("file://")) {
            return android.net.Uri.decode(filePath).substring(7);
        }
        // ExternalStorageProvider
        if (isExternalStorageDocument(uri)) {
            // External storage document ids have the form type:relative, so primary:Download/x.pdf
            // becomes the external storage directory plus /Download/x.pdf. For a non-primary
            // volume, filePath keeps the URI string, which is not empty, so the display-name
            // fallback below is skipped.
            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":");
            final String type = split[0];
            if ("primary".equalsIgnoreCase(type)) {
                filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        }
        // DownloadsProvider
        else if (isDownloadsDocument(uri)) {
            // Download documents are not resolved here; clearing the path forces the display-name
            // query below.
            filePath = "";
        }
        // MediaProvider
        else if (isMediaDocument(uri)) {
            // Media document ids also use type:id, for example image:42: the part before the colon
            // picks the MediaStore table, and the part after becomes the _id selection argument.
            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":");
            final String type = split[0];
            android.net.Uri contentUri = null;
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                // Unknown media types clear the path so the display-name lookup runs instead.
                filePath = "";
            }
            if (contentUri != null) {
                // getDataColumn returns null when no row matches, and null also triggers the
                // fallback below.
                filePath = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        }
        // Runs whenever no path was resolved: the URI itself is queried and its DISPLAY_NAME
        // column is taken, which is a file name rather than a full path.
        if (StringUtils.isNullOrEmpty(filePath)) {
            Cursor cursor = null;
            // 表示名を取得
            try {
                // A null projection returns all columns, so DISPLAY_NAME is located by name;
                // getColumnIndexOrThrow throws if the provider does not offer it.
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor == null) {
                    return "";
                }
                // With no rows, filePath stays as it was (empty, or null from getDataColumn) and
                // is returned unchanged.
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                }
            } finally {
                // The finally block also runs on the early return above, so the cursor is closed
                // on every path once it has been obtained.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return filePath;
        }
        return filePath;
    }

    /**
     * Reads the bundled privacy.txt asset in full; an unreadable asset gives an empty string.
     */
    public static final String getPrivacyText(Context context) {
        // プライバシーポリシー
        return readAssetText(context.getAssets(), "privacy.txt");
    }

    /**
     * Reads the bundled rule.txt asset the same way as the privacy text.
     */
    public static final String getRuleText(Context context) {
        // 利用規約
        return readAssetText(context.getAssets(), "rule.txt");
    }

    /**
     * Parses the stored text as an int, so with no file the default "0" gives 0, while text that
     * is not a plain decimal makes parseInt throw NumberFormatException to the caller.
     */
    public static final int getLanguage(Context context) {
        return Integer.parseInt(FileHelper.readTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "language.txt", "0"));
    }

    /**
     * Like the other getters, returns the raw file text without trimming. A value written with a
     * trailing newline keeps it, and the default applies only when the file is absent or cannot be
     * read.
     */
    public static final String getPacketDelay(Context context) {
        return FileHelper.readTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "packetDelay.txt", "2");
    }

    public static final String getPacketSize(Context context) {
        return FileHelper.readTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "packetSize.txt", "10240");
    }

    /**
     * Enable flags default to "0" and are returned as text, not parsed.
     */
    public static final String getPacketDelayEnable(Context context) {
        return FileHelper.readTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "packetDelayEnable.txt", "0");
    }

    public static final String getPacketSizeEnable(Context context) {
        return FileHelper.readTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "packetSizeEnable.txt", "0");
    }

    public static final String getFileThreadNumber(Context context) {
        return FileHelper.readTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "fileThreadNumber.txt", "5");
    }

    public static final String getTransFileNumber(Context context) {
        return FileHelper.readTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "transFileNumber.txt", "10");
    }

    public static final String getMaxTransRate(Context context) {
        return FileHelper.readTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "maxTransRate.txt", "3000");
    }

    /**
     * The default "52428800" is returned as a string; this getter does no parsing, so the value
     * must be converted where it is used.
     */
    public static final String getVideoConvMax(Context context) {
        return FileHelper.readTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "videoConvMax.txt", "52428800");
    }

    public static final String getImageConvType(Context context) {
        return FileHelper.readTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "imageConvType.txt", "0");
    }

    /**
     * Registration info, registered flag, password and privacy flag all default to an empty
     * string, so an empty result means either nothing was saved or the file could not be read.
     */
    public static final String getRegisterInfo(Context context) {
        return FileHelper.readTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "registerInfo.txt", "");
    }

    public static final String getRegisteredFlag(Context context) {
        return FileHelper.readTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "registeredFlag.txt", "");
    }

    public static final String getPassword(Context context) {
        return FileHelper.readTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "password.txt", "");
    }

    public static final String getPrivacyFlag(Context context) {
        return FileHelper.readTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "privacyFlag.txt", "");
    }

    /**
     * The default "180000" is returned as text, in the same form that setVideoTimeout writes
     * whatever string it is given.
     */
    public static final String getVideoTimeout(Context context) {
        return FileHelper.readTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "videoTimeout.txt", "180000");
    }

    /// <summary>
    /// ExternalStorageProviderであるかを判定する。
    /// </summary>
    /// <param name="uri">ファイルのURI。</param>
    /// <returns>ExternalStorageProviderであるか。</returns>
    private static boolean isExternalStorageDocument(Uri uri) {
        // The authority is compared exactly and case-sensitively; uri must be non-null, which
        // getPathFromUri checks before calling.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /// <summary>
    /// DownloadsProviderであるかを判定する。
    /// </summary>
    /// <param name="uri">ファイルのURI。</param>
    /// <returns>DownloadsProviderであるか。</returns>
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /// <summary>
    /// MediaProviderであるかを判定する。
    /// </summary>
    /// <param name="uri">ファイルのURI。</param>
    /// <returns>MediaProviderであるか。</returns>
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /// <summary>
    /// カラムのデータを取得する。
    /// </summary>
    /// <param name="context">コンテキスト。</param>
    /// <param name="uri">ファイルのURI。</param>
    /// <param name="selection">ステートメント。</param>
    /// <param name="selectionArgs">ステートメントに渡す引数。</param>
    /// <returns>カラムのデータ。</returns>
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        // Reads the MediaStore DATA column, which holds a file system path, from the first row
        // that matches the selection.
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        try {
            // Only that one column is projected, so a returned row carries just the path.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // There are two empty outcomes: a null cursor gives an empty string, while a query
            // with no rows gives null; getPathFromUri treats both as unresolved.
            if (cursor == null) {
                return "";
            }
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns files in dir whose names end with any of the semicolon-separated suffixes. For
     * example, "jpg;png" runs one listFiles pass for ".jpg" and then one for ".png", and the
     * results are joined in that order. Results are not de-duplicated, so a repeated suffix lists
     * the same files twice, and a missing dir or a plain file gives an empty list.
     */
    public static final List listFilesBySuffixes(File dir, String suffixes) {
        List list = new ArrayList();
        if (dir.exists() && dir.isDirectory()) {
            String[] sfs = suffixes.split(";");
            for (int i = 0; i < sfs.length; i++) {
                FilenameFilter filter = new FileHelper.SuffixFilter(sfs[i]);
                File[] fs = dir.listFiles(filter);
                // listFiles returns null on an I/O error, which is treated the same as no matches.
                if (fs != null && fs.length > 0) {
                    list.addAll(Arrays.asList(fs));
                }
            }
        }
        return list;
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory; failed deletes are ignored and nothing is reported.
     */
    public static final void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i]);
                    }
                }
            }
            // For a plain file this is a second delete of a file already removed, which just
            // returns false.
            file.delete();
        }
    }

    /**
     * 文字列によるファイルのサフィックスフィルター。
     */
    private static final class SuffixFilter implements FilenameFilter {

        /**
         * サフィックス。
         */
        String suffix = ".";

        /**
         * コンストラクタ。
         */
        public SuffixFilter(String s) {
            // The dot is prepended, so "txt" becomes ".txt" and matching is a case-sensitive
            // endsWith on the name; an empty suffix gives "." and matches only names ending in a
            // dot.
            suffix += s;
        }

        /**
         * ファイルを受入する。
         *
         * @param dir  ファイルを含むフォルダ。
         * @param name ファイル名。
         * @return ファイルを受入する。
         */
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(suffix);
        }
    }

    /**
     * Empties the directory via deleteDirContents and then deletes it; any exception is printed
     * and swallowed, so the caller gets no sign of failure.
     */
    public static void deleteDir(String dirName) {
        try {
            deleteDirContents(dirName);
            String filePath = dirName.toString();
            File myFilePath = new File(filePath);
            myFilePath.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * フォルダー配下のファイルを削除する。
     *
     * @param path 対象のディレクトリ。
     */
    public static boolean deleteDirContents(String path) {
        // bFlag becomes true only when at least one subdirectory was found. Deleting plain files
        // never sets it, so the result does not say whether anything was removed.
        boolean bFlag = false;
        File myFilePath = new File(path);
        if (!myFilePath.exists()) {
            return bFlag;
        }

        if (!myFilePath.isDirectory()) {
            return bFlag;
        }

        String[] tmpList = myFilePath.list();

        for (int i = 0; i < tmpList.length; i++) {
            String tmp = tmpList[i];
            File temp;
            // A separator is added only when path lacks a trailing one, so "/a/" plus "b" and "/a"
            // plus "/" plus "b" both give /a/b.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tmp);
            } else {
                temp = new File(path + File.separator + tmp);
            }

            if (temp.isFile()) {
                temp.delete();
            }

            // A subdirectory is emptied recursively and then removed through deleteDir, which runs
            // deleteDirContents again on the now empty directory before deleting it.
            if (temp.isDirectory()) {
                deleteDirContents(path + "/" + tmp);
                deleteDir(path + "/" + tmp);
                bFlag = true;
            }
        }
        return bFlag;
    }

    /**
     * 言語を設定する。
     */
    public static final void setLanguage(Context context, int lang) {
        // Stores the int as decimal text, the form getLanguage parses back; unlike the other
        // setters, it discards writeTextFile's result.
        FileHelper.writeTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "language.txt", "" + lang);
    }

    /**
     * パケットのディレイ時間を設定する。
     */
    public static final boolean setPacketDelay(Context context, String packetDelay) {
        // Setters write the given string as is, with no validation, and return writeTextFile's
        // success flag.
        return FileHelper.writeTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "packetDelay.txt", packetDelay);
    }

    /**
     * パケットサイズを設定する。
     */
    public static final boolean setPacketSize(Context context, String packetSize) {
        return FileHelper.writeTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "packetSize.txt", packetSize);
    }

    /**
     * パケットディレイの有効フラグを設定する。
     */
    public static final boolean setPacketDelayEnable(Context context, String packetDelay) {
        return FileHelper.writeTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "packetDelayEnable.txt", packetDelay);
    }

    /**
     * パケットサイズの有効フラグを設定する。
     */
    public static final boolean setPacketSizeEnable(Context context, String packetSize) {
        return FileHelper.writeTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "packetSizeEnable.txt", packetSize);
    }

    /**
     * ファイル転送のスレッド数を設定する。
     */
    public static final boolean setFileThreadNumber(Context context, String fileThreadNumber) {
        return FileHelper.writeTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "fileThreadNumber.txt", fileThreadNumber);
    }

    /**
     * 転送ファイル数を設定する。
     */
    public static final boolean setTransFileNumber(Context context, String transFileNumber) {
        return FileHelper.writeTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "transFileNumber.txt", transFileNumber);
    }

    /**
     * 最大転送レートを設定する。
     */
    public static final boolean setMaxTransRate(Context context, String maxTransRate) {
        return FileHelper.writeTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "maxTransRate.txt", maxTransRate);
    }

    /**
     * ビデオ変換の最大サイズを設定する。
     */
    public static final boolean setVideoConvMax(Context context, String videoSize) {
        return FileHelper.writeTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "videoConvMax.txt", videoSize);
    }

    /**
     * 画像変換タイプを設定する。
     */
    public static final boolean setImageConvType(Context context, String imageConvType) {
        return FileHelper.writeTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "imageConvType.txt", imageConvType);
    }

    /**
     * 登録情報を設定する。
     */
    public static final boolean setRegisterInfo(Context context, String reginfo) {
        return FileHelper.writeTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "registerInfo.txt", reginfo);
    }

    /**
     * 登録済みフラグを設定する。
     */
    public static final boolean setRegisteredFlag(Context context, String flag) {
        return FileHelper.writeTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "registeredFlag.txt", flag);
    }

    /**
     * パスワードを設定する。
     */
    public static final boolean setPassword(Context context, String password) {
        return FileHelper.writeTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "password.txt", password);
    }

    /**
     * プライバシーフラグを設定する。
     */
    public static final boolean setPrivacyFlag(Context context, String flag) {
        return FileHelper.writeTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "privacyFlag.txt", flag);
    }

    /**
     * ビデオ送信のタイムアウト値を設定する。
     */
    public static final boolean setVideoTimeout(Context context, String timeout) {
        return FileHelper.writeTextFile(context.getFilesDir().getAbsolutePath() + File.separator + "videoTimeout.txt", timeout);
    }

    /**
     * URIのテキストファイルを読み込む。
     *
     * @param uri URI。
     */
    public static final String readUriText(Context context, android.net.Uri uri) {
        // Copies the whole stream into memory in 4 KB chunks, then decodes it with
        // ByteArrayOutputStream.toString(), which uses the platform default charset (UTF-8 on
        // Android).
        InputStream uriStream = null;
        try {
            // 入力ストリームを取得
            uriStream = context.getContentResolver().openInputStream(uri);

            ByteArrayOutputStream buff = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024 * 4];
            int readLength = 0;
            // read returns -1 only at the end of the stream; each pass writes exactly the bytes
            // read, so a short final chunk is not padded.
            while ((readLength = uriStream.read(buffer)) != -1) {
                buff.write(buffer, 0, readLength);
            }
            return buff.toString();
        } catch (Exception ex) {
            // Any exception is printed and control falls through to the empty-string return, so an
            // empty document and a failure look the same to the caller.
            ex.printStackTrace();
        } finally {
            if (uriStream != null) {
                try {
                    uriStream.close();
                } catch (IOException e) {
                }
            }
        }
        return "";
    }

    /**
     * URIにテキストを書き込む。
     *
     * @param strContent 書き込むテキスト。
     * @param uri        URI。
     */
    public static final boolean writeUriText(Context context, String strContent, android.net.Uri uri) {
        // Encodes the text as UTF-8 and returns false after printing any exception from opening,
        // writing or closing the stream.
        try {
            OutputStream sw = context.getContentResolver().openOutputStream(uri);
            sw.write(strContent.getBytes("utf-8"));
            sw.flush();
            sw.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * URLからファイルをダウンロードする。
     *
     * @param urlString ダウンロード元のURL。
     * @param filePath  保存先のフルパス。
     * @return 成功したか。
     */
    public static final boolean downloadFile(String urlString, String filePath) {
        // Opens a connection to the URL, replaces any existing file at filePath, creates missing
        // parent directories, and streams the body through 8 KB buffers. transferred records
        // whether the copy finished: if not, the finally block closes whatever was opened and the
        // catch returns false. If it did finish, the streams are closed after the finally block,
        // so a close error can still turn the result into false.
        InputStream inputStream = null;
        FileOutputStream fileStream = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        boolean transferred = false;
        try {
            // 入力ストリームを取得
            inputStream = ((HttpURLConnection) new URL(urlString).openConnection()).getInputStream();
            File file = new File(filePath);
            // 既存のファイルを削除する。
            if (file.exists()) {
                file.delete();
            }
            // getParent returns null for a bare file name, and new File(null) then throws
            // NullPointerException, which the catch reports as false.
            String parentPath = file.getParent();
            File parentFile = new File(parentPath);
            // ディレクトリを作成する。
            if ((!parentFile.exists()) || (!parentFile.isDirectory())) {
                parentFile.mkdirs();
            }
            fileStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            bis = new BufferedInputStream(inputStream, 8192);
            bos = new BufferedOutputStream(fileStream, 8192);
            int readLength;
            // Each read asks for up to 8192 bytes and writes exactly readLength bytes back.
            while ((readLength = bis.read(buffer, 0, 8192)) != -1) {
                bos.write(buffer, 0, readLength);
            }
            bos.flush();
            // Set only after the flush, so any earlier exception leaves it false and the cleanup
            // below runs.
            transferred = true;
        } catch (Exception e) {
            // 例外時はfalseを返す
            return false;
        } finally {
            // 失敗時は開いたストリームを閉じる
            if (!transferred) {
                // Closing a buffered wrapper also closes the stream it wraps, so the later closes
                // of fileStream and inputStream have no further effect.
                try {
                    if (bos != null) {
                        bos.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                    if (fileStream != null) {
                        fileStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only on success, so bos, bis and fileStream are non-null here; closing bos
        // flushes once more, and a close failure still reports false.
        try {
            bos.close();
            bis.close();
            fileStream.close();
            if (inputStream != null) {
                inputStream.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * パスの存在を判定する。
     *
     * @param path ファイルのフルパス。
     */
    public static final boolean pathExists(String path) {
        // ファイルインスタンスを取得
        if (new File(path).exists()) {
            return true;
        }
        return false;
    }

    /**
     * ファイルの存在を判定する。
     *
     * @param path ファイルのフルパス。
     */
    public static final boolean fileExists(String path) {
        // ファイルインスタンスを取得
        File file = new File(path);
        // Behaves the same as pathExists: both return true for directories as well as regular
        // files, since only exists() is checked.
        return file.exists();
    }

    /**
     * ディレクトリを作成する。
     *
     * @param path 新しいディレクトリ。
     */
    public static final void makeDir(String path) {
        // ファイルインスタンスを作成
        File file = new File(path);
        // mkdir creates only the last path element and its result is dropped, so nothing happens
        // if the parent is missing or the directory already exists.
        file.mkdir();
    }

    /**
     * ディレクトリを作成する。
     *
     * @param path 新しいディレクトリ。
     */
    public static final boolean makeDirs(String path) {
        // ファイルインスタンスを作成
        File file = new File(path);
        // mkdirs also creates missing parents, and it returns false when the directory already
        // exists as well as when creation fails.
        return file.mkdirs();
    }

    /**
     * アセットのテキストファイルを読み込む。
     *
     * @param filePath ファイルのパス。
     */
    public static String readAssetText(AssetManager am, String filePath) {
        try {
            // アセットからテキストを読み込む
            InputStream is = am.open(filePath);
            // Sizes the buffer from available() and fills it with a single read, then decodes it
            // as UTF-8; an empty asset gives an empty string, the same as a missing one.
            int size = is.available();
            // バッファを作成
            byte[] buffer = new byte[size];
            // バッファを読み取り
            is.read(buffer);
            is.close();
            // テキストを返す
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            // 例外時にはスタックトレースに出力
            e.printStackTrace();
        }
        // 例外時は空文字を返す
        return "";
    }

    /**
     * アセットのファイルを指定のディレクトリにコピーする。
     *
     * @param am           アセットマネージャー。
     * @param fileName     アセットのファイル名。
     * @param assetDir     アセットのディレクトリ。
     * @param destDir      コピー先のディレクトリ。
     * @param destFileName コピー先のファイル名。
     * @return 成功したか。コピー先が既に存在する場合もtrue。
     */
    public static final boolean copyAssetFile(AssetManager am, String fileName, String assetDir, String destDir, String destFileName) {
        // Copies assetDir/fileName to destDir/destFileName only if the destination does not exist
        // yet; an existing destination is kept whatever its content and is counted as success.
        OutputStream os = null;
        InputStream is = null;
        try {
            File dir = new File(destDir);
            // ディレクトリを作成する。
            if (!dir.exists()) {
                // The result of mkdirs is not checked; if the directory is still missing, opening
                // the output stream throws and the method returns false.
                dir.mkdirs();
            }
            // 既に存在する場合はコピーしない
            if (new File(dir, destFileName).exists()) {
                return true;
            }
            os = new FileOutputStream(destDir + File.separator + destFileName);
            is = am.open(assetDir + File.separator + fileName);
            byte[] buffer = new byte[1024];
            int readLength;
            // The loop ends when read returns -1 at the end of the asset; each pass writes exactly
            // the bytes read.
            while ((readLength = is.read(buffer)) > 0) {
                os.write(buffer, 0, readLength);
            }
            os.flush();
            os.close();
            is.close();
            return true;
        } catch (Exception e) {
            // 例外時はfalseを返す
            e.printStackTrace();
            return false;
        } finally {
            // On success the streams were already closed in the try, so these second closes have
            // no effect, and their exceptions are ignored in any case.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * テキストファイルを読み込む。
     *
     * @param filePath         ファイルのフルパス。
     * @param defaultValueText デフォルト値。
     */
    public static final String readTextFile(String filePath, String defaultValueText) {
        // Returns the whole file decoded as UTF-8 when filePath names an existing regular file,
        // and defaultValueText otherwise. An empty file yields an empty string, not the default,
        // and any read error falls back to the default.
        String strString = defaultValueText;
        try {
            // ファイル存在チェック
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                // テキストを読み込む
                strString = FileUtils.readFileToString(file, "UTF-8");
            }
        } catch (Exception e) {
            // 例外時は初期値で返す
            strString = defaultValueText;
        }
        // テキストを返す
        return strString;
    }

    /**
     * テキストファイルを書き込む。
     *
     * @param filePath  ファイルのフルパス。
     * @param strString 書き込むテキスト。
     */
    public static final boolean writeTextFile(String filePath, String strString) {
        // Replaces the content by deleting and recreating the file, then writes the text as UTF-8
        // through a buffered writer; it returns false if any step, including the final close,
        // throws.
        boolean bFlag = true;
        BufferedWriter bw = null;
        OutputStreamWriter writer = null;
        try {
            // ファイルインスタンスを取得
            File file = new File(filePath);
            // A bare file name has no parent, so new File(null) throws and the method returns
            // false.
            String parentPath = file.getParent();
            File parentFile = new File(parentPath);
            // ディレクトリを作成する。
            if ((!parentFile.exists()) || (!parentFile.isDirectory())) {
                parentFile.mkdirs();
            }
            // ファイルの存在を判定する。
            if (file.exists() && file.isFile()) {
                // ファイルを削除する。
                file.delete();
            }
            // ファイル作成
            file.createNewFile();
            // ライターの作成
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            // バッファーを作る
            bw = new BufferedWriter(writer);
            // テキストを書き込む
            bw.write(strString);
            // バッファーをフラッシュ
            bw.flush();
            // ファイルをフラッシュ
            writer.flush();
        } catch (Exception e) {
            // 例外時はfalseを返す
            bFlag = false;
        } finally {
            // Closing bw also closes writer and the underlying FileOutputStream, so the second
            // close has no effect; a close failure flips the result to false even after a
            // successful write.
            try {
                if (bw != null) {
                    bw.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e) {
                // 閉じられない場合もfalseを返す
                bFlag = false;
            }
        }
        // 結果を返す
        return bFlag;
    }

    /**
     * ファイルのエクステンションを取得する。
     *
     * @param fileName ファイル名。
     * @return 拡張子。
     */
    public static String getFileExtension(String fileName) {
        // Returns the text after the last dot, so "a.tar.gz" gives "gz" and "notes." gives "".
        // ".bashrc" gives "bashrc", and because the whole string is searched, "dir.v2/file" gives
        // "v2/file".
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');
            if (i > -1 && i < (fileName.length() - 1)) {
                return fileName.substring(i + 1);
            }
        }
        return "";
    }

    /**
     * ファイルパスからファイル名を取得する。
     *
     * @param fullPath フルパス。
     * @return ファイル名。
     */
    public static final String getFileNameWithoutExtension(String fullPath) {
        // Takes the text between the last separator and the last dot, so "/sdcard/a.b.mp4" gives
        // "a.b". A path with no separator, a name with no dot, or a dot only in a directory part
        // gives "". "/x/.hidden" also gives "", since the dot sits right after the separator.
        int s = fullPath.lastIndexOf(File.separator);
        int e = fullPath.lastIndexOf(".");
        if (s != -1 && e > s) {
            return fullPath.substring(s + 1, e);
        }
        return "";
    }

    /**
     * ビデオトラックのMIMEタイプを取得する。
     *
     * @param path ファイルのフルパス。
     * @return MIMEタイプ。見つからない場合は空文字。
     */
    public static final String getVideoMimeType(String path) {
        // Returns the MIME type of the first track, in container order, whose type starts with
        // "video/", such as "video/avc". Audio-only files, empty or missing paths, and any
        // extractor error all give "". Once created, the extractor is released in finally on every
        // path.
        MediaExtractor extractor = null;
        try {
            if (StringUtils.isNullOrEmpty(path)) {
                return "";
            }
            if (!fileExists(path)) {
                return "";
            }
            File file = new File(path);
            extractor = new MediaExtractor();
            extractor.setDataSource(file.toString());
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                // "mime" is the MediaFormat key for a track's MIME type.
                String mime = extractor.getTrackFormat(i).getString("mime");
                if (mime.startsWith("video/")) {
                    return mime;
                }
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    /**
     * FileからURIを取得する。
     *
     * @param file ファイル。
     * @return URI。
     */
    private static Uri getFileUriFromFile(File file) {
        // file:// のURIを公開しても落ちないようにする
        try {
            // The StrictMode method is looked up by name and invoked reflectively as a static
            // call. If it is absent or cannot be invoked, the exception is swallowed and the file
            // URI is still built below.
            StrictMode.class.getDeclaredMethod("disableDeathOnFileUriExposure").invoke(null);
        } catch (Exception e) {
        }
        // The absolute path is concatenated after the scheme as is, without percent-encoding,
        // before being parsed.
        return Uri.parse("file://" + file.getAbsolutePath());
    }

    /**
     * 共有URIを取得する。
     *
     * @param context コンテキスト。
     * @param file    ファイル。
     * @return URI。
     */
    public static Uri getShareUri(Context context, File file) {
        // Returns null unless a context is given, the file exists, and WRITE_EXTERNAL_STORAGE is
        // granted. Otherwise it asks the FileProvider for a content URI and falls back to a file
        // URI only if that call returns null.
        if (context == null) {
            return null;
        }
        if (file == null || !file.exists()) {
            return null;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths, and that exception reaches the caller rather than the file-URI
        // fallback.
        Uri uri = FileProvider.getUriForFile(context, "androidx.multidex.fileprovider", file);
        if (uri == null) {
            uri = getFileUriFromFile(file);
        }
        return uri;
    }

    /**
     * Returns the size of some directory.
     *
     * @param path     The path to the directory on the device
     * @param fileList The list to which the paths of the found files are added
     * @return Returns the size of some directory.
     */
    public static long getDirSize(String path, List fileList) {
        // Sums file lengths over the whole tree, depth-first, and appends each regular file's
        // absolute path to fileList along the way. Because the list is shared across the recursive
        // calls, it also keeps anything the caller put in it before. Directories add no size of
        // their own, and a missing path or a plain file gives 0 and adds nothing.
        File dir = new java.io.File(path);
        if (!dir.exists()) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return 0;
        }
        long dirSize = 0;
        String temppath;
        // 目錄路徑轉換
        if (path.endsWith(File.separator)) {
            temppath = path;
        } else {
            temppath = path + File.separator;
        }
        // 遍歷目錄中所有內容
        String[] names = dir.list();
        // Entries that are neither a regular file nor a directory, such as broken links, are
        // skipped and add no size.
        for (int i = 0; i < names.length; i++) {
            File f = new File(temppath + names[i]);
            if (f.isFile()) {
                fileList.add(f.getAbsolutePath());
                dirSize += f.length();
            } else if (f.isDirectory()) {
                dirSize += getDirSize(temppath + names[i], fileList);
            }
        }
        return dirSize;
    }
}
