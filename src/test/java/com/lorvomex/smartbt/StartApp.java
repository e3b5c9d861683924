/*
 * Runs the app's launcher screen under Robolectric from a JUnit entry point and prints its visible
 * view tree to standard output, asserting nothing. start builds the activity through setup, drains
 * the main looper, then hands the content root to print, which walks the hierarchy depth first and
 * writes one indented line per visible view with its id name, text or description, checked state
 * and progress.
 */
package com.lorvomex.smartbt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command, not a test: runs the app in Robolectric (application, then the launcher
 * activity), idles the main looper and prints the screen that shows.
 * mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ActivityMainmenu1 activity = Robolectric.buildActivity(ActivityMainmenu1.class).setup().get();
        // Runs the tasks queued during setup, so views filled in by posted work show in the
        // printout.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder("\n" + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"\n");
        print(activity.findViewById(android.R.id.content), 1, out);
        System.out.println(out);
    }

    private static void print(View v, int depth, StringBuilder out) {
        // A hidden or gone view is dropped together with its whole subtree, because children are
        // only visited further down.
        if (v.getVisibility() != View.VISIBLE)
            return;
        out.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
        // Views without a positive id print no name; the resources check guards the entry-name
        // lookup.
        if (v.getId() > 0 && v.getResources() != null)
            out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
        // Text takes precedence over the content description, so an empty TextView falls back to
        // its description.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append(" \"").append(((TextView) v).getText()).append('"');
        else if (v.getContentDescription() != null)
            out.append(" (").append(v.getContentDescription()).append(')');
        if (v instanceof CompoundButton)
            out.append(((CompoundButton) v).isChecked() ? " [on]" : " [off]");
        if (v instanceof ProgressBar)
            out.append(" ").append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax());
        out.append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), depth + 1, out);
    }
}
