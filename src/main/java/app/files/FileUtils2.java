/*
 * Collects FkFile entries from a directory walk plus a map of named system files, returning their
 * combined size, and produces a size-ordered copy of such a list. loadFiles fills the caller's
 * list in place; sortBySize leaves its input unchanged.
 */
package app.files;

import com.fk189.fkplayer.communication.model.FkFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util.FileHelper;

public abstract class FileUtils2 {

    public static long loadFiles(String path, HashMap systemFiles, List files)
    {
        // Clearing first leaves the caller's list holding only this call's results.
        files.clear();
        long totalSize;
        ArrayList<String> filesPath = new ArrayList<>();
        totalSize = FileHelper.getDirSize(path, filesPath);
        for (String filePath : filesPath)
        {
            files.add(new FkFile(filePath));
        }

        // systemFiles is read as name-to-path pairs; an entry whose path does not exist is skipped
        // and adds nothing to the total.
        for (Map.Entry<String, String> entry : ((Set<Map.Entry<String, String>>)systemFiles.entrySet()))
        {
            if (FileHelper.pathExists(entry.getValue()))
            {
                FkFile fkFile = new FkFile(entry.getKey(), entry.getValue());
                files.add(fkFile);
                totalSize += fkFile.length();
            }
        }
        return totalSize;
    }

    public static List sortBySize(List files)
    {
        List sortedFiles = new ArrayList(files);
        // Sorts ascending by length; Collections.sort is stable, so equal-length files keep their
        // input order.
        Collections.sort(sortedFiles, new Comparator() {
            @Override
            public int compare(Object o0, Object o1) {
                FkFile file0 = (FkFile) o0;
                FkFile file1 = (FkFile) o1;
                long len0 = file0.length();
                long len1 = file1.length();
                if(len0 > len1) return 1;
                if(len0 < len1) return -1;
                return 0;
            }
        });

        return sortedFiles;
    }
}
