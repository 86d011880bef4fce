/*
 * A drawing tool that places a PainterView over the parent layout and forwards undo, redo,
 * settings and save requests to it. createView creates the view, so it must run before free,
 * saveDrawing, saveAs, processCommand or updateMenu. Before creating the view, it maps the stored
 * brush type preference onto the static PainterView.brushParams and reloads its colour and size,
 * so the settings live outside any single view. updateMenu swaps the undo and redo icons for an
 * empty image when the view cannot undo or redo.
 */
package com.galdatec.painter;

import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zenvetec.jetscan.AppSession;
import com.zenvetec.jetscan.DrawTool;
import com.zenvetec.jetscan.InitResult;
import com.zenvetec.jetscan.Preferences;
import com.zenvetec.jetscan.R;
import com.zenvetec.jetscan.ScanPage;
import com.zenvetec.jetscan.DrawActivity;

import java.io.FileOutputStream;

public class GeneralPainter extends DrawTool {
	Menu mainMenu;
	PainterView view;
	
	public GeneralPainter() {
}	
	
	@Override
	public void updateMenu(Menu menu) {
		mainMenu = menu;
		updateMenu();
	}	
	
	/**
	 * Needs both a menu stored by updateMenu(Menu) and a created view; items missing from the menu
	 * are skipped.
	 */
	public void updateMenu() {
		{
			MenuItem item = mainMenu.findItem(R.id.menu_undo);
			if (item != null) {
				item.setIcon(view.canUndo()?R.drawable.undo:R.drawable.empty);
			}
		}

		{
			MenuItem item = mainMenu.findItem(R.id.menu_redo);
			if (item != null) {
				item.setIcon(view.canRedo()?R.drawable.redo:R.drawable.empty);
			}
		}
		
	}
	
	@Override
	public int getMenuID() {
		return R.menu.draw_general;
	}	

	@Override
	public InitResult init(DrawActivity context) {
		super.init(context);
		return InitResult.RET_OK;
	}	
	
	@Override
	public boolean createView(FrameLayout frame, RelativeLayout parent, boolean drawFile, boolean drawOverlay, float drawScale) {
		
		// A preference value of 0 selects BRUSH and 1 selects MARKER; any other value keeps the
		// type left from earlier use, because brushParams is static.
		switch (Preferences.getGenBrushType(parent.getContext(), prefSuffics)) {
		case 0:
			PainterView.brushParams.type = BrushParams.DRAW_TYPE.BRUSH;
			break;
		case 1:
			PainterView.brushParams.type = BrushParams.DRAW_TYPE.MARKER;
			break;
		}
		PainterView.brushParams.resolveType(parent.getContext(), prefSuffics);
	
		view = new PainterView(parent.getContext());
		view.setParent(this);
		parent.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);	
		
		// When drawFile is set, the bitmap of the session's current page, fetched with
		// getBitmap(false), becomes the view's image.
		if (drawFile) {
			AppSession app_session = AppSession.getInstance();
			ScanPage page = app_session.getPage(AppSession.getCurrentPage());
			Bitmap bitmap = page.getBitmap(false);
			view.setImageBitmap(bitmap);
		}
		
		return true;
	};
	
	@Override
	public void free() {
	    view.free();
	}	
	
	@Override
	public boolean processCommand(int itemId) {
    	switch (itemId) {
    	case R.id.menu_undo:
    		view.undo();
    		break;
    	case R.id.menu_redo:
    		view.redo();
    		break;
    	case R.id.menu_pen_style:
    		settings();
    		break;
    	default:
    		return false;
    	}
    	return true;
	}
	
	@Override
	public boolean saveDrawing(FileOutputStream fs) {
		return view.saveDrawing(fs);
	}	
	
	@Override
	public void saveSettingInfo() {
	}
	
	@Override
	public boolean saveAs(String path) {
		return view.saveAs(path);
	}

	/**
	 * Opens the settings dialog for this tool's preference suffix without a title bar; its onStop
	 * override only calls the parent implementation.
	 */
	private void settings() {
		SettingsDlg dlg = new SettingsDlg(mContext, prefSuffics) {
			@Override
			public void onStop() {
				super.onStop();
			}
		};
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dlg.show();
	}
}
