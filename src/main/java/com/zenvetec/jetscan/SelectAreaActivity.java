/*
 * Shows the current page's shot in a SelectAreaView so the user can adjust the four document
 * corners, rotate the image in 90-degree steps, toggle the magnifier and edge-midpoint handles,
 * and run automatic bound detection. The angle and corners fields hold the rotation and a copy of
 * the corners, so the view can be rebuilt after onPause drops the bitmap and after the activity is
 * recreated from its saved state. The mode field decides whether the calculate item starts a
 * PROCESS_CALCBOUNDS job or resets the corners, and every mode change refreshes the menu through
 * hasPermissions. On done, a rotated bitmap is saved, the corners are written back into the page
 * and the page or page-list screen is started.
 */
package com.zenvetec.jetscan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

public class SelectAreaActivity extends BaseActivity implements
												ProcessStateListener,
												ActionListener
{
	// members 
    private SelectAreaView imageView;
	/**
	 * Tag for the debug messages logged when onCreate finds no session or page.
	 */
	private static String LOG_TAG = "myLogs";
	/**
	 * CALCULATE makes the calculate item run detection and RESET makes it restore default corners;
	 * prepareMenu picks that item's icon from this value.
	 */
	ActionType mode = ActionType.CALCULATE; 
	
	/**
	 * Total rotation in degrees, read back from the view after each rotate so updateView can
	 * reapply it to a freshly loaded bitmap.
	 */
	int angle = 0;
	/**
	 * Cached copy of the four corners in the view's 0..10000 space; while it is null, updateView
	 * keeps the page's own corners.
	 */
	Point [] corners = null;

	/**
	 * The image is rotated before the corners, then refitted because a 90-degree turn swaps its
	 * width and height; the angle and corners are cached last, so they hold the finished state.
	 */
	private void rotate(int angle) {
		imageView.rotateImage(angle);
		imageView.rotateCorners(angle);
		imageView.fitImageToView();
		this.angle = imageView.getAngle();

		// The cache is allocated lazily because copyCornersTo writes into existing Point objects
		// and does not create them.
		if (corners == null) {
			corners = new Point [4];
			for (int i = 0; i < 4; i++)
				corners[i] = new Point();
		}
		imageView.copyCornersTo(corners);
	}

	private void updateView()
	{
		// Reloads the shot after onPause released it, then reapplies the cached angle and corners.
		ScanPage page = AppSession.getInstance().getPage(AppSession.getCurrentPage());
		if ( page == null )
		{
			Toast.makeText(this, this.getString(R.string.nomemory), Toast.LENGTH_LONG).show();
		}
		else 
		{
			Bitmap bmShot = page.getShotBitmap(true);
			if ( bmShot == null )
			{
				Toast.makeText(this, this.getString(R.string.nomemory), Toast.LENGTH_LONG).show();
			}
			else 
			{
				imageView.setImageBitmap(bmShot);
				// Page corners go in first and cached corners overwrite them, because rotateImage
				// turns only the bitmap and the cached corners are already in rotated space.
				imageView.setCorners(page.getCorners());
				if (angle != 0)
				{
					imageView.rotateImage(angle);
					imageView.fitImageToView();
				}
				if (corners != null)
					imageView.setCorners(corners);
				// Reattaches to the primary controller, if one exists, so its state callbacks
				// reach this activity.
				ImageProcessor controller = DeviceInfo.getPrimaryController();
				if (controller != null)
					controller.attachActivity(this);
			}
		}
	}
	
	private void saveRotatedBitmap()
	{
		// Writes the page shot only when the view's bitmap differs from the stored one by
		// rotation; the value 85 is passed through to saveShot unchanged.
		if (imageView.getAngle() != 0)
		{
			Bitmap bitmap = imageView.getBitmap();
			if (bitmap != null)
			{
				ScanPage page = AppSession.getInstance().getPage(AppSession.getCurrentPage());
				page.saveShot(bitmap, 85);
			}
		}
	}
	
	/////////////////////////////////////
	// interface ProcessStateListener
	
	@Override
	public void onBatchStateChanged(ProcessState state)
	{}
	
	@Override
	public void onSingleStateChanged(ProcessState state)
	{
		// The fresh page corners are for the unrotated shot, so they are turned by the current
		// angle; (angle + 360) % 360 maps -90 to 270 and -180 to 180, which are values
		// rotateCorners accepts.
		if ( state == ProcessState.STATE_PROCESSED )
		{
			ScanPage page = AppSession.getInstance().getPage(AppSession.getCurrentPage());
			imageView.setCorners(page.getCorners());
			if (angle != 0)
				imageView.rotateCorners((angle + 360) % 360);
			imageView.invalidate();
			// Once detection has run, the calculate item becomes a reset item.
			mode = ActionType.RESET;
			this.hasPermissions();
			DeviceInfo.reset();
		}
	}
	
	////////////////////////////////////
	// interface ActionListener 

	@Override
	public void onAction(ActionType action)
	{
		// Only a real change refreshes the menu, so the RESET the view sends on every drag move
		// does not rebuild it each time.
		if ( action != mode )
		{
			mode = action;
			this.hasPermissions();
		}
	}

	////////////////////////////////////
	// override BaseActivity 	
	
	@Override
	public void prepareMenu(Menu menu)
	{
		// Syncs the checkable items with the stored preferences and chooses the calculate icon
		// from mode.
		if ( menu == null )
			return;
		MenuItem item = menu.findItem(R.id.magnifier); 
		if ( item != null )
			item.setChecked(Preferences.getMagnifier(this));
		item = menu.findItem(R.id.midcorners); 
		if ( item != null )
			item.setChecked(Preferences.getMidCorners(this));
		item = menu.findItem(R.id.calculate); 
		if ( item != null )
			item.setIcon(mode == ActionType.CALCULATE ? R.drawable.calculate : R.drawable.reset);
	}
	
	@Override
	public boolean handleMenuItem(int itemId)
	{
		boolean bRes = true;
		switch (itemId) {
			case R.id.calculate:
			{
				// Starts detection on a new processor; the result comes back through
				// onSingleStateChanged.
				if ( mode == ActionType.CALCULATE )
				{
					ImageProcessor controller = new ImageProcessor();
					controller.startProcessing(this, ProcessType.PROCESS_CALCBOUNDS, false, false);
					controller.attachActivity(this);
				}
				else
				{
					// Restores the page's default corners, pushes them to the view and returns to
					// CALCULATE mode.
					ScanPage page = AppSession.getInstance().getPage(AppSession.getCurrentPage());
					page.resetCorners();
					imageView.setCorners(page.getCorners());
					imageView.invalidate();
					mode = ActionType.CALCULATE;
					this.hasPermissions();
				}
			}
			break;
					
			case R.id.rotate_left:
				rotate(-90);
			break;
			
			case R.id.rotate_right:
				rotate(90);
			break;
			
			case R.id.magnifier:
			{
				// The new setting is the opposite of the stored one; it is applied to the view and
				// then saved.
				boolean enabled = Preferences.getMagnifier(this) == false;
				imageView.setMagnifierEnabled(enabled);
				Preferences.setMagnifier(this, enabled);
				this.hasPermissions();
			}
			break;
					
			case R.id.midcorners:
			{
				boolean enabled = Preferences.getMidCorners(this) == false;
				imageView.setMidCorners(enabled);
				Preferences.setMidCorners(this, enabled);
				this.hasPermissions();
			}					
			break;
			
			case R.id.menu_camera:
			{
				CameraLauncher.startCamera(this, Preferences.getSystemCamera(this), false);
			}				
			break;

			case R.id.done:
			{
				// The rotated shot is saved before the corners are copied, so the page's image and
				// corners share one orientation.
				saveRotatedBitmap();

				ScanPage page = AppSession.getInstance().getPage(AppSession.getCurrentPage());
				// Writes the view's four corners into the array returned by the page.
				imageView.copyCornersTo(page.getCorners());
				DeviceInfo.initPrimaryController(this, ImageProcessor.typeFromIndex(Preferences.getPreset(this)), true, false);
				
				// UI layout 0 opens PageActivity and any other value opens PagesListActivity;
				// layout 1 also gets the start_expanded extra.
				Intent activityIntent = new Intent(this, Preferences.getUiLayout(this) == 0 ? PageActivity.class : PagesListActivity.class);
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if ( Preferences.getUiLayout(this) == 1 ) 
					activityIntent.putExtra("start_expanded", true);
				startActivity(activityIntent);
			}
			break;

			default:
				bRes = false;
			break;
		}
		return bRes;
	}

	@Override
	protected Intent createBackIntent ()
	{
		// Back always leads to the page list and clears the activities above it.
		Intent activityIntent = new Intent(this, PagesListActivity.class);
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return activityIntent;
	}
	
	@Override
	public int getMenuResId()
	{
		return R.menu.select_area;
	}
	
	@Override
	protected String getHelpPage()
	{
		return "screen_area.html";
	}

    @Override
    public int getToolbarMenuResId() 
    {
    	return R.menu.select_area_tbar;
    }
	
    @Override
    public int getActionBarMenuResId() 
    {
    	return R.menu.select_area_abar;
    }
    
	/////////////////////////////////////
	// override Activity 
	
	protected void hasPermissions()
	{
		// Serves as the menu-refresh hook that every mode or setting change calls.
		refreshMenu();
	};

	protected void initViews()
	{
	    setContentView(R.layout.cust_activity_select_area);
	    imageView = (SelectAreaView) findViewById(R.id.image_view);
	    // The view starts with the stored magnifier and midpoint settings.
	    imageView.setMagnifierEnabled(Preferences.getMagnifier(this));
	    imageView.setMidCorners(Preferences.getMidCorners(this));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A new shot replaces the old one, so the cached angle and corners are cleared; otherwise
		// updateView would reapply old geometry.
		if (resultCode == RESULT_OK 
			&& CameraLauncher.handleResult(this, requestCode, resultCode, data, false, ""))
		{
			angle = 0;
			corners = null;
			ScanPage page = AppSession.getInstance().getPage(AppSession.getCurrentPage());
			imageView.setImageBitmap(page.getShotBitmap(true));
			imageView.setCorners(page.getCorners());
			// With auto-select on, detection starts at once for the new shot.
			if (Preferences.getAutoSelect(this))
			{
				ImageProcessor controller = new ImageProcessor();
				controller.startProcessing(this, ProcessType.PROCESS_CALCBOUNDS, false, false);
				controller.attachActivity(this);
			}
		}
	}	

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		this.hasPermissions();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The session is restored first, because the page lookup below depends on it.
		AppSession.restoreState(savedInstanceState);
		angle = 0;
		if (savedInstanceState != null)
		{
			angle = savedInstanceState.getInt("Angle", 0);
			corners = new Point [4];
			ScanPage page = AppSession.getInstance().getPage(AppSession.getCurrentPage());
			for (int i = 0; i < 4; i++) 
			{
				corners[i] = new Point();
				// Keys are named like Corner0x to Corner3y; a missing key falls back to the page's
				// own corner.
				corners[i].x = savedInstanceState.getInt("Corner"+Integer.toString(i)+"x", page.getCorners()[i].x);
				corners[i].y = savedInstanceState.getInt("Corner"+Integer.toString(i)+"y", page.getCorners()[i].y);
			}
		}
		
		initViews();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
		
		// API 14 and later inflate the spinner with the action bar's themed context.
		Context context = Build.VERSION.SDK_INT >= 14 ? actionBar.getThemedContext() : this;
		View view = View.inflate(context, R.layout.process_as, null);
		Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
		CharSequence [] ar = getResources().getTextArray(R.array.presets);
		
	    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.simple_spinner_item, android.R.id.text1, ar);
	    adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
	    spinner.setAdapter(adapter);
	    // The spinner starts on the stored preset index.
	    spinner.setSelection(Preferences.getPreset(this));
	    spinner.setOnItemSelectedListener(new SelectAreaItemListener(this));
	    
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(Gravity.RIGHT);
		actionBar.setCustomView(view, layoutParams);
		
		if ( AppSession.getInstance() != null )
		{	
			ScanPage page = AppSession.getInstance().getPage(AppSession.getCurrentPage());
			// Pages that still have their default corners start in CALCULATE mode, and others in
			// RESET.
			if ( page != null ) 
				mode = page.isDefaultCorners() ? ActionType.CALCULATE : ActionType.RESET;
			else
			{
				DeviceInfo.lastError = ErrorCode.ERROR_MEMORY;
				DeviceInfo.showError(this);
				Log.d(LOG_TAG, "SelectAreaActivity.java page = null");
			}
		}
		else 
		{
			DeviceInfo.lastError = ErrorCode.ERROR_MEMORY;
			DeviceInfo.showError(this);
			Log.d(LOG_TAG, "SelectAreaActivity.java Document.getDoc() = null");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		setupMenu(menu);
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (this.handleMenuItem(item.getItemId()))
			return true;
		return super.onOptionsItemSelected(item);
	}	
	
	@Override 
	public void onPause ()
	{
        super.onPause(); 
		// Corners are copied before the bitmap is released, because setImageBitmap(null) makes the
		// view recycle that bitmap.
		if (corners == null) {
			corners = new Point [4];
			for (int i = 0; i < 4; i++)
				corners[i] = new Point();
		}
		imageView.copyCornersTo(corners);
		imageView.setImageBitmap(null);
	}
	
	@Override
	public void onResume ()
	{
		super.onResume();
		updateView();
	}

	@Override 
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{ 
		AppSession.saveState(savedInstanceState);
		// Corners are saved only if they were cached; onCreate then falls back to the page's
		// corners.
		savedInstanceState.putInt("Angle", angle);
		if (corners != null)
		{
			for (int i = 0; i < 4; i++) 
			{
				savedInstanceState.putInt("Corner"+Integer.toString(i)+"x", corners[i].x);
				savedInstanceState.putInt("Corner"+Integer.toString(i)+"y", corners[i].y);
			}
		}
    }
	
}
