/*
 * Hosts the document's page list and, when the layout has a detail container, a PageFragment
 * beside it in two-pane mode. onUpdate, the Refreshable callback, refreshes the detail pane, or in
 * one-pane mode starts PageActivity. Single-page and batch process-state callbacks are forwarded
 * to the fragments, and DeviceInfo.reset() runs afterwards. In-app billing helpers are created in
 * onCreate for the configured payment type, handed out through getValue and released in onDestroy.
 * AppSession state is restored in onCreate and saved with the instance state.
 */
package com.zenvetec.jetscan;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

public class PagesListActivity extends BaseToolbarActivity implements ValueProvider, Refreshable, ProcessStateListener {

	/**
	 * Only the helper that matches AppConfig.paymentType is created in onCreate; the other stays
	 * null, which onDestroy and getValue rely on.
	 */
	ActivityHooks googleBilling = null;
    ToolCapabilities samsungBilling = null;

	/**
	 * Created only in two-pane mode and null otherwise, which is why every use is null-checked.
	 */
	PageFragment detailFragment = null;

    private boolean expandedState = false;

    @Override
    protected Intent getParentIntent() {
        // Up navigation goes to the folders screen in two-pane mode and to the documents screen
        // otherwise.
        return new Intent(this, twoPane?FoldersActivity.class:DocumentsActivity.class);
    }

	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a tablet
	 * device.
	 */
    private boolean twoPane;

    /**
     * The state goes to the detail fragment and, in two-pane mode, to the list fragment;
     * DeviceInfo.reset() runs only after both have been called.
     */
    @Override
    public void onSingleStateChanged(ProcessState processState) {

        if (detailFragment!=null) {
            detailFragment.onProcessStateChanged(processState);
        }
        if (twoPane) {
            PagesListFragment pagesListFragment = (PagesListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.page_list);
            if (pagesListFragment !=null) {
                pagesListFragment.onProcessStateChanged(processState);
            }
        }
        DeviceInfo.reset();
    }

    @Override
    protected String getHelpPage() {
        return twoPane?"screen_doc_page.html":"screen_doc.html";
    }

    /**
     * Batch state changes reach only the list fragment, through onDocumentLoaded, before
     * DeviceInfo is reset.
     */
    @Override
    public void onBatchStateChanged(ProcessState processState) {
        PagesListFragment pagesListFragment = (PagesListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.page_list);
        if (pagesListFragment!=null) {
            pagesListFragment.onDocumentLoaded(processState);
        }
        DeviceInfo.reset();
    }

    /**
     * In two-pane mode the detail fragment redraws the current page. In one-pane mode PageActivity
     * is started instead.
     */
    @Override
	public void onUpdate() {
		if (twoPane) {
		// Update the detail page.
            detailFragment.showCurrentPage();
		}
        else {
            Intent detailIntent = new Intent(this, PageActivity.class);
			// A current page of -1 is moved to 0 first; PageActivity's title adds 1 to the index,
			// so -1 would read as page 0 of N.
			if ( AppSession.getCurrentPage() == -1 ) AppSession.setCurrentPage(0);

			startActivity(detailIntent);
		}
	}

	/**
	 * Hide the page list so the detail fills the screen. It is called when
	 * the user clicks on the Expand menu button.
	 * 
	 */
	public void hidePageList() {
		// Each step here is reversed by showPageList: the list container is hidden, the list
		// fragment enters drag mode and the detail fragment enables its page group.
		View listContainer = findViewById(R.id.page_list);
        if (listContainer!=null) {
            listContainer.setVisibility(View.GONE);
        }

        PagesListFragment pagesListFragment = (PagesListFragment) getSupportFragmentManager().findFragmentById(R.id.page_list);
        if (pagesListFragment!=null) {
            pagesListFragment.beginDrag();
        }

        if (detailFragment!=null) {
            detailFragment.enablePageGroup();
        }
	}

	@Override
	public Object getValue() {
		// Returns the billing helper for the active payment type and null for any other type.
		if ( AppConfig.paymentType == PaymentType.GOOGLE_INAPP )
			return googleBilling;
		else if ( AppConfig.paymentType == PaymentType.SAMSUNG_INAPP )
			return samsungBilling;

		return null;
	}

	/**
	 * Show the page list again. It is called when
	 * the user clicks on the Collapse menu button.
	 * 
	 */
	public void showPageList() {
        View listContainer = findViewById(R.id.page_list);
        if (listContainer!=null) {
            listContainer.setVisibility(View.VISIBLE);
        }

        PagesListFragment pagesListFragment = (PagesListFragment) getSupportFragmentManager().findFragmentById(R.id.page_list);
        if (pagesListFragment!=null) {
            pagesListFragment.endDrag();
        }

        if (detailFragment!=null) {
            detailFragment.disablePageGroup();
        }
	}

	/**
	 * Hide the detail container.
	 * 
	 */
	public void hideDetail() {
        View container = findViewById(R.id.page_detail_container);
        if (container!=null) {
            container.setVisibility(View.GONE);
        }
	}

	/**
	 * Show the detail container.
	 * 
	 */
	public void showDetail() {
        View container = findViewById(R.id.page_detail_container);
        if (container!=null) {
            container.setVisibility(View.VISIBLE);
        }
	}

    public void refreshDetail() {
        if (detailFragment!=null) {
            detailFragment.refreshAfterDataChange();
        }
    }

    public void refreshPageList() {
        PagesListFragment pagesListFragment = (PagesListFragment) getSupportFragmentManager().findFragmentById(R.id.page_list);
        if (pagesListFragment!=null) {
            pagesListFragment.restoreSelection();
        }

    }

    public void reloadPages() {
        PagesListFragment pagesListFragment = (PagesListFragment) getSupportFragmentManager().findFragmentById(R.id.page_list);
        if (pagesListFragment!=null) {
            pagesListFragment.refreshAdapter();
        }

    }

	public void updateDetailContent() {
			if (detailFragment!=null) {
				detailFragment.setupPager();
			}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The home request code goes to the Google billing helper when one exists. Other codes are
		// offered to OcrLanguages first and reach super only when it does not handle them.
		if (requestCode == DeviceInfo.requestHome  ) {

			if ( googleBilling != null )
				googleBilling.onActivityResult(this,requestCode,resultCode,data);
			
		} else if (!OcrLanguages.handleActivityResult(this,requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    //
    // OnCreate
    //

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        AppSession.restoreState(savedInstanceState);

		// A UI layout preference of 0 selects the list layout and any other value the two-pane
		// layout; twoPane itself is decided below from the inflated views, not from the
		// preference.
		setContentView(Preferences.getUiLayout(this)== 0 ?
                        R.layout.cust_activity_pages_list : R.layout.cust_activity_pages_twopane);

        // Installed OCR languages are rescanned when OcrLanguages reports them out of date.
        if (OcrLanguages.isOutOfDate(this)) {
            OcrLanguages.scanInstalled(this);
        }

        if ( AppConfig.paymentType == PaymentType.GOOGLE_INAPP ) {
			googleBilling = new ActivityHooks();
			googleBilling.onPrepare(this);
		}
		if ( AppConfig.paymentType == PaymentType.SAMSUNG_INAPP ) {
			samsungBilling = new ToolCapabilities();
			samsungBilling.onPrepare(this);
		}

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This layout contains a container with id #page_detail_container
		// only in large layouts. If it exists we are in two pane mode.
		twoPane = findViewById(R.id.page_detail_container) != null;

		if ( twoPane ) {
			PagesListFragment pagesListFragment = (PagesListFragment) getSupportFragmentManager().findFragmentById(R.id.page_list);
			// In two-pane mode the list fragment declared in the layout is switched to selection
			// mode.
			pagesListFragment.setSelectionMode(true);
		}

		if (twoPane) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();

            // The detail fragment gets empty arguments, and replace swaps out any fragment already
            // in the container rather than adding a second one.
            detailFragment = new PageFragment();
			detailFragment.setArguments(arguments);

			getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.page_detail_container, detailFragment)
						.commit();

		}

        if (twoPane) {

            // The "start_expanded" intent extra opens the screen with the list hidden, as if
            // Expand had been pressed.
            if (getIntent().getBooleanExtra("start_expanded", false)) {
                hidePageList();
            }

            // A current page of -1 is moved to 0, so the detail pane has a page to show.
            if ( AppSession.getCurrentPage() == -1 ) AppSession.setCurrentPage(0);

        }


    }

	@Override
	public void onDestroy() {
		
		// Each billing helper that was created is released before the activity is torn down.
		if ( googleBilling != null ) googleBilling.onFinish(this);
        if ( samsungBilling != null ) samsungBilling.onRelease(this);
		
		super.onDestroy();
	}

    /**
     * Expand and collapse toggle the list. The method returns false for every item, so
     * onOptionsItemSelected also calls super for them.
     */
    private boolean handleMenuItem(int itemId) {
        switch (itemId) {
            case R.id.expand:
                hidePageList();
                break;
            case R.id.collapse:
                showPageList();
                break;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return  handleMenuItem(item.getItemId()) || super.onOptionsItemSelected(item);
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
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
