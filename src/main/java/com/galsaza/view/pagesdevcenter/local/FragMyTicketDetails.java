/*
 * Shows one support ticket chosen in the ticket list and offers a reply. The page reads the
 * MyTicketInfo given through setTicketInfo for its title and text. The reply button opens
 * SendDebugLogFragment in reply mode for that ticket.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.MyTicketInfo;
import com.galsaza.view.pagesdevcenter.FragDevCenterBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.resources3.ResourceUtils;
import config.ThemeColors;

/** One support ticket: its subject, type, date and text, and a reply through the feedback page. */
public class FragMyTicketDetails extends FragDevCenterBase {
    /**
     * Must be set through setTicketInfo before the view is created, since onCreateView reads it
     * without a null check.
     */
    private MyTicketInfo ticketInfo;

    /** Posted when a ticket was sent or answered, so the ticket pages load again. */
    public static class TicketUpdateEvent {
    }

    public void setTicketInfo(MyTicketInfo ticketInfo) {
        this.ticketInfo = ticketInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_setting_simple, null);
        }
        TextView titleView = rootView.findViewById(R.id.vtitle);
        titleView.setText(ticketInfo.getTitle());
        titleView.setTextColor(ThemeColors.titleTextColor);
        TextView contentView = rootView.findViewById(R.id.tv_content);
        // The ticket type goes on the first line and the creation time on the second, then a blank
        // line, then the description text.
        contentView.setText(ticketInfo.getSubType() + "\n" + ticketInfo.getTime() + "\n\n" + ticketInfo.getContent());
        contentView.setTextColor(ThemeColors.titleTextColor);
        rootView.findViewById(R.id.vback).setOnClickListener(v -> FragmentNavigator.popTopFragment(getActivity()));
        Button replyButton = rootView.findViewById(R.id.btn_first);
        replyButton.setVisibility(View.VISIBLE);
        replyButton.setText(ResourceUtils.getString("Reply"));
        // The reply form is pushed onto activity_container with a back-stack entry, so leaving it
        // returns to this ticket.
        replyButton.setOnClickListener(v -> {
            SendDebugLogFragment frag = new SendDebugLogFragment();
            frag.setReplyTicket(true, ticketInfo);
            FragmentNavigator.addFragment(getActivity(), R.id.activity_container, frag, true);
        });
        return rootView;
    }
}
