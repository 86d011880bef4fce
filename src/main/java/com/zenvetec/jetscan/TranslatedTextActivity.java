/*
 * Shows text handed in by the launching intent, optionally followed by a message and a link, and
 * lets the user copy, save or share it. onCreate reads the TEXT, MESSAGE and LINK extras, builds
 * the displayed string and puts a custom share button in the action bar. That button's intent
 * points at a cached text file named from the session's safe title. Menu choices run through
 * handleMenuItem, and a successful requestTextWrite result arriving in onActivityResult writes the
 * kept text to the returned destination.
 */
package com.zenvetec.jetscan;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.File;

public class TranslatedTextActivity extends BaseActivity {

   @Override
   protected Intent createBackIntent() {
      return null;
   }


   @Override
   public int getToolbarMenuResId() {
      return R.menu.traslated_text_tbar;
   }

   @Override
   public int getActionBarMenuResId() {
      return R.menu.traslated_text_abar;
   }

   @Override
   protected String getHelpPage() {
      return null;
   }

   /**
    * Holds the TEXT extra alone, without the message or link; copy, save and the write in
    * onActivityResult all use it.
    */
   String text;
   private String message;
   private String link;

   private void copyText(){
      OcrResultActions.copyToClipboard(this, text);
   }

   private void saveText() {
      OcrResultActions.showSaveDialog(this, text);
   }


   private ShareActionProvider shareProvider;
   Intent shareIntent;

   @Override
   public int getMenuResId() {
      return R.menu.traslated_text;
   }


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      text = getIntent().getStringExtra("TEXT");
      setContentView(R.layout.cust_activity_traslated_text);
      TextView txtview;
      txtview = (TextView)findViewById(R.id.text);
      String mytext = text;
      message = getIntent().getStringExtra("MESSAGE");
      link= getIntent().getStringExtra("LINK");
      // Example: text "T", message "M", link "L" shows "T", a blank line, then "M L". A link
      // without a message is not shown.
      if (message!=null) {
         mytext+="\n\n"+message;
         if (link!=null) mytext+=" "+link;
      }
      txtview.setText(mytext);
      // Links are made clickable only when both extras are present, which is the only case where
      // the link was appended.
      if ((message!=null) && (link!=null)) Linkify.addLinks(txtview, Linkify.WEB_URLS);

         ActionBar actionBar = getSupportActionBar();
         if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                  | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

         // On API 14 and later the share view is inflated with the action bar's themed context so
         // it matches the bar's styling.
         Context context = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? actionBar.getThemedContext() : this);
         final View view;
         view = View.inflate(context, R.layout.cust_share, null);

         // Gravity.RIGHT places the custom share view at the right end of the action bar.
         final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(Gravity.RIGHT);

            actionBar.setCustomView(view, layoutParams);

         shareProvider = new ShareActionProvider(this);
         shareIntent = new Intent(Intent.ACTION_SEND);
         shareIntent.setType("text/plain");
         // The share intent carries the location of the cached text file as EXTRA_STREAM, not the
         // text itself; the same path is given to the target-selected listener.
         String textUri = AppUtils.getTextCachePath(this, AppSession.getInstance().getSafeTitle());
         File file;
         file = new File(textUri);
         shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

         shareProvider.setShareIntent(shareIntent);
         shareProvider.setOnShareTargetSelectedListener(new TranslationActionListener(this, textUri));

          ActivityChooserView myview;
          myview = (ActivityChooserView)view.findViewById(R.id.shareView);

          myview.setProvider(shareProvider);
          // The chooser's ranking model comes from ShareHistory under the file name
          // share_history.xml.
          myview.setActivityChooserModel(ShareHistory.get(this, "share_history.xml"));

          TypedValue typedValue = new TypedValue();
          Resources.Theme theme = getTheme();

          // Resolves the theme's share-drawable attribute to a resource id, so the overflow button
          // uses the current theme's icon.
          theme.resolveAttribute(R.attr.actionModeShareDrawable, typedValue, true);
          Drawable drawable = getResources().getDrawable(typedValue.resourceId);
          myview.setExpandActivityOverflowButtonDrawable(drawable );
          myview.setDefaultActionButtonContentDescription(R.string.abc_shareactionprovider_share_with_application );
          myview.setExpandActivityOverflowButtonContentDescription( R.string.abc_shareactionprovider_share_with);
   }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      setupMenu(menu);
      return true;
   }

   @Override
   public void prepareMenu(Menu menu) {
      // The copy action is removed below API 11, so it is offered only on API 11 and later.
      if (Build.VERSION.SDK_INT < 11) menu.removeItem(R.id.action_copy);
   }

   @Override
   public boolean handleMenuItem(int itemId) {
      switch (itemId) {
         case R.id.action_save:
            saveText();
            break;
         case R.id.action_copy:
            copyText();
            break;
         default:
            break;
      }
      // Always returns false, even after save or copy has run.
      return false;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Because handleMenuItem returns false, every item, including save and copy, is also passed
      // on to the base class.
      return !handleMenuItem(item.getItemId()) ? super.onOptionsItemSelected(item) : true;
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only successful requestTextWrite results write the text to the chosen destination; everything
      // else is ignored.
      if ((requestCode == DeviceInfo.requestTextWrite) && (resultCode == RESULT_OK)) {
         OcrResultActions.writeTextToUri(this, requestCode, resultCode, data, text);
      }
   }

}
