package app.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public abstract class StorageUtils {
	/**
	 * 外部 SD 卡是否已经挂载。
	 * 
	 * @return 如果挂载卡，那么就返回 true，否则返回 false。外部 SD 卡可能坏了，或者不存在
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 外部 SD 卡的剩余空间
	 * 
	 * @return 如果外部 SD 卡未挂载，或者获取时出错，那么返回 -1，否则返回剩余的字节数
	 * 
	 */
	public static long getAvailableExternalBytes() {
		// -1 means unmounted or failed, never a size.
		long nRet = -1;

		try {
			if (isExternalStorageMounted()) {
				File dir = Environment.getExternalStorageDirectory();

				final StatFs fs = new StatFs(dir.getPath());
				final long bytes = fs.getBlockSize();
				// bytes is a long, so the product is computed in 64 bits.
				nRet = bytes * fs.getAvailableBlocks();
			}

		} catch (Exception e) {
		}

		return nRet;
	}
}
