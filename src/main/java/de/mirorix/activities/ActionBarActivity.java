package de.mirorix.activities;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The app's base activity, with an action bar of ActionBarSherlock.
 */
public class ActionBarActivity extends SherlockFragmentActivity {

    public void setActionBarTitle(int titleResId) {
        getSupportActionBar().setTitle(titleResId);
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
