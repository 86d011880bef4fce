/*
 * Exports each named document of the fragment's folder as a PDF in the cache and shares all of
 * them in a single ACTION_SEND_MULTIPLE intent. process fills the shared uris list, and
 * postprocess reads that list.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

class ShareTask2 extends TaskWithProgress
{
   final DocsFragment         owner;
   final ArrayList<String>    docNames;
   final ArrayList<Uri>       uris;
   
   
   ShareTask2(DocsFragment owner, Activity context, ArrayList<String> docNames, ArrayList<Uri> uris)
   {
      super(context);
      this.owner    = owner;
      this.docNames = docNames;
      this.uris     = uris;
   }
   
   @Override
   void process()
   {
      Uri uri;
      int size = docNames.size();
      HashSet<String> usedTitles = new HashSet<String>();
      
      for (int i = 0; i < size; i++)
      {
   		AppSession doc = new AppSession(owner.getActivity(), owner.folderId, docNames.get(i));
   		String[] pageNames  = doc.readPageNames();
   		doc.loadPages(pageNames);
   		// The safe title names the cache file; a numbered suffix keeps documents with the same
   		// safe title on separate paths.
   		String title = doc.getSafeTitle();
   		String baseTitle = title;
   		// Example: three documents with the safe title "Scan" are written to the paths for "Scan",
   		// "Scan_2" and "Scan_3".
   		for (int n = 2; !usedTitles.add(title); n++)
   		   title = baseTitle + "_" + n;
   		String pdfCachePath = AppUtils.getPdfCachePath(owner.getActivity(), title);
   	  
   		PDFUtils.saveDocAsPDF(doc, owner.getActivity(), pdfCachePath);

   		File f = new File(pdfCachePath);
   		// A missing or zero-length output file is skipped, so that document is left out of the
   		// share.
   		if (f.exists() && (f.length() > 0))
   		{
   		   uri = Uri.fromFile(f);
   		   uris.add(uri);
   		}
      }
   }

   @Override
   void postprocess()
   {

      // When no PDF was produced, the last recorded error is shown, if there is one, and nothing
      // is shared.
      if (uris.size() == 0)
      {
         if (DeviceInfo.lastError != ErrorCode.ERROR_OK)
         {
            DeviceInfo.showError(owner.getActivity());
         }
         return;
      }
      Intent i = new Intent();
      i.setAction(Intent.ACTION_SEND_MULTIPLE);
      
      i.putExtra(Intent.EXTRA_SUBJECT,    "Here are some files.");
      
      i.setType("application/pdf");
      i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
      owner.startActivity(i);         
    }
}
