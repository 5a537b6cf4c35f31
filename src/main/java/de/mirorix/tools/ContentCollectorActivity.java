/*
 * Lists the tours and POIs of one content collector and drives the collecting flow around
 * ContentCollectorService. On creation it either shows collector_intro.html in a WebViewActivity
 * and waits for its result, or starts the service at once when that asset is missing or the
 * service is already running. A ContentCollectorServiceConnection is bound in onResume and unbound
 * in onPause, and reports back through IContentCollectorListener. Loaded content replaces the
 * object container's elements, collected items refresh the list, and reaching the goal shows the
 * raffle menu item and opens collector_sendmail.html. The form's result Intent goes to
 * CollectorEmailCreator to build a mail intent, and the intro and form flags survive recreation
 * through the saved state.
 */
package de.mirorix.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.mirorix.activities.DetailListActivity;
import de.mirorix.activities.WebViewActivity;
import de.mirorix.alpregio.Offenburg.R;
import de.mirorix.fragments.DetailListFragment;
import de.mirorix.fragments.IDetailListFragment;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.AssetUtils;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.Set;

/**
 * The Class ContentCollectorActivity.
 */
public class ContentCollectorActivity extends DetailListActivity implements IContentCollectorListener {

    /** The Constant INTRO_CLOSED_KEY. */
    private static final String INTRO_CLOSED_KEY = "introclosed";
    
    /** The Constant FORMULAR_OPENED_KEY. */
    private static final String FORMULAR_OPENED_KEY = "formularopened";
    
    /** The Constant TITLE_KEY. */
    private static final String TITLE_KEY = "title";
    
    /** The Constant INTRO_REQUEST_CODE. */
    private static final int INTRO_REQUEST_CODE = 303;
    
    /** The Constant FINISHED_REQUEST_CODE. */
    private static final int FINISHED_REQUEST_CODE = 304;

    /** The Constant OPEN_RAFFLE_KEY. */
    public static final String OPEN_RAFFLE_KEY = "openraffle";

    /** The m content collector. */
    private ContentCollectorServiceConnection mContentCollector;

    /** The m intro closed. */
    private boolean mIntroClosed;
    
    /** The m formular opened. */
    private boolean mFormularOpened;
    
    /** The m title. */
    private String mTitle;

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        setContentView(R.layout.fragment_activity);

        // Both flags start false here; onRestoreInstanceState runs after onCreate and overwrites
        // them with saved values on recreation.
        mIntroClosed = false;
        mFormularOpened = false;
        // The title comes from the launching intent's collector_name extra, which
        // initCollectorService also forwards to the service.
        mTitle = getIntent().getStringExtra("collector_name");
        setActionBarTitle(mTitle);

        // open content collector intro screen
        String introUrl = AssetUtils.getUrl(this, "collector_intro.html");
        // The intro is skipped while ContentCollectorService.IsRunning is true, so a recreated
        // activity goes straight to initCollectorService and gets a fresh connection instead of
        // showing the intro again.
        if (introUrl != null && !ContentCollectorService.IsRunning) {
            // screen is available, open it
            Log.d(getClass(), "opening custom intro for content collector");
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("headerText", mTitle);
            intent.putExtra("url", "file://" + introUrl);
            intent.putExtra("hideNavigationBar", true);
            // The answer arrives in onActivityResult under INTRO_REQUEST_CODE: RESULT_OK starts
            // the collector, any other result finishes this activity.
            startActivityForResult(intent, INTRO_REQUEST_CODE);

        } else {
            // screen is not available, so start the collector automatically
            mIntroClosed = true;
            initCollectorService();
        }

        // The list fragment is only created on first creation. After recreation, the restored
        // fragment is used instead and joins this activity's container.
        if (instanceState == null) {
            Bundle tourFragmentArguments = new Bundle();
            // The tab type is passed as the enum constant's name string.
            tourFragmentArguments.putString("IDetailListFragment-tabtype", IDetailListFragment.DetailListTabType.DISTANCE.name());
            tourFragmentArguments.putBoolean("display_collector_sections", true);
            tourFragmentArguments.putBoolean("enable_long_titles", true);
            DetailListFragment fragment = new DetailListFragment();
            fragment.setArguments(tourFragmentArguments);
            setAsFirstFragment(fragment);
            // The new fragment is registered as a listener of the object container that
            // showElements later fills.
            getObjectContainer().addListener(fragment);
        } else {
            // After recreation the restored fragment is looked up by class and registered with the
            // container instead.
            getObjectContainer().addListener(getFragment(DetailListFragment.class));
        }
    }

    /*
     * (non-Javadoc)
     * @see de.mirorix.activities.DetailListActivity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Binding is retried on every resume; bindToCollectorService does nothing until
        // initCollectorService has created the connection, so nothing is bound while the intro is
        // still open.
        bindToCollectorService();
    }

    /*
     * (non-Javadoc)
     * @see de.mirorix.activities.DetailListActivity#onPause()
     */
    @Override
    public void onPause() {
        // Unbinding happens before super.onPause, mirroring the bind done after super.onResume.
        unbindFromCollectorService();

        super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see de.mirorix.activities.DetailListActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.enter_raffle_menu, menu);
        return true;
    }

    /*
     * (non-Javadoc)
     * @see de.mirorix.activities.DetailListActivity#onPrepareOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The raffle item is shown only once a connection exists and reports the goal as reached;
        // the callbacks below call supportInvalidateOptionsMenu so this check runs again.
        menu.findItem(R.id.enter_raffle_menu_item).setVisible(mContentCollector != null && mContentCollector.goalReached());
        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * @see de.mirorix.activities.DetailListActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        if (item.getItemId() == R.id.enter_raffle_menu_item) {
            openRaffleForm();
            result = true;

        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see de.mirorix.tools.IContentCollectorListener#onConnectedToService()
     */
    @Override
    public void onConnectedToService() {
        refreshElements();
    }

    /*
     * (non-Javadoc)
     * @see de.mirorix.tools.IContentCollectorListener#onContentLoaded(java.util.Set)
     */
    @Override
    public void onContentLoaded(Set<TourOrPoi> elements) {
        // This hides the progress spinner that initCollectorService turned on.
        setSupportProgressBarIndeterminateVisibility(false);
        showElements(elements);
    }

    /*
     * (non-Javadoc)
     * @see de.mirorix.tools.IContentCollectorListener#onContentCollected(de.mirorix.objects.TourOrPoi)
     */
    @Override
    public void onContentCollected(TourOrPoi element) {
        // mark element as collected
        element.setCollected(true);
        // The element is flagged before the refresh so the list update sees it as collected.
        refreshElements();
    }

    /*
     * (non-Javadoc)
     * @see de.mirorix.tools.IContentCollectorListener#onGoalReached()
     */
    @Override
    public void onGoalReached() {
        supportInvalidateOptionsMenu();

        // mFormularOpened keeps the form from opening a second time, including after recreation,
        // since the flag is saved in onSaveInstanceState.
        if (!mFormularOpened) {
            openRaffleForm();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(INTRO_CLOSED_KEY, mIntroClosed);
        outState.putBoolean(FORMULAR_OPENED_KEY, mFormularOpened);
        outState.putString(TITLE_KEY, mTitle);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Null is checked even though the framework only calls this with a saved state.
        if (savedInstanceState != null) {
            mIntroClosed = savedInstanceState.getBoolean(INTRO_CLOSED_KEY);
            mFormularOpened = savedInstanceState.getBoolean(FORMULAR_OPENED_KEY);
            mTitle = savedInstanceState.getString(TITLE_KEY);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == INTRO_REQUEST_CODE) {
            // result of custom intro screen
            if (resultCode == RESULT_OK) {
                // intro closed, start collector
                mIntroClosed = true;
                initCollectorService();
            } else {
                // intro not closed, close attached activity
                finish();
            }
        }

        // The result Intent carries the form values named in the extraction bundle (firstname,
        // lastname, email, country, newsletter and so on), which CollectorEmailCreator reads as
        // extras.
        if (requestCode == FINISHED_REQUEST_CODE && resultCode == RESULT_OK) {
            // send mail of successful collection
            try {
                // ActivityNotFoundException is thrown when no installed app handles the mailto
                // intent; the user then sees a toast instead.
                startActivity(CollectorEmailCreator.createContentCollectorMailIntent(data, getObjectContainer().getElements()));
            } catch (ActivityNotFoundException e) {
                // no app sends mail
                Toast.makeText(this, R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_, Toast.LENGTH_LONG).show();
            }
        }

        // super is called for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inits the collector service.
     */
    private void initCollectorService() {
        // loading hint
        setSupportProgressBarIndeterminateVisibility(true);

        // start collector service
        Intent collectorService = new Intent(this, ContentCollectorService.class);
        // The service receives the collector's uri and name from this activity's own launching
        // intent.
        collectorService.putExtra("collector_uri", getIntent().getStringExtra("collector_uri"));
        collectorService.putExtra("collector_name", getIntent().getStringExtra("collector_name"));
        startService(collectorService);

        // bind to collector service to be able to use its functionality
        mContentCollector = new ContentCollectorServiceConnection(this);
        // Each call creates a new connection object, replacing any earlier one held in
        // mContentCollector.
        bindToCollectorService();
    }

    /**
     * Bind to collector service.
     */
    private void bindToCollectorService() {
        if (mContentCollector != null) {
            Intent collectorService = new Intent(this, ContentCollectorService.class);
            // No BIND_AUTO_CREATE flag is given, so the binding relies on the service having been
            // started with startService; BIND_ADJUST_WITH_ACTIVITY ties the service's importance
            // to this activity's visibility.
            bindService(collectorService, mContentCollector, Context.BIND_ADJUST_WITH_ACTIVITY);
        }
    }

    /**
     * Unbind from collector service.
     */
    private void unbindFromCollectorService() {
        if (mContentCollector != null) {
            unbindService(mContentCollector);
        }
    }

    /**
     * Show elements in the list.
     * 
     * @param elements
     *            the elements
     */
    private void showElements(Set<TourOrPoi> elements) {
        supportInvalidateOptionsMenu();

        DetailListFragment fragment = getFragment(DetailListFragment.class);
        if (fragment != null && fragment.getArguments() != null) {
            // The arguments tell the fragment to jump back to the list top and to disallow its own
            // refresh before onLoadingCompleted is called.
            fragment.getArguments().putBoolean("IDetailListFragment-resetListPosition", true);
            fragment.getArguments().putBoolean("allow_refresh_elements", false);
            fragment.onLoadingCompleted();
        }

        // The container is cleared first so it holds only the newly loaded set rather than a union
        // with earlier loads.
        getObjectContainer().clearElements();
        getObjectContainer().addPublishedOrOwn(elements);

        // A launching intent with openraffle set to true runs the goal path on each load, which
        // opens the form unless mFormularOpened is already true.
        if (this.getIntent().getBooleanExtra(OPEN_RAFFLE_KEY, false)) {
            onGoalReached();
        }
    }

    /**
     * Refresh elements.
     */
    private void refreshElements() {
        supportInvalidateOptionsMenu();

        DetailListFragment fragment = getFragment(DetailListFragment.class);
        if (fragment != null && fragment.getArguments() != null) {
            // Both lists are empty, so nothing is added; the call is made only to prompt the
            // fragment to update after collected flags have changed.
            fragment.onDetailListElementsAdded(new ArrayList<TourOrPoi>(), new ArrayList<TourOrPoi>());
        }
    }

    /**
     * Opens the raffle form
     */
    private void openRaffleForm() {
        // The flag is set before the asset check, so if collector_sendmail.html is missing the
        // form is not tried again on later goal callbacks.
        mFormularOpened = true;

        String sendMailUrl = AssetUtils.getUrl(this, "collector_sendmail.html");
        if (sendMailUrl != null) {
            // screen is available, open it
            Log.d(getClass(), "opening success screen for content collector");
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("headerText", mTitle);
            intent.putExtra("url", "file://" + sendMailUrl);
            intent.putExtra("hideNavigationBar", true);
            // The extraction bundle names the form fields the web view should read, which come
            // back as extras in the result Intent handled under FINISHED_REQUEST_CODE.
            intent.putExtra("extractorKeys", CollectorEmailCreator.createWebExctractionBundle());
            startActivityForResult(intent, FINISHED_REQUEST_CODE);
        }
    }
}
