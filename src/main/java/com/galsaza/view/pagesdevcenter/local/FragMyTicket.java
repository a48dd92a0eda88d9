/*
 * Lists the support tickets opened with the stored ticket e-mail address, and opens a ticket's
 * details when its row is tapped. onCreateView builds the page, registers for TicketUpdateEvent
 * and starts loadTickets. loadTickets asks FeedbackManager for the list, parses the JSON body into
 * MyTicketInfo objects and hands them to showTickets on the UI thread. The tickets list and the
 * adapter's rows are filled together in one order, so a tapped row's position picks its ticket.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.MyTicketInfo;
import com.galsaza.view.pagesdevcenter.FragDevCenterBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.logging.FeedbackManager;
import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import config.ThemeColors;
import logging.Logger2;

/**
 * The support tickets opened with the e-mail address of the last report; a ticket opens its
 * details. The list is loaded again when a ticket was sent or answered (TicketUpdateEvent).
 */
public class FragMyTicket extends FragDevCenterBase {
    /**
     * Holds the parsed tickets in the same order as the adapter's rows, so a row position from the
     * click listener indexes straight into it.
     */
    private final List<MyTicketInfo> tickets = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept in rootView, but the setup below runs again on every
        // call, including a fresh empty adapter and a new load.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_setting_simple, null);
        }
        TextView titleView = rootView.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString("My Tickets"));
        titleView.setTextColor(ThemeColors.titleTextColor);
        rootView.findViewById(R.id.vback).setOnClickListener(v -> FragmentNavigator.popTopFragment(getActivity()));
        // The adapter starts empty, so rows appear only once loadTickets has an answer.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView listView = rootView.findViewById(R.id.lv_items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            FragMyTicketDetails frag = new FragMyTicketDetails();
            frag.setTicketInfo(tickets.get(position));
            FragmentNavigator.addFragment(getActivity(), R.id.activity_container, frag, true);
        });
        // The isRegistered check stops a second onCreateView from registering the same subscriber
        // twice, which EventBus refuses.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        loadTickets();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregistering in onDestroy rather than onDestroyView lets ticket updates still reload
        // the list while the view is off screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN thread mode, so the reload and its loading view start on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTicketUpdate(FragMyTicketDetails.TicketUpdateEvent event) {
        loadTickets();
    }

    private void loadTickets() {
        // Without a stored e-mail address nothing is requested, no loading view shows and the list
        // keeps whatever it had.
        String email = FeedbackManager.getTicketEmail(requireContext());
        if (TextUtils.isEmpty(email)) return;
        showLoadingView();
        FeedbackManager.listTickets(email, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoadingView();
                List<MyTicketInfo> list = new ArrayList<>();
                try {
                    // The body is parsed as a JSON array of ticket objects; optString gives an
                    // empty string for a missing field, so such a ticket still gets a row.
                    JSONArray arr = new JSONArray(((ApiResponse) data).body);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject object = arr.getJSONObject(i);
                        MyTicketInfo info = new MyTicketInfo();
                        info.ticketid = object.optString("id");
                        info.title = object.optString("subject");
                        info.content = object.optString("description_text");
                        info.subType = object.optString("type");
                        info.time = object.optString("created_at");
                        info.requester_id = object.optString("requester_id");
                        list.add(info);
                    }
                } catch (Exception e) {
                    // A body that does not parse takes the same path as a failed request: it is
                    // logged and the shown list stays unchanged, since the partly filled list is
                    // dropped.
                    onFailure(e);
                    return;
                }
                // showTickets changes the adapter, so it runs on the UI thread; when the fragment
                // has no activity the result is dropped.
                if (getActivity() != null) getActivity().runOnUiThread(() -> showTickets(list));
            }

            @Override
            public void onFailure(Exception e) {
                dismissLoadingView();
                Logger2.error("Feedback", "listTickets e=" + e);
            }
        });
    }

    private void showTickets(List<MyTicketInfo> list) {
        // The tickets and the rows are replaced together to keep positions aligned; an empty array
        // clears the page.
        tickets.clear();
        tickets.addAll(list);
        adapter.clear();
        for (MyTicketInfo info : list) {
            adapter.add(info.getTitle());
        }
    }
}
