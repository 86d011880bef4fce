/*
 * Common base for the app's activities. onCreate applies the light theme before the framework
 * builds the window, asks for camera and storage access when any of it is missing, and initializes
 * DeviceInfo and the watermark settings. setContentView finds the optional split toolbar and
 * colors the bars. setupMenu reads that toolbar, so it must follow setContentView; it splits the
 * menus between the action bar and the toolbar, and onConfigurationChanged redoes that split. Up
 * and back-as-up navigation both go through the subclass's createBackIntent.
 */
package com.zenvetec.jetscan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

/**
 * Base activity.
 * Requests the permissions, applies the theme colors, sets up the split toolbar menus
 * and overrides the back button behaviour.
 */
public abstract class BaseActivity
  extends ActionBarActivity
  implements ActivityCallbacks {
  protected Toolbar toolbar;
  protected Menu menu;

  /**
   * Checked together by hasPermissions and requested together by onCreate; all three must be
   * granted for the check to pass.
   */
  String[] permissions = {
    Manifest.permission.CAMERA,
    Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  /**
   * When true, back acts like up even if the back-as-up preference is off. onCreate resets it, and
   * onBackPressed forwards it as the BACK_AS_UP extra.
   */
  public boolean b_back_as_up = false;

  @Override
  protected void onCreate(Bundle savedState) {
    this.b_back_as_up = false;

    // The theme must be set before 'super'.
    if (Preferences.isLightTheme(this)) {
      setTheme(R.style.AppLightTheme);
    }

    super.onCreate(savedState);
    // Request code 123 tags this request; the answer arrives in onRequestPermissionsResult.
    if (!hasPermissions()) {
      try {
        for (String s : permissions) {
          ActivityCompat.shouldShowRequestPermissionRationale(this, s);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      ActivityCompat.requestPermissions(this, permissions, 123);
    }

    DeviceInfo.initialize(this);
    AppConfig.refreshWatermarkSettings(this);

  }

  /**
   * Returns false as soon as one permission is not granted, and also when the check throws, so a
   * failing check makes onCreate request again.
   */
  private boolean hasPermissions() {

    try {
      for (String p : permissions) {
        if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
          return false;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    return true;
  }

  @Override
  public void setTheme(int i) {
    // Any theme id is replaced by the light theme while isLightTheme is true.
    if (Preferences.isLightTheme(this)) {
      i = R.style.AppLightTheme;
    }
    super.setTheme(i);
  }

  /**
   * Applies the current action bar color.
   * Skips the operation for UI themes 3 and 4.
   *
   * @param color
   */
  public void applyThemeColor(int color) {
    // Does nothing for UI theme 3 or 4. Otherwise color2 halves each channel, e.g. color (200,
    // 100, 50) gives color2 (100, 50, 25).
    int theme = Preferences.getUiTheme(this);
    if ((theme != 3) && (theme != 4)) {
      int r = Color.red(color);
      int g = Color.green(color);
      int b = Color.blue(color);

      int color2 = Color.rgb(r / 2, g / 2, b / 2);

      int colors2[] = {color2, color};
      GradientDrawable gradientBasic = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors2);

      ActionBar actionBar = getSupportActionBar();

      if (actionBar != null) {

        actionBar.setBackgroundDrawable(gradientBasic);

        // The action bar fades from dark color2 at its top, while the split bar and the toolbar
        // use the reverse gradient, dark at the bottom. The split background is set only on API 11
        // and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          int colors[] = {color2, color};

          GradientDrawable gradientBottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);

          actionBar.setSplitBackgroundDrawable(gradientBottom);
        }
      }
      if (toolbar != null) {
        int colors[] = {color2, color};

        GradientDrawable gradientBottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);

        toolbar.setBackgroundDrawable(gradientBottom);
      }

      // The window background keeps 90 % of each channel, with integer division rounding down,
      // e.g. (200, 100, 50) gives (180, 90, 45).
      int colorBgnd = Color.rgb(r * 9 / 10, g * 9 / 10, b * 9 / 10);
      Window window = getWindow();
      window.getDecorView().setBackgroundColor(colorBgnd);
    }

  }

  @Override
  public void setContentView(int layoutResId) {
    super.setContentView(layoutResId);
    toolbar = (Toolbar) findViewById(R.id.split_toolbar);
    applyThemeColor(DeviceInfo.getBackgroundColor());
  }

  /**
   * Returns true if the current display is a large (tablet) one.
   */
  protected boolean isWideScreen() {
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);

    // Converts 400 dp to pixels, e.g. 800 px at density 2, so a 720 px wide display there counts
    // as narrow.
    float minWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, dm);

    return (dm.widthPixels >= minWidth);
  }

  /**
   * Keeps menu2 for refreshMenu and onConfigurationChanged. Without a toolbar, the full menu goes
   * to the action bar. With one, a wide screen gets the full menu and a hidden toolbar. A narrow
   * screen gets only the action bar menu (none when its id is 0) and a visible toolbar. The
   * toolbar menu is inflated in both cases.
   */
  protected void setupMenu(Menu menu2) {
    menu = menu2;
    MenuInflater mi = getMenuInflater();

    if (toolbar == null) {
      mi.inflate(getMenuResId(), menu2);
      prepareMenu(menu2);
    } else {
      if (isWideScreen()) {
        // Tablet
        mi.inflate(getMenuResId(), menu2);
        toolbar.setVisibility(View.GONE);
      } else {
        // Phone

        if (getActionBarMenuResId() != 0) {
          mi.inflate(getActionBarMenuResId(), menu2);
        }
        toolbar.setVisibility(View.VISIBLE);
      }
      prepareMenu(menu2);

      if (toolbar != null) {
        toolbar.inflateMenu(this.getToolbarMenuResId());
        toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this));
        prepareMenu(toolbar.getMenu());
      }
    }
  }

  protected void refreshMenu() {
    if (menu != null)
      prepareMenu(menu);
    if (toolbar != null)
      prepareMenu(toolbar.getMenu());
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean result = true;

    int itemId = item.getItemId();
    // Up starts the back intent with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance in the task
    // comes forward and the activities above it close. Without an intent, the activity just
    // finishes.
    if (itemId == android.R.id.home) {
      // Launches the parent activity.
      Intent i = createBackIntent();
      if (i != null) {
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
      } else {
        finish();
      }
    } else if (itemId == R.id.action_about) {
      AppUtils.showAboutDialog(this);
    } else if (itemId == R.id.action_help) {
      AppUtils.openHelpPage(this, this.getHelpPage());
    } else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  public void onBackPressed() {
    if (Preferences.getBackAsUp(this) || this.b_back_as_up) {
      // Let the child activity decide where to bring us.

      Intent i = createBackIntent();
      if (i != null) {
        i.putExtra("BACK_AS_UP", b_back_as_up);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
      } else {
        super.onBackPressed();
      }
    } else {
      super.onBackPressed();
    }
  }

  protected abstract Intent createBackIntent();

  protected abstract String getHelpPage();

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Runs only after setupMenu has stored a menu for a layout that has a split toolbar. The
    // action bar menu is cleared and rebuilt for the new width, while the toolbar menu keeps its
    // items and is only prepared again.
    if (toolbar != null && menu != null) {
      menu.clear();
      if (isWideScreen()) {
        // Tablet
        toolbar.setVisibility(View.GONE);
        getMenuInflater().inflate(getMenuResId(), menu);
      } else {
        // Phone
        if (getActionBarMenuResId() != 0) {
          getMenuInflater().inflate(getActionBarMenuResId(), menu);
        }
        toolbar.setVisibility(View.VISIBLE);
      }
      prepareMenu(menu);
      prepareMenu(toolbar.getMenu());

      if (toolbar == null) {
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Handled only on API 23 and later. Each denied result shows a toast, finishes the activity
    // and kills the process; each granted one initializes DeviceInfo again.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (grantResults.length > 0) {
        for (int grants : grantResults) {
          if (grants != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Permissions Denied. The application cannot work correctly.", Toast.LENGTH_SHORT).show();
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
          } else {
            // Permissions are Granted
            DeviceInfo.initialize(this);
          }
        }
      }
    }
  }

}
