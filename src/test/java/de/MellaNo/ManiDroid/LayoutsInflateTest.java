/*
 * Builds a bare AppCompatActivity under Robolectric with the app's theme, then inflates each file
 * in the source layout folder through that activity's inflater into a throwaway FrameLayout. The
 * fragment factory must be installed before the lifecycle runs, and a layout that throws fails the
 * test with its own name.
 */
package de.MellaNo.ManiDroid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

/** Every layout in src/main/res/layout inflates with AppTheme, through AppCompat's inflater as in the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        // Set before setup so that onCreate already runs with it, because AppCompat's inflater
        // needs an AppCompat theme.
        activity.setTheme(R.style.AppTheme);
        // navdrawer's <fragment>: MiniPlayerFragment needs the app's Dagger graph, so a plain fragment
        // showing the same player_mini layout stands in for it here.
        activity.getSupportFragmentManager().setFragmentFactory(new FragmentFactory() {
            @Override
            public Fragment instantiate(ClassLoader classLoader, String className) {
                // Every class name gets the same plain fragment.
                return new Fragment(R.layout.player_mini);
            }
        });
        // Runs the lifecycle with the factory already in place.
        controller.setup();

        // The relative path resolves against the working directory, so the test must run from the
        // module folder; list() gives null if the folder is absent.
        String[] files = new File("src/main/res/layout").list();
        assertTrue(files != null && files.length > 0);
        for (String file : files) {
            // Keeps the name up to the first dot, so "player_mini.xml" becomes "player_mini", the
            // field name looked up in R.layout.
            String name = file.substring(0, file.indexOf('.'));
            int id = R.layout.class.getField(name).getInt(null);
            try {
                // Passing a parent with attachToRoot false applies its layout params without
                // adding the view.
                assertNotNull(activity.getLayoutInflater().inflate(id, new FrameLayout(activity), false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + name + " does not inflate", e);
            }
        }
    }
}
