/*
 * Imports PDFs by rendering each page to a JPEG and adding it to AppSession, and exports
 * AppSession pages to PDF or prints them. Entry points either start the system open or create
 * document picker or fall back to the app's own FileSelector or filename dialog. Picker results
 * come back through ProcessOpenPDFResult and ProcessResult, which hand the work to OpenPdfJob and
 * DocumentSaveTask. Export uses three writers: PDFWriter and PdfWriter, chosen by the
 * new-converter preference, and Android's PdfDocument in saveDocAsPDFKitKat. All paths share state
 * through the AppSession singleton and the static DeviceInfo.lastError and errorDetail, which
 * several entry points reset to ERROR_OK so the caller can read the outcome afterwards.
 */
package com.zenvetec.jetscan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.print.PrintManager;
import android.support.v4.app.Fragment;
import android.support.v4.print.PrintHelper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calroren.pdfreader.PDFiumCore;
import com.galdatec.FileSelector.FileOperation;
import com.galdatec.FileSelector.FileSelector;
import com.galdatec.pdfwriter.PDFWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Helpers for importing PDFs as scanned pages, exporting the current page or the whole document as
 * PDF, and printing. Errors are reported through DeviceInfo.lastError and DeviceInfo.errorDetail rather
 * than thrown.
 */
public class PDFUtils {
    private static final int MILS_IN_INCH = 1000;

	/**
	 * Delegates the open-document result to a new OpenPdfJob, passing the create flag and target
	 * folder name; no PDF is loaded in this method itself.
	 */
	public static void ProcessOpenPDFResult(Activity activity, int requestCode, int resultCode, Intent resultData, boolean create, String folderName) {

		new OpenPdfJob(activity, resultData, activity, create,folderName);

	}

	/**
	 * Opens a writable stream on the URI the user chose and passes it, with the URI, to a
	 * DocumentSaveTask. If the provider cannot open the URI, the FileNotFoundException becomes
	 * ERROR_FILE, the error is shown at once and no task is created.
	 */
	public static void ProcessResult(Fragment fragment, int requestCode, int resultCode, Intent resultData) {
        try {
            Uri uri = resultData.getData();
            OutputStream outputStream = fragment.getActivity().getContentResolver().openOutputStream(uri);
            new DocumentSaveTask(fragment.getActivity(), fragment, outputStream, uri);
        } catch (FileNotFoundException e) {
            DeviceInfo.lastError = ErrorCode.ERROR_FILE;
            DeviceInfo.errorDetail = e.getMessage();
            DeviceInfo.showError(fragment.getActivity());
        }
	}

	/**
	 * Renders each page of the PDF at filePath with PDFiumCore via createBitmap(imageSize,
	 * imageSize, i), compresses it as JPEG at quality 85 and adds it to AppSession. When create is
	 * true, page 0 starts a new document in jpgCacheSubFolder and, if pdfName is non-empty, gives
	 * it that title and saves; later pages, and every page when create is false, are appended to
	 * the current document. Any exception stops the loop and sets ERROR_FILE with its message,
	 * leaving pages already added in place.
	 */
	static void loadPDF(Activity activity, boolean create, String filePath, String jpgCacheSubFolder, String pdfName) {
		try {
			PDFiumCore pdfcore = new PDFiumCore(activity, filePath);
			int maxPages = pdfcore.getNumPages();
			// A PDF that cannot be opened, e.g. for a wrong password, has no pages.
			if ( maxPages == 0 ) DeviceInfo.lastError = ErrorCode.ERROR_FILE;
			
			int imageSize = Preferences.getImageSize(activity);
			if ( imageSize == 0 ) imageSize = 2048;
			// Every page is written to the same "tmp" cache file. Each page must be handed to
			// AppSession before the next page overwrites that file.
			String path = AppUtils.getJpgCachePath(activity,"tmp");
			
			for( int i = 0 ; i < maxPages ; i++ ) {
				Bitmap bm = pdfcore.createBitmap(imageSize,imageSize, i);
			    // The stream is reopened for each page, so each page replaces the previous
			    // contents of the tmp file.
			    FileOutputStream out = new FileOutputStream( new File(path) );

			    bm.compress(Bitmap.CompressFormat.JPEG, 85, out);
			    out.close();
			    // Recycling frees the page bitmap's pixels before the next page is rendered, so
			    // only one page bitmap is held at a time.
			    bm.recycle();
			    
			    if ( i == 0 && create ) {
			    	AppSession.startNewDocument(activity,path, true, jpgCacheSubFolder);
			    	if ( pdfName != null && pdfName.length() > 0 ) {
			    		AppSession.getInstance().setTitle(pdfName);
			    		AppSession.getInstance().save();
			    	}
				} else {
					AppSession.getInstance().addPageFromFile(path, true);
				}
			    
            }
		}catch (Exception exception){
			DeviceInfo.lastError = ErrorCode.ERROR_FILE;
			DeviceInfo.errorDetail = exception.getMessage();
		}
	}

    /**
     * Resets lastError so the caller can check the outcome, then resolves the URI to a file path,
     * first with uri.getPath() and then with ImportHandler.getPathFromUri. An existing file is
     * read in place and titled with its file name; otherwise the content is copied through the
     * ContentResolver into a cache file by writeTmpFile and loaded from there. When
     * AppConfig.isPaid returns true for the PDF-reading feature, the upgrade dialog is shown and
     * nothing is loaded.
     */
    public static void loadUriPdf(Uri uri, Activity activity,boolean create, String folderName) {
		DeviceInfo.lastError = ErrorCode.ERROR_OK;

		if ( AppConfig.isPaid(activity,R.id.read_pdf_feature) ) {
			AppUtils.showUpgradeDialog(activity, R.id.read_pdf_feature);
			return;
		}

		String path = uri.getPath();
		if ( path == null ) {
			path = ImportHandler.getPathFromUri( activity, uri );
		}
		
		if ( path != null && (new File(path)).exists() ) {
			loadPDF(activity, create, path, folderName, (new File(path)).getName() );
		} else {
			ContentResolver resolver = activity.getContentResolver();
			try {
				InputStream inputStream = resolver.openInputStream(uri);
				
				String tmpFile = writeTmpFile(activity, inputStream);
				inputStream.close();
				if ( tmpFile != null && ( new File(tmpFile)).exists() ) {
					// The title is taken from path, which is still null here when getPathFromUri
					// found nothing. In that case no title is set.
					loadPDF(activity, create, tmpFile, folderName, path != null ? (new File(path)).getName() : null );
				} else {
					// A null or missing temp file means the copy failed; writeTmpFile has already
					// caught the exception, so no errorDetail is set here.
					DeviceInfo.lastError = ErrorCode.ERROR_FILE;
				}
			}catch (Exception e){
				DeviceInfo.lastError = ErrorCode.ERROR_FILE;
				DeviceInfo.errorDetail = e.getMessage();
			}
		}
	}
	
	/**
	 * Chooses between the system open-document picker and the app's own FileSelector: the picker
	 * is used on KitKat and later unless the user prefers export folders. The picker's result
	 * comes back to the activity under DeviceInfo.requestOpenPdf.
	 */
	public static void openPDF(Activity activity, boolean create, String folderBasePath) {
		if ( AppConfig.isPaid(activity,R.id.read_pdf_feature) ) {
			AppUtils.showUpgradeDialog(activity, R.id.read_pdf_feature);
			return;
		}
		
		// the Storage Access Framework is not supported on all platforms. Check and use it if supported 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ! Preferences.getUseExportFolders(activity))  {
		    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		    intent.addCategory(Intent.CATEGORY_OPENABLE);
		    intent.setType("application/pdf");
		    intent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.import_pdf_label));
		    activity.startActivityForResult(intent, DeviceInfo.requestOpenPdf);        
		} else {
			openPDFOld( activity, create, folderBasePath );
		}
	}

	/**
	 * Makes the same choice as the Activity overload, but starts the picker from the fragment so
	 * the result is delivered to the fragment's onActivityResult; the FileSelector fallback still
	 * runs on the host activity.
	 */
	public static void openPDF(Fragment fragment, boolean create, String folderBasePath) {
		Activity activity = fragment.getActivity();
		if ( AppConfig.isPaid(activity,R.id.read_pdf_feature) ) {
			AppUtils.showUpgradeDialog(activity, R.id.read_pdf_feature);
			return;
		}
		
		// the Storage Access Framework is not supported on all platforms. Check and use it if supported 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ! Preferences.getUseExportFolders(activity))  {
		    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		    intent.addCategory(Intent.CATEGORY_OPENABLE);
		    intent.setType("application/pdf");
		    intent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.import_pdf_label));
		    fragment.startActivityForResult(intent, DeviceInfo.requestOpenPdf);        
		} else {
			openPDFOld( activity, create, folderBasePath );
		}
	}

	/**
	 * Shows the FileSelector in load mode restricted to the .pdf extension; PdfFileSelectListener
	 * carries the create flag and base folder to the handling of the chosen file.
	 */
	public static void openPDFOld(Activity activity, boolean create, String folderBasePath) {
		
		PdfFileSelectListener listener = new PdfFileSelectListener(activity, create, folderBasePath);
	
		String pdf[] = {".pdf"};
		
		FileSelector fileSelector = new FileSelector(activity, FileOperation.LOAD, listener, pdf );
	    
	    fileSelector.show();
	}

    /**
     * Prints the current page. With KitKat print support, the page image goes to PrintHelper only
     * when the current index is valid (not -1 and below the page count), and nothing happens
     * otherwise. Without it, PrintPageTask writes to a cache PDF named after the 1-based page
     * number, so index 2 gives "Page 3".
     */
    @SuppressWarnings("deprecation")
	public static void printCurPage(Activity activity) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && PrintHelper.systemSupportsPrint() ) {
        	int curPage = AppSession.getCurrentPage();
        	if ( curPage != -1 && curPage < AppSession.getInstance().countPages() ) {
        		// the printHelper is not supported on all platforms. Check and use it if supported 
        		printPageKitKat(activity, curPage);
        	}
    	} else {
    		String dest = AppUtils.getPdfCachePath(activity,"Page "+Integer.toString(AppSession.getCurrentPage()+1));
    		new PrintPageTask(activity,activity,dest);
    	}
    }
    
    /**
     * Prints the whole document: on KitKat and later through the system print service with
     * PdfPrintAdapter, on earlier versions through PrintPdfTask into a cache file named after the
     * document's safe title.
     */
    @SuppressWarnings("deprecation")
	public static void printPDF(Activity activity) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
    		printPDFKitKat(activity); 
    	}  else {
    		String dest = AppUtils.getPdfCachePath(activity,AppSession.getInstance().getSafeTitle());
    		new PrintPdfTask(activity,activity,dest);
    	}
    }
    
	@SuppressLint("NewApi")
	public static void printPDFKitKat(Activity activity) {

		// Get a PrintManager instance
		PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);

		// Create a print job with name and adapter instance
		String jobName = activity.getString(R.string.app_name);
		PdfPrintAdapter pda = new PdfPrintAdapter(activity);
		// Null print attributes let the print framework start from its defaults.
		printManager.print(jobName, pda, null);
	}    

    @SuppressWarnings("deprecation")
	private static void printPageKitKat(Activity activity, int page ) {
    	    PrintHelper printHelper = new PrintHelper(activity);
    	    String path = AppSession.getInstance().getPage(page).getPageImagePath();
    	    Uri uri = Uri.fromFile(new File(path) );
    	    try {
    		    printHelper.printBitmap(activity.getString(R.string.app_name), uri);
			} catch (FileNotFoundException e) {
				// A missing image file is only logged: the user sees no message and lastError is
				// left unchanged.
				e.printStackTrace();
			}
    	
    }
    
	/**
	 * Writes the current page to dest as a one-page PDF and does nothing when no valid page is
	 * selected. lastError is reset first; the new-converter preference picks PDFWriter here or
	 * PdfWriter in saveCurPageAsPDFOld.
	 */
	public static void saveCurPageAsPDF(Activity activity, String dest) {
		
        int curPage = AppSession.getCurrentPage();
        if ( curPage != -1 && curPage < AppSession.getInstance().countPages() ) {
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	options.inJustDecodeBounds = true;
        	
        	DeviceInfo.lastError = ErrorCode.ERROR_OK;
        	
    		if ( ! Preferences.getUseNewPdfConverter(activity) ) {
    			saveCurPageAsPDFOld(activity, dest);
    		} else {

    			// With inJustDecodeBounds set, only the image's dimensions are read into options
    			// and no pixels are allocated, so the orientation can be chosen cheaply.
    			BitmapFactory.decodeFile(AppSession.getInstance().getPage(curPage).getPageImagePath(), options);
    			
    			float[] paperSize = new float[2];
    			Preferences.fillPaperSize(activity, paperSize);
    			
    			float width=paperSize[0], height=paperSize[1];
    			// A landscape image swaps the paper dimensions: with a paper size of 8.5 by 11, a
    			// 3000x2000 image gets an 11 by 8.5 page. A square image keeps the portrait size.
    			if ( options.outWidth > options.outHeight ) {
    				width = paperSize[1];
    				height = paperSize[0];
    			}
    			
    			try {
    				PDFWriter writer = new PDFWriter(width,height);
    				writer.addJPEGCenter(AppSession.getInstance().getPage(curPage).getPageImagePath());
    				FileOutputStream fos = new FileOutputStream(dest);
    				try {
    				writer.render(fos);
    				} finally {
    				fos.close();
    				}

    			} catch (UnsupportedEncodingException e) {
                    // UnsupportedEncodingException is a subclass of IOException, so it has to be
                    // caught first to be reported as ERROR_LANG rather than ERROR_FILE.
                    DeviceInfo.lastError = ErrorCode.ERROR_LANG;
                    DeviceInfo.errorDetail = e.getMessage();
                } catch (IOException e) {
                    DeviceInfo.lastError = ErrorCode.ERROR_FILE;
                    DeviceInfo.errorDetail = e.getMessage();
                } catch ( Throwable e ) {
                    // Any other Throwable, including an OutOfMemoryError while rendering, is
                    // reported as ERROR_MEMORY.
                    DeviceInfo.lastError = ErrorCode.ERROR_MEMORY;
                    DeviceInfo.errorDetail = e.getMessage();
                }
    		}
    		
        }
        
    	
    }
	
	/**
	 * Uses the same page sizing as the new converter, but PdfWriter writes straight into the file
	 * stream, which the finally block closes even when addImage or save throws. Only IOException
	 * is caught, as ERROR_FILE; other exceptions reach the caller.
	 */
	private static void saveCurPageAsPDFOld(Activity activity, String dest) {
        int curPage = AppSession.getCurrentPage();
    	
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
    	
		String photoSrc = AppSession.getInstance().getPage(curPage).getPageImagePath();
		BitmapFactory.decodeFile(photoSrc, options);
		
		float[] paperSize = new float[2];
		Preferences.fillPaperSize(activity, paperSize);
		
		float width=paperSize[0], height=paperSize[1];
		if ( options.outWidth > options.outHeight ) {
			width = paperSize[1];
			height = paperSize[0];
		}
		
		try {
			FileOutputStream fos = new FileOutputStream(dest);
	        try {
	        PdfWriter pdfWriter = new PdfWriter( width,height,fos);
	        pdfWriter.addImage(photoSrc);
	        pdfWriter.save();
	        } finally {
	        fos.close();
	        }
		} catch (IOException e) {
            DeviceInfo.lastError = ErrorCode.ERROR_FILE;
            DeviceInfo.errorDetail = e.getMessage();
		}
	}

	public static void saveDocAsPDF(final Fragment fragment) {
		final Activity activity = fragment.getActivity();
		 // The system document picker's result arrives under DeviceInfo.requestPdfWrite, and
		 // ProcessResult then handles the chosen URI. The else branch saves through the app's own
		 // filename dialog into the PDF folder.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ! Preferences.getUseExportFolders(fragment.getActivity()) ) {
			 // The name suggested to the picker is the document's safe title plus .pdf.
			 String filename = AppSession.getInstance().getSafeTitle()+".pdf";
             Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
             intent.addCategory(Intent.CATEGORY_OPENABLE);
             intent.setType("application/pdf");
             intent.putExtra(Intent.EXTRA_TITLE, filename);
             fragment.startActivityForResult(intent, DeviceInfo.requestPdfWrite);        
         } else {

		// The fallback dialog proposes a name, made unique within the PDF directory, from the safe
		// title and shows that directory as the destination. The folder checkbox is set from the
		// preference but hidden. The save, cancel and change-folder buttons are handed to their
		// listeners, which do the rest.
		final Dialog dialog = new Dialog(activity);

		dialog.setContentView(R.layout.filename_dialog);

		CheckBox cb = (CheckBox ) dialog.findViewById(R.id.not_use_default_folder);
		cb.setChecked(Preferences.getNotUseDefaultFolder(activity));
		cb.setVisibility(CheckBox.GONE);
		
		dialog.setTitle(activity.getString(R.string.savepdf) );

		String filename = AppUtils.uniqueFileName(DeviceInfo.getPdfDir((Context) activity), AppSession.getInstance().getSafeTitle(), ".pdf");

		EditText fileSaveText = (EditText) dialog.findViewById(R.id.fileName);
		fileSaveText.setText(filename);

		String useExtStorage = activity.getString(R.string.willbesaved);
		useExtStorage += "\n"+DeviceInfo.getPdfDir((Context) activity);

		final TextView folder = (TextView ) dialog.findViewById(R.id.foldertext);
		folder.setText(useExtStorage);

		// lastError is cleared before the dialog appears, so the save listener starts from
		// ERROR_OK.
		DeviceInfo.lastError = ErrorCode.ERROR_OK;

		dialog.findViewById(R.id.fileSaveLoad).setOnClickListener(new PdfSaveClickListener(activity,dialog));

		dialog.findViewById(R.id.fileCancel).setOnClickListener(new DismissClickListener2(dialog));

		dialog.findViewById(R.id.changeFolder).setOnClickListener(new PdfFolderClickListener(activity,dialog));

		dialog.show();

	}
	}

	
	/**
	 * Writes every page of document to outputStream and returns at once, without touching
	 * lastError, for an empty document. The orientation for the whole file comes from the first
	 * page's image. Each page's JPEG is centred, and getJPEGCenterImageBox computes the box it
	 * occupies so that, when the add-text preference is on, the page's text can be placed over it.
	 * On success the stream is closed here.
	 */
	public static void saveDocAsPDF(AppSession document, Activity activity, OutputStream outputStream) {
		if ( document.countPages() == 0 ) return;
		
    	DeviceInfo.lastError = ErrorCode.ERROR_OK;
		
    	if ( ! Preferences.getUseNewPdfConverter(activity) ) {
			saveDocAsPDFOld(document, activity, outputStream);
		} else {
			
	    	BitmapFactory.Options options = new BitmapFactory.Options();
	    	options.inJustDecodeBounds = true;
	    	
			BitmapFactory.decodeFile(document.getPage(0).getPageImagePath(), options);
			
			float[] paperSize = new float[2];
			Preferences.fillPaperSize(activity, paperSize);
			
			float width=paperSize[0], height=paperSize[1];
			if ( options.outWidth > options.outHeight ) {
				width = paperSize[1];
				height = paperSize[0];
			}
			
			try {
				// The language from the document's loadOcrText result is set statically on
				// PDFWriter before the writer is created and any page is added.
				PDFWriter.setLanguage(document.loadOcrText(activity));
				
				PDFWriter writer = new PDFWriter(width,height);
				int countPages = document.countPages();
				for(int i=0 ; i < countPages ; i++ ) {

					ScanPage page = document.getPage(i);

					String photoSrc = page.getPageImagePath();
					int[] bbox = new int[4];

		        	BitmapFactory.Options options0 = new BitmapFactory.Options();
		        	options0.inJustDecodeBounds = true;
		    		// Only the bounds are decoded for each page, so bbox matches that page's own
		    		// image size even when it differs from page 0.
		    		BitmapFactory.decodeFile(photoSrc, options0);

					writer.getJPEGCenterImageBox(options0.outWidth, options0.outHeight, bbox);

					writer.addJPEGCenter(photoSrc);
					
					if ( Preferences.getAddTextToPdf(activity)) {
						page.addTextToPdf(writer,bbox);
					}
					
					// newPage is called only between pages, so N scans give N PDF pages with no
					// trailing blank page.
					if ( i < countPages-1 ) writer.newPage();
				}
				writer.render(outputStream);
				outputStream.close();
				
			} catch (UnsupportedEncodingException e) {
                DeviceInfo.lastError = ErrorCode.ERROR_LANG;
                DeviceInfo.errorDetail = e.getMessage();
            } catch (IOException e) {
                DeviceInfo.lastError = ErrorCode.ERROR_FILE;
                DeviceInfo.errorDetail = e.getMessage();
            } catch ( Throwable e ) {
                DeviceInfo.lastError = ErrorCode.ERROR_MEMORY;
                DeviceInfo.errorDetail = e.getMessage();
            }
		}
	}
	
	// Saves the open document.
	public static void saveDocAsPDF(Activity activity, String dest) {
		saveDocAsPDF(AppSession.getInstance(), activity, dest);
	}

	/**
	 * Opens dest as a file stream and delegates; a file that cannot be created sets ERROR_FILE,
	 * and failures during writing are recorded by the stream overload.
	 */
	public static void saveDocAsPDF(AppSession document, Activity activity, String dest) {
		try {
			FileOutputStream fos = new FileOutputStream(dest);
			saveDocAsPDF(document, activity, fos);
			fos.close();
		} catch (IOException e) {
            DeviceInfo.lastError = ErrorCode.ERROR_FILE;
            DeviceInfo.errorDetail = e.getMessage();
		}
	}

    /**
     * Renders all AppSession pages with Android's PdfDocument. Each page's bitmap is fully decoded
     * and drawn scaled and centred onto a page sized from the paper preference, with the
     * orientation taken from page 0. The stream is closed after the document is written.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void saveDocAsPDFKitKat(Activity activity, OutputStream outputStream) {
        DeviceInfo.lastError = ErrorCode.ERROR_OK;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(AppSession.getInstance().getPage(0).getPageImagePath(), options);

        float[] paperSize = new float[2];
        Preferences.fillPaperSize(activity, paperSize);

        // paper size is in inches, PdfDocument pages are in points (72 per inch)
        float width=paperSize[0]*72.0f, height=paperSize[1]*72.0f;
        if ( options.outWidth > options.outHeight ) {
            width = paperSize[1]*72.0f;
            height = paperSize[0]*72.0f;
        }

        try {
            PdfDocument pdf = new PdfDocument();
            int countPages = AppSession.getInstance().countPages();
            for(int i=0 ; i < countPages ; i++ ) {
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder((int)width, (int)height, 1).create();
                PdfDocument.Page page = pdf.startPage(pageInfo);
                Bitmap bm = BitmapFactory.decodeFile(AppSession.getInstance().getPage(i).getPageImagePath());
                // An image that cannot be decoded leaves its page blank.
                if ( bm == null ) { pdf.finishPage(page); continue; }

                int imageWidth=bm.getWidth(), imageHeight=bm.getHeight();
                int dLeft=0,dTop=0;
                int oWidth=(int)width, oHeight=(int)height;
                // Compares the image's aspect ratio with the page's by cross-multiplying. A wider
                // image fills the width with bands at top and bottom; otherwise it fills the
                // height with bands at left and right. Example: on a 612x792 page, a 1000x2000
                // image gives 1000*792=792000, which is not greater than 2000*612=1224000, so
                // dLeft=(612-1000*792/2000)/2=108 and oWidth=612-216=396.
                if ( ((long)imageWidth)*height > ((long)imageHeight)*width ) {
                    dTop = (int)((height-(((float)imageHeight)*width/(float)imageWidth))/2.0f);
                    oHeight -= dTop*2;
                } else {
                    dLeft = (int)((width-(((float)imageWidth)*height/(float)imageHeight))/2.0f);
                    oWidth -= dLeft*2;
                }
                page.getCanvas().drawBitmap(bm, new Rect(0,0,bm.getWidth(),bm.getHeight()), new Rect(dLeft,dTop,oWidth+dLeft,oHeight+dTop), null);
                pdf.finishPage(page);
            }
            pdf.writeTo(outputStream);
            pdf.close();
            outputStream.close();

        } catch (UnsupportedEncodingException e) {
            DeviceInfo.lastError = ErrorCode.ERROR_LANG;
            DeviceInfo.errorDetail = e.getMessage();
        } catch (IOException e) {
            DeviceInfo.lastError = ErrorCode.ERROR_FILE;
            DeviceInfo.errorDetail = e.getMessage();
        } catch ( Throwable e ) {
            DeviceInfo.lastError = ErrorCode.ERROR_MEMORY;
            DeviceInfo.errorDetail = e.getMessage();
        }
    }

	/**
	 * Sizes every page from page 0's orientation and adds each image through PdfWriter, which
	 * writes to the caller's stream; the stream is not closed here. Any failure is recorded as
	 * ERROR_MEMORY with no errorDetail.
	 */
	private static void saveDocAsPDFOld(AppSession document, Activity activity, OutputStream outputStream) {
		String photoSrc;
        
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
    	
		BitmapFactory.decodeFile(document.getPage(0).getPageImagePath(), options);
		
		float[] paperSize = new float[2];
		Preferences.fillPaperSize(activity, paperSize);
		
		float width=paperSize[0], height=paperSize[1];
		if ( options.outWidth > options.outHeight ) {
			width = paperSize[1];
			height = paperSize[0];
		}
		
		try {
	        PdfWriter pdfWriter = new PdfWriter( width,height, outputStream);
	        int countPages = document.countPages();
	        for(int i=0 ; i < countPages ; i++ ) {
	            photoSrc = document.getPage(i).getPageImagePath();
	            
	            pdfWriter.addImage(photoSrc);
	        }
	        pdfWriter.save();
		} catch (Throwable e) {
            DeviceInfo.lastError = ErrorCode.ERROR_MEMORY;
		}
	}

	
	/**
	 * Copies the given stream into a temporary file
	 * 
	 * @param activity
	 * @param source
	 * @return the path of the temporary file, or null on failure
	 */
	private static String writeTmpFile(Activity activity, InputStream source) {
		String dest=null;
		
		try {
			// The copy always goes to the same cache name, "document", so each import through a
			// stream overwrites the previous copy.
			dest = AppUtils.getPdfCachePath(activity,"document");
			File sd = new File(dest);
			FileOutputStream fos = new FileOutputStream(sd);
			try {
			
			byte[] buffer = new byte[16384];
			int size;
			// Copies in 16 KB chunks until read returns -1 at the end of the stream.
			while ((size = source.read(buffer, 0, buffer.length)) != -1) {
				fos.write(buffer, 0, size);
			}
			} catch (IOException e) {
				// The file is closed before rethrowing; the outer catch then turns any failure
				// into a null result.
				fos.close();
				throw e;
			}
			
			fos.close();

		} catch (Exception e) {
			dest = null;
		}
		
		return dest;
	}

}
