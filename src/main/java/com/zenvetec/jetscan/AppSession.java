/*
 * Keeps one scanned document: a folder under the projects directory that holds a binary
 * document.dat index plus one ScanPage per page. A static singleton, together with a shared
 * current-page index, stands for the open document. Static helpers build throwaway sessions from a
 * folder and file name to read the title, count or size, or to rename, move or delete a document.
 * Reading runs readPageNames → readDocumentFile, which parses the index or falls back to listing
 * Page folders, and loadPages turns the returned names into ScanPage objects. save writes the
 * index to document.bak, then renames it over document.dat. Page methods expect pages to have been
 * loaded first.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;

public class AppSession
{
	/**
	 * These suffixes are appended to docFolder + "/" + dirName. save writes backupPath first and
	 * renames it to documentPath afterwards.
	 */
	public static String documentPath = "/document.dat";
	public static String backupPath = "/document.bak";
	public static String ocrPath = "/ocr.dat";

	/**
	 * The open document that the static entry points work on; openDocument, startNewDocument,
	 * restoreState and setInstance replace it.
	 */
	private static AppSession instance = null;
	/**
	 * Shared by all sessions. openDocument resets it to 0, addPageFromFile points it at the new
	 * last page, and saveState/restoreState carry it through a Bundle.
	 */
	private static int currentPage = 0;
	
	/**
	 * Written first by save. readDocumentFile also accepts older values: from 1 on a timestamp and
	 * title follow, above 1 a mark count, above 3 this flag.
	 */
	private final int version = 4;
	/**
	 * Stored as the int 1 or 0; index files older than version 4 read as true.
	 */
	private boolean flagEnabled = false;
	/**
	 * 0 means unknown, in which case getTimestamp falls back to the index file's modified time.
	 */
	private long timestamp = 0;
	/**
	 * ScanPage objects in display order; null until loadPages, addPage, addPageFromFile or
	 * insertPageAfter creates the list.
	 */
	ArrayList pages = null;
	String title = "";
	String docFolder;	// folder that holds the documents
	String dirName;		// directory of this document

	/**
	 * Integer marks; save writes them, after enabled and lastIndex, only when the list is
	 * non-empty.
	 */
	private ArrayList pageMarks = null;
	/**
	 * enabled and lastIndex reach the file only when there is at least one page mark.
	 */
	boolean enabled = true;
	int lastIndex = 0;

	/**
	 * Creates an empty session with no folder on first use, so its paths stay null until set.
	 */
	public static AppSession getInstance()
	{
		if (instance == null)
			instance = new AppSession();

		return instance;
	}

	static void setCurrentPage(int page)
	{
		currentPage = page;
	}

	public static int getCurrentPage()
	{
		return currentPage;
	}

	public AppSession()
	{
	}

	/**
	 * Rebuilds a document from a DocumentState inside a fresh "Scan N" folder under Common, so
	 * each page is bound to the new directory. createScanFolder always sets docFolder to base, so
	 * the check fails only for an empty base.
	 */
	public AppSession(Activity activity, DocumentState state)
	{
		createScanFolder(activity, DeviceInfo.getProjectsDir(activity) + "/Common");

		if (docFolder.length() != 0)
		{
			title = state.title;
			timestamp = state.timestamp;
			pages = new ArrayList();
			int size = state.pages.size();
			for (int i = 0; i < size; i++)
			{
				PageState pageState = (PageState) state.pages.get(i);
				ScanPage scanPage = new ScanPage(docFolder + "/" + dirName, pageState.pageName, pageState.pageSettings, pageState.pageText, pageState.pageFlags);
				pages.add(scanPage);
			}

			if (state.pageMarks != null)
			{
				pageMarks = new ArrayList();
				int markCount = state.pageMarks.size();
				for (int i = 0; i < markCount; i++)
				{
					pageMarks.add(state.pageMarks.get(i));
				}
			}

			enabled = state.enabled;
			lastIndex = state.lastIndex;
		}
	}
		
	/**
	 * The order matters: the constructor sets the paths, readPageNames fills title and timestamp
	 * and returns the names, and loadPages creates the pages.
	 */
	public static void openDocument(Activity activity, String docFolder, String fileName)
	{
		currentPage = 0;
		instance = new AppSession(activity, docFolder, fileName);
        String[] arr = instance.readPageNames();
        instance.loadPages(arr);
	}

	/**
	 * Pages are loaded so that save can rewrite the whole index with the new title. The temporary
	 * session never becomes the instance.
	 */
	public static void renameDocument(Activity activity, String docFolder, String fileName, String titleNew)
	{
		AppSession tempSession = new AppSession(activity, docFolder, fileName);
		String[] arr = tempSession.readPageNames();
        tempSession.loadPages(arr);
        tempSession.title = titleNew;
        tempSession.save();
	}

	/**
	 * With no folder given, the folder is the first segment of fileName: "Work/Scan 0" gives
	 * "Work". A move creates a new "Scan N" in the target folder, copies the pages and title into
	 * it, and deletes the source only when deleteOld is set. A move to the same folder does
	 * nothing.
	 */
	public static void moveDocument(Activity activity, String docFolder, String fileName, String docFolderNew, boolean deleteOld)
	{
		String currentFolder = ((docFolder == null) || (docFolder.length() == 0)) ? fileName.split("/")[0] : docFolder;

		if (!currentFolder.equals(docFolderNew))
		{
			AppSession tempSessionNew = new AppSession(activity, DeviceInfo.getProjectsDir(activity) + "/" + docFolderNew);
			tempSessionNew.copyPagesFrom(activity, docFolder, fileName, true);

			if (deleteOld)
				deleteDocument(activity, docFolder, fileName);
		}
	}
	
	public static void deleteDocuments(Activity activity, String docFolderName, ArrayList files)
	{
		for (int i = 0; i < files.size(); i++)
		{
			String docFileName = (String) files.get(i);
			deleteDocument(activity, docFolderName, docFileName);
		}
	}

	public static void moveDocuments(Activity activity, String docFolderNameOld, ArrayList files, String docFolderNameNew, boolean deleteOld)
	{
		for (int i = 0; i < files.size(); i++)
		{
			String docFileName = (String) files.get(i);
			moveDocument(activity, docFolderNameOld, docFileName, docFolderNameNew, deleteOld);
		}
	}

	/**
	 * Probes "Scan 0", "Scan 1", … and takes the first name that does not exist. If "Scan 0" and
	 * "Scan 1" exist, "Scan 2" is created, and because i was already incremented, buildDefaultName
	 * receives 3. If mkdirs fails, the loop still ends, and dirName and title stay unchanged.
	 */
	private void createScanFolder(Context context, String base)
	{
		docFolder = base;
		
		int i = 0;
		boolean done = false;
		while (!done)
		{
			String scanName = "Scan " + Integer.toString(i);
			String fileName = base + "/" + scanName;
			File projectDir = new File(fileName);
			i++;
			
			if (!projectDir.exists())
			{
				if (projectDir.mkdirs())
				{
					dirName = scanName;
					title = Preferences.buildDefaultName(context, i);
				}
				done = true;
			}
		}
	}
	
	public AppSession(Context context, String base)
	{
		createScanFolder(context, base);
	}

	/**
	 * Starts a new document from one image file. An empty or null folder falls back to the
	 * preferred default folder. addPageFromFile already saves the index.
	 */
	public AppSession(Context context, String fileName, boolean deleteFile, String docFolder)
	{
		createScanFolder(context, DeviceInfo.getProjectsDir(context) + "/" + ((docFolder == null) || (docFolder.length() == 0) ? Preferences.getDefaultDocFolder(context) : docFolder));

		if (this.docFolder.length() != 0)
		{
			timestamp = new Date().getTime();
			addPageFromFile(fileName, deleteFile);
			currentPage = 0;
		}
	}

	/**
	 * Only locates an existing document and reads nothing from disk. With no folder, docFileName
	 * must be "Folder/Scan N" with exactly two parts, otherwise both paths stay null. With a
	 * folder, docFileName is the directory name alone.
	 */
	public AppSession(Activity activity, String docFolderName, String docFileName)
	{
		if ((docFolderName == null) || (docFolderName.length() == 0))
		{
			String[] arr = docFileName.split("/");
			if (arr.length == 2)
			{
				dirName = arr[1];
				docFolder = DeviceInfo.getProjectsDir(activity) + "/" + arr[0];
			}
		}
		else
		{
			dirName = docFileName;
			docFolder = DeviceInfo.getProjectsDir(activity) + "/" + docFolderName;
		}
	}
	
	/**
	 * The constructor has already saved through addPageFromFile, and this call writes the index
	 * again.
	 */
	public static void startNewDocument(Context context, String pagePath, boolean deleteFile, String docFolder)
	{
		instance = new AppSession(context, pagePath, deleteFile, docFolder);
		instance.save();
	}

	/**
	 * Saves to disk first, because the Bundle keeps only the paths and the page index, which
	 * restoreState uses to reload everything.
	 */
	public static void saveState(Bundle outState)
	{
		if (instance != null)
		{
			instance.save();
			outState.putString("STORE_DOCFOLDER", instance.docFolder);
			outState.putString("STORE_DIRNAME", instance.dirName);
			
			outState.putInt("STORE_CURPAGE", currentPage);
		}
	}
	
	/**
	 * Rebuilds only when no instance exists, for example after the process was recreated, and
	 * reloads pages from the index.
	 */
	public static void restoreState(Bundle inState)
	{
		if ((instance == null) && (inState != null))
		{
			instance = new AppSession();
			instance.docFolder = inState.getString("STORE_DOCFOLDER");
			instance.dirName = inState.getString("STORE_DIRNAME");
			
			currentPage = inState.getInt("STORE_CURPAGE");
	        String[] arr = instance.readPageNames();
	        instance.loadPages(arr);
		}
	}

	public static void setInstance(AppSession instance)
	{
		AppSession.instance = instance;
	}

	/**
	 * Uses the first name in index order; returns null when the document has no pages or its index
	 * cannot be read.
	 */
	public static Bitmap getFirstPageBitmap(Activity activity, String docFolder, String fileName)
	{
		Bitmap firstPageBitmap = null;
		AppSession tempSession = new AppSession(activity, docFolder, fileName);
        String[] arr = tempSession.readPageNames();
        if ((arr != null) && (arr.length != 0))
        {
        	firstPageBitmap = ScanPage.loadThumbnail(activity, docFolder, fileName, arr[0]);
        }

        return firstPageBitmap;
	}
	
	public static String getFirstPagePath(Activity activity, String docFolder, String fileName)
	{
		String firstPagePath = null;
		AppSession tempSession = new AppSession(activity, docFolder, fileName);
        String[] arr = tempSession.readPageNames();
        if ((arr != null) && (arr.length != 0))
        {
        	firstPagePath = ScanPage.buildPageJpgPath(activity, docFolder, fileName, arr[0]);
        }		
        
        return firstPagePath;
	}
	
	/**
	 * Two folders count as the same when both exist, both indexes parse to a non-null result and
	 * the titles are equal. Page content is not compared.
	 */
	public static boolean isSameDocument(String current, String sdcardCpy)
	{
		boolean same = false;
		File fileCurrent = new File(current);
		File fileSdcardCpy = new File(sdcardCpy);
		if (fileCurrent.exists() && fileSdcardCpy.exists())
		{
			AppSession ascCurrent = new AppSession();
			AppSession ascSdcardCpy = new AppSession();
			if ((ascCurrent.readDocumentFile(new File(current + AppSession.documentPath)) != null) && (ascSdcardCpy.readDocumentFile(new File(sdcardCpy + AppSession.documentPath)) != null))
			{
				if (ascCurrent.title.compareTo(ascSdcardCpy.title) == 0)
				{
					same = true;
				}
			}
		}
		return same;
	}
	
	public static String getDocumentTitle(Activity activity, String docFolder, String docFileName)
	{
		AppSession tempSession = new AppSession(activity, docFolder, docFileName);
		tempSession.readPageNames();
		return tempSession.title;
	}

	/**
	 * Takes the modified time of document.dat. File.lastModified gives 0 for a missing file, which
	 * yields the epoch date.
	 */
	public static java.sql.Date getModifiedDate(Activity activity, String docFolder, String docFileName)
	{
		String path;
		
		if ((docFolder == null) || (docFolder.length() == 0))
			path = DeviceInfo.getProjectsDir(activity) + "/" + docFileName;
		else
			path = DeviceInfo.getProjectsDir(activity) + "/" + docFolder + "/" + docFileName;
		
		path += documentPath;
		File file = new File(path);
		return new java.sql.Date(file.lastModified());
	}

	/**
	 * Without a folder the result reads "FolderLabel/Title, N pages", otherwise "Title, N pages".
	 * Any exception, for example when no names could be read, gives "".
	 */
	public static String getDocumentSummary(Activity activity, String docFolder, String docFileName)
	{
		try
		{
			AppSession tempSession = new AppSession(activity, docFolder, docFileName);
			String[] arr = tempSession.readPageNames();
			String docTitle = tempSession.title;
			
			if ((docFolder == null) || (docFolder.length() == 0))
			{
	
				String docFolderDisplay = tempSession.getDisplayName(activity);
				String header = new String(docFolderDisplay) + "/" + docTitle + ", " + Integer.toString(arr.length);
				return (header + " " + activity.getString(R.string.pages));
			}
			else
			{
				String header = new String(docTitle) + ", " + Integer.toString(arr.length);
				return (header + " " + activity.getString(R.string.pages));
			}
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Sums every page's file size after loading; any failure yields 0.
	 */
	static long getDocumentSize(Activity activity, String docFolder, String docFileName)
	{
		long totalSize = 0;
		
		try
		{
			AppSession tempSession = new AppSession(activity, docFolder, docFileName);

			String[] arr = tempSession.readPageNames();
			tempSession.loadPages(arr);

			for (int j = 0; j < tempSession.pages.size(); j++)
			{
				ScanPage page = (ScanPage) tempSession.pages.get(j);
				totalSize += page.getPageFileSize();
			}
		}
		catch (Exception e)
		{
			totalSize = 0;
		}
		
		return totalSize;
	}

	/**
	 * Adds 0.009 before rounding to two places: 512 bytes gives 0.5 KB, shown as "0.51KB". Sizes
	 * of 1 MB or more switch to MB. The format uses the default locale.
	 */
	public static String getDocumentSizeText(Activity activity, String docFolder, String docFileName)
	{
		long sizeInBytes = getDocumentSize(activity, docFolder, docFileName);
		float sizeInKb = (float) sizeInBytes / 1024;
		float sizeInMb = sizeInKb / 1024;
		if (sizeInMb >= 1.0)
			return String.format("%.2fMB", sizeInMb + 0.009);
		else
			return String.format("%.2fKB", sizeInKb + 0.009);
	}

	/**
	 * Removes the whole document directory, index included.
	 */
	public static void deleteDocument(Activity activity, String docFolder, String docFileName)
	{
		String path;
		
		if ((docFolder == null) || (docFolder.length() == 0))
			path = DeviceInfo.getProjectsDir(activity) + "/" + docFileName;
		else
			path = DeviceInfo.getProjectsDir(activity) + "/" + docFolder + "/" + docFileName;
		
		AppUtils.deleteFile(path);	// doc file is inside, this will be deleted also
	}
	
	public static long getDocumentTimestamp(Activity activity, String docFolder, String docFileName)
	{
		AppSession tempSession = new AppSession(activity, docFolder, docFileName);
		tempSession.readPageNames();		// this loads the timestamp
		return tempSession.timestamp;
	}

	public static int getPageCount(Activity activity, String docFolder, String docFileName)
	{
		int pageCount = 0;
		AppSession tempSession = new AppSession(activity, docFolder, docFileName);
        String[] arr = tempSession.readPageNames();
        if (arr != null)
        	pageCount = arr.length;
		return pageCount;
	}
	
	public static long getSizeInBytes(Activity activity, String docFolder, String docFileName)
	{
    	return getDocumentSize(activity, docFolder, docFileName);
	}

	/**
	 * The last segment of docFolder is the key looked up in FolderStore for the shown label.
	 */
	String getDisplayName(Context context)
	{
		String[] arr = docFolder.split("/");
		if (arr != null)
		{
			if (arr != null)
			{
				String folderKey = arr[arr.length - 1];
				String folderLabel = FolderStore.readFolderLabel(context, folderKey);
				return folderLabel;
			}
		}
		
		return "";
	}

	/**
	 * Inserts the object as given; unlike insertPageAfter, it does not copy the page or save.
	 */
	public void insertPage(int index, ScanPage page)
	{
		pages.add(index, page);
	}

	public void shareAsZip(Activity activity)
	{
		if ((pages != null) && (pages.size() != 0))
			new ZipShareTask(this, activity, activity);
	}

	/**
	 * selected is aligned by index with pages. Each selected page is marked for processing with
	 * the preset, then one batch is started for that count. If nothing is selected, no processor
	 * is started.
	 */
	public void updatePages(Activity activity, int preset, boolean autoCrop, ArrayList selected)
	{
		int selectedCount = 0;
		for (int i = 0; i < selected.size(); i++)
		{
			boolean bSelected = (Boolean) selected.get(i);
			if (bSelected)
			{
				selectedCount++;
				ScanPage page = (ScanPage) pages.get(i);
				page.needProcessing(preset, autoCrop);
			}
		}

		if (selectedCount != 0)
		{
			ImageProcessor processor = new ImageProcessor();
			processor.startBatchProcessing(activity, true, selectedCount);
			processor.attachActivity(activity);
		}
	}
	
	public void exportText(Activity activity, String pathTxt)
	{
		if ((pages != null) && (pages.size() != 0))
		{
			String documentText = getAllText();
			if (documentText != null)
				AppUtils.writeTextFile(documentText, pathTxt);
		}
	}
	
	/**
	 * Each source page is copied into this document's directory through addPage, which saves after
	 * every page. The source title is adopted when appendToCurrentName is set, and a final save
	 * records it.
	 */
	public void copyPagesFrom(Activity activity, String docFolderName, String docFileName, boolean appendToCurrentName)
	{
		AppSession tempSession = new AppSession(activity, docFolderName, docFileName);
		String[] arr = tempSession.readPageNames();
        tempSession.loadPages(arr);

        int size = tempSession.pages.size();
        for (int i = 0; i < size; i++)
        {
        	ScanPage scanPageNew = (ScanPage) tempSession.pages.get(i);
        	addPage(scanPageNew);
        }
        
        if (appendToCurrentName)
        	title = tempSession.title;

        save();
}
	
	/**
	 * The ScanPage copy constructor places the copy in this document's directory, and the index is
	 * saved at once.
	 */
	void addPage(ScanPage scanPageNew)
	{
		if (pages == null)
			pages = new ArrayList();
		
		ScanPage scanPageCopy = new ScanPage(docFolder + "/" + dirName, scanPageNew);
		pages.add(scanPageCopy);
	
		save();
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public void setFlagEnabled(boolean flagEnabled)
	{
		this.flagEnabled = flagEnabled;
	}
	
	/**
	 * Makes the new page the current page and rewrites the index.
	 */
	public void addPageFromFile(String pagePath, boolean deleteFile)
	{
		if (pages == null)
			pages = new ArrayList();
		
		ScanPage scanPage = new ScanPage(docFolder + "/" + dirName + "/", pagePath, deleteFile);
		pages.add(scanPage);
	
		currentPage = pages.size()-1;
	
		save();
	}

	/**
	 * Walks backwards so that a removal does not shift entries still to be visited: with [true,
	 * false, true], index 2 is deleted before index 0. Each deletion saves.
	 */
	public void deletePages(ArrayList selected)
	{
		for (int i = selected.size()-1; i >= 0; i--)
		{
			boolean bSelected = (Boolean) selected.get(i);
			if (bSelected)
			{
				deletePage(i);
			}
		}
	}
	
	/**
	 * Appends to any pages already present and does not clear the list first.
	 */
	public void loadPages(String[] arr)
	{
		if (pages == null)
			pages = new ArrayList();
		
		if (arr != null)
		{
			for (int i = 0, size = arr.length; i < size; i++)
			{
				ScanPage scanPage = new ScanPage(docFolder + "/" + dirName, arr[i]);
				pages.add(scanPage);
			}
		}
	}

	/**
	 * Parses the index: int version, long timestamp, int title length, that many 2-byte chars, int
	 * page count, then (version > 1) int mark count, (version > 3) int flag, and when marks exist:
	 * int enabled, int lastIndex and the marks. After that come the page names. Returns null on
	 * any exception or when the first 4 bytes are missing. Fields set before a failure keep their
	 * new values.
	 */
	public String[] readDocumentFile(File instanceFile)
	{
		String[] arr = null;

		// File.length is 0 for both an empty and a missing file, and then the page list is rebuilt
		// from the Page folders.
		if (instanceFile.length() == 0)
		{
			arr = scanPageFolders();
		}
		else
		{
			FileInputStream istream = null;
			try
			{
				istream = new FileInputStream(instanceFile);
				FileChannel channel = istream.getChannel();
	
				// This 4-byte buffer is reused for every int: rewind, refill until full, then
				// rewind again to read.
				ByteBuffer bb = ByteBuffer.allocate(4);		// version
				while (bb.remaining() > 0)
				{
					if (channel.read(bb) == -1)
						break;
				}

				// only parse when the version could be read completely
				if (bb.remaining() <= 0)
				{
					// A version below 1 stores no timestamp or title, so now and "Untitled" are
					// used.
					int docVersion = 0;
					((Buffer) bb).position(0);
					docVersion = bb.getInt();
					if (docVersion >= 1)
					{
						ByteBuffer bbTimestamp = ByteBuffer.allocate(8);
						while (bbTimestamp.remaining() > 0)
						{
							// A file cut short here stops the read with an EOFException.
							if (channel.read(bbTimestamp) == -1)
								throw new EOFException();
						}
						((Buffer) bbTimestamp).position(0);
						timestamp = bbTimestamp.getLong();
						
						((Buffer) bb).position(0);
						while (bb.remaining() > 0)
							if (channel.read(bb) == -1) throw new EOFException();
						((Buffer) bb).position(0);
		
						int titleLen = bb.getInt();
						if (titleLen > 0)
						{
							// Each char takes 2 bytes, so the title "Doc" has length 3 and reads 6
							// bytes, in big-endian order like save.
							ByteBuffer bbTitle = ByteBuffer.allocate(2*titleLen);
							while (bbTitle.remaining() > 0)
							{
								if (channel.read(bbTitle) == -1) throw new EOFException();
							}
							((Buffer) bbTitle).position(0);
					
							char[] charArray = new char[titleLen];
							for (int i = 0; i < titleLen; i++)
								charArray[i] = bbTitle.getChar();
							String title = new String(charArray);
							this.title = title;
						}
						else
							this.title = "Untitled";
					}
					else
					{
						timestamp = new Date().getTime();
						this.title = "Untitled";
					}
		
					((Buffer) bb).position(0);
					while (bb.remaining() > 0)
						if (channel.read(bb) == -1) throw new EOFException();
					((Buffer) bb).position(0);
		
					// The page count directly follows the title in every version.
					int pageCount = 0;
					pageCount = bb.getInt();
					if (docVersion > 1)
					{
						((Buffer) bb).position(0);
						while (bb.remaining() > 0)
							if (channel.read(bb) == -1) throw new EOFException();
						((Buffer) bb).position(0);
						int markCount = 0;
						markCount = bb.getInt();

						if (docVersion > 3)
						{
							((Buffer) bb).position(0);
							while (bb.remaining() > 0)
								if (channel.read(bb) == -1) throw new EOFException();
							((Buffer) bb).position(0);
							int iFlagEnabled = bb.getInt();
							flagEnabled = (iFlagEnabled == 1);
						}
						else
							flagEnabled = true;

						// The marks block exists only when markCount is non-zero, matching what
						// save writes.
						if (markCount != 0)
						{
							((Buffer) bb).position(0);
							while (bb.remaining() > 0)
								if (channel.read(bb) == -1) throw new EOFException();
							((Buffer) bb).position(0);
							int flag = 0;
							flag = bb.getInt();
		
							if (flag == 0)
								enabled = false;
							else
								enabled = true;
		
							((Buffer) bb).position(0);
							while (bb.remaining() > 0)
								if (channel.read(bb) == -1) throw new EOFException();
							((Buffer) bb).position(0);
							lastIndex = bb.getInt();
			
							pageMarks = new ArrayList();
							for (int i = 0; i < markCount; i++)
							{
								((Buffer) bb).position(0);
								while (bb.remaining() > 0)
									if (channel.read(bb) == -1) throw new EOFException();
								((Buffer) bb).position(0);
								pageMarks.add(bb.getInt());
							}
						}
					}

					// Names are read with ScanPage.readText, the counterpart of the writeName
					// calls in save.
					String[] pageNames = new String[pageCount];
					for (int i = 0; i < pageCount; i++)
					{
						pageNames[i] = ScanPage.readText(channel);
					}

					channel.force(false);
					channel.close();
					istream.close();
					arr = pageNames;
				}
			}
			catch (Exception e)
			{
				Log.e("AppSession", "Could not read document file " + instanceFile.getPath(), e);
			}
			finally
			{
				if (istream != null)
				{
					try
					{
						istream.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		
		return arr;
	}

	public String[] readPageNames()
	{
		return readDocumentFile(new File(docFolder + "/" + dirName + documentPath));
	}
	
	/**
	 * An index past the end is clamped to the last page: asking for 5 of 3 pages returns page 2.
	 * Returns null when there are no pages.
	 */
	public ScanPage getPage(int pageIndex)
	{
		if ((pages != null) && (pages.size() != 0))
		{
			pageIndex = Math.min(pageIndex, pages.size()-1);
			return (ScanPage) pages.get(pageIndex);
		}
		
		return null;
	}

	/**
	 * Inserts a copy at currentPageNumber + 1, so -1 puts it first, and then saves.
	 */
	public void insertPageAfter(int currentPageNumber, ScanPage sp)
	{
		if (pages == null)
			pages = new ArrayList();
		
		ScanPage scanPageCopy = new ScanPage(docFolder + "/" + dirName, sp);
		pages.add(currentPageNumber+1, scanPageCopy);
	
		save();
	}

	public void shareAsPdf(Activity activity)
	{
		if ((pages != null) && (pages.size() != 0))
			new PdfShareTask(this, activity, activity);
	}

	/**
	 * Flattens each page's overlay into the page.
	 */
	public void releasePages(Context context)
	{
		int size = pages.size();
		for (int i = 0; i < size; i++)
		{
			ScanPage page = (ScanPage) pages.get(i);
			page.flattenOverlay(context);
		}
	}

	/**
	 * Only drops the page from the list; unlike deletePage, files stay on disk and the index is
	 * not saved.
	 */
	public ScanPage removePage(int index)
	{
		ScanPage page = (ScanPage) pages.remove(index);
		return page;
	}

	public void exportOcr(Activity activity)
	{
		AppUtils.writeTextFile(Preferences.getOcrLanguage(activity), docFolder + "/" + dirName + ocrPath);
	}
	
	public String loadOcrText(Activity activity)
	{
		return AppUtils.readTextFile(docFolder + "/" + dirName + ocrPath);
	}

	/**
	 * Deletes the page's own files through delete2, then rewrites the index without it.
	 */
	public void deletePage(int pageIndex)
	{
		ScanPage sp = (ScanPage) pages.remove(pageIndex);
		sp.delete2();
		save();
	}

	public void setOcrCancel(int ocrCancel)
	{
		int size = pages.size();
		for (int i = 0; i < size; i++)
		{
	        ScanPage page = (ScanPage) pages.get(i);
	        page.setOcrCancelled(ocrCancel);
		}
	}

	/**
	 * Lists the subdirectories named "Page…" through PageFolderFilter, in the order File.list
	 * gives. The result is null when the directory cannot be listed. Title becomes the directory
	 * name and timestamp the current time.
	 */
	public String[] scanPageFolders()
	{
		File fdir = new File(docFolder + "/" + dirName);
		FilenameFilter filter = new PageFolderFilter(this);
		String[] pageFileList = fdir.list(filter);

		timestamp = new Date().getTime();
		title = dirName;

		return pageFileList;
	}

	public int countPages()
	{
		return (pages == null)? 0 : pages.size();
	}

	public ScanPage getFirstSelected()
	{
		for (int i = 0, size = pages.size(); i < size; i++)
		{
			ScanPage page = (ScanPage) pages.get(i);
			if (page.isFlagged())
			{
				return page;
			}
		}
		
		return null;
	}

	public int countSelected()
	{
		int countSelected = 0;
		if (pages != null)
		{
			int size = pages.size();
			for (int i = 0; i < size; i++)
			{
				ScanPage page = (ScanPage) pages.get(i);
				if (page.isFlagged())
					countSelected++;
			}
		}

		return countSelected;
	}

	public String getTitle()
	{
		return title;
	}

	public void clearSelection()
	{
		int size = pages.size();
		for (int i = 0; i < size; i++)
		{
			ScanPage page = (ScanPage) pages.get(i);
			if (page.isFlagged())
			{
				page.setFlagged(false);
				page.save();
			}
		}
	}

	String getFolderPath()
	{
		return docFolder;
	}
	
	public String getSafeTitle()
	{
		String safeTitle = AppUtils.sanitizeFileName(title);
		return safeTitle;
	}

	/**
	 * Counts the pages whose text file exists.
	 */
	public int countExistingFiles()
	{
		int count = 0;

		if ((pages != null) && (pages.size() != 0))
		{
			int size = pages.size();
			for (int i = 0; i < size; i++)
			{
				ScanPage page = (ScanPage) pages.get(i); 
			    File file = new File(page.getTextPath());
			    if (file.exists())
			    	count++;
			}
		}
		
		return count;
	}

	/**
	 * Returns null without pages. Otherwise the pages' OCR text is joined with a blank line: "A"
	 * and "B" give "A\r\n\r\nB".
	 */
	public String getAllText()
	{
		String documentText = null;
		if ((pages != null) && (pages.size() != 0))
		{
			int size = pages.size();
			documentText = "";
			for (int i = 0; i < size; i++)
			{
				ScanPage page = (ScanPage) pages.get(i); 
				documentText += page.getOcrText();
				if (i < size-1)
				{
					documentText += "\r\n";
					documentText += "\r\n";
				}
			}
		}
		
		return documentText;
	}
	
	public boolean isFlagEnabled()
	{
		return flagEnabled;
	}

	/**
	 * Sums getOcrCount over all pages.
	 */
	public int getTotalWordCount()
	{
		int docTextLength = 0;
		int size = pages.size();
		for (int i = 0; i < size; i++)
		{
			ScanPage page  = (ScanPage) pages.get(i);
			int pageTextLength = page.getOcrCount();
			docTextLength += pageTextLength;
		}
		
		return docTextLength;
	}

	/**
	 * Removes the OCR files of every page.
	 */
	public void refreshPages()
	{
		int size = pages.size();
		for (int i = 0; i < size; i++)
		{
			ScanPage page = (ScanPage) pages.get(i);
			page.deleteOcrFiles();
		}
	}

	public long getTimestamp()
	{
		if (timestamp == 0)
		{
			return (new File(docFolder + "/" + dirName + documentPath)).lastModified();
		}
		else
		{
			return timestamp;
		}
	}
	
    /**
     * Writes the layout read by readDocumentFile to document.bak and renames it over document.dat
     * only when bytes were written. Each page's name goes into the index and that page then saves
     * its own data. Returns true only if no exception occurred; any exception is caught and gives
     * false.
     */
    public boolean save()
	{
        boolean success = false;
        FileOutputStream ostream = null;

		try
		{
			File tempFile = new File(docFolder + "/" + dirName + backupPath);
			ostream = new FileOutputStream(tempFile);
			FileChannel chan = ostream.getChannel();
			// Header size for the title "Scan": 4 + 8 + 4 + 8 + 4 + 4 + 4 = 36 bytes.
			// allocateDirect is big-endian, like the reader.
			ByteBuffer bb = ByteBuffer.allocateDirect(4 + 8 + 4 + 2 * title.length() + 4 + 4 + 4);
	
			bb.putInt(version);
			bb.putLong(timestamp);

			int titleLen = title.length();
			bb.putInt(titleLen);
			if (titleLen > 0)
			{
				char[] charArray = new char[titleLen];
				title.getChars(0, titleLen, charArray, 0);
				int i = 0;
				while (i < titleLen)
				{
					bb.putChar(charArray[i]);
					i++;
				}
			}

			bb.putInt(pages.size());
		
			int pageMarkCount = 0;
			if (pageMarks != null)
			{
				pageMarkCount = pageMarks.size();
			}
			bb.putInt(pageMarkCount);

			int iFlagEnabled = (flagEnabled == true) ? 1 : 0;
			bb.putInt(iFlagEnabled);

			((Buffer) bb).position(0);
			chan.write(bb);
	
			// The marks section is written only with marks, so a count of 0 means the reader skips
			// it.
			if (pageMarkCount > 0)
			{
				ByteBuffer bbSecond = ByteBuffer.allocateDirect(4+4+4*pageMarkCount);
				if (enabled)
				{
					bbSecond.putInt(1);
				}
				else
				{
					bbSecond.putInt(0);
				}

				bbSecond.putInt(lastIndex);

				for (int i = 0; i < pageMarkCount; i++)
				{
					bbSecond.putInt((Integer)pageMarks.get(i));
				}

				((Buffer) bbSecond).position(0);
				chan.write(bbSecond);
			}
			
			for (int i = 0; i < pages.size(); i++)
			{
				((ScanPage) pages.get(i)).writeName(chan);
				((ScanPage) pages.get(i)).save();
			}
		
			chan.force(false);
			chan.close();
			ostream.flush();
			ostream.close();
	
			// replace the document file only if something was written
			if (tempFile.length() > 0)
				tempFile.renameTo(new File(docFolder + "/" + dirName + documentPath));

			success = true;
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (ostream != null)
			{
				try
				{
					ostream.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		
		return success;
    }
}
