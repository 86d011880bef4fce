/*
 * Packs the listed files into one zip archive, copying each in 2048-byte chunks. Entries are named
 * from the pagenum string plus a 1-based index and ".jpg"; for example, the third file becomes
 * pagenum + "3.jpg" whatever its original name. zip returns true only when every entry is written
 * and the stream closes without error.
 */
package com.zenvetec.jetscan;

import android.app.Activity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress {
    private static final int BUFFER = 2048;

    private String[] _files;
    private String _zipFile;

    public Compress(String[] files, String zipFile) {
        _files = files;
        _zipFile = zipFile;
    }

    public boolean zip(final Activity activity) {
	boolean rval = false;
	ZipOutputStream out = null;

	try  {
	    BufferedInputStream origin = null;
	    FileOutputStream dest = new FileOutputStream(_zipFile);
	    out = new ZipOutputStream(new BufferedOutputStream(
									       dest));
	    byte data[] = new byte[BUFFER];

	    String pageName = activity.getString(R.string.pagenum);

	    for (int i = 0; i < _files.length; i++) {
		FileInputStream fi = new FileInputStream(_files[i]);
		origin =    new BufferedInputStream(fi, BUFFER);
		
		try {
		    // Names come from the position in _files, not from the source filenames.
		    ZipEntry entry = new ZipEntry(pageName + Integer.toString(i+1) + ".jpg");
		    out.putNextEntry(entry);
		    int count;
		    while ((count = origin.read(data, 0, BUFFER)) != -1) {
			out.write(data, 0, count);
		    }
		    origin.close();
		}
		catch (Exception e) {
		    // Returns false on the first entry that fails.
		    return false;
		}
		finally {
		    origin.close();
		}
	    }

	    out.close();
	    rval = true;
	}
	catch (Exception e) {   }
	finally {
	    // Closes the output on the failure paths too; close errors are ignored.
	    if (out != null) {
		try { out.close(); } catch (Exception e) { }
	    }
	}

	return rval;
    }
}
