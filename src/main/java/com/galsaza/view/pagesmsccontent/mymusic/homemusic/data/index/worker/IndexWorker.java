/*
 * Crawls a media server's container tree, running at most a fixed number of asynchronous browses
 * at once. Containers go into an ItemQueue that drops repeated object ids. drainQueue polls them
 * into ContainerBrowser calls while slots are free. Each result passes its children through the
 * Listener, queues the accepted ones and records their depth in IndexCounter. checkCompleted then
 * frees the slot and starts further browses, and once nothing is pending or running it queues the
 * listener's initial items as a last batch. Callers start with load or loadList and call reset
 * before reuse, which also makes callbacks from older browses be ignored.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.worker;

import com.zentalia.wiimu.common.utils.ObjectUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.model.ContentItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.IndexClient;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.ContainerBrowser;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasResponse;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils.DidlUtils;
import ha.ProgressResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import utils.AppUtils2;

public class IndexWorker {
    private NasServer server;
    private ContentItem currentItem;
    private Listener listener;

    /**
     * Items from Listener.getInitialItems, queued when the crawl first runs dry; set to null after
     * use so this batch is added at most once per start.
     */
    private List cachedItems = null;
    private IndexCounter counter;

    private ItemQueue queue;
    /**
     * Only notifyError increments it, so it counts failed browses since the last reset.
     */
    private AtomicInteger requestCount;

    /**
     * Set in handleResult only when the browsed item's object id is "1$14", to the size of that
     * response's dataByFilter.
     */
    private int total;

    /************************************** Interface **************************************/

    public interface Listener {
        /**
         * Receives each browsed container with the unfiltered children of its response; hasNext is
         * the value checkCompleted returned, which is true when nothing is pending or running.
         */
        void onResult(ContentItem container,
                      List<ContentItem> items,
                      boolean hasNext);

        /**
         * Queued once the crawl idles and hasMoreItems finds nothing; the default adds no extra
         * batch.
         */
        default List getInitialItems(NasServer server) {
            return Collections.emptyList();
        }

        /**
         * Decides which children are queued for browsing; the default rejects all, so only the
         * starting items are browsed.
         */
        default boolean accept(ContentItem item) {
            return false;
        }

        /**
         * Added to the count in hasMoreItems; any positive value holds back the initial-items
         * batch.
         */
        default int getPendingCount() {
            return 0;
        }

        default void onError(ContentItem container, Throwable e, boolean hasNext) {

        }

        /**
         * Called for each page reported through onProgress, with that page's item count.
         */
        default void onPageLoaded(int size) {

        }
    }

    /**
     * Holds containers waiting to be browsed and the number of running browses; poll, enqueue,
     * isDone and release synchronize on the queue so the slot count and the pending list change
     * together.
     */
    class ItemQueue {

        private Queue<ContentItem> pending = new ConcurrentLinkedDeque<>();
        /**
         * Every object id enqueued since the last clear; it is not trimmed as items are polled, so
         * an item reached through two parents is browsed once.
         */
        private List<String> seenIds = Collections.synchronizedList(new ArrayList<>());
        private int limit;
        // number of browse requests currently running
        private int inFlight = 0;
        // advanced by clear so callbacks of browses begun before it are ignored
        private volatile int generation = 0;

        public ItemQueue(int limit) {
            this.limit = limit;
        }

        /**
         * Takes a slot and the next item, or returns null when nothing is pending or all slots are
         * busy; with limit 4 and four browses running it returns null, which ends drainQueue until
         * a release.
         */
        private synchronized ContentItem poll() {
            if (AppUtils2.isEmpty(pending) || inFlight >= limit) {
                return null;
            }
            inFlight++;
            return pending.poll();
        }

        private void addItem(ContentItem item) {
            enqueue(item);
        }

        private void addAll(List<ContentItem> items) {
            if (AppUtils2.isEmpty(items)) {
                return;
            }
            items.forEach(this::addItem);
        }

        /**
         * A null item or an id already in seenIds is ignored, so start can pass a null current
         * item.
         */
        private synchronized void enqueue(ContentItem item) {
            if (item == null) {
                return;
            }
            if (seenIds.contains(item.getObjectId())) {
                return;
            }
            pending.add(item);
            seenIds.add(item.getObjectId());
        }

        /**
         * True only when no item waits and no browse is running.
         */
        private synchronized boolean isDone() {
            return AppUtils2.isEmpty(pending) && inFlight == 0;
        }

        private synchronized void release() {
            inFlight--;
        }

        /**
         * Advancing generation makes loadItem callbacks begun before this call return early.
         */
        public void clear() {
            pending.clear();
            seenIds.clear();
            inFlight = 0;
            generation++;
        }

        /**
         * Counts every distinct item enqueued since clear, including those already browsed.
         */
        public int size() {
            return seenIds.size();
        }
    }

    /************************************** Helper **************************************/

    class IndexCounter {
        /**
         * Deepest level recorded since the last reset.
         */
        private int maxCount = 0;
        /**
         * Maps an object id to its depth: the starting item is 1 and each child is one more than
         * its parent.
         */
        private Map<String, Integer> countsByKey = new ConcurrentHashMap<>();

        private synchronized void updateMax(int value) {
            this.maxCount = Math.max(maxCount, value);
        }

        /**
         * Gives each child the parent's depth plus one, with an unknown parent counting as 0.
         * Example: the current item is at 1, its children get 2, their children 3, and the max
         * becomes 3; a parent passed through loadList is unknown, so its children get 1.
         */
        public void record(ContentItem parent, Collection<ContentItem> items) {
            if (parent == null || AppUtils2.isEmpty(items)) {
                return;
            }

            String parentKey = StringUtils.defaultIfEmpty(parent.getObjectId(), "");
            int parentCount = countsByKey.getOrDefault(parentKey, 0);
            parentCount ++;

            for (ContentItem item : items) {
                String itemKey = item.getObjectId();
                put(itemKey, parentCount);
            }
            updateMax(parentCount);
        }

        public void reset() {
            this.maxCount = 0;
            countsByKey.clear();
        }

        public int getMax() {
            return this.maxCount;
        }

        /**
         * Empty ids are skipped; a later record overwrites an id's depth.
         */
        public void put(String itemKey, int parentCount) {
            if (AppUtils2.isEmpty(itemKey)) {
                return;
            }
            countsByKey.put(itemKey, parentCount);
        }
    }



    /************************************** Method **************************************/

    public IndexWorker() {
        // Allows DEFAULT_LIMIT browses at once.
        this(DEFAULT_LIMIT);
    }

    /** Browses running at once by default. */
    public static final int DEFAULT_LIMIT = 4;

    /**
     * limit bounds the browses running at once; when limit is 0 or less, poll never hands out an
     * item.
     */
    public IndexWorker(int limit) {
        this.queue = new ItemQueue(limit);
        this.counter = new IndexCounter();
        this.requestCount = new AtomicInteger(0);
    }

    /**
     * Stores the crawl's inputs and seeds the current item at depth 1 so its children are recorded
     * at 2.
     */
    private void setup(NasServer server, ContentItem currentItem, Listener listener) {
        this.server = server;
        this.currentItem = currentItem;
        this.listener = listener;
        this.cachedItems = listener == null ? Collections.emptyList() : listener.getInitialItems(server);
        if (this.currentItem != null) {
            counter.put(currentItem.getObjectId(), 1);
        }
    }

    /**
     * Starts browses until poll returns null, either because the queue is empty or because every
     * slot is taken.
     */
    private void drainQueue() {
        ContentItem next;
        while ((next = queue.poll()) != null) {
            loadItem(next);
        }
    }

    /**
     * Starts one asynchronous browse of the item's container, using the slot poll took in
     * drainQueue.
     */
    private void loadItem(ContentItem item) {
        if (item == null) {
            return;
        }
        if (server == null) {
            return;
        }

        // Browsing is asynchronous. Unless the queue was cleared since, onSuccess and onFailure both
        // reach checkCompleted, which frees the slot taken in poll.
        final int startGeneration = queue.generation;
        ContainerBrowser.browseContainer(server, item.getContainer(), new ProgressResponseCallback<NasResponse>() {
            @Override
            public void onProgress(NasResponse nasResponse) {
                if (listener != null) {
                    listener.onPageLoaded(ObjectUtils.sizeOf(nasResponse.getData()));
                }
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(NasResponse response) {
                // Results from a browse begun before the last reset or clear are dropped without
                // touching the queue.
                if (startGeneration != queue.generation) {
                    return;
                }
                handleResult(response);
            }

            @Override
            public void onFailure(Throwable t) {
                if (startGeneration != queue.generation) {
                    return;
                }
                // A null response makes hasMoreItems count only the listener's pending work.
                boolean hasNext = checkCompleted(null);
                notifyError(item, t, hasNext);
            }

            @Override
            public void onCompleted() {

            }

            public void handleResult(NasResponse response) {
                if (response == null) {
                    return;
                }

                if ("1$14".equals(item.getObjectId())) {
                    total = ObjectUtils.sizeOf(response.dataByFilter());
                }

                // Only the children the listener accepts are queued and given depths, but the
                // listener still receives the full unfiltered list below.
                List<ContentItem> items = filterItems(response.getData());
                queue.addAll(items);
                counter.record(item, items);

                boolean hasNext = checkCompleted(response);
                notifyResult(item, response.getData(), hasNext);
            }
        });
    }

    private synchronized void notifyError(ContentItem item, Throwable t, boolean hasNext) {
        requestCount.incrementAndGet();
        if (listener != null) {
            listener.onError(item, t, hasNext);
        }
    }

    private void notifyResult(ContentItem item,
                              List items,
                              boolean hasNext) {
        if (listener != null) {
            listener.onResult(item, items, hasNext);
        }
    }

    /**
     * Returns an empty list when there is no listener or no data, otherwise the items
     * Listener.accept keeps.
     */
    private List filterItems(List items) {
        if (listener == null || AppUtils2.isEmpty(items)) {
            return Collections.emptyList();
        }

        return (List) ((List<ContentItem>) items).stream()
                .filter(this::acceptItem)
                .collect(Collectors.toList());
    }

    private boolean acceptItem(ContentItem m) {
        return listener.accept(m);
    }

    /**
     * True while the response holds any item that DidlUtils.isTypeFive accepts or the listener
     * reports pending work; a null response counts as empty.
     */
    private boolean hasMoreItems(NasResponse dlnaResponse) {
        List<ContentItem> items = dlnaResponse == null ? Collections.emptyList() : dlnaResponse.getData();
        List<ContentItem> types = items
                .stream()
                .filter(this::isAcceptable)
                .collect(Collectors.toList());

        return ObjectUtils.sizeOf(types) + pendingCount() > 0;
    }

    private int pendingCount() {
        return listener == null ? 0 : listener.getPendingCount();
    }

    private boolean isAcceptable(ContentItem item) {
        return DidlUtils.isTypeFive(item);
    }

    /**
     * Frees the finished browse's slot and starts queued items; once the queue is idle and
     * hasMoreItems finds nothing, it adds the cached items. Because it is synchronized on the
     * worker, two callbacks cannot both add the cached batch. Returns true when nothing is pending
     * or running.
     */
    private synchronized boolean checkCompleted(NasResponse dlnaResponse) {
        queue.release();
        drainQueue();

        if (queue.isDone() && AppUtils2.isNotEmpty(cachedItems)) {
            if (!hasMoreItems(dlnaResponse)) {
                queue.addAll(cachedItems);
                drainQueue();
                cachedItems = null;
            }
        }

        return queue.isDone();
    }

    /**
     * Does nothing without a server or without any starting item; otherwise it queues the current
     * item first, then the targets, and starts browsing.
     */
    private void start(NasServer server, ContentItem currentItem, List<ContentItem> targetItems, Listener listener) {
        if (server == null) {
            return;
        }

        if (currentItem == null && AppUtils2.isEmpty(targetItems)) {
            return;
        }

        setup(server, currentItem, listener);
        queue.enqueue(currentItem);
        queue.addAll(targetItems);
        drainQueue();
    }

    /************************************** public interface **************************************/
    public synchronized void reset() {
        // Clearing the queue first advances the generation, so browses still running report
        // nothing afterwards.
        queue.clear();
        counter.reset();
        requestCount.set(0);
        server = null;
        currentItem = null;
        listener = null;
        cachedItems = null;
    }

    public void load(NasServer server, ContentItem currentItem, Listener listener) {
        // server must be non-null here. Servers reporting isAmp start from the folders and
        // playlists entries; others start from the current item plus IndexClient's preset items.
        if (server.isAmp()) {
            startWithDefaults(server, listener);
        } else {
            start(server, currentItem, IndexClient.getDsPresetItems(server), listener);
        }
    }

    public void loadList(NasServer server, List<ContentItem> items, Listener listener) {
        // With no current item, the targets have no depth entry and their children are recorded at
        // 1.
        start(server, null, items, listener);
    }

    private void startWithDefaults(NasServer server, Listener listener) {
        start(server,
                null,
                Arrays.asList(
                        IndexClient.foldersItem.toContent(server.getService()),
                        IndexClient.playlistsItem.toContent(server.getService())
                ),
                listener);
    }

    /**
     * Number of failed browses since the last reset.
     */
    public int getRequestCount() {
        return requestCount.get();
    }

    /**
     * Deepest level IndexCounter has recorded.
     */
    public int getMaxCount() {
        return counter.getMax();
    }

    /**
     * Distinct items enqueued since the last reset, whether browsed yet or not.
     */
    public int getItemCount() {
        return queue.size();
    }

}
