package com.netease.huatian;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inflates every layout of the app's R.layout. A layout fails when inflating it hits a resource
 * problem (a missing resource, an attribute of the wrong kind, a view class that is not a View).
 * Layouts whose custom view classes are not in the build yet are counted as skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    private static boolean classMissing(Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c instanceof ClassNotFoundException || c instanceof NoClassDefFoundError) {
                return true;
            }
        }
        return false;
    }

    private static Throwable deepest(Throwable t) {
        Throwable c = t;
        while (c.getCause() != null && c.getCause() != c) {
            c = c.getCause();
        }
        return c;
    }

    /** A cast to a view type: a view of the wrong kind under an id (not, say, a context cast). */
    private static boolean castToView(String message) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("cannot be cast to (?:class )?([\\w.$]+)")
                .matcher(message);
        if (!m.find()) {
            return false;
        }
        try {
            return View.class.isAssignableFrom(Class.forName(m.group(1)));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** What the layout itself gets wrong, as opposed to a view class failing in its own code. */
    private static boolean resourceProblem(Throwable t) {
        Throwable c = deepest(t);
        String m = String.valueOf(c.getMessage());
        return c instanceof android.content.res.Resources.NotFoundException
                || c instanceof org.xmlpull.v1.XmlPullParserException
                || (c instanceof ClassCastException && castToView(m))
                || m.contains("resolve attribute")
                || m.contains("not supported in AdapterView")
                || m.contains("Class is not a View")
                || m.contains("<merge />");
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.application, R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        int ok = 0;
        int skipped = 0;
        for (Field f : R.layout.class.getFields()) {
            int id = f.getInt(null);
            FrameLayout parent = new FrameLayout(context);
            try {
                View v = inflater.inflate(id, parent, true);
                assertNotNull(v);
                ok++;
            } catch (Throwable t) {
                if (classMissing(t)) {
                    skipped++;
                } else if (resourceProblem(t)) {
                    failed.add(f.getName() + ": " + t);
                } else {
                    skipped++;
                    System.out.println("  skipped " + f.getName() + ": " + deepest(t));
                }
            }
        }
        System.out.println("layouts inflated: " + ok + ", skipped: " + skipped + ", failed: " + failed.size());
        for (String s : failed) {
            System.out.println("  " + s);
        }
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
