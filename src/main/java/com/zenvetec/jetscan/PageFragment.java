/*
 * Shows the session's scanned pages in a ViewPager and drives editing of the current page from
 * menus: filters, undo and redo, drawing, signing, adjustment, saving, sharing and renaming. The
 * current page index lives in AppSession; PageChangeListener updates it when a page is selected,
 * and many methods read it to find the ScanPage and the ZoomImageView tagged with that index.
 * Filters run through ImageProcessTask, which backs up, edits and saves the page, then calls
 * refreshCurrentPage and refreshView. Child activities report back through onActivityResult, keyed
 * by DeviceInfo request codes. Menu choice and casts depend on twoPane, set in onAttach.
 */
package com.zenvetec.jetscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

// Fragment with page view

public class PageFragment extends BaseMenuFragment implements
		PopupMenu.OnMenuItemClickListener, MenuProvider, PageListener {

	// pager
	ViewPager pager = null;
	/**
	 * Created by setupPager during onCreateView; refreshCurrentPage and refreshAfterDataChange
	 * read it without a null check, so they must not run before the view exists.
	 */
	ZoomPagerAdapter adapter;
	/**
	 * Searched for page views by tag, each tag being the zero-based page index as text (the third
	 * page has tag "2"); every lookup is skipped while this is null.
	 */
	ViewGroup pagesContainer = null;

	// share menu
	String sharePath;
	/**
	 * Set only in one-pane mode by onAttach; it names the cache file the share intent streams and
	 * ShareActionListener writes the PDF into.
	 */
	Intent shareIntent;
	OnShareTargetListener shareCallback;
	private ShareActionProvider shareProvider;

	/**
	 * Fixed in onAttach from the host activity's type; casts of getActivity() to PagesListActivity
	 * or PageActivity, here and in the listeners, depend on it.
	 */
	boolean twoPane = false; // splitter mode
	/**
	 * Read only in two-pane mode to show or hide the page menu group; changed through
	 * enablePageGroup and disablePageGroup.
	 */
	private boolean pageGroupVisible = false;

	// prompt for auto-adjustmemnt
	private boolean adjustmentPrompted = false;

	/**
	 * Resets the adjustment prompt so it can appear once per attach, hands the activity to the
	 * primary image processor when one exists, and in one-pane mode builds the custom share
	 * button.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// clear flag
		adjustmentPrompted = false;

		// splitter mode ?
		if (activity instanceof PagesListActivity) {
			twoPane = true;
		} else {
			twoPane = false;
		}

		// attach our activity to current image processor
		ImageProcessor processor = DeviceInfo
				.getPrimaryController();
		if (processor != null) {
			processor.attachActivity(activity);
		}

		// setup custom share menu in sliding mode (one pane)
		ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
		if (actionBar != null) {
			// In two-pane mode this method builds no share view and leaves sharePath, shareIntent
			// and shareCallback unset.
			if (!twoPane) {
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_HOME_AS_UP
						| ActionBar.DISPLAY_SHOW_TITLE
						| ActionBar.DISPLAY_SHOW_CUSTOM);
				
				// create action bar
				View shareView = 
					    View.inflate(
					    		(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? 
					    				actionBar.getThemedContext() : getActivity(), 
					    		R.layout.cust_share, null);
				// The inflated cust_share view becomes the action bar's custom view, aligned to
				// the right.
				actionBar.setCustomView(shareView, new ActionBar.LayoutParams(
						Gravity.RIGHT));
				
				shareProvider = new ShareActionProvider(
							getActivity());
				// setup intent
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("application/pdf");
				// The subject is the document title and the stream points at a PDF path in the
				// cache built from the safe title; no PDF is written here, only once a share
				// target is picked.
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, AppSession.getInstance().getTitle());
				sharePath = AppUtils.getPdfCachePath(
						activity, AppSession.getInstance().getSafeTitle());
				File shareFile = new File(sharePath);
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));

				// link action provider
				shareProvider.setShareIntent(shareIntent);
				
				// receive callback to finish pdf generation
                shareCallback = new ShareActionListener(this, activity);
                // The listener writes the PDF to sharePath when a target is picked, so the shared
                // file matches the document at that moment.
                shareProvider.setOnShareTargetSelectedListener(shareCallback);
				
                // try to attach provider
				ActivityChooserView mActions = (ActivityChooserView) shareView.findViewById(R.id.shareView);
	            mActions.setProvider(shareProvider);
	            // set history
	            mActions.setActivityChooserModel(ShareHistory.get(
	            		activity, "share_history.xml"));
	            
	            // found image resource for dropdown menu
	            TypedValue lOutTypedValue = new TypedValue();
	            // Resolves the theme's share drawable attribute to a resource id, following
	            // references, and loads that drawable for the overflow button.
	            activity.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, lOutTypedValue, true);
	            Drawable lImg = activity.getResources().getDrawable(lOutTypedValue.resourceId);
	            mActions.setExpandActivityOverflowButtonDrawable(lImg);
	            // description
	            mActions.setDefaultActionButtonContentDescription(R.string.abc_shareactionprovider_share_with_application);
	            mActions.setExpandActivityOverflowButtonContentDescription(R.string.abc_shareactionprovider_share_with);

			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflateMenu(menu, inflater);
	}

	@Override
	public int getActionBarMenuResId() {
		// Licensed builds get the draw variants of the action bar menu; getToolbarMenuResId makes
		// the same choice for the toolbar.
		return AppConfig.isLicensed() ?
				R.menu.page_draw_abar : R.menu.page_abar;
	}

	@Override
	public int getToolbarMenuResId() {
		return AppConfig.isLicensed() ?
				R.menu.page_draw_tbar : R.menu.page_tbar;
	}

	@Override
	public int getMenuResId() {
		// Picks one of four menus: licensed two-pane gives page_two_pane_draw, licensed one-pane
		// page_draw, unlicensed two-pane page_two_pane, and otherwise page.
		return (AppConfig.isLicensed()) ? 
				(twoPane ?
				R.menu.page_two_pane_draw : R.menu.page_draw)
				: 
				(twoPane ?
				R.menu.page_two_pane : R.menu.page);
    }

	public void setupPager() {
		// Each call makes a new adapter over the session's pages; pager must already be set, as
		// onCreateView does just before calling this.
		adapter = new ZoomPagerAdapter(this);
		pager.setAdapter(adapter);
	};

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.cust_fragment_page, container, false);

		// hide ads place
		if ((AppConfig.isPaid(
				getActivity(), R.id.opt_out_ads_watermarks)) &&
				(AppSettings.adsMode != 0)) {
		} else {
			// The ads place stays only when the ads opt-out is paid for and adsMode is nonzero; in
			// every other case it is hidden, if the layout has one.
			if (rootView.findViewById(R.id.adsplace) != null) {
				rootView.findViewById(R.id.adsplace).setVisibility(
						View.GONE);
			}
		}

		// create pager
		pager = (ViewPager) rootView.findViewById(R.id.page);
		setupPager();

		// add page change listener
		pager.setOnPageChangeListener(new PageChangeListener(this));

		return rootView;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Deletes the backup files of whichever page is current when the fragment is destroyed,
		// the same cleanup PageChangeListener does when a page is left.
		int curPage = AppSession.getCurrentPage();
		ScanPage page = AppSession.getInstance().getPage(curPage);
		if (page != null) {
			// delete all temp files in page backup
			page.deleteBackups();
		}

	}

	/**
	 * Starts DrawActivity with the current page view's zoom as the starting scale, or 1 when that
	 * view can't be found; the result arrives under requestDraw.
	 */
	void openDraw() {
		// get view width to set starting scale for draw activity
		float currentScale = 1;
		Intent drawIntent;
		String pageHash = Integer.toString(AppSession
				.getCurrentPage());

		// find view
		ZoomImageView currentPage = null;
		if (pagesContainer != null) {
			currentPage = (ZoomImageView) pagesContainer.findViewWithTag(pageHash);
		}

		if (currentPage != null) {
			currentScale = currentPage.getCurrentZoom();
		}

		drawIntent = new Intent(getActivity(), DrawActivity.class);
		drawIntent.putExtra("com.jetscan.view_fitscale", currentScale);
		startActivityForResult(drawIntent, DeviceInfo.requestDraw);
	}

	/**
	 * Starts AdjustmentActivity; an OK result under requestAdjust refreshes the page and menu the
	 * same way a draw result does.
	 */
	void openAdjustment() {
		float currentScale = 1;
		Intent drawIntent;
		String pageHash = Integer.toString(AppSession
				.getCurrentPage());

		// find view
		ZoomImageView currentPage = null;
		if (pagesContainer != null) {
			currentPage = (ZoomImageView) pagesContainer.findViewWithTag(pageHash);
		}

		if (currentPage != null) {
			currentScale = currentPage.getCurrentZoom();
		}
		drawIntent = new Intent(getActivity(), AdjustmentActivity.class);
		startActivityForResult(drawIntent, DeviceInfo.requestAdjust);
	}

	void openSign() {
		// With no saved signature the user first creates one in NewSignActivity; an OK result
		// there opens AddSignActivity, the screen reached directly when signatures exist.
		int signsCount = SignatureFiles.countSignatureFiles(
				getActivity());
		Intent addSignIntent;

		// if no sign - open add sign dialog
		if (signsCount == 0) {
			addSignIntent = new Intent(getActivity(),
					NewSignActivity.class);
			startActivityForResult(addSignIntent, DeviceInfo.requestNewSign);
		} else {
			addSignIntent = new Intent(getActivity(),
					AddSignActivity.class);
			startActivityForResult(addSignIntent, DeviceInfo.requestAddSign);
		}

	}

	private void openCamera() {
		CameraLauncher.startCameraFromFragment(this, Preferences
				.getSystemCamera(getActivity()), false);
	}

	private void saveAsJpegs() {
		JpegExporter.showFolderDialog(this);
	}

	private void saveImage() {

		// From KitKat on, the system document picker is used unless export folders are enabled in
		// preferences. The result comes back under requestImageWrite.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && 
				(Preferences.getUseExportFolders(
				getActivity()) == false)) {
			// start activity
			Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		    intent.setType("image/jpeg");
		    // The suggested name uses the one-based page number: a safe title of Scan on page
		    // index 0 gives "Scan Page 1.jpg".
		    String fileName = AppSession.getInstance().getSafeTitle() + " Page " +
		    		Integer.toString(
		    				AppSession.getCurrentPage() + 1) + ".jpg";
		    intent.putExtra(Intent.EXTRA_TITLE, fileName);
		    startActivityForResult(intent, DeviceInfo.requestImageWrite);
	    
		} else {
			// old way - write manually to any folder

			// show save file dialog
			Dialog saveImgDialog = new Dialog(getActivity());
			saveImgDialog.setContentView(R.layout.filename_dialog);

			CheckBox notUseDefaultFolder;
			TextView fileFolder;

			notUseDefaultFolder = (CheckBox) saveImgDialog
					.findViewById(R.id.not_use_default_folder);
			notUseDefaultFolder.setChecked(Preferences.getNotUseDefaultFolder(
					getActivity()));					
			notUseDefaultFolder.setVisibility(View.GONE);
			

			// set title
			saveImgDialog.setTitle(getActivity().getString(R.string.saveimg));

			// set default filename
			
			String fileName = AppSession.getInstance().getSafeTitle() + 
					" Page " +
					Integer.toString(
							AppSession.getCurrentPage() + 1);

			EditText fileNameControl = ((EditText) saveImgDialog
					.findViewById(R.id.fileName));

			fileNameControl.setText(fileName);

			// add folder name in gui			
			String pdfPath = getActivity().getString(R.string.willbesaved) + "\n" +
					DeviceInfo.getPagesDir(getActivity());
			// Shows the pages folder, where SaveFileClickListener copies the image, below the
			// willbesaved text.
			fileFolder = (TextView) saveImgDialog
					.findViewById(R.id.foldertext);
			fileFolder.setText(pdfPath);

			// add click listeners
			saveImgDialog.findViewById(
                    R.id.fileSaveLoad).setOnClickListener(
					new SaveFileClickListener(this, saveImgDialog));
			saveImgDialog.findViewById(
                    R.id.fileCancel).setOnClickListener(
					new DismissClickListener3(this, saveImgDialog));
			saveImgDialog.findViewById(
                    R.id.changeFolder).setOnClickListener(
					new FolderPickClickListener(this, saveImgDialog));

			saveImgDialog.show();

		}

	}

	@Override
	public void prepareMenu(final Menu menu) {
		if (menu != null) {
			// Only in two-pane mode does pageGroupVisible control the page group; in one-pane mode
			// the group keeps whatever the menu resource sets.
			if (twoPane) {
				if (pageGroupVisible) {
					menu.setGroupVisible(R.id.group_page, true);
				} else {
					menu.setGroupVisible(R.id.group_page, false);
				}
			}
			
			// update page-specific stuff
			updateMenuVisibility(menu);
		}
	}

	/**
	 * Undo is shown only when the current page has a backup and redo only when it has a redo step;
	 * with no current page both are hidden. Each item is looked up first, so a menu without it is
	 * left alone.
	 */
	private void updateMenuVisibility(final Menu menu) {
		if (menu != null) {
			int curPage = AppSession.getCurrentPage();
			ScanPage page = AppSession.getInstance()
					.getPage(curPage);
	
			// update undo/redo
			if (page == null) {
				if (menu.findItem(R.id.undo) != null) {
					menu.findItem(R.id.undo)
							.setVisible(false);
				}
				if (menu.findItem(R.id.redo) != null) {
					menu.findItem(R.id.redo)
							.setVisible(false);
				}
	
			} else {
				if (menu.findItem(R.id.undo) != null) {
					menu.findItem(R.id.undo).setVisible(
							page.hasBackup());
				}
				if (menu.findItem(R.id.redo) != null) {
					menu.findItem(R.id.redo).setVisible(
							page.hasRedo());
				}
			}
		}
	}

	/**
	 * Restores the current page from its backup, then reloads the preview and rebuilds the menu so
	 * undo and redo match the new state; redoEdit works the same way.
	 */
	private void undoEdit() {
		int curPage = AppSession.getCurrentPage();
		ScanPage page = AppSession.getInstance()
				.getPage(curPage);
		page.undo();
		refreshCurrentPage();
		refreshView();
	}
	
	private void redoEdit() {
		int curPage = AppSession.getCurrentPage();
		ScanPage page = AppSession.getInstance()
				.getPage(curPage);
		page.redo();
		refreshCurrentPage();
		refreshView();
	}

	final void refreshView() {
		refreshActivity();
	}

	final void refreshCurrentPage() {
		// With no pages the pager is hidden; otherwise only the current page's view is reloaded,
		// with getBitmap(true) of that page, or with no image when the session has no such page.
		if (adapter.getCount() == 0) {
			if (pager != null) {
				pager.setVisibility(View.INVISIBLE);
			}
		} else {
			pager.setVisibility(View.VISIBLE);

			int cur_page = AppSession.getCurrentPage();

			String pageHash = Integer.toString(cur_page);
			ZoomImageView currentPage = null;
			if (pagesContainer != null) {
				currentPage = (ZoomImageView) pagesContainer.findViewWithTag(pageHash);
			}

			if (currentPage != null) {
				ScanPage page = AppSession.getInstance()
						.getPage(cur_page);

				if (page != null) {
					Bitmap cur_image = page.getBitmap(true);
					currentPage.setImageBitmap(cur_image);
				} else {
					currentPage.setImageBitmap((Bitmap) null);
				}
			}
		}
	}

	/**
	 * Reloads every page view found by tag with getBitmap(false), skipping pages whose views
	 * aren't present; used by onResume after onStop cleared the adapter's bitmaps, and after a
	 * signature is added.
	 */
	private void refreshAllPages() {
		int page_count = AppSession.getInstance()
				.countPages();

		for (int i = 0; i < page_count; i++) {
			String pageHash = Integer.toString(i);
			ZoomImageView currentPage = null;
			if (pagesContainer != null) {
				currentPage = (ZoomImageView) pagesContainer.findViewWithTag(pageHash);
			}

			if (currentPage != null) {
				ScanPage page = AppSession.getInstance()
						.getPage(i);

				currentPage.setImageBitmap(page.getBitmap(false));
			}
		}
	}

	/**
	 * PresetChooserListener turns the tapped position of the presets_nono list into a filter id.
	 */
	private void showPresetDialog() {
		// init dialog
		final AlertDialog.Builder alert = new AlertDialog.Builder(
				getActivity());

		alert.setItems(R.array.presets_nono,
				new PresetChooserListener(this));

		// show
		alert.show();

		return;

	}

	/**
	 * Runs a filter on the current page by handing its getBitmap(false) bitmap to a new
	 * ImageProcessTask; with no bitmap nothing runs and no backup is made.
	 */
	void applyFilter(int id) {

		ScanPage page = AppSession.getInstance()
				.getPage(AppSession.getCurrentPage());

		// get current bitmap
		Bitmap pic = page.getBitmap(false);

		// if no bitmap
		if (pic == null) {
			return;
		}

		// The task object is created here and not stored. Its work runs inside TaskWithProgress.
		new ImageProcessTask(this, this.getActivity(),
				page, pic, id);

		return;
	}

	protected void renameDocument() {
		// If the flag is already set, the done action goes back to PagesListActivity, clearing the
		// activities above it; otherwise it sets the flag and asks for a new title, prefilled with
		// the current one.
		if (AppSession.getInstance()
				.isFlagEnabled()) {

			Intent intent = new Intent(getActivity(),
					PagesListActivity.class);

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		} else {
			// save flag state - means rename dialog is opened
			AppSession.getInstance().setFlagEnabled(true);

			AlertDialog.Builder alert = new AlertDialog.Builder(
					getActivity());

			alert.setTitle(getString(R.string.rename));

			// Set an EditText view to get user input
			final EditText input = new EditText(getActivity());

			// restore last title
			input.setText(AppSession.getInstance().getTitle());

			alert.setView(input);

			alert.setPositiveButton(getString(android.R.string.ok),
					new NewFolderOkListener(this, input));

			alert.setNegativeButton(getString(android.R.string.no),
					new NewFolderCancelListener(this));
			alert.show();

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handlers are tried in order and the first to accept an OK result ends the chain:
        // folder-tree results for JPEG export, then camera results; everything else falls through
        // to the request-code checks below. Both first checks test RESULT_OK before calling their
        // handler, so cancelled results never reach them.
        if ((resultCode == Activity.RESULT_OK) && (JpegExporter.handleTreeResult(
				getActivity(), requestCode, resultCode, data))) {
        } else
		if ((resultCode == Activity.RESULT_OK) && (CameraLauncher.handleResult(
				getActivity(), requestCode, resultCode, data,
				false, ""))) {

			// A new picture arrived, so the adapter rebuilds its pages before the selection screen
			// opens; with auto-select on, bound calculation starts in the background first.
			adapter.notifyDataSetChanged();

			// start bound calculation?
			if (Preferences.getAutoSelect(getActivity())) {
				// start calculate bounds in background
				DeviceInfo.initPrimaryController(
						getActivity(), ProcessType.PROCESS_CALCBOUNDS, false, false);
			}

			// open select borders activity
			Intent selIntent = new Intent(getActivity(),
					SelectAreaActivity.class);

			selIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(selIntent);

		} else {
			// Draw and adjustment save their changes into the ScanPage, so reloading the current
			// view and the menu is enough.
			if (((requestCode == DeviceInfo.requestDraw) || 
					(requestCode == DeviceInfo.requestAdjust)) &&
				(resultCode == Activity.RESULT_OK)) {
				// reload current page

				// refresh data, selection already saved in scan page
				refreshCurrentPage();

				// refresh menu
				refreshView();

			}
			if ((requestCode == DeviceInfo.requestAddSign)
					&& (resultCode == Activity.RESULT_OK)) {
				// reload all pages
				refreshAllPages();

			}
			if ((requestCode == DeviceInfo.requestNewSign)
					&& (resultCode == Activity.RESULT_OK)) {
				// signature added - open dialog to select

				Intent addSignIntent;
				addSignIntent = new Intent(getActivity(),
						AddSignActivity.class);
				startActivityForResult(addSignIntent, DeviceInfo.requestAddSign);

			}
			if ((requestCode == DeviceInfo.requestPdfWrite)
					&& (resultCode == Activity.RESULT_OK)) {
				// resume pdf creation
				PDFUtils.ProcessResult(this, requestCode,
						resultCode, data);

			}
			if ((requestCode == DeviceInfo.requestImageWrite)
					&& (resultCode == Activity.RESULT_OK)) {

				// Copies the current page image into the document the system picker created; the
				// URI's path is used for the toast and, when it names an existing file, for the
				// media scan.
				String srcFullPath = AppSession.getInstance()
						.getPage(AppSession.getCurrentPage())
						.getPageImagePath();

			    Uri uri = data.getData();

			    OutputStream destStream;
				try {
					destStream = getActivity().getContentResolver().openOutputStream(uri);
					
					// starts to move data
					if (AppUtils.copyFileToStream(srcFullPath, destStream)) {
						// notify picture was saved
						// convert URI to full path
						String uriPath = uri.getPath();
						
						if (uriPath != null) {									
												
							// also notify media scanner that page image file was
							// created
							File fScanner = new File(uriPath);
							if (fScanner.exists()) {
								new MediaScanner(getActivity(), fScanner);
							}
							
							String toastString;
		
							// show message
							toastString = this.getString(R.string.filesaved)
									+ " " + uriPath;
		
							Toast toast = Toast.makeText(getActivity(), toastString,
									Toast.LENGTH_LONG);
		
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							
						}
						
					}
					
				} catch (FileNotFoundException e) {
					// A URI that can't be opened is reported with the exception text; a copy that
					// returns false shows no message.
					Toast.makeText(getActivity(), e.toString(),
							Toast.LENGTH_LONG).show();
				}

			}
		}

	}
	
	/**
	 * With a crop preset the preview refreshes only once processing has finished; other presets
	 * refresh on every state change. After such a refresh, with preset index 0, the adjustment
	 * screen opens once until the next onAttach resets the flag.
	 */
	public void onProcessStateChanged(ProcessState state) {
		// refresh preview
		if (ImageProcessor.typeFromIndex(
				Preferences.getPreset(
						getActivity())) != ProcessType.PROCESS_CROP ||
				(state == ProcessState.STATE_PROCESSED)) {
			refreshCurrentPage();
			if ((adjustmentPrompted == false) &&
					(Preferences.getPreset(
							getActivity()) == 0)) {
				adjustmentPrompted = true;
				openAdjustment();
			}
		}

	}

	@Override
	public boolean handleMenuItem(final int itemId) {
		// Filter ids go to applyFilter; ids not listed return false, so onOptionsItemSelected
		// passes them on to the base class. Ids with an empty case still count as handled.
		switch (itemId) {

		case R.id.clear:
		case R.id.grayscale:
		case R.id.flatten:
		case R.id.white:
		case R.id.threshold:
		case R.id.bwdoc:
		case R.id.bwdoc_sw:
		case R.id.mag_page:
		case R.id.white_board_col:
		case R.id.black_board_bl:
		case R.id.spyshot:
		case R.id.buscard:
		case R.id.invert:
		case R.id.receipt:
		case R.id.id:
		case R.id.street:
		case R.id.b_cont:
		case R.id.autoenhance:
		case R.id.denoise:
			applyFilter(itemId);
			break;

		case R.id.process_preset:
			showPresetDialog();
			break;
		case R.id.menu_reedit:
			// open selection
			// create intent
			Intent selIntent;
			selIntent = new Intent(getActivity(), SelectAreaActivity.class);

			selIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(selIntent);
			break;

		case R.id.menu_save_share:
			break;
			
		case R.id.menu_camera:
			openCamera();
			break;

		case R.id.savejpegs:
			saveAsJpegs();
			break;

		case R.id.savepdf:
			PDFUtils.saveDocAsPDF(this);
			break;

		case R.id.undo:
			undoEdit();
			break;

		case R.id.redo:
			redoEdit();
			break;

		case R.id.menu_draw:
			openDraw();
			break;

		case R.id.menu_sign:
			openSign();
			break;

		case R.id.adjustment:
			openAdjustment();
			break;

		case R.id.quickmail:

			new EmailDialog(getActivity(), AppSession
					.getInstance(), false);
			break;

		case R.id.sendimg:
			// Shares the current page only when its index is not -1 and below the page count; the
			// title uses the one-based number, so a title of Report at index 2 gives "Report Page
			// 3".
			int spage = AppSession.getCurrentPage();
			if ((spage != -1)
					&& (spage < AppSession.getInstance()
							.countPages())) {

				ScanPage page = AppSession.getInstance()
						.getPage(spage);
				page.share(getActivity(), AppSession.getInstance()
						.getTitle() + " Page " + Integer.toString(spage + 1));
			}
			break;

		case R.id.printimg:
			PDFUtils.printCurPage(getActivity());
			break;

		case R.id.sendzip:
			AppSession.getInstance().shareAsZip(getActivity());
			break;

		case R.id.printpdf:
			PDFUtils.printPDF(getActivity());
			break;

		case R.id.saveimg:
			saveImage();
			break;

		case R.id.action_settings:
			break;

		case R.id.action_help:
			break;

		case R.id.done:
			renameDocument();
			break;

		default:
			return false;
		}
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return handleMenuItem(item.getItemId());
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (handleMenuItem(item.getItemId())) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPickFinished() {
		Intent selIntent = new Intent(getActivity(), SelectAreaActivity.class);

		// startActivity not for result
		startActivity(selIntent);
	}

	@Override
	public void onPickStarted() {
		// start pager activity
		Intent selIntent = new Intent(getActivity(), PagesListActivity.class);

		startActivity(selIntent);
		return;

	}

	@Override
	public void onResume() {
		super.onResume();

		// refresh all pages to reflect changes from page filters
		refreshAllPages();
	}

	/**
	 * Shows the page menu group in two-pane mode and rebuilds the menu; disablePageGroup does the
	 * reverse.
	 */
	public void enablePageGroup() {
		pageGroupVisible = true;
		refreshView();
	}

	public void disablePageGroup() {
		pageGroupVisible = false;
		refreshView();
	}

	@Override
	public void onBackToList() {
		// In two-pane mode the page list reloads too, so its thumbnails follow the page; the menu
		// refreshes in both modes.
		if (twoPane) {
			PagesListActivity mainActivity = (PagesListActivity) getActivity();
			mainActivity.reloadPages();
		}
		refreshView();
	}

	/**
	 * The rotated page is saved: the list's thumbnail and the undo item follow it.
	 */
	@Override
	public void onRotationFinished() {
		onBackToList();
	}

	/**
	 * Releases the adapter's bitmaps when the fragment stops; onResume reloads the page views
	 * through refreshAllPages.
	 */
	@Override
	public void onStop() {
		super.onStop();

		// recycle bitmaps
		if (adapter != null) {
			adapter.clearBitmaps();
		}
	}
	

	/**
	 * The adapter rebuilds its pages first, then the current view is reloaded from the session.
	 */
	public void refreshAfterDataChange() {
		adapter.notifyDataSetChanged();
		refreshCurrentPage();
	}

	/**
	 * Moves the pager, with animation, to AppSession's current page, then refreshes the menu;
	 * before the view exists only the menu refresh happens.
	 */
	public void showCurrentPage() {
        if (pager != null) {
            pager.setCurrentItem(AppSession.getCurrentPage(), true);
        }
		refreshView();
	}
	
	/**
	 * Once the view exists the pager jumps to the current page; ads are then loaded and shown only
	 * when AppConfig.watermarkOptOut is set.
	 */
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
		super.onViewCreated(view, savedInstanceState);
		
		showCurrentPage();
		
		// load ads
		if (AppConfig.watermarkOptOut) {
			
            // load
            AppSettings.loadAds(getActivity());
            // show
            AppSettings.showAds(getActivity());
			
			
		}
		
    }
}
