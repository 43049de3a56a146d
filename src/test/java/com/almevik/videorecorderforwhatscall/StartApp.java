/*
 * Runs the app's start under Robolectric, opens the screen the splash launched and prints it to
 * standard output. The print method walks the view tree and skips any view that is not visible,
 * along with its children. It prints a RecyclerView as its adapter's item count, without
 * descending into it, and prints each TextView, buttons included, with its text. Other ViewGroups
 * are descended with the same indent, so the output is one flat indented list.
 */
package com.almevik.videorecorderforwhatscall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program's start under Robolectric: `mvn -q test -Dtest=StartApp` prints the screen in front. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The intent the splash started, normally the main screen, is opened as the front
        // activity.
        Activity front = Host.open(shadowOf(Host.launchAndRunSplash()).getNextStartedActivity());
        Host.waitFor(() -> true);
        System.out.println("Screen in front: " + front.getClass().getSimpleName() + " (" + front.getTitle() + ")");
        print(front.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof RecyclerView) {
            // The RecyclerView must already have an adapter, since its item count is read
            // directly.
            System.out.println(indent + "grid of " + ((RecyclerView) view).getAdapter().getItemCount() + " files");
        } else if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
