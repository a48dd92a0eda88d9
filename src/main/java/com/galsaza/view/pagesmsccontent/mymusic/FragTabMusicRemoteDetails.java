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

/**
 * Browses one media server's content directory inside a single list. Each opened folder's rows are
 * kept in containerItems under its id. The first row of a folder list is the clicked folder
 * itself, and that row acts as the way back.
 */
public class FragTabMusicRemoteDetails extends FragTabLocBase {
	private View rootView;
	ListView listView;
	DeviceServerDetailsAdapter adapter;
	String title = "";
	private ImageView selectLine = null;
	TextView titleView = null;
	Button moreButton;
	Button backButton;
	View headerView;
	Device device;
	private boolean titleRestored = false;
	Handler handler = new Handler();
	// browsed item lists keyed by container id, used when stepping back to a parent
	LinkedHashMap containerItems = new LinkedHashMap();
	private Resources resources = null;
	AdapterView.OnItemClickListener itemClickListener = new ItemClickListener();

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		titleRestored = true;
		if (paramBundle != null) {
			this.title = paramBundle.getString("detailTitle");

		}
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {

		// The inflated view is reused when the view is recreated. It is detached from its old
		// parent first because a view can have only one parent.
		if (this.rootView == null) {
			this.rootView = paramLayoutInflater.inflate(R.layout.frag_music_folder_playing_details, null);
		} else if (this.rootView.getParent() != null) {
			((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
		}
		initView();
		bindSlots();
		initUtils();
		return this.rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle paramBundle) {
		super.onSaveInstanceState(paramBundle);
		paramBundle.putString("detailTitle", this.title);
	}

	private void updateTheme() {

	}

	private boolean isDeviceMissing() {
		return this.device == null;
	}

	private void loadRootContent() {

		// Each missing piece (device, UPnP service, root container) only logs and returns, so the
		// list stays empty.
		if (isDeviceMissing()) {
			LogUtils.e("MediaServer", "Music Remote Media Server Null.");
			return;
		}

		Service localService = this.device.findService(new UDAServiceType(UpnpDeviceType.ContentDirectory.getHeaderString()));
		AndroidUpnpService localObject = WAApplication.instance.upnpService;
		if (localObject == null) {
			LogUtils.e("MediaServer", "Music Remote UpnpServer Null.");
			return;
		}
		Container rootContainer = createRootContainer(localService);
		if (rootContainer == null) {
			LogUtils.e("MediaServer", "Music Remote RootContainer Null.");
			return;
		}
		// The service and root container are passed twice. The first pair is what gets browsed;
		// the second is kept to build the header row.
		RootBrowseCallback rootBrowseAction = new RootBrowseCallback(localService, rootContainer, rootContainer, localService);
		localObject.getControlPoint().execute(rootBrowseAction);
	}

	private void updateTitle(boolean paramBoolean) {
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
			public void onClick(View paramAnonymousView) {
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
		Container contain = new Container();
		contain.setId("0");
		if (service == null || service.getDevice() == null) {
			return null;
		}
		contain.setTitle("Content Directory on " + service.getDevice().getDisplayString());
		return contain;
	}

	class RootBrowseCallback extends BrowseAction {
		final Container rootContainer;
		final Service rootService;

		RootBrowseCallback(Service dir, Container arg3, Container ct, Service arg5) {
			super(dir, arg3);
			this.rootContainer = ct;
			this.rootService = arg5;
		}

		@Override
		public void onItemsLoaded(ArrayList themes) {
			for (ContentItem theme : (ArrayList<ContentItem>) themes) {
				DIDLContentScanner.describeContainer(theme.getContainer());
			}
			// The browse result arrives through a callback, so the adapter is only changed inside
			// the runnable posted to handler.
			FragTabMusicRemoteDetails.this.handler.post(new RootUpdateRunnable(themes));
		}

		/**
		 * A failed browse leaves the current list as it is.
		 */
		@Override
		public void failure(ActionInvocation paramAnonymousActionInvocation, UpnpResponse paramAnonymousUpnpResponse, String paramAnonymousString) {
		}

		class RootUpdateRunnable implements Runnable {
			final ArrayList items;

			RootUpdateRunnable(ArrayList alist) {
				this.items = alist;
			}

			@Override
			public void run() {
				FragTabMusicRemoteDetails.this.adapter.clear();
				// The root container goes in as row 0, so position 0 is the header and the browsed
				// items start at 1.
				this.items.add(0, new ContentItem(RootBrowseCallback.this.rootContainer, RootBrowseCallback.this.rootService, Boolean.valueOf(true)));
				FragTabMusicRemoteDetails.this.adapter.addAll(this.items);
				FragTabMusicRemoteDetails.this.adapter.notifyDataSetChanged();
				// The stored list includes the header row, so restoring it later shows the header
				// again.
				FragTabMusicRemoteDetails.this.containerItems.put("0", this.items);
			}
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * Two kinds of row react here. A row with a parent object is the header of an opened
		 * folder and goes back. A container without one is opened. Other items do nothing.
		 */
		@Override
		public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
			ContentItem localItem = (ContentItem) FragTabMusicRemoteDetails.this.adapter.getItem(paramInt);
			DIDLObject localDIDLObject = localItem.getParentObject();
			if (localDIDLObject != null) {
				List localList = (List) FragTabMusicRemoteDetails.this.containerItems.get(localDIDLObject.getParentID());
				// Clearing the mark lets the same item open its folder again when it reappears in
				// the restored list.
				localItem.setParentObject(null);
				FragTabMusicRemoteDetails.this.adapter.clear();
				FragTabMusicRemoteDetails.this.adapter.addAll(localList);
				FragTabMusicRemoteDetails.this.adapter.notifyDataSetChanged();
			} else if (localItem.isContainer()) {
				Container folder = localItem.getContainer();
				// Clicking the root header row does nothing.
				if (folder.getId().equals("0")) {
					return;
				}
				// This mark makes the item act as the back row once it sits first in the folder's
				// list.
				localItem.setParentObject(folder);
				AndroidUpnpService localObject1 = WAApplication.instance.upnpService;
				if (localObject1 == null) {
					LogUtils.e("MediaServer", "Line:262 Music Remote upnpService Null.");
					return;
				}
				Service service = localItem.getService();
				if (service == null) {
					LogUtils.e("MediaServer", "Line:270 Music Remote service Null.");
					return;
				}
				ItemBrowseCallback itemBrowseCallback = new ItemBrowseCallback(service, folder, localItem, folder);
				localObject1.getControlPoint().execute(itemBrowseCallback);
			}
		}

		class ItemBrowseCallback extends BrowseAction {
			final ContentItem clickedItem;
			final Container folder;

			ItemBrowseCallback(Service param, Container container, ContentItem param3, Container container2) {
				super(param, container);
				this.clickedItem = param3;
				this.folder = container2;
			}

			@Override
			public void failure(ActionInvocation paramAnonymousActionInvocation, UpnpResponse paramAnonymousUpnpResponse, String paramAnonymousString) {
				LogUtils.e("MediaServer", "Music Remote browse failed: " + paramAnonymousString);
				FragTabMusicRemoteDetails.this.handler.post(new Runnable() {

					@Override
					public void run() {
						// The folder was not opened, so the item must open it again on the next click.
						ItemBrowseCallback.this.clickedItem.setParentObject(null);
					}
				});

			}

			@Override
			public void onItemsLoaded(ArrayList themes) {
				for (ContentItem theme : (ArrayList<ContentItem>) themes) {
					DIDLContentScanner.describeContainer(theme.getContainer());
				}
				FragTabMusicRemoteDetails.this.handler.post(new ItemUpdateRunnable(themes));
			}

			class ItemUpdateRunnable implements Runnable {
				final ArrayList items;

				ItemUpdateRunnable(ArrayList arg2) {
					this.items = arg2;
				}

				@Override
				public void run() {
					FragTabMusicRemoteDetails.this.adapter.clear();
					// The clicked folder item becomes row 0 and still carries its mark, so
					// clicking it goes back.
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
