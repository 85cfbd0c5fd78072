package com.ixdelio.estoor;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/** Reading the catalog screens (home sections, product grid, filter lists) the way the user sees them. */
final class CatalogScreens {
    private CatalogScreens() {
    }

    /**
     * Runs pending fragment transactions, then waits until every HTTP call the app has queued so far (they all run
     * on AsyncTask.SERIAL_EXECUTOR) has answered and its answer has been shown.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        ShopTestBase.waitFor(done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the app's calls queued after this one on the serial executor until the latch is counted down. */
    static CountDownLatch hold() {
        CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return latch;
    }

    /** The product names the grid shows, in order. */
    static List<String> gridNames(View screen) {
        GridView grid = (GridView) screen.findViewById(R.id.grid);
        ListAdapter adapter = grid.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            names.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.subcattitle)).getText().toString());
        return names;
    }

    /** The texts of a list's rows (a filter list, the suggestions, the drawer). */
    static List<String> rowTexts(ListView list, int textId) {
        shadowOf(list).populateItems();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(textId);
            if (text != null) out.add(((TextView) text).getText().toString());
        }
        return out;
    }

    /** Ticks the check box of a filter row, as a tap on it does. */
    static void tick(ListView list, int position, int boxId) {
        shadowOf(list).populateItems();
        ((CheckBox) list.getChildAt(position).findViewById(boxId)).performClick();
    }

    /** The visible texts under a view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** The section titles of a category page or the home page (sections added to the given container). */
    static List<String> sectionTitles(ViewGroup sections) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < sections.getChildCount(); i++)
            if (sections.getChildAt(i).getVisibility() == View.VISIBLE)
                out.add(((TextView) sections.getChildAt(i).findViewById(R.id.categoryname)).getText().toString());
        return out;
    }

    /** The section with that title. */
    static View section(ViewGroup sections, String title) {
        for (int i = 0; i < sections.getChildCount(); i++)
            if (((TextView) sections.getChildAt(i).findViewById(R.id.categoryname)).getText().toString().equals(title))
                return sections.getChildAt(i);
        throw new AssertionError("no section " + title);
    }

    /** The product card (home or category page) showing that name. */
    static View card(View root, String name) {
        View card = findCard(root, name);
        if (card == null) throw new AssertionError("no product card " + name);
        return card;
    }

    private static View findCard(View view, String name) {
        if (view.getId() == R.id.namethreehr && ((TextView) view).getText().toString().equals(name))
            return (View) view.getParent();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findCard(((ViewGroup) view).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }
}
