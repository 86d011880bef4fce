/*
 * Hosts a drawing editor over the current scan page. initPainter picks a painter implementation,
 * and the menu resource ids, menu preparation and command handling are all delegated to it; with
 * no painter the menu ids are 0 and no menu is set up. Confirming keeps a backup of the page image
 * and then writes the painter's output over the page image path, closing with RESULT_OK, while Up
 * closes with RESULT_CANCELED.
 */
package com.zenvetec.jetscan;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galdatec.painter.GeneralPainter;

public class DrawActivity extends BaseActivity {

	protected boolean showBackButton = true;
	protected boolean fitScale = true;
	
	DrawTool painter = null;

	public DrawActivity() {
		showBackButton = true;
		fitScale = true;
	}

	/**
	 * Tries SpenDrawTool first. If its init is not RET_OK, init is called a second time:
	 * RET_NEEDINSTALL leaves painter null, and any other result switches to GeneralPainter.
	 */
	void initPainter() {
		
		painter = new SpenDrawTool();
		
		if(painter.init(this)!=InitResult.RET_OK) {
			if(painter.init(this)==InitResult.RET_NEEDINSTALL)
				painter = null;
			else {
				painter = new GeneralPainter();
				painter.init(this);
			}
		}
	}

	@Override
	public void prepareMenu(Menu menu) {
		if(painter!=null)
			painter.updateMenu(menu);
	}

	@Override
	 public boolean handleMenuItem(int id) {
		switch(id)
		{
			case R.id.menu_ok:
                hasPermissions();
			return true;

			case android.R.id.home:
                setResult(RESULT_CANCELED, new Intent());
                finish();
			return true;
		}
		// Ids other than OK and Up are offered to the painter; false means nothing handled the id.
		if(painter!=null && painter.processCommand(id))
			return true;
		
		return false;
	 }

    @Override
    protected Intent createBackIntent(){return null;}


	@Override
	public int getMenuResId() {
		return painter!=null?painter.getMenuID():0;
	}
        
    @Override
    protected String getHelpPage(){return null;}    

	@Override
	public int getToolbarMenuResId() {
		return painter!=null?painter.getTBarMenuID():0;
	}

	@Override
	public int getActionBarMenuResId() {
		return painter!=null?painter.getABarMenuID():0;
	}

	/**
	 * Does nothing without a painter. On a failed save the activity stays open and a centred toast
	 * reports it, so the user can retry or cancel.
	 */
	void hasPermissions() {

		if(painter != null) {
			painter.saveSettingInfo();

			final int page = AppSession.getCurrentPage();
			ScanPage sp = AppSession.getInstance().getPage(page);

			// The page image is kept as the undo backup before the painter's output replaces it.
			sp.saveBackup();

			String path = sp.getPageImagePath();

			if (painter.saveAs(path)) {
				setResult(RESULT_OK, new Intent());
				finish();
			} else {
				Toast resultMessage = Toast
						.makeText(this, getString(R.string.cannotSaveFileMessage), Toast.LENGTH_SHORT);
				int offsetX = 0;
				int offsetY = 0;
				resultMessage.setGravity(Gravity.CENTER, offsetX, offsetY);
				resultMessage.show();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Configuration changes reach the base class only while a painter exists.
		if(painter!=null)         
			super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cust_activity_draw);
		getSupportActionBar().setDisplayHomeAsUpEnabled(showBackButton);
		
		initPainter();
		
		if(painter != null) {
			FrameLayout viewContainer = (FrameLayout)findViewById(R.id.viewContainer);
			RelativeLayout viewLayout = (RelativeLayout)findViewById(R.id.viewLayout);

        	// Scale passed in by the caller; 1 when the extra is absent.
        	float prevScale = getIntent().getFloatExtra("com.jetscan.view_fitscale", 1);

        	painter.createView(viewContainer, viewLayout, showBackButton, fitScale, prevScale);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if(painter!=null)
			setupMenu(menu);

		return true;
	}	
	
    @Override
    public void onDestroy() {
        
        super.onDestroy();

    	// un-initialize.
		if(painter != null)
			painter.free();
    }   

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
    	// Ids this activity does not handle fall through to the base class.
    	boolean res = handleMenuItem(item.getItemId());

    	if(!res)
    		return super.onOptionsItemSelected(item);
    	
        return (res);
    }
}
