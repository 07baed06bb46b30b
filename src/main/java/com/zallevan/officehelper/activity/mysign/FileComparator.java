/*
 * Sorts NewImageItem entries newest first by their lastModified field. It also carries a filter
 * that accepts file names ending in .mov or .jpg in any letter case.
 */
package com.zallevan.officehelper.activity.mysign;

import com.zallevan.officehelper.activity.mysign.mode.NewImageItem;

import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;

/**
 * Newest first by lastModified. Equal times return 0.
 */
public class FileComparator implements Comparator<NewImageItem> {
	

	@Override
	public int compare(NewImageItem file1, NewImageItem file2) {
		// Explicit comparisons avoid the int overflow that subtracting two long timestamps could
		// cause.
		return file1.lastModified > file2.lastModified ? -1
				: (file1.lastModified < file2.lastModified ? 1 : 0);
	}
	public FileFilter fileFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			String tmp = file.getName().toLowerCase();
			// Lower-casing first lets names such as PHOTO.JPG pass.
			return tmp.endsWith(".mov") || tmp.endsWith(".jpg");
		}
	};
}
