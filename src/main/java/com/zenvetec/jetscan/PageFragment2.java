/*
 * Builds one signing-pager page as a SignatureView. It shows the bitmap of the AppSession page at
 * the section number passed through newInstance's arguments, with that page's overlay attached.
 * The current page gets an overlay created first if it has none. The first container seen is
 * stored on AddSignActivity.
 */
package com.zenvetec.jetscan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PageFragment2 extends Fragment {

    /** 
     * Returns a new instance of this fragment for the given section number. 
     */
    public static PageFragment2 newInstance(int position) {
        PageFragment2 fragment = new PageFragment2();
        Bundle args = new Bundle();
        args.putInt("section_number", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	
    	// Only the first container is stored; later pages leave it unchanged.
    	if ( AddSignActivity.pagerContainer == null)
    		AddSignActivity.pagerContainer = container;
    	

        // The position travels in the arguments Bundle, which survives fragment recreation, unlike
        // constructor parameters.
        int position = getArguments().getInt("section_number");
        
        SignatureView signatureView = new SignatureView(container.getContext());
        // The tag is the position as a string; for example, position 2 is tagged "2".
        signatureView.setTag(Integer.toString(position));
        
        AppSession cdoc = AppSession.getInstance();
        ScanPage curPage = cdoc.getPage(position);
               
        // Only the current page gets a new overlay. Other pages pass whatever getOverlay returns,
        // which may be null.
        if ( position == AppSession.getCurrentPage() &&
        		curPage.getOverlay() == null)
        	curPage.createOverlay(container.getContext());
        
        signatureView.setImageBitmap(curPage.getBitmap(false));
        signatureView.setSignature(curPage.getOverlay());
            
        return signatureView;
    }
}
