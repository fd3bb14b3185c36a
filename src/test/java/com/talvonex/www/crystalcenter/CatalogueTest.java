/*
 * Tests the catalogue screens: the three tabs of Master, the items list, the gallery and the image
 * screen. Tests write the app's cache database directly, keyed by the full request URL, then check
 * that lists and grids show the cached rows first and the server's rows once its answer arrives,
 * and that the cache is rewritten with them. Paging tests change the page size, network state and
 * base URL between loadMore calls to prove that a page which failed or was never sent is asked for
 * again. Rows are read by building or binding them as the adapters do on screen.
 */
package com.talvonex.www.crystalcenter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talvonex.www.crystalcenter.connection.CallsConstants;
import com.talvonex.www.crystalcenter.database.ApiHelper;
import com.talvonex.www.crystalcenter.fragments.Brands;
import com.talvonex.www.crystalcenter.fragments.ItemsListActivity;
import com.talvonex.www.crystalcenter.fragments.NewArrival;
import com.talvonex.www.crystalcenter.fragments.Offers;
import com.talvonex.www.crystalcenter.models.CategoriesItems;
import com.talvonex.www.crystalcenter.models.ProductsItems;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CatalogueTest extends AppTest {

    /**
     * Relative request paths for page 1 of each tab; cache and cached put BASE_URL in front of
     * them.
     */
    private static final String BRANDS = "Category/GetBrandCategories?brandId=1&pageNumber=1";
    private static final String NEW_ARRIVAL = "Category/GetSubCategories?parentCategoryId=1&pageNumber=1";
    private static final String OFFERS = "Category/GetCategoryItems?categoryId=1&pageNumber=1";
    /**
     * Static so every test signs up a number not used before: JUnit builds a new instance per test
     * while the server lives on in a static field, so 100000 + users gives +962784100000,
     * +962784100001 and so on.
     */
    private static int users;
    private Master master;

    /**
     * The key includes the base URL current at the time of writing, so a cache written after
     * callAt(REFUSED) matches the URLs the app will then ask for.
     */
    private void cache(String key, String json) {
        ApiHelper helper = new ApiHelper(app);
        GlobalConstants.db.SetCache(CallsConstants.BASE_URL + key, json, 0, null, helper.App, helper.Cache);
    }

    private String cached(String key) {
        Cursor cursor = new ApiHelper(app).Cache.getReadableDatabase().rawQuery("select val from cache where id = ?", new String[]{CallsConstants.BASE_URL + key});
        // An empty string when no row exists, so a contains check fails instead of throwing.
        String value = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return value;
    }

    /**
     * A one-row product page with Id 9, a null Url and a total of 1.
     */
    private static String products(String name) {
        return "{\"ProductItems\":[{\"Id\":9,\"Name\":\"" + name + "\",\"Url\":null}],\"IsSucceeded\":true,\"TotalNumberofResult\":1}";
    }

    /**
     * Each call signs in a new member with a completed profile before Master opens.
     */
    private void master() throws Exception {
        signIn("+962784" + (100000 + users++), true);
        master = start(Master.class, null);
    }

    /**
     * Finds the tab among Master's attached fragments by type and fails the test if Master has not
     * added it.
     */
    private static <T extends Fragment> T tab(Master master, Class<T> type) {
        for (Fragment fragment : master.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        throw new AssertionError("no tab " + type);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Stops at once when there is no adapter yet, so a list still loading reads as empty.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows are products in Brands and categories in NewArrival; any other row type would
            // throw here.
            names.add(item instanceof ProductsItems.ProductItems ? ((ProductsItems.ProductItems) item).getName() : ((CategoriesItems.CategoryModel) item).getName());
        }
        return names;
    }

    /** Binds each row as the grid does on scrolling, and reads its title. */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Binding each position also reaches the last rows, which is what makes the items list
            // ask for its next page.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    private static ListView list(Fragment tab) {
        return tab.getView().findViewById(R.id.listview);
    }

    private static RecyclerView grid(View root) {
        return root.findViewById(R.id.recyclerView);
    }

    /**
     * Clicks every image button in the toolbar, which is how the navigation arrow is reached.
     */
    private static void navigate(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
    }

    @Test
    public void tabsShowTheirCachedPageThenTheServers() throws Exception {
        cache(BRANDS, products("Cached brand"));
        cache(NEW_ARRIVAL, "{\"CategoryModel\":[{\"Id\":7,\"Name\":\"Cached category\"}]}");
        cache(OFFERS, products("Cached offer"));
        signIn("+962784" + (100000 + users++), true);
        // The cached rows are checked while this thread holds the server's lock; the assertions
        // expect the cached names, not the server's.
        synchronized (server) {
            master = start(Master.class, null);
            advance(100);
            assertEquals("[Cached brand]", names(list(tab(master, Brands.class))).toString());
            assertEquals("[Cached category]", names(list(tab(master, NewArrival.class))).toString());
            assertEquals("[Cached offer]", names(grid(tab(master, Offers.class).getView())).toString());
        }
        // Once the lock is released each tab switches to the server's rows.
        waitFor(() -> names(list(tab(master, Brands.class))).toString().equals("[Classic line, Modern line]"));
        waitFor(() -> names(list(tab(master, NewArrival.class))).toString().equals("[Rings, Necklaces, Watches]"));
        waitFor(() -> names(grid(tab(master, Offers.class).getView())).toString().equals("[20% off rings, Free engraving]"));
        // Offers uses a two-column staggered grid.
        assertEquals(2, ((StaggeredGridLayoutManager) grid(tab(master, Offers.class).getView()).getLayoutManager()).getSpanCount());
        assertTrue(cached(BRANDS).contains("Modern line"));
        assertTrue(cached(NEW_ARRIVAL).contains("Watches"));
        assertTrue(cached(OFFERS).contains("Free engraving"));
    }

    @Test
    public void aNewArrivalTileOpensItsItems() throws Exception {
        master();
        waitFor(() -> names(list(tab(master, NewArrival.class))).size() == 3);
        ListView list = list(tab(master, NewArrival.class));
        // Building row 1 with no recycled view checks the title the adapter gives it.
        assertEquals("Necklaces", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getText().toString());
        // The started intent carries the category's own Id, 22, and its name, not the row id
        // passed to the click.
        list.performItemClick(null, 1, 1);
        Intent items = shadowOf(app).getNextStartedActivity();
        assertStarted(items, ItemsListActivity.class);
        assertEquals("Necklaces", items.getStringExtra("Title"));
        assertEquals(22, items.getIntExtra("Id", 0));
    }

    @Test
    public void anItemsListPagesAsItsLastRowsShowAndItsArrowCloses() throws Exception {
        ItemsListActivity items = start(ItemsListActivity.class, new Intent(app, ItemsListActivity.class).putExtra("Title", "Rings").putExtra("Id", 21));
        assertEquals("Rings", ((Toolbar) items.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView grid = grid(items.getWindow().getDecorView());
        waitFor(() -> grid.getAdapter() != null);
        // Holds the largest count seen by any change, since the count is only polled between
        // changes; an array lets the observer update it.
        int[] most = {grid.getAdapter().getItemCount()};
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                most[0] = Math.max(most[0], grid.getAdapter().getItemCount());
            }
        });
        names(grid);
        // With the base's page size of 10, a count of 12 means page 2 added its two rows after the
        // first ten were bound.
        waitFor(() -> most[0] == 12);
        assertTrue(cached("Category/GetCategoryItems?categoryId=21&pageNumber=1").contains("Ruby ring"));
        navigate(items);
        assertTrue(items.isFinishing());
    }

    @Test
    public void aPageThatFailsOrIsNotSentIsAskedForAgain() throws Exception {
        signIn("+962784" + (100000 + users++), true);
        // Sign-in above talks to the server directly, so the app is switched to a refused URL only
        // afterwards, before its caches are written.
        callAt(REFUSED);
        cache(BRANDS, products("Cached brand"));
        cache(NEW_ARRIVAL, "{\"CategoryModel\":[{\"Id\":7,\"Name\":\"Cached category\"}]}");
        cache(OFFERS, products("Cached offer"));
        cache("Category/GetCategoryItems?categoryId=21&pageNumber=1", products("Cached ring"));
        // One row per page, so a second row can only come from a fetched page 2.
        server.pageSize = 1;
        // Starting offline makes each screen fill from its cache and the first loadMore pass run
        // with no network.
        NetworkInfo network = offline();
        master = start(Master.class, null);
        ItemsListActivity rings = start(ItemsListActivity.class, new Intent(app, ItemsListActivity.class).putExtra("Title", "Rings").putExtra("Id", 21));
        Brands brands = tab(master, Brands.class);
        NewArrival arrivals = tab(master, NewArrival.class);
        Offers offers = tab(master, Offers.class);
        View[] roots = {brands.getView(), arrivals.getView(), offers.getView(), rings.getWindow().getDecorView()};
        // Passes go: not sent offline, 404 with no body, refused, then the working server; only
        // the last can deliver page 2.
        for (String url : new String[]{null, noBody(), REFUSED, server.baseUrl()}) {
            if (url != null) {
                online(network);
                callAt(url);
            }
            brands.loadMore();
            arrivals.loadMore();
            offers.loadMore();
            rings.loadMore();
            if (url != null)
                waitFor(() -> Arrays.stream(roots).allMatch(root -> root.findViewById(R.id.progressBar).getVisibility() == View.GONE));
        }
        waitFor(() -> names(list(brands)).size() > 1 && names(list(arrivals)).size() > 1
                && grid(roots[2]).getAdapter().getItemCount() > 1 && grid(roots[3]).getAdapter().getItemCount() > 1);
        // Row 1 of every list is page 2's row, which shows that the failed passes left that page
        // to be asked for again.
        assertEquals("Modern line", names(list(brands)).get(1));
        assertEquals("Necklaces", names(list(arrivals)).get(1));
        assertEquals("Free engraving", names(grid(roots[2])).get(1));
        assertEquals("Halo ring", names(grid(roots[3])).get(1));
    }

    @Test
    public void offlineAnItemsListShowsOnlyItsCache() throws Exception {
        cache(OFFERS, products("Cached offer"));
        offline();
        // With no Id extra the screen reads the same cache entry as the Offers tab, as the result
        // shows.
        ItemsListActivity items = start(ItemsListActivity.class, new Intent(app, ItemsListActivity.class).putExtra("Title", "Offers"));
        advance(2000);
        assertEquals(string(R.string.NoConnection_st), latestDialog().getTitleView().getText().toString());
        assertEquals("[Cached offer]", names(grid(items.getWindow().getDecorView())).toString());
    }

    @Test
    public void theGalleryCachesItsGridAndATileOpensTheImage() throws Exception {
        GalleryActivity gallery = start(GalleryActivity.class, null);
        RecyclerView grid = grid(gallery.getWindow().getDecorView());
        waitFor(() -> names(grid).toString().equals("[Store opening, Summer collection]"));
        // Binds row 1 into a new holder and clicks it, as a tap on the second tile.
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(holder, 1);
        holder.itemView.performClick();
        Intent image = shadowOf(app).getNextStartedActivity();
        assertStarted(image, ImageActivity.class);
        assertEquals("Summer collection", image.getStringExtra("Title"));
        assertTrue(image.getStringExtra("ImageURL").endsWith("images/product-402.png"));
        // The default of true makes this prove the extra was set to false.
        assertFalse(image.getBooleanExtra("FromCheckOut", true));

        offline();
        // A second gallery opened offline must show the grid the first one cached.
        gallery = start(GalleryActivity.class, null);
        advance(2000);
        assertEquals(string(R.string.NoConnection_st), latestDialog().getTitleView().getText().toString());
        assertEquals("[Store opening, Summer collection]", names(grid(gallery.getWindow().getDecorView())).toString());
    }

    @Test
    public void aGalleryPageThatFailsOrIsNotSentIsAskedForAgainAndALatePageOneLeavesNoGap() throws Exception {
        server.pageSize = 1;
        GalleryActivity gallery;
        // The gallery starts under the server's lock, and the base URL is switched to a refused
        // port before the lock is released.
        synchronized (server) {
            gallery = start(GalleryActivity.class, null);
            callAt(REFUSED);
        }
        RecyclerView grid = grid(gallery.getWindow().getDecorView());
        waitFor(() -> grid.getAdapter() != null);
        // Waiting for calls to end and running the looper between steps lets each failed call's
        // callback run before the next loadMore.
        finishCalls();
        gallery.loadMore();
        finishCalls();
        advance(25);
        NetworkInfo network = offline();
        // A loadMore made offline must not count the page as asked for; the following one, back
        // online at the server, sends it.
        gallery.loadMore();
        online(network);
        callAt(server.baseUrl());
        gallery.loadMore();
        // Two rows mean pages 1 and 2 each delivered one row.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // The store's answer (nothing cached) comes after further pages and asks for page 1 again.
        gallery.GetCache_db(CallsConstants.BASE_URL + "Category/GetCategoryItems?categoryId=2&pageNumber=1", null, 0);
        finishCalls();
        advance(25);
        // After the late page-1 request the grid still holds both rows in order, with no gap and
        // no duplicate.
        waitFor(() -> names(grid).toString().equals("[Store opening, Summer collection]"));
    }

    @Test
    public void theImageScreenShowsItsTitleAndCloses() throws Exception {
        String url = server.baseUrl() + "images/product-402.png";
        Intent intent = new Intent(app, ImageActivity.class).putExtra("Title", "Summer collection").putExtra("ImageURL", url).putExtra("FromCheckOut", false);
        ImageActivity image = start(ImageActivity.class, intent);
        assertEquals("Summer collection", ((Toolbar) image.findViewById(R.id.toolbar)).getTitle().toString());
        // Opened outside checkout, back closes the screen at once.
        image.onBackPressed();
        assertTrue(image.isFinishing());

        ImageActivity checkout = start(ImageActivity.class, new Intent(intent).putExtra("FromCheckOut", true));
        // From checkout the arrow does not finish the screen right away; it finishes later, within
        // the time waitFor allows.
        navigate(checkout);
        assertFalse(checkout.isFinishing());
        waitFor(checkout::isFinishing);

        // An image that cannot load must still let the checkout screen close after back.
        ImageActivity unloadable = start(ImageActivity.class, new Intent(intent).putExtra("FromCheckOut", true).putExtra("ImageURL", REFUSED + "images/product-402.png"));
        unloadable.onBackPressed();
        waitFor(unloadable::isFinishing);
    }
}
