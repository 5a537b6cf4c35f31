package de.mirorix.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Window;

import de.mirorix.alpregio.Offenburg.R;
import de.mirorix.objects.DetailListObjectContainer;

/**
 * A screen that lists tours and points in a fragment; it owns the elements the list shows.
 * Subclasses set the layout fragment_activity, whose container takes the first fragment.
 */
public class DetailListActivity extends ActionBarActivity {

    private final DetailListObjectContainer mObjectContainer = new DetailListObjectContainer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loading shows as progress in the action bar.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
    }

    public DetailListObjectContainer getObjectContainer() {
        return mObjectContainer;
    }

    public void setAsFirstFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, fragment.getClass().getName()).commit();
    }

    /** @return The fragment of the given class that setAsFirstFragment put in, or null. */
    public <T extends Fragment> T getFragment(Class<T> fragmentClass) {
        return fragmentClass.cast(getSupportFragmentManager().findFragmentByTag(fragmentClass.getName()));
    }
}
