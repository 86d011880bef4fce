/*
 * Represents a scanned document stored as a directory that holds a binary document.dat index plus
 * per-page files, and keeps one shared current document and current page index in static fields.
 * Static helpers open a throwaway Document on a folder/name pair, call readHeader to get the page
 * names, and sometimes readPages to build Page objects, then report icons, sizes, titles or
 * counts, or copy and delete directories. save writes the header fields, an optional block of
 * pages to process, and each page's name, in exactly the order readHeader consumes them, so those
 * two methods must change together. Instance methods edit the page list and usually call save
 * right away. Sharing, OCR text and background processing are delegated to Page and helper
 * classes.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.Date;
import java.util.ArrayList;

/**
 * document object
 *
 */
public class Document {
	
    /**
     * Bundle keys written by storeDocument and read back by restoreDocument, so both sides must
     * use the same strings.
     */
    private static final String STORE_CURPAGE = "STORE_CURPAGE";
	private static final String STORE_DIRNAME = "STORE_DIRNAME";
	private static final String STORE_DOCFOLDER = "STORE_DOCFOLDER";

	/**
	 * Appended directly to a document directory path, which is why it keeps its leading slash,
	 * e.g. docsFolder + "/Scan 0" + this.
	 */
	public static String DOC_DAT_FNAME = "/document.dat";

    // format version of document.dat; readers check it to decide which fields are present
	final private int version = 4; 
    
    /**
     * singleton methods and field
     */
	static private Document doc = null;
    
    /**
     * Lazily creates an empty Document with no folder and no pages when nothing is loaded, so
     * numPages on it returns 0.
     */
    static public Document getDoc() {
    	if (doc == null) {
    		doc = new Document();
    	}
    	return doc;
    }
    
    static public void setDoc(Document d) {
    	doc = d;
    }
    
	static public void free() {
		doc = null;
	}
        
    /**
     * Resets the shared current page to 0 before replacing the shared document, then reads the
     * header and builds the Page list; if document.dat can't be read, readHeader returns null and
     * the document ends up with an empty page list.
     */
    static public void loadDocument(Activity activity, String docsFolder, String dirName) {
		curPage = 0;
    	doc = new Document(activity, docsFolder, dirName);
    	String[] pp = doc.readHeader();
		doc.readPages(pp);
    }
        
    /**
     * Saves the shared document to disk before recording only its folder, directory name and
     * current page; the page list is not put in the Bundle and is re-read from document.dat on
     * restore.
     */
    static public void storeDocument(Bundle out) {
    	if (doc != null) {
    		doc.save();
    		out.putString(STORE_DOCFOLDER, doc.docsFolder);
    		out.putString(STORE_DIRNAME, doc.dirName);
    		out.putInt(STORE_CURPAGE, curPage);
    	}    		
    }

    /**
     * Runs only when no document is loaded, so a document already in memory is kept; docsFolder
     * here is the full path saved by storeDocument, which is why the fields are set directly
     * instead of through the Activity constructor, which would prefix the docs root again.
     */
    static public void restoreDocument(Bundle savedInstance) {
    	if (doc == null && savedInstance != null) {
    		doc = new Document();
    		doc.docsFolder = savedInstance.getString(STORE_DOCFOLDER);
    		doc.dirName = savedInstance.getString(STORE_DIRNAME);
    		curPage = savedInstance.getInt(STORE_CURPAGE);
    		String[] pp = doc.readHeader();
    		doc.readPages(pp);
    	}
    }

    /**
     * Creates a new directory holding one page from the shot file, writes document.dat
     * immediately, and replaces the shared document.
     */
    static public void newDoc(Context context, String shotFileName, boolean nodel, String docFolder) {
    	doc = new Document(context, shotFileName, nodel, docFolder);
		doc.save();
    }

    /** 
     * current page management for the user
     */
    static private int curPage = 0;
    
    static void setCurPage(int p) {
    	curPage = p;
    }
    
    static public int getCurPage() {
    	return curPage;
    }
    
    /* folder containing the document directory */
    String docsFolder;

    /* name of the document directory */
    String dirName;
        
    /**
     * Uses the first page name in the header; returns null when the header can't be read or lists
     * no pages.
     */
    static public Bitmap getDocIcon(Activity activity, String docsFolder, String name) {
    	Document doc = new Document(activity, docsFolder, name);
    	String[] s = doc.readHeader();
		return s==null || s.length==0?null:Page.getPageIcon(activity, docsFolder, name, s[0]);
    }

    static public String getDocBitmapFile(Activity activity, String docsFolder, String name) {
    	Document doc = new Document(activity, docsFolder, name);
    	String[] s = doc.readHeader();
		return s==null || s.length==0?null:Page.getPageBitmapFile(activity, docsFolder, name, s[0]);
    }

    /**
     * readHeader fills projectName as a side effect and its return value is ignored; if the file
     * can't be opened projectName stays "", while a stored zero-length name yields "Untitled".
     */
    static public String getProjectTitle(Activity activity, String docsFolder, String name) {
    	Document doc = new Document(activity, docsFolder, name);
    	doc.readHeader();
    	return doc.projectName;
    }

    /**
     * Builds the path to document.dat the same way delete builds the directory path;
     * File.lastModified returns 0 for a missing file, so a missing document gives a Date at the
     * epoch.
     */
    static public Date getLastModification(Activity activity, String docsFolder, String name) {
    	String docFolder = docsFolder==null || docsFolder.length() == 0 ?
    			          Globals.docsFolder(activity)+"/"+name :    			        
    			          Globals.docsFolder(activity)+"/"+docsFolder+"/"+name;
    	docFolder += Document.DOC_DAT_FNAME;
    	File f = new File(docFolder);
		return new java.sql.Date(f.lastModified());
    }

    private String projectName = "";
    private long dateOfCreation = 0;
    
    /**
     * With no docsFolder the name is "folder/dir", and the folder's display name is prefixed,
     * giving e.g. "<folder>/<project>, 3 <pages string>"; otherwise only the project name and the
     * count are used. Any failure, including a null array from an unreadable header, leaves the
     * result "".
     */
    static public String getProjectDescription(Activity activity, String docsFolder, String name) {
		String s = "";
		try {
    		Document doc = new Document(activity, docsFolder, name);
    		String[] ss = doc.readHeader(); 
    		String n = doc.projectName;

    		if (docsFolder==null || docsFolder.length() == 0)
    			s = new String(doc.getDocsFolderName(activity))+"/"+n+", "+Integer.toString(ss.length)+" "+activity.getString(R.string.pages);
    		else 
    			s = new String(n)+", "+Integer.toString(ss.length)+" "+activity.getString(R.string.pages);
		} catch (Exception ex) {			
		}
		return s;
    }
    
    // calculate size of the document
    static long calculateSize(Activity activity, String docsFolder, String name) {
    	// Sums Page.getSize over every page; an exception stops the loop and returns what was
    	// added so far, and an unreadable header gives an empty page list and 0.
    	long size = 0;
    	try {
    		Document doc = new Document(activity, docsFolder, name);
    		String[] s = doc.readHeader();
    		doc.readPages(s);		
    		int n = doc.pages.size();
            for (int i = 0; i < n; i++) { 
        		size += doc.pages.get(i).getSize();
            }    			
    	} catch (Exception ignore) {
		}
    	return size;
    }

    // returns size of the project as a string
    static public String getSizeString(Activity activity, String docsFolder, String name) {
    	// Example: 1,572,864 bytes is 1.5 MB, plus 0.009 gives 1.509, printed as "1.51MB"; 512,000
    	// bytes is 500 KB, giving "500.01KB". Anything under 1 MB is shown in KB.
    	long size =  calculateSize(activity, docsFolder, name);
    	final float MB = 1024.0f*1024.0f;
    	final float KB = 1024.0f;
    	double sizef;
    	String sizeS;
    	if (size/MB>=1)
    		sizef = size/MB + 0.009;
    	else 
    		sizef = size/KB + 0.009;
    	if (size/MB>=1)
    		sizeS = String.format("%.2fMB", sizef);
    	else
    		sizeS = String.format("%.2fKB", sizef);
    	return sizeS;
    }

    // delete document
    // if docsFolder is empty or null then name includes the folder
    static public void delete(Activity activity, String docsFolder, String name) {
    	// With no docsFolder, name must already be "folder/dir"; the whole directory tree is
    	// removed through Utils.deleteFolder.
    	String docFolder = docsFolder==null || docsFolder.length() == 0 ?
    			          Globals.docsFolder(activity)+"/"+name :    			        
    			          Globals.docsFolder(activity)+"/"+docsFolder+"/"+name;
    	Utils.deleteFolder(docFolder);
    }
    
    // delete documents
    // if docsFolder is empty or null then names include the folder
    static public void deleteDocs(Activity activity, String docsFolder, ArrayList<String> names) {
    	int n = names.size(); 
    	for (int i = 0; i<n; i++) {
    		delete(activity, docsFolder, names.get(i));
    	}
    }
    
    // copy documents
    // if docsFolders is empty or null then use prefix from doc name as a source
    static public void copyDocs(Activity activity, String docsFolder, ArrayList<String> names, String toName, boolean move) {
    	// Each copy goes through copyDoc, so each one makes a new "Scan N" directory in the target
    	// folder.
    	int n = names.size(); 
    	for (int i = 0; i<n; i++) {
    		copyDoc(activity, docsFolder, names.get(i), toName, move);
    	}    	
    }

    // copy document
    // if docsFolder is empty or null then use prefix from doc name as a source
    static public void copyDoc(Activity activity, String docsFolder, String name, String toName, boolean move) {
    	// The source folder is the first path segment of name when docsFolder is empty; when it
    	// equals the target folder the method returns without copying, so a move within one folder
    	// does nothing.
    	String fromFolder = docsFolder;
    	if (docsFolder==null || docsFolder.length() == 0) 
    		fromFolder = name.split("/")[0];
    	if (fromFolder.equals(toName))
    		return;
        // The String constructor creates a fresh "Scan N" directory under the target folder;
        // addProject copies every page into it and, because true is passed, also takes the source
        // project name before saving.
        Document document = new Document(Globals.docsFolder(activity)+"/"+toName);
        document.addProject(activity, docsFolder, name, true);
        // The source is deleted only after addProject has written the copy.
        if (move)
        	delete(activity, docsFolder, name);
    }

    // set project name for document located in docsFolder
    static public void setProjectName(Activity activity, String docsFolder, String docDirName, String projectName) {
    	// Pages are read before saving because save rewrites every page name from the pages list,
    	// which would otherwise be null.
    	Document doc = new Document(activity, docsFolder, docDirName);
    	String[] s = doc.readHeader();
    	doc.readPages(s);
		doc.projectName = projectName;
		doc.save();
    }
    
    // return true if two documents identicals.
    static public boolean equalDocuments(String docsFolder1, String docsFolder2) {
    	// Both folders must exist; headers are read into two empty Documents and only their
    	// project names are compared, so distinct documents with the same name count as equal.
    	File f2 = new File(docsFolder1);
    	File f = new File(docsFolder2);
    	if (!f2.exists() || !f.exists())
    		return false;
    	// only project names are compared
        Document doc1 = new Document();    	
        Document doc2 = new Document();    	
        if (doc1.readHeader(new File(docsFolder1+DOC_DAT_FNAME))!=null &&
        	doc2.readHeader(new File(docsFolder2+DOC_DAT_FNAME))!=null) {
    		return doc1.projectName.compareTo(doc2.projectName)==0;	
        }
    	return false;
    }

    // return creation time of the document
    static public long getCreationTime(Activity activity, String docsFolder, String name) {
    	Document doc = new Document(activity, docsFolder, name);
    	doc.readHeader();
    	return doc.dateOfCreation;
    }

    // return number of pages of the document
    static public int getNumPages(Activity activity, String docsFolder, String name) {
    	// A header that can't be read counts as 0 pages.
    	Document doc = new Document(activity, docsFolder, name);    	
    	String[] pp = doc.readHeader();
    	return pp==null ? 0 : pp.length;
    }

    // return size of the document
    static public long getSize(Activity activity, String docsFolder, String name) {
    	return calculateSize(activity, docsFolder, name);
    }

    public Document() {
    }

    /**
     *  document with one page
     * @param context
     * @param shotFileName
     * @param nodel
     * @param docFolder
     */
    public Document(Context context, String shotFileName, boolean nodel, String docFolder) {
    	// An empty docFolder falls back to the default folder from Prefs; init then creates the
    	// next free "Scan N" directory there, whose name also becomes the project name, and the
    	// added page becomes current page 0.
    	init(Globals.docsFolder(context)+"/"+ ( docFolder==null || docFolder.length() == 0 ? Prefs.getDefaultDocFolder(context) : docFolder) );
        if (docsFolder.length() != 0) {
     	   projectName = dirName;
     	   java.util.Date d = new java.util.Date();
     	   dateOfCreation = d.getTime();
    	   
    	   addPage(shotFileName, nodel);
    	   curPage = 0;
        }
    }
    
    /**
     * create document and new directory
     * @param docsFolder    
     */
    public Document(String docsFolder) {
    	init(docsFolder);
    }

    // creates a new "Scan N" directory inside docsFolder
    private void init(String docsFolder) {
   	   // Example: if "Scan 0" and "Scan 1" exist, the loop tries "Scan 2", finds it missing and
   	   // creates it. If mkdirs returns false, dirName and projectName are not set here.
   	   this.docsFolder = docsFolder;
		String dh;
    	File f;
		int n = 0;
		do {
			dh = "Scan "+Integer.toString(n);
			String path = docsFolder+"/"+dh;		  
			f = new File(path);
			n++;
		} while (f.exists());
		if (f.mkdirs()) 
    	{
			dirName = dh;
			projectName = dirName;
    	}    	
    }
    
    /**
     *  document converted from an old project
     * @param activity
     * @param oldDoc
     */
    public Document(Activity activity, OldProject oldDoc) {
    	// Converted projects go into a new "Scan N" directory under the "Common" folder; each old
    	// page is rebuilt as a Page in that directory keeping its shot file, page file, clip
    	// corners and angle, and the pending list and processing settings are copied. Nothing is
    	// saved here.
    	init(Globals.docsFolder(activity)+"/Common");
        if (docsFolder.length() != 0) {
     	   projectName = oldDoc.projectName;
     	   dateOfCreation = oldDoc.dateOfCreation;
     	   pages = new ArrayList<Page>();
     	   int n = oldDoc.pages.size();
     	   for (int i = 0; i<n; i++) {
     		   OldProject.OldPage p = oldDoc.pages.get(i);
     		   Page page = new Page(docsFolder+"/"+dirName, p.shotFileName, p.pageFileName, p.clipcorners, p.angle);
     		   pages.add(page);
     	   }
     	   if (oldDoc.pagesToProcess != null) {
         	   pagesToProcess = new ArrayList<Integer>();
         	   n = oldDoc.pagesToProcess.size();
         	   for (int i = 0; i<n; i++)  
         		   pagesToProcess.add(oldDoc.pagesToProcess.get(i));
     	   }
     	   processAutoCrop = oldDoc.processAutoCrop;
     	   processAs = oldDoc.processAs;
        }
    }

    
    /**
     * create document
     * @param activity
     * @param docFolder
     * @param dir
     */
    public Document(Activity  activity, String docFolder, String dir) {
    	// Without docFolder, dir must have exactly two segments, "folder/name"; any other count
    	// leaves dirName and docsFolder null. docsFolder always becomes a full path under
    	// Globals.docsFolder.
    	if (docFolder==null || docFolder.length() == 0) {
    		String[] s = dir.split("/");
    		if (s.length == 2) {
    			this.dirName = s[1]; 
    			this.docsFolder = Globals.docsFolder(activity)+"/"+s[0]; 
    		}
    	} else {
    		this.dirName = dir; 
      	   	this.docsFolder = Globals.docsFolder(activity)+"/"+docFolder;
    	}
    }
    
    public boolean save() {
    	FileOutputStream fOut;
		try {
	        // Opening the FileOutputStream truncates document.dat, so every save rewrites the file
	        // from scratch; if opening fails, false is returned before anything is written.
	        File f = new File(docsFolder+"/"+dirName+DOC_DAT_FNAME);
			fOut =  new FileOutputStream(f);
		} catch (Exception e) {
			return false;
		}
		try {
			FileChannel fc = fOut.getChannel();

			int l = 0;
			
			// Write order is version, creation date, name length, UTF-16 name chars, page count,
			// pages-to-process count, asked flag, and readHeader must match it; e.g. a 7-char name
			// needs 14 + 28 = 42 bytes.
			ByteBuffer bb1 = ByteBuffer.allocateDirect(projectName.length()*2+4+8+4+4+4+4); // name chars + version + creation date + name length + num pages + num pages to process + asked flag
			bb1.putInt(version);
			bb1.putLong(dateOfCreation);
    		l = projectName.length();
			bb1.putInt(l);
			
			if (l>0) {
				char[] c = new char[l];
				projectName.getChars(0,  l, c, 0);
				for (int i = 0; i<l; i++)
					bb1.putChar(c[i]);
    		}
			
			bb1.putInt(pages.size());
			int npp = 0;
			if (pagesToProcess == null) {
				npp = 0;				
			} else {
				npp = pagesToProcess.size();
			}			
			bb1.putInt(npp);
			
			bb1.putInt(askedForChangeName?1:0);
			
			((Buffer) bb1).position(0);
			// After the puts, position equals the limit, so it is rewound to 0 and the whole
			// buffer is written.
			fc.write(bb1);

			// write pages to process
			if (npp > 0) {
				// Written only when there are pages to process, matching readHeader, which reads
				// this block only for a nonzero count: auto-crop as 1 or 0, processAs, then each
				// page index.
				bb1 = ByteBuffer.allocateDirect(4+4+npp*4); // auto crop flag + process as + array of pages to process
				
				if (processAutoCrop) {
					bb1.putInt(1);
				} else {
					bb1.putInt(0);					
				}
				bb1.putInt(processAs);
				for (int i = 0; i<npp; i++) {
					bb1.putInt(pagesToProcess.get(i));
				}
				((Buffer) bb1).position(0);
				fc.write(bb1);
			}
			// After the header, each page appends its own name record with writeName, which
			// Page.readName parses back, and then saves its own data.
			l = pages.size();
			for (int i = 0; i<l; i++) {
				pages.get(i).writeName(fc);
				pages.get(i).save();
			}

			// force pushes the channel content to the device before the channel and stream are
			// closed.
			fc.force(false);
			fc.close();
			fOut.flush();
			fOut.close();

		} catch (Exception e1) {
			// On any failure the stream is closed and false returned; the file was truncated on
			// open, so it may hold only part of the data.
			try {
				fOut.close();
			} catch (Exception e2) {
			}
			return false;
		}
		return true;
    }

    /**
     * Reads from the document's own directory, so docsFolder and dirName must already be set.
     */
    public String[] readHeader() {
    	File f = new File(docsFolder+"/"+dirName+DOC_DAT_FNAME);
    	return readHeader(f);
    }
    
    // reads the header of document.dat and returns the page names
    public String[] readHeader(File f) {
		// Returns the page names in stored order and fills dateOfCreation, projectName,
		// askedForChangeName and the processing fields along the way; null means the file couldn't
		// be opened, was empty, or ended early.
		FileInputStream fIn = null;
		try {
			fIn = new FileInputStream(f);
			FileChannel fc = fIn.getChannel();
			ByteBuffer bb = ByteBuffer.allocate(4);
			int l;
			// A read may return fewer than 4 bytes, so it loops until the version int is complete;
			// end of file before that returns null.
			while (true) {
				if (bb.remaining()>0) { // read version
					l = fc.read(bb);
					if (l==-1) {
						fIn.close();
						return null;
					}
				} else {
					break;
				}
			}
			((Buffer) bb).position(0);
			int version = bb.getInt();
			// Versions below 1 have no date or name-length field, so l takes the version itself,
			// which is 0 or less and leads to the "Untitled" name and a creation time of now.
			l = version;
			if (version>=1) {
				ByteBuffer bb1 = ByteBuffer.allocate(8);
				// These read loops stop at -1. A truncated file makes them throw, and null is
				// returned.
				while (bb1.remaining()>0) { // read creation date
					if (fc.read(bb1) == -1) throw new java.io.EOFException();
				}
				((Buffer) bb1).position(0);
				dateOfCreation = bb1.getLong();
				
				((Buffer) bb).position(0);
				while (bb.remaining()>0) { // read name length
					if (fc.read(bb) == -1) throw new java.io.EOFException();
				}
				((Buffer) bb).position(0);
				l = bb.getInt();
			} else {
				java.util.Date d = new java.util.Date();
				dateOfCreation = d.getTime();				
			}
			
			// Names are stored as 2-byte chars, so a length of 5 reads 10 bytes.
			if (l>0) {
				ByteBuffer bb1 = ByteBuffer.allocate(l*2);
				while (bb1.remaining()>0) { // read name
					if (fc.read(bb1) == -1) throw new java.io.EOFException();
				}
				((Buffer) bb1).position(0);
				char[] c = new char[l];
				for (int i = 0; i<l; i++)
					c[i] = bb1.getChar();
				projectName = new String(c);
			} else {
				projectName = "Untitled";
			}
			
			((Buffer) bb).position(0);
			// Page count, present in every version.
			while (bb.remaining()>0) { 
				if (fc.read(bb) == -1) throw new java.io.EOFException();
			}
			((Buffer) bb).position(0);
			int npages = bb.getInt();

			
			// Version 1 files end the header after the page count; from version 2 a
			// pages-to-process count follows, and from version 4 the asked flag sits between that
			// count and the processing block. Files from versions 2 and 3 get the flag set to
			// true.
			if (version>1) {
				((Buffer) bb).position(0);
				while (bb.remaining()>0) { 
					if (fc.read(bb) == -1) throw new java.io.EOFException();
				}
				((Buffer) bb).position(0);
				int npagesToProcess = bb.getInt();

				if (version>3) {
					((Buffer) bb).position(0);
					while (bb.remaining()>0) { 
						if (fc.read(bb) == -1) throw new java.io.EOFException();
					}
					((Buffer) bb).position(0);
					askedForChangeName = bb.getInt()==1?true:false;
				} else {
					askedForChangeName = true;
				}

				// read pages to process values
				if (npagesToProcess != 0) {
					((Buffer) bb).position(0);
					// The processing block mirrors save: auto-crop flag, processAs, then
					// npagesToProcess page indexes, each read through the same reused 4-byte
					// buffer.
					while (bb.remaining()>0) {
						if (fc.read(bb) == -1) throw new java.io.EOFException();
					}
					((Buffer) bb).position(0);
					if (bb.getInt()!=0)
						processAutoCrop = true;
					else
						processAutoCrop = false;

					((Buffer) bb).position(0);
					while (bb.remaining()>0) {
						if (fc.read(bb) == -1) throw new java.io.EOFException();
					}
					((Buffer) bb).position(0);
					processAs = bb.getInt();
					
					// A fresh list replaces any earlier one; when the count is 0 the existing
					// pagesToProcess value is kept.
					pagesToProcess = new ArrayList<Integer>();
					for (int i = 0; i<npagesToProcess; i++) {
						((Buffer) bb).position(0);
						while (bb.remaining()>0) {
							if (fc.read(bb) == -1) throw new java.io.EOFException();
						}
						((Buffer) bb).position(0);
						pagesToProcess.add(bb.getInt());
					}
				}
				
			}
			
			// Page name records follow the header directly, so the channel must be positioned
			// exactly at its end for Page.readName to parse them.
			String[] toRet = new String[npages];
			for (int i = 0; i<npages; i++) {
				toRet[i] = Page.readName(fc);
			}
			fc.force(false);
			fc.close();
			fIn.close();
			return toRet;
		} catch (Exception e1) {
			// The exception is swallowed; the stream is closed and null returned.
			e1.getMessage();
			if (fIn != null) {
				try {
					fIn.close();
				} catch (Exception e2) {
				}
			}
			return null;
		}    	
    }
    
    /**
     * Appends to any existing list instead of replacing it, so a second call adds duplicate Page
     * objects; null names leave an empty, non-null list.
     */
    public void readPages(String[] pageNames) {
    	if (pages == null)
    		pages = new ArrayList<Page>();
    	if (pageNames == null)
    		return;
    	Page p;
    	int l = pageNames.length;
    	for (int i = 0; i<l; i++) { 
    		p = new Page(docsFolder+"/"+dirName, pageNames[i]);
    		pages.add(p);   		
    	}    	
    }
    
    public int numPages() {
    	return pages == null ? 0 : pages.size();
    }
    
    /**
     * Indexes past the end are clamped to the last page, e.g. index 7 with 3 pages returns page 2;
     * returns null when there are no pages.
     */
    public Page getPage(int ind) {
    	if (pages != null && pages.size() != 0) {
    		int n = Math.min(ind, pages.size()-1);
    		return pages.get(n);
    	}
    	return null;
    }   

    /**
     * Removes the page from the list only; unlike deletePage, no files are removed and nothing is
     * saved.
     */
    public Page removePage(int ind)
    {
    	return pages.remove(ind);
    }

    /**
     * Inserts without saving, so the caller must call save to persist the new order.
     */
    public void addPage(int ind, Page p)
    {
    	pages.add(ind, p);
    }

    public void deletePage(int ind)
    {
    	// Removes the page's files through removeContent, then rewrites document.dat without it.
    	pages.remove(ind).removeContent();
    	save();
    }
    
    // add page from existing jpg file
    public void addPage(String shotFileName, boolean nodel)
    {
       if (pages == null) {
    	   pages = new ArrayList<Page>();
       }

       // The new page becomes the shared current page (the last index), and the document is saved
       // right away.
       pages.add(new Page(docsFolder+"/"+dirName+"/",  shotFileName, nodel));             
       curPage = pages.size() - 1;
       save();     
    }
    
    /*
     * functions to process documents in background
     */    
    private ArrayList<Page> pages = null;

    private ArrayList<Integer> pagesToProcess = null;

    boolean processAutoCrop = true;
    int processAs = 0;
    
    /**
     * Returns the first page in list order whose delayed-processing flag is set, or null if no
     * page has it.
     */
    public Page findPageToProcess() {
    	Page toRet;
    	int n = pages.size();
    	for (int i=0; i<n; i++) {
    		Page p = pages.get(i);
        	if (p.getDelayedProcessing()) {
        		toRet = p;
        		return toRet;
        	}
    	}
    	return null;
    }
    
    /**
     * Counts pages with the delayed-processing flag; returns 0 when no pages are loaded.
     */
    public int numPageToProcess() {
		if (pages == null) {
			return 0;
		}
    	int r = 0;
    	int n = pages.size();
    	for (int i=0; i<n; i++) {
    		Page p = pages.get(i);
        	if (p.getDelayedProcessing()) {
        		r++;
        	}
    	}
    	return r;    	
    }
    
    public String getProjectName() {
    	return projectName;
    }
    
    public void setProjectName(String name) {
    	projectName = name;
    }
    
    /**
     * Clears the flag and saves only the pages that had it set; document.dat itself is not
     * rewritten.
     */
    public void removeAllPageToProcess() {
    	int n = pages.size();
    	for (int i=0; i<n; i++) {
    		Page p = pages.get(i);
        	if (p.getDelayedProcessing()) {
        		p.setDelayedProcessing(false);
        		p.save();
        	}
    	}    	
    }

    /**
     * marked is indexed like pages; each marked page is flagged for processing with the given mode
     * and auto-crop setting, and a batch Processor is started with that count only when at least
     * one page was marked.
     */
    public void reeditPages(Activity activity, int process, boolean autocrop, ArrayList<Boolean> marked) {
		int n = marked.size();
		
		int k = 0;
		for (int i = 0; i<n; i++) {
			if (marked.get(i)) {
				k++;
				Page p = pages.get(i);
				p.needProcessing(process, autocrop);		        	
			}
		}
		if (k!=0) {
			Processor ppp = new Processor();
			ppp.startBatchProcess(activity, true, k);
			ppp.setActivity(activity);
		}
    }

    public void deletePages(ArrayList<Boolean> marked) {
		int n = marked.size();
		// Walks backwards so removing a page doesn't shift the indexes of marks still to be
		// checked; each deletion saves document.dat.
		for (int i = n-1; i>=0; i--) {
			if (marked.get(i)) {
				deletePage(i);
			}
		}
    }

    /*
     * add/insert
     */
    // return documents folder
    String getDocsFolder() {
    	return docsFolder;
    }
    
    /**
     * Takes the last path segment of docsFolder, e.g. "Common" from ".../Common", and passes it to
     * Folder.getFolderName.
     */
    String getDocsFolderName(Context context) {
    	String[] s = docsFolder.split("/");
    	return s!=null?Folder.getFolderName(context, s[s.length-1]):"";
    }
    
    // add one page
    void addPage(Page p) {
       if (pages == null) {
    	   pages = new ArrayList<Page>();
       }

       // Builds a copy of p in this document's directory; save runs after every added page, so
       // addProject saves once per page plus once at the end.
       Page p1 = new Page(docsFolder+"/"+dirName, p);
       pages.add(p1);
       save();
    }
    
    // add document
    public void addProject(Activity activity, String docSource, String source, boolean removeproject) {
    	// Reads the source document's pages and appends copies in order; with removeproject true,
    	// the source project name is taken as well.
    	Document doc = new Document(activity, docSource, source);
		String[] pp = doc.readHeader();
		doc.readPages(pp);
		int n = doc.pages.size();
		for (int i=0; i<n; i++) {
			addPage(doc.pages.get(i));
		}
		if (removeproject) {
			projectName = doc.projectName;
		}
		save();
    }
    
    // insert page after position
    public void insertPage(int position, Page pp) {
       if (pages == null) {
    	   pages = new ArrayList<Page>();
       }

       Page p = new Page(docsFolder+"/"+dirName, pp);
       // position is the page to insert after, so -1 inserts at the front and the last index
       // appends.
       pages.add(position+1, p);
       save();
    }

	public void sendzip(final Activity activity) {

		if (pages == null || pages.size() == 0)
			return;
			
		// path is set in process and read in postprocess, so the share dialog depends on process
		// having finished. Each page file is first copied into the external cache as "Page 1.jpg",
		// "Page 2.jpg" and so on, and those copies are zipped.
		new TaskWithProgress(activity) {
			private String path;

			void process() {
				File baseDir = activity.getExternalCacheDir();
				int n = pages.size();
                String[] fs = new String[n];
                for (int i = 0; i < n; i++) {
                	Page p = pages.get(i);
					String path = baseDir.getPath() + "/Page "
							+ Integer.toString(i + 1) + ".jpg";
					Utils.copyFile(p.getPageFileName(), path);
					fs[i] = path;
                }
    			path = Utils.tmpZipFile(activity, Utils.normalizeFName(projectName));
    			Compress comp = new Compress(fs, path);
    			comp.zip(activity);
			}

			void postprocess() {
	    		new ShareDialog(path, "application/zip", activity, activity.getString(R.string.sendzip), projectName);
			}
		};
    }
    
	public String getNormalizedProjectName() {
		return Utils.normalizeFName(projectName);
	}

	public void sendpdf(final Activity activity) {

		if (pages == null || pages.size() == 0)
			return;
			
		// Same split as sendzip: process writes the PDF to a temp file named from the normalized
		// project name, and postprocess shares that path.
		new TaskWithProgress(activity) {
			private String path;

			void process() {
    			path = Utils.tmpPdfFile(activity, Utils.normalizeFName(projectName));
    			PDFUtils.saveDocAsPDF(activity, path);
			}

			void postprocess() {
	    		new ShareDialog(path, "application/pdf", activity, activity.getString(R.string.sendzip), projectName);
			}
		};
    }
    
	// returns numbers of recognized pages
	public int numRecognized() {
		// A page counts as recognized when its text file exists on disk, whatever it contains.
		if (pages == null || pages.size() == 0)
			return 0;
		int num = pages.size();
		int k = 0;
		for (int i = 0; i<num; i++) {
			Page p = pages.get(i);
			File f = new File(p.getTextFileName());
			if (f.exists()) {
				k++;
			}
		}
		return k;
	}
	
	// saves all pages to txt as project file
	public void saveDocAsTXT(Activity activity, String path) {
		
		if (pages == null || pages.size() == 0)
			return;
		// OCR texts are joined with a blank line (CRLF CRLF) between pages and nothing after the
		// last; getDocAsTXT builds the same string.
		int n = pages.size();
		String s = "";
		for (int i = 0; i<n; i++) {
			Page p = pages.get(i);
			s += p.getOCRText();
			if (i<n-1)
				s += "\r\n\r\n";
		}
		Utils.writeStringToFile(s, path);
	}

	// returns text of the document
	public String getDocAsTXT(Activity activity) {
		
		if (pages == null || pages.size() == 0)
			return "";
		int n = pages.size();
		String s = "";
		for (int i = 0; i<n; i++) {
			Page p = pages.get(i);
			s += p.getOCRText();
			if (i<n-1)
				s += "\r\n\r\n";
		}
		return s;
	}
	
	// document language to OCR
	public static String OCR_DAT_FNAME = "/ocr.dat";
	
	public void storeOCRLanguage(Activity activity) {
		String language = Prefs.getOcrLanguage(activity);
		// Writes the current OCR language preference into ocr.dat inside the document directory,
		// where getOCRLanguage reads it back.
		String docFileName = docsFolder+"/"+dirName+OCR_DAT_FNAME;
		Utils.writeStringToFile(language, docFileName);
	}
	
	public String getOCRLanguage(Activity activity) {
		String docFileName = docsFolder+"/"+dirName+OCR_DAT_FNAME;
		return Utils.readStringFromFile(docFileName);
	}
	
	public void applySignature(Context context) {
		int n = pages.size();
		for (int i = 0; i<n; i++) {
			Page p = pages.get(i);
			p.applySignature(context);
		}
	}
	
	/**
	 * return true if user was already asked to change name of the document 
	 */
	
	public boolean askedForChangeName() {
		return askedForChangeName;
	}

	/**
	 * Persisted in document.dat from format version 4 on; readHeader sets it to true for version 2
	 * and 3 files.
	 */
	private boolean askedForChangeName = false;
	
	public void setAskedForChangeName(boolean askedForChangeName) {
		this.askedForChangeName = askedForChangeName;
	}

	/**
	 * Sums each page's current word count, so pages must be loaded first.
	 */
	public int numWords() {
		int n = pages.size();
		int numWords = 0;
        for (int i = 0; i < n; i++) {
        	Page p = pages.get(i);
        	numWords+=p.getCurNumWords();
        }
		return numWords;
	}

	public void setOcrCancel(int ocrCancel) {
		int n = pages.size();
        for (int i = 0; i < n; i++) {
        	Page p = pages.get(i);
        	p.setOcrCancel(ocrCancel);
        }		
	}

	public void deleteOcrFiles() {
		int n = pages.size();
        for (int i = 0; i < n; i++) {
        	Page p = pages.get(i);
        	p.deleteOcrFiles();
        }		
	}
}
