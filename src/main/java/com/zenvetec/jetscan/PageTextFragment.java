/*
 * Shows the OCR text of one scanned page. newInstance stores the page index in the fragment
 * arguments under "section_number", and those arguments survive recreation. onCreateView reads the
 * index back, fetches that page from the shared AppSession and puts its text in the label.
 */
package com.zenvetec.jetscan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PageTextFragment extends Fragment {
    /**
     * The framework needs an empty public constructor to recreate the fragment; newInstance is the
     * way to set the page.
     */
    public PageTextFragment() {
    }

    public static PageTextFragment newInstance(int sectionNumber) {
        PageTextFragment fragment = new PageTextFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_as_text, container, false);
        TextView textView = (TextView) rootView.findViewById(R.id.section_label);
        int pageIndex = getArguments().getInt("section_number");
        textView.setText(AppSession.getInstance().getPage(pageIndex).getOcrText());
        return rootView;
    }
}
