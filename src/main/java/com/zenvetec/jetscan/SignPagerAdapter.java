package com.zenvetec.jetscan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class SignPagerAdapter extends FragmentPagerAdapter {
	final AddSignActivity activity;
	
	 public SignPagerAdapter(AddSignActivity signAct, FragmentManager fm) {
		 super(fm);
		 activity = signAct;
	 }
	
	 @Override
	 public int getCount() {
		 // Read from the document on every call, so the count follows pages being added or
		 // removed.
		 int nb = (AppSession.getInstance().countPages());
		 return nb;
	 }
	
	 @Override
	 public Fragment getItem(int position) {
		   return PageFragment2.newInstance(position);
	 }

	 
 	  @Override
	  public CharSequence getPageTitle(int position) {
	    // Titles are one-based: position 0 shows the pagenum text followed by "1".
	    return activity.getText(R.string.pagenum) + Integer.toString(position+1);
	  }
}
