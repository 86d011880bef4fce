/*
 * Accepts only subdirectories whose names start with "Page". scanPageFolders uses it to list the
 * pages of a document without an index.
 */
package com.zenvetec.jetscan;

import java.io.File;
import java.io.FilenameFilter;

class PageFolderFilter implements FilenameFilter
{
	final AppSession document;
	PageFolderFilter(AppSession document)
	{
		this.document = document;
	}
	@Override
	public boolean accept(File dir, String name)
	{
		return name.startsWith("Page") && new File(dir, name).isDirectory();
	}
}
