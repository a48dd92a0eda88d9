/*
 * Keeps music bookmarks in an ObjectBox store and tells listeners when one is added or removed.
 * Each record is found by an identity string that BookmarkBean builds from a device UUID and a
 * container id. Checks, lookups and removals all go through one identity query in the singleton
 * BookmarkBox. Every add or remove writes the store first and then posts a BookmarkChangedEvent on
 * the default EventBus.
 */
package bookmarks;

import com.galsaza.AudioPro.R;
import com.zentalia.wiimu.common.support.box.BoxRepository;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.HomeMusicClient;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model.BookmarkBean;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model.BookmarkBean_;

import io.objectbox.query.Query;

import java.util.Collection;
import java.util.Comparator;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;

import utils.AppUtils2;

public abstract class BookmarkUtils {

	/**
	 * True when the identity query counts at least one stored record for this pair.
	 */
	public static boolean isBookmarked(String deviceUuid, String containerId) {
		return BookmarkUtils.BookmarkBox.getInstance().hasBookmark(deviceUuid, containerId);
	}

	@SuppressWarnings("unchecked")
	public static Collection<BookmarkBean> getBookmarks() {
		Collection<BookmarkBean> bookmarks = BookmarkBox.getInstance().getAll2();
		// Sorts into a new list, newest first. When AppUtils2 reports the collection empty, the
		// store's own collection is returned unsorted.
		return AppUtils2.isNotEmpty(bookmarks) ? (Collection<BookmarkBean>) bookmarks.stream().sorted(NewestFirstComparator.byCreateTime).collect(Collectors.toList()) : bookmarks;
	}

	public static class BookmarkChangedEvent {
		public boolean added;
		public BookmarkBean bookmark;

		public BookmarkChangedEvent(boolean added, BookmarkBean bookmark) {
			this.added = added;
			this.bookmark = bookmark;
		}
	}

	private static void postBookmarkChanged(boolean added, BookmarkBean bookmark) {
		EventBus.getDefault().post(new BookmarkChangedEvent(added, bookmark));
	}

	/**
	 * Only toggleBookmark reaches this. The store is written before the event is posted, so a
	 * subscriber that reads the box sees the new record.
	 */
	private static void addBookmark(BookmarkBean bookmark) {
		BookmarkBox.getInstance().put(bookmark);
		postBookmarkChanged(true, bookmark);
	}

	public static void removeBookmark(BookmarkBean bookmark) {
		BookmarkBox.getInstance().remove(bookmark);
		postBookmarkChanged(false, bookmark);
	}

	/**
	 * Returns the new state. A bookmarked pair is removed and false comes back; an unbookmarked
	 * one is stored and true comes back.
	 */
	public static boolean toggleBookmark(BookmarkBean bookmark) {
		boolean isBookmarked=isBookmarked(bookmark.getDeviceUUID(),bookmark.getContainerId());
		if (isBookmarked){
			// Removal goes by identity, so the stored record is deleted even when the argument is
			// a different instance, and the event then carries the stored bean.
			removeBookmarkByIdentity(bookmark.getDeviceUUID(),bookmark.getContainerId());
		}else {
			addBookmark(bookmark);
		}
		return !isBookmarked;
	}

	public static int getBookmarkIcon(String deviceUuid, String containerId) {
		return getBookmarkIconFor(deviceUuid, containerId, false);
	}

	public static int getBookmarkIconFor(String deviceUuid, String containerId, boolean nasTrack) {
		return selectBookmarkIcon(isBookmarked(deviceUuid, containerId), nasTrack);
	}

	public static int selectBookmarkIcon(boolean bookmarked, boolean nasTrack) {
		return bookmarked ? R.drawable.ic_item_bookmark_s : (nasTrack ? R.drawable.ic_nas_music_track_bookmark_u : R.drawable.ic_item_bookmark_u);
	}



	/**
	 * Returns false and posts nothing when no record has this identity.
	 */
	public static boolean removeBookmarkByIdentity(String deviceUuid, String containerId) {
		BookmarkBean bookmark = BookmarkBox.getInstance().findBookmark(deviceUuid, containerId);
		if (bookmark != null) {
			removeBookmark(bookmark);
		}

		return bookmark != null;
	}

	/**
	 * The holder class is initialised on the first getInstance call, which creates the one box
	 * wrapper.
	 */
	static class BookmarkBox extends BoxRepository {
		public static BookmarkBox getInstance() {
			return BookmarkBox.InstanceHolder.INSTANCE;
		}

		private Query buildIdentityQuery(String deviceUuid, String containerId) {
			String identity = BookmarkBean.createIdentity(deviceUuid, containerId);
			return this.query(BookmarkBean_.identity.equal(identity));
		}

		public boolean hasBookmark(String deviceUuid, String containerId) {
			return this.buildIdentityQuery(deviceUuid, containerId).count() > 0L;
		}

		public BookmarkBean findBookmark(String deviceUuid, String containerId) {
			// ObjectBox findUnique gives null when nothing matches, and removeBookmarkByIdentity
			// relies on that.
			return (BookmarkBean) this.buildIdentityQuery(deviceUuid, containerId).findUnique();
		}

		private BookmarkBox() {
			super(HomeMusicClient.getBox(BookmarkBean.class));
		}

		abstract static class InstanceHolder {
			static BookmarkBox INSTANCE = new BookmarkBox();
		}
	}

	private abstract static class NewestFirstComparator {
		/**
		 * Orders by create time, largest first. With times 100 and 200 the difference is 100, so 1
		 * is returned and the 200 bookmark sorts first; returning only the sign keeps the long
		 * difference from being narrowed to int.
		 */
		static Comparator byCreateTime = (Comparator<BookmarkBean>) (bookmarkBean, bookmarkBean1) -> compareCreateTime(bookmarkBean, bookmarkBean1);

		private static int compareCreateTime(BookmarkBean bookmarkBean, BookmarkBean bookmarkBean1) {
			long diff = bookmarkBean1.getCreateTimeMillis() - bookmarkBean.getCreateTimeMillis();
			if (diff > 0) {
				return 1;
			} else if (diff < 0) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
