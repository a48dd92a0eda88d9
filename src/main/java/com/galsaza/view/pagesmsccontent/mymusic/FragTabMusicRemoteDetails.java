/*
 * Shows one UPnP media server's ContentDirectory as a single list that is browsed in place.
 * loadRootContent requests the root container, and each folder tap starts another browse whose
 * result replaces the list contents. Results arrive on a callback thread, where each item's
 * container is passed to DIDLContentScanner.describeContainer, and are applied to the adapter in
 * runnables posted to the fragment's handler. Each shown list is cached in containerItems under
 * its container id, with the opened folder's own row at index 0 as a header. A non-null
 * parentObject on a row marks it as that header, and tapping it restores the cached list of the
 * folder's parent.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.adapter.DeviceServerDetailsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ContentItem;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UpnpDeviceType;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;

import com.zentalia.lpmdpkit.utils.LogUtils;
import app.statusbar.StatusBarUtils;
import upnp.BrowseAction;

public class FragTabMusicRemoteDetails extends FragTabLocBase {
	/**
	 * Inflated once and reused when the view is created again.
	 */
	private View rootView;
	ListView listView;
	DeviceServerDetailsAdapter adapter;
	String title = "";
	private ImageView selectLine = null;
	TextView titleView = null;
	Button moreButton;
	Button backButton;
	View headerView;
	/**
	 * Server being browsed; when it is null, loadRootContent logs and stops, so the list stays
	 * empty.
	 */
	Device device;
	/**
	 * Set to true in every onCreate, so initView always writes title into titleView.
	 */
	private boolean titleRestored = false;
	/**
	 * Bound to the looper of the thread that creates the fragment; all adapter and containerItems
	 * changes are posted through it.
	 */
	Handler handler = new Handler();
	// browsed item lists keyed by container id, used when stepping back to a parent
	LinkedHashMap containerItems = new LinkedHashMap();
	private Resources resources = null;
	AdapterView.OnItemClickListener itemClickListener = new ItemClickListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRestored = true;
		// Restores the title saved by onSaveInstanceState under the same "detailTitle" key; on a
		// first creation title keeps its empty default.
		if (savedInstanceState != null) {
			this.title = savedInstanceState.getString("detailTitle");

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A kept view still has its old parent, and adding a view that already has a parent
		// throws, so it is detached before being returned again.
		if (this.rootView == null) {
			this.rootView = inflater.inflate(R.layout.frag_music_folder_playing_details, null);
		} else if (this.rootView.getParent() != null) {
			((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
		}
		// Order matters: bindSlots uses listView and backButton, which initView looks up.
		initView();
		bindSlots();
		initUtils();
		return this.rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("detailTitle", this.title);
	}

	private void updateTheme() {

	}

	private boolean isDeviceMissing() {
		return this.device == null;
	}

	private void loadRootContent() {

		if (isDeviceMissing()) {
			LogUtils.e("MediaServer", "Music Remote Media Server Null.");
			return;
		}

		// When the device has no ContentDirectory service, createRootContainer gets null and the
		// load stops there.
		Service contentService = this.device.findService(new UDAServiceType(UpnpDeviceType.ContentDirectory.getHeaderString()));
		AndroidUpnpService upnpService = WAApplication.instance.upnpService;
		if (upnpService == null) {
			LogUtils.e("MediaServer", "Music Remote UpnpServer Null.");
			return;
		}
		Container rootContainer = createRootContainer(contentService);
		if (rootContainer == null) {
			LogUtils.e("MediaServer", "Music Remote RootContainer Null.");
			return;
		}
		// The root container and service are passed twice: once as the browse target, and once for
		// the header row built after loading.
		RootBrowseCallback rootBrowseAction = new RootBrowseCallback(contentService, rootContainer, rootContainer, contentService);
		upnpService.getControlPoint().execute(rootBrowseAction);
	}

	private void updateTitle(boolean restored) {
		// The flag argument is unused; the text always comes from title.
		this.titleView.setText(this.title);
	}

	@Override
	public void initView() {
		this.resources = WAApplication.instance.getResources();
		this.headerView = this.rootView.findViewById(R.id.vheader);
		this.selectLine = ((ImageView) this.rootView.findViewById(R.id.tv_select_line));
		this.listView = ((ListView) this.rootView.findViewById(R.id.vlist));
		this.backButton = ((Button) this.rootView.findViewById(R.id.vback));
		this.titleView = ((TextView) this.rootView.findViewById(R.id.vtitle));
		this.moreButton = ((Button) this.rootView.findViewById(R.id.vmore));
		this.moreButton.setVisibility(View.VISIBLE);
		ViewUtils.applyStyle((ViewGroup) this.rootView);
		if (this.titleRestored) {
			updateTitle(true);
		}
		initPageView(this.rootView);
		this.selectLine.setVisibility(View.VISIBLE);
		// The adapter is attached before the browse starts, so the posted update always has an
		// adapter to fill.
		this.adapter = new DeviceServerDetailsAdapter(getActivity(), android.R.layout.simple_list_item_1);
		this.listView.setAdapter(this.adapter);
		loadRootContent();
	}

	@Override
	public void bindSlots() {
		this.listView.setLongClickable(false);
		bindListViewOnScrollListener(this.listView);
		this.backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				FragmentNavigator.popTopFragment(FragTabMusicRemoteDetails.this.getActivity());
			}
		});
		this.listView.setOnItemClickListener(this.itemClickListener);
	}

	@Override
	public void initUtils() {
		StatusBarUtils.setStatusBarPadding(this.rootView, true);
		updateTheme();
	}

	/**
	 * The id "0" is the key the root list is stored under and the value the click handler treats
	 * as the root. Returns null when the service or its getDevice() is null, so callers must check for
	 * null.
	 */
	protected Container createRootContainer(Service service) {
		Container container = new Container();
		container.setId("0");
		if (service == null || service.getDevice() == null) {
			return null;
		}
		container.setTitle("Content Directory on " + service.getDevice().getDisplayString());
		return container;
	}

	class RootBrowseCallback extends BrowseAction {
		final Container rootContainer;
		final Service rootService;

		RootBrowseCallback(Service service, Container container, Container rootContainer, Service rootService) {
			super(service, container);
			this.rootContainer = rootContainer;
			this.rootService = rootService;
		}

		@Override
		public void onItemsLoaded(ArrayList items) {
			// Runs on the browse callback thread, before the list is handed to the handler.
			for (ContentItem item : (ArrayList<ContentItem>) items) {
				DIDLContentScanner.describeContainer(item.getContainer());
			}
			FragTabMusicRemoteDetails.this.handler.post(new RootUpdateRunnable(items));
		}

		@Override
		public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		}

		class RootUpdateRunnable implements Runnable {
			final ArrayList items;

			RootUpdateRunnable(ArrayList items) {
				this.items = items;
			}

			@Override
			public void run() {
				FragTabMusicRemoteDetails.this.adapter.clear();
				// Puts a row for the root container itself first. Its id "0" makes taps on it
				// return early, and the list cached under "0" includes this row.
				this.items.add(0, new ContentItem(RootBrowseCallback.this.rootContainer, RootBrowseCallback.this.rootService, Boolean.valueOf(true)));
				FragTabMusicRemoteDetails.this.adapter.addAll(this.items);
				FragTabMusicRemoteDetails.this.adapter.notifyDataSetChanged();
				FragTabMusicRemoteDetails.this.containerItems.put("0", this.items);
			}
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ContentItem item = (ContentItem) FragTabMusicRemoteDetails.this.adapter.getItem(position);
			DIDLObject parentObject = item.getParentObject();
			// A non-null parentObject marks the header row of the open folder. Example: from the
			// root list cached under "0", tapping folder A (id "a", parent id "0") shows [A, a1,
			// a2] and caches it under "a". Tapping A again looks up "0" and restores the root
			// list.
			if (parentObject != null) {
				List savedItems = (List) FragTabMusicRemoteDetails.this.containerItems.get(parentObject.getParentID());
				// Clearing the mark lets the same row open its folder again once it is back in the
				// parent list.
				item.setParentObject(null);
				FragTabMusicRemoteDetails.this.adapter.clear();
				FragTabMusicRemoteDetails.this.adapter.addAll(savedItems);
				FragTabMusicRemoteDetails.this.adapter.notifyDataSetChanged();
			} else if (item.isContainer()) {
				Container folder = item.getContainer();
				if (folder.getId().equals("0")) {
					return;
				}
				// Marked before the browse so that, once the result is shown, this row acts as the
				// header. The failure callback clears the mark again.
				item.setParentObject(folder);
				AndroidUpnpService upnpService = WAApplication.instance.upnpService;
				if (upnpService == null) {
					LogUtils.e("MediaServer", "Line:262 Music Remote upnpService Null.");
					return;
				}
				Service service = item.getService();
				if (service == null) {
					LogUtils.e("MediaServer", "Line:270 Music Remote service Null.");
					return;
				}
				// The folder is passed twice: as the browse target, and as the source of the key
				// the result is cached under.
				ItemBrowseCallback itemBrowseCallback = new ItemBrowseCallback(service, folder, item, folder);
				upnpService.getControlPoint().execute(itemBrowseCallback);
			}
		}

		class ItemBrowseCallback extends BrowseAction {
			final ContentItem clickedItem;
			final Container folder;

			ItemBrowseCallback(Service service, Container container, ContentItem clickedItem, Container folder) {
				super(service, container);
				this.clickedItem = clickedItem;
				this.folder = folder;
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				LogUtils.e("MediaServer", "Music Remote browse failed: " + defaultMsg);
				FragTabMusicRemoteDetails.this.handler.post(new Runnable() {

					@Override
					public void run() {
						// The folder was not opened, so the item must open it again on the next click.
						ItemBrowseCallback.this.clickedItem.setParentObject(null);
					}
				});

			}

			@Override
			public void onItemsLoaded(ArrayList items) {
				for (ContentItem item : (ArrayList<ContentItem>) items) {
					DIDLContentScanner.describeContainer(item.getContainer());
				}
				FragTabMusicRemoteDetails.this.handler.post(new ItemUpdateRunnable(items));
			}

			class ItemUpdateRunnable implements Runnable {
				final ArrayList items;

				ItemUpdateRunnable(ArrayList items) {
					this.items = items;
				}

				@Override
				public void run() {
					FragTabMusicRemoteDetails.this.adapter.clear();
					// The tapped row becomes the header at index 0, still marked with its folder.
					this.items.add(0, ItemBrowseCallback.this.clickedItem);
					FragTabMusicRemoteDetails.this.adapter.addAll(this.items);
					FragTabMusicRemoteDetails.this.adapter.notifyDataSetChanged();
					// Stored under the folder's getId() value, together with the header row.
					FragTabMusicRemoteDetails.this.containerItems.put(ItemBrowseCallback.this.folder.getId(), this.items);
				}
			}
		}
	}
}
