/*
 * Robolectric tests of the issue archive: the cover grid on the main screen, the listener that
 * loads more issues near the end of a list, and the load priority of the covers. The grid is
 * measured and laid out by hand so that its cells exist; the asynchronous cover and page loads are
 * awaited with waitFor, which idles the main looper between tries. The scroll test drives
 * RecyclerViewScrollKt's listener with a plain adapter whose size the test changes. The priority
 * test puts a Glide model loader in front of the defaults that records the priority each cover is
 * fetched at and then fails the load.
 */
package dk.velrotor.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.velrotor.reader.DynamicActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.utils.DateHelper;

import host.AppHost;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    @Test
    public void archiveShowsCoversLoadsMoreAtTheEndAndOpensTheTappedIssue() throws Exception {
        DynamicActivity main = (DynamicActivity) AppHost.launch();
        RecyclerView grid = (RecyclerView) ((ViewGroup) main.findViewById(R.id.content_container)).getChildAt(0);
        layout(grid, 480, 800);
        // The first page of the archive holds six issues.
        assertEquals(6, grid.getAdapter().getItemCount());

        View first = grid.getLayoutManager().findViewByPosition(0);
        // The title is the issue's date spelled out.
        assertEquals("Monday 9 June 2025", ((TextView) first.findViewById(R.id.provisional_title)).getText().toString());
        ImageView cover = first.findViewById(R.id.provisional_cover);
        // Covers are 60 wide to 80 high: a cover 200 pixels wide is 200 * 80 / 60 = 266 pixels
        // high, with integer division.
        assertEquals(cover.getWidth() * 80 / 60, cover.getHeight());
        // The cover image arrives asynchronously.
        waitFor(() -> cover.getDrawable() != null);

        cover.performClick();
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(SpreadActivity.class.getName(), reader.getComponent().getClassName());
        // The tapped issue's catalog goes to the reader as a serializable extra.
        Catalog catalog = (Catalog) reader.getSerializableExtra(SpreadActivity.EXTRA_CATALOG);
        assertEquals("velrotor", catalog.getCustomer());
        assertEquals("20250609", catalog.getFolder());
        assertEquals("2025-06-09", catalog.getPublicationDate());
        assertEquals(4, catalog.getPages().size());

        // Scrolling toward the end of six issues loads the next two.
        grid.smoothScrollBy(0, 200);
        waitFor(() -> grid.getAdapter().getItemCount() == 8);
    }

    @Test
    public void scrolledToEndFiresWithinTheThresholdOncePerGrowth() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        GridLayoutManager grid = new GridLayoutManager(context, 2);
        list.setLayoutManager(grid);
        // Held in an array so that the anonymous adapter reads the value the test changes later.
        int[] count = {40};
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Rows 100 pixels high in the 300-pixel-high list of scrollEvent give three
                // visible rows.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count[0];
            }
        });
        // Held in an array so that the lambda can count calls.
        int[] fired = {0};
        RecyclerViewScrollKt.addOnScrolledToEndListener(list, () -> {
            fired[0]++;
            return Unit.INSTANCE;
        });
        // 3 rows of 2 are visible: it fires once fewer than 6 + 5 items follow the last visible one
        int[] expected = {0, 0, 1, 1};
        int[] firstRowPositions = {0, 22, 24, 24};
        for (int i = 0; i < expected.length; i++) {
            // Puts the given position at the top of the list.
            grid.scrollToPositionWithOffset(firstRowPositions[i], 0);
            scrollEvent(list);
            assertEquals("first visible " + firstRowPositions[i], expected[i], fired[0]);
        }
        // The list grows to 60; at first row 24 now 30 items follow, so the count stays at 1.
        count[0] = 60;
        list.getAdapter().notifyDataSetChanged();
        scrollEvent(list);
        assertEquals(1, fired[0]);
        // Brings the last item into view, so 0 items follow and the listener fires again after the
        // growth.
        grid.scrollToPosition(59);
        scrollEvent(list);
        // A second scroll at the end must not fire a third time.
        scrollEvent(list);
        assertEquals(2, fired[0]);
    }

    @Test
    public void coversOfTodayAndYesterdayLoadAtHighPriority() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Starts Glide afresh so that the loader registered next reaches a new instance and no
        // earlier one.
        Glide.tearDown();
        Map<Object, Priority> priorities = new ConcurrentHashMap<>();
        // prepend makes the recorder try "test:" strings before Glide's own string loaders.
        Glide.get(context).getRegistry().prepend(String.class, InputStream.class, new PriorityRecorder(priorities));
        ProvisionalAdapter adapter = new ProvisionalAdapter(item -> {
        });
        adapter.submitList(Arrays.asList(item("test:today", DateHelper.currentDate()),
                item("test:yesterday", DateHelper.previousDate()), item("test:older", "2020-01-01")));
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // The tall 4000-pixel layout binds all three rows, so all three covers start loading.
        layout(list, 480, 4000);

        waitFor(() -> priorities.size() == 3);
        assertEquals(Priority.HIGH, priorities.get("test:today"));
        assertEquals(Priority.HIGH, priorities.get("test:yesterday"));
        assertEquals(Priority.NORMAL, priorities.get("test:older"));
    }

    private static ProvisionalKt.ProvisionalItem item(String cover, String date) {
        // The cover address also serves as the catalog's folder.
        return new ProvisionalKt.ProvisionalItem(new Catalog("velrotor", cover, date, new ArrayList<>()), cover,
                new ProvisionalKt.Image(3, 4));
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** A scroll that starts and stops: two changes of the scroll state. */
    private static void scrollEvent(RecyclerView list) {
        // Lays the list out at a fixed 200 by 300 each time, which also applies a pending
        // scrollToPosition.
        layout(list, 200, 300);
        list.smoothScrollBy(0, 1);
        list.stopScroll();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries at most 200 times with 25 milliseconds between tries, idling the main looper each
        // time because results are posted there.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("waited in vain", condition.getAsBoolean());
    }

    /** Glide's loader for the test's cover addresses: it records the priority each load is fetched at. */
    private static class PriorityRecorder implements ModelLoaderFactory<String, InputStream> {
        /**
         * The map shared with the test, written from Glide's fetch threads, hence the test's
         * ConcurrentHashMap.
         */
        private final Map<Object, Priority> priorities;

        PriorityRecorder(Map<Object, Priority> priorities) {
            this.priorities = priorities;
        }

        @NonNull
        @Override
        public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
            return new ModelLoader<String, InputStream>() {
                @Override
                public LoadData<InputStream> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
                    // The load is cached under the model string itself.
                    return new LoadData<>(new ObjectKey(model), new DataFetcher<InputStream>() {
                        @Override
                        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
                            // Records the priority, then fails the load, since no image data is
                            // needed.
                            priorities.put(model, priority);
                            callback.onLoadFailed(new IOException("recorded"));
                        }

                        @Override
                        public void cleanup() {
                        }

                        @Override
                        public void cancel() {
                        }

                        @NonNull
                        @Override
                        public Class<InputStream> getDataClass() {
                            return InputStream.class;
                        }

                        @NonNull
                        @Override
                        public DataSource getDataSource() {
                            return DataSource.REMOTE;
                        }
                    });
                }

                @Override
                public boolean handles(@NonNull String model) {
                    // Handles only "test:" addresses; all other strings go on to the other
                    // loaders.
                    return model.startsWith("test:");
                }
            };
        }

        @Override
        public void teardown() {
        }
    }
}
