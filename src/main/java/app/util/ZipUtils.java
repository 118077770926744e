/*
 * Extracts zip archives into a directory, either by streaming entries with ZipInputStream or by
 * reading them through ZipFile. Both extractors pass each entry name through resolveEntry, which
 * builds the output path and rejects names whose canonical path leaves the target directory.
 * Directory entries then become directories, and file entries have their bytes copied. Any
 * exception ends extraction and is caught, and files already written stay in place.
 */
package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public abstract class ZipUtils {
	/**
	 * Compares canonical paths so that "..", "." and symbolic links are resolved first; the target
	 * is accepted only if it equals the base directory or starts with the base plus a separator,
	 * so a sibling such as "outdir2" does not match base "outdir". The unresolved File is what
	 * gets returned.
	 */
	private static File resolveEntry(String baseDir, String entryName) throws IOException {
		File target = new File(baseDir + File.separator + entryName);
		String base = new File(baseDir + File.separator).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		String path = target.getCanonicalPath();
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target dir: " + entryName);
		}
		return target;
	}

	/**
	 * 通过文件解压 zip 文件 的简单方法
	 * 
	 * @param filePath
	 *            原始 zip 文件的路径
	 * @param descDir
	 *            解压后的保存路径
	 * @return 成功返回true, 否则返回false
	 */
	@SuppressWarnings("resource")
	public static boolean extractZipStream(String filePath, String descDir) {
		boolean flag = false;
		FileOutputStream os = null;
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath)));
			ZipEntry zipEntry = null;
			while ((zipEntry = zis.getNextEntry()) != null) {
				final String dirName = zipEntry.getName();
				if (zipEntry.isDirectory()) {
					// Directory entry names end with '/', which is stripped before resolving.
					String strDir = dirName.substring(0, dirName.length() - 1);

					File dirFile = resolveEntry(descDir, strDir);
					dirFile.mkdirs();
				} else {
					File targetFile = resolveEntry(descDir, dirName);
					// Parent directories are created here because an archive need not contain
					// separate directory entries; an existing file is truncated when
					// FileOutputStream opens it.
					targetFile.getParentFile().mkdirs();
					targetFile.createNewFile();
					os = new FileOutputStream(targetFile);
					int len = 0;
					byte[] buff = new byte[1024];
					// read returns -1 at the end of the current entry, not the whole archive, so
					// the next getNextEntry call moves on to the following entry.
					while ((len = zis.read(buff)) != -1) {
						os.write(buff, 0, len);
						os.flush();
					}
					os.close();
				}
			}
			// Reached only when every entry was processed; any exception, including a rejected
			// entry path, leaves flag false.
			flag = true;
		} catch (Exception e) {
			e.getStackTrace();
		} finally {
			try {
				// Closes an output stream left open when an exception interrupted an entry.
				if (os != null)
					os.close();
				if (zis != null)
					zis.close();
			} catch (Exception e2) {

			}
		}
		return flag;
	}

	/**
	 * 将原始zip文件解压到指定目录下
	 * 
	 * @param zipFilePath
	 *            解压文件的存储路径
	 * @param outFilePath
	 *            解压缩后 的保存路径
	 * @return 总是返回 false
	 */
	public static boolean extractZipFile(String zipFilePath, String outFilePath) {
		OutputStream outStream = null;
		InputStream inputStream = null;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipFilePath);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			ZipEntry zipEntry = null;
			// A single 10 MiB buffer (1024 * 10240 bytes) is allocated once and reused for every
			// entry.
			byte[] buffer = new byte[1024 * 10240];
			while (entries.hasMoreElements()) {
				zipEntry = entries.nextElement();
				// Backslash separators are normalised to '/' before the directory check and path
				// resolution.
				String entryName = zipEntry.getName().replace('\\', '/');
				if (zipEntry.isDirectory()) {
					String tmpName = entryName.substring(0, entryName.length() - 1);
					File file = resolveEntry(outFilePath, tmpName);
					file.mkdirs();
				} else {
					File targetFile = resolveEntry(outFilePath, entryName);
					targetFile.getParentFile().mkdirs();
					targetFile.createNewFile();
					outStream = new BufferedOutputStream(new FileOutputStream(targetFile));
					inputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
					int readLen = 0;
					while ((readLen = inputStream.read(buffer, 0, 1024 * 10240)) != -1) {
						outStream.write(buffer, 0, readLen);
					}
					inputStream.close();
					outStream.close();
				}
			}
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (outStream != null)
					outStream.close();
				if (zipFile != null)
					zipFile.close();
			} catch (Exception e2) {
			}
		}
	}

}
