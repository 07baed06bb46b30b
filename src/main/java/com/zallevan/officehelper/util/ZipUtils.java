/*
 * Extracts every entry of a zip file into a folder, creating the folder and any parent directories
 * as needed and overwriting files that already exist. Entries are written one by one in archive
 * order, with one buffer reused for all of them. If a later entry fails, the files already
 * extracted stay on disk.
 */
package com.zallevan.officehelper.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压 zip 文件（通讯录缓存包）。
 */
public class ZipUtils
{
	private static final int BUFF_SIZE = 8192;

	/**
	 * 把 zipFile 中的全部文件解压到 folderPath 目录下，保留包内的子目录结构。
	 * 路径跳出目标目录（如含 "../"）的条目会使解压失败。
	 */
	public static void upZipFile(File zipFile, String folderPath) throws IOException
	{
		File folder = new File(folderPath);
		if (!folder.exists())
		{
			folder.mkdirs();
		}
		// The trailing separator stops a sibling folder such as "cache2" from passing the prefix
		// test for "cache".
		String folderCanonical = folder.getCanonicalPath() + File.separator;
		ZipFile zf = new ZipFile(zipFile);
		try
		{
			Enumeration<? extends ZipEntry> entries = zf.entries();
			byte[] buffer = new byte[BUFF_SIZE];
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				File target = new File(folder, entry.getName());
				// Canonical paths resolve "..", so the check compares the real location each entry
				// would be written to.
				if (!target.getCanonicalPath().startsWith(folderCanonical))
				{
					throw new IOException("bad zip entry: " + entry.getName());
				}
				if (entry.isDirectory())
				{
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null && !parent.exists())
				{
					parent.mkdirs();
				}
				InputStream in = new BufferedInputStream(zf.getInputStream(entry));
				OutputStream out = new FileOutputStream(target);
				try
				{
					int len;
					while ((len = in.read(buffer)) != -1)
					{
						out.write(buffer, 0, len);
					}
					out.flush();
				}
				finally
				{
					in.close();
					out.close();
				}
			}
		}
		finally
		{
			zf.close();
		}
	}
}
