package com.zenvetec.jetscan;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * An activity representing a single pages detail screen. This activity is only
 * used on handset devices. On tablet-size devices, item details are presented
 * side-by-side with a list of items in a {@link PagesListActivity}.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing more than
 * a {@link PageFragment}.
 */
public class PageActivity extends BaseToolbarActivity implements ProcessStateListener {
    @Override
    protected Intent getParentIntent() {
        return new Intent(this,PagesListActivity.class);
    }

    @Override
    public void onSingleStateChanged(ProcessState processState) {
        if (detailFragment!=null) {
            detailFragment.onProcessStateChanged(processState);
        }
        // The shared DeviceInfo state is reset after each single-page state change has been
        // forwarded to the fragment.
        DeviceInfo.reset();
    }

    @Override
    protected String getHelpPage() {
        return "screen_page.html";
    }

    @Override
    public void onBatchStateChanged(ProcessState processState) {

    }

    /**
	 * Refresh title
	 * 
	 */
    public void refreshTitle() {
		updateTitle();
    }

	/**
	 * Set the title of the activity. The title contains the current page
	 * position out of the total number of pages.
	 */
	public void updateTitle() {
		String pagenum = getString(R.string.pagenum);
		pagenum += " ";
		// The current page is stored 0-based and is shown 1-based, for example "Page 3/10".
		pagenum += Integer.toString(AppSession.getCurrentPage() + 1);
		pagenum += "/" + Integer.toString(AppSession.getInstance().countPages());

		setTitle(pagenum);
	}

	PageFragment detailFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The document state is restored before the fragment is created, so the page the fragment
		// shows comes from the restored state.
		AppSession.restoreState(savedInstanceState);

		setContentView(R.layout.cust_activity_page);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Create the detail fragment and add it to the activity
		// using a fragment transaction.
		Bundle arguments = new Bundle();

		// The detail fragment is added on every create, including after recreation, with an empty
		// arguments bundle.
		detailFragment = new PageFragment();
		detailFragment.setArguments(arguments);

		getSupportFragmentManager().beginTransaction()
					.add(R.id.page_detail_container, detailFragment).commit();

		// Update header
		updateTitle();
	}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
				return super.onOptionsItemSelected(item);
			}

	//
	// Save instance
	//
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// We need to keep the state of scandocument
		AppSession.saveState(outState);
	}

}
