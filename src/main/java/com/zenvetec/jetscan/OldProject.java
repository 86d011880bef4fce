/*
 * Reads legacy binary .mds project files from MDScan/Projects on external storage and converts
 * each one into a Document. A preference flag lets checkOldProjects run only once; it offers the
 * conversion along with an option to delete the old folder. convert then parses every file on a
 * background thread and saves a new Document for each. Parsing runs through the constructor, then
 * readHeader, then one OldPage per page record, all reading in order from one FileChannel. Any
 * failure sets the static error flag, which is shared by every project in a run and decides
 * whether the old folder may be deleted.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;

/**
 * The Class OldProject.
 */
public class OldProject {
	
	/** The date of creation. */
	long dateOfCreation;
	
	/** The page files. */
	ArrayList<OldPage> pages;

	/** The error. */
	static boolean error = false;
	
	/** The delete old projects. */
	static boolean deleteOldProjects = false;
	
	/** The pages to process. */
	ArrayList<Integer> pagesToProcess;
	
	/** The process auto crop. */
	boolean processAutoCrop;
	
	/** The process as. */
	int processAs;
	
	/** The project name. */
	String projectName;

	/**
	 * Instantiates a new old project.
	 *
	 * @param fileName the file name
	 */
	public OldProject(String fileName) {

		// If the file cannot be opened, pages stays null. If a page record is short, the list
		// still holds every OldPage built so far, some with null or default fields, and error is
		// set.
		try {
			File file = new File(fileName);
			FileInputStream fIn = new FileInputStream(file);
			FileChannel fc = fIn.getChannel();

			// readHeader leaves the channel just past the header, so the page records are read
			// from that point in file order.
			int l = readHeader(fc);

			pages = new ArrayList<OldPage>();

			for (int i = 0; i < l; i++) {
				pages.add(new OldPage(fc));
			}

			fc.close();
			fIn.close();

		} catch (Exception e) {
			error = true;
		}

	}

	/**
	 * Read header.
	 *
	 * @param fc the fc
	 * @return the int
	 */
	private int readHeader(FileChannel fc) {
		int l;
		try {
			ByteBuffer lBuffer = ByteBuffer.allocate(4);
			// ByteBuffer defaults to big-endian, so every int and long in the file is read as
			// big-endian. An empty file returns 0 here without setting error, which gives a
			// project with no pages.
			while (true) {
				if (lBuffer.remaining() <= 0) {
					break;
				}
				if (fc.read(lBuffer) == -1)
					return 0;
			}
			lBuffer.position(0);
			l = lBuffer.getInt();

			// The first int is the file version; version 0 starts directly with the name length
			int fileversion = l;

			// Version 1 and above add an 8-byte creation time and then a second int, the name
			// length. A version-0 file gets the current time instead.
			if (fileversion >= 1) {
				ByteBuffer llBuffer = ByteBuffer.allocate(8);
				while (llBuffer.remaining() > 0) {
					if (fc.read(llBuffer) == -1) {
						error = true;
						return 0;
					}
				}
				llBuffer.position(0);
				dateOfCreation = llBuffer.getLong();
				lBuffer.position(0);
				while (lBuffer.remaining() > 0) {
					fc.read(lBuffer);
				}
				lBuffer.position(0);
				l = lBuffer.getInt();
			} else {
				Date date = new Date();
				dateOfCreation = date.getTime();
			}

			String str;
			{
				if (!fitsInFile(fc, l, 2)) {
					error = true;
					return 0;
				}
				char[] str1;
				// The name is l UTF-16 units of 2 bytes each, decoded one getChar at a time; for
				// example, l = 5 reads 10 bytes.
				ByteBuffer strBuffer = ByteBuffer.allocate(l * 2);
				while (strBuffer.remaining() > 0) {
					fc.read(strBuffer);
				}
				strBuffer.position(0);

				str1 = new char[l];
				for (int i = 0; i < l; i++) {
					str1[i] = strBuffer.getChar();
				}
				str = new String(str1);
				projectName = str;
			}

			lBuffer.position(0);
			while (lBuffer.remaining() > 0) {
				fc.read(lBuffer);
			}
			lBuffer.position(0);
			// This int is the page count, which is the value finally returned.
			l = lBuffer.getInt();

			int numPagesToProcess = 0;
			// Only version 2 and above carry a processing block. It holds a count and, if that
			// count is nonzero, an auto-crop int (nonzero means true), the processAs int and that
			// many page-index ints. For older files, pagesToProcess stays null.
			if (fileversion > 1) {

				lBuffer.position(0);
				while (lBuffer.remaining() > 0) {
					fc.read(lBuffer);
				}
				lBuffer.position(0);
				numPagesToProcess = lBuffer.getInt();
				if (!fitsInFile(fc, numPagesToProcess, 4)) {
					error = true;
					return 0;
				}

				if (numPagesToProcess != 0) {

					lBuffer.position(0);
					while (lBuffer.remaining() > 0) {
						fc.read(lBuffer);
					}
					lBuffer.position(0);

					if (lBuffer.getInt() != 0) {
						processAutoCrop = true;
					} else {
						processAutoCrop = false;
					}

					lBuffer.position(0);
					while (lBuffer.remaining() > 0) {
						fc.read(lBuffer);
					}
					lBuffer.position(0);
					processAs = lBuffer.getInt();

					pagesToProcess = new ArrayList<Integer>();
					for (int i = 0; i < numPagesToProcess; i++) {

						lBuffer.position(0);
						while (lBuffer.remaining() > 0) {
							fc.read(lBuffer);
						}
						lBuffer.position(0);

						pagesToProcess.add(lBuffer.getInt());

					}
				}
			}

			// This is a loose bound: each page is assumed to take at least one byte, so only
			// counts larger than the bytes left are rejected before the page loop runs.
			if (!fitsInFile(fc, l, 1)) {
				error = true;
				return 0;
			}

			return l;

		} catch (Exception e) {
			error = true;
		}

		return 0;

	}

	/**
	 * Checks that count items of unitSize bytes fit in the rest of the file.
	 *
	 * @param fc the fc
	 * @param count the count
	 * @param unitSize the unit size
	 * @return true, if successful
	 */
	private static boolean fitsInFile(FileChannel fc, int count, int unitSize) throws IOException {
		// Rejects negative counts and counts whose byte size exceeds the unread rest of the file.
		// The long cast keeps the product exact: 2^30 items of 4 bytes make 2^32, which as an int
		// would wrap to 0 and pass.
		return count >= 0 && (long) count * unitSize <= fc.size() - fc.position();
	}

	/**
 * The Class OldPage.
 */
class OldPage {
		
		/** The shot file name. */
		String shotFileName;
		
		/** The page file name. */
		String pageFileName;

		/**
		 * Instantiates a new old page.
		 *
		 * @param fc the fc
		 */
		public OldPage(FileChannel fc) {
			// A page that hits end of file stops early, leaves its remaining fields null or
			// default, and sets error.
			try {
				// A page record holds an int length and that many chars of shot file name, then an
				// int length and chars of page file name, then four x,y int pairs for the clip
				// corners, then an int angle. That makes 44 bytes plus twice the two name lengths.
				fc.position();

				ByteBuffer lBuffer = ByteBuffer.allocate(4);
				while (true) {
					if (lBuffer.remaining() <= 0) {
						break;
					}
					if (fc.read(lBuffer) == -1) {
						error = true;
						return;
					}
				}
				lBuffer.position(0);
				int l = lBuffer.getInt();
				if (!fitsInFile(fc, l, 2)) {
					error = true;
					return;
				}

				String str;
				{
					char[] str1;
					ByteBuffer strBuffer = ByteBuffer.allocate(l * 2);
					while (true) {
						if (strBuffer.remaining() <= 0) {
							break;
						}
						if (fc.read(strBuffer) == -1) {
							error = true;
							return;
						}
					}
					strBuffer.position(0);

					str1 = new char[l];
					for (int i = 0; i < l; i++) {
						str1[i] = strBuffer.getChar();
					}
					str = new String(str1);
					shotFileName = str;
				}

				{
					lBuffer.position(0);
					while (true) {
						if (lBuffer.remaining() <= 0) {
							break;
						}
						if (fc.read(lBuffer) == -1) {
							error = true;
							return;
						}
					}
					lBuffer.position(0);
					l = lBuffer.getInt();
					if (!fitsInFile(fc, l, 2)) {
						error = true;
						return;
					}
				}

				{
					char[] str1;
					ByteBuffer strBuffer = ByteBuffer.allocate(l * 2);
					while (true) {
						if (strBuffer.remaining() <= 0) {
							break;
						}
						if (fc.read(strBuffer) == -1) {
							error = true;
							return;
						}
					}
					strBuffer.position(0);

					str1 = new char[l];
					for (int i = 0; i < l; i++) {
						str1[i] = strBuffer.getChar();
					}
					str = new String(str1);
					pageFileName = str;
				}

				ByteBuffer cornersBuffer = ByteBuffer.allocate(4 * 2 * 4);
				while (true) {
					if (cornersBuffer.remaining() <= 0) {
						break;
					}
					if (fc.read(cornersBuffer) == -1) {
						error = true;
						return;
					}
				}
				cornersBuffer.position(0);

				// clipcorners is already a four-slot array here, because field initializers run
				// before the constructor body even though the field is declared below.
				for (int i = 0; i < 4; i++) {
					clipcorners[i] = new Point();
					clipcorners[i].x = cornersBuffer.getInt();
					clipcorners[i].y = cornersBuffer.getInt();
				}

				lBuffer.position(0);
				while (true) {
					if (lBuffer.remaining() <= 0) {
						break;
					}
					if (fc.read(lBuffer) == -1) {
						error = true;
						return;
					}
				}
				lBuffer.position(0);
				// The stored int is widened into the float field; values up to 2^24 in magnitude
				// convert exactly.
				angle = lBuffer.getInt();

				fc.position();

			} catch (Exception e) {
				error = true;
			}

		}

		/** The clipcorners. */
		Point clipcorners[] = new Point[4];
		
		/** The angle. */
float angle = 0;

	}
	
	/**
	 * Check old projects.
	 *
	 * @param activity the activity
	 */
	public static void checkOldProjects(final Activity activity) {

		if (Prefs.oldProjectChecked(activity))
			return;
		// The checked flag is set before looking for the folder, so the offer is made at most
		// once, even when there is nothing to convert.
		Prefs.setOldProjectChecked(activity);
		// Clearing error here starts a fresh run; convert itself does not reset it.
		error = false;

		String str = Environment.getExternalStorageDirectory().toString() + "/MDScan/Projects";

		File dir = new File(str);
		if (!dir.exists())
			return;

		FilenameFilter filter = new FilenameFilter() {

			public boolean accept(File dir, String filename) {
				// Matches any name that contains .mds anywhere, not only names ending with it.
				return (filename.contains(".mds"));
			}

		};

		final String[] list = dir.list(filter);
		final int l = list.length;
		if (l == 0)
			return;

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(activity.getString(R.string.convertold));

		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);

		final int pix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics());

		ll.setPadding(pix, 0, pix, pix / 2);

		CheckBox check = new CheckBox(activity);
		check.setText(R.string.deleteold);
		// The checkbox writes straight into the static deleteOldProjects, which convert's handler
		// reads after the conversion finishes.
		check.setChecked(deleteOldProjects);
		check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				deleteOldProjects = isChecked;
			}
		});

		ll.addView(check);
		alert.setView(ll);

		alert.setPositiveButton(activity.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				convert(activity);

			}
		});

		alert.setNegativeButton(activity.getString(android.R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		alert.show();

	}

	/**
	 * Convert.
	 *
	 * @param activity the activity
	 */
	static void convert(final Activity activity) {
		// The folder is listed again here instead of reusing the list from checkOldProjects.
		final String str = Environment.getExternalStorageDirectory().toString() + "/MDScan/Projects";

		File dir = new File(str);
		if (!dir.exists())
			return;

		FilenameFilter filter = new FilenameFilter() {

			public boolean accept(File dir, String filename) {
				return (filename.contains(".mds"));
			}

		};

		final String[] list = dir.list(filter);
		final int l = list.length;
		if (l == 0)
			return;

		final ProgressDialog progress = ProgressDialog.show(activity, "", activity.getString(R.string.processing), true);

		// The handler is created on the calling thread, normally the UI thread inside the dialog
		// click, so handleMessage, with its dismiss and deletion, runs on that thread's looper.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				progress.dismiss();
				// The whole MDScan folder is deleted, not just Projects, and only when the box was
				// ticked and no file in the run set error.
				if (deleteOldProjects && (error == false)) {
					File dir = new File(Environment.getExternalStorageDirectory().toString() + "/MDScan");
					Utils.deleteRecursive(dir);
				}
			}
		};

		Thread t = new Thread() {
			public void run() {
				for (int i = 0; i < l; i++) {
					// Each file is parsed and saved in turn; a file that fails still has a
					// Document built from whatever was read.
					OldProject p = new OldProject(str + "/" + list[i]);
					Document doc = new Document(activity, p);
					doc.save();
				}

				handler.sendEmptyMessage(0);

			}
		};
		// start() executes the loop on a background thread, so this returns immediately.
		// The message is handled afterwards on the handler's looper.
		t.start();

	}
}
