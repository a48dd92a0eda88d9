/*
 * Runs after a first request succeeds: it builds a play queue URL for the alarm source and asks
 * the service to load it. A DlnaPresetQueueRetryCallback then plays the presets once that load
 * succeeds. The builder is chosen by comparing alarmSource.sourceName against fixed strings, and
 * any name that is not matched goes to PlaylistPlayer.buildDefaultQueue. Errors from the first
 * request are logged and passed to the caller's callback when it is non-null.
 */
package com.galsaza.service;

import java.util.List;
import java.util.Map;

import audio.SourceConstants;
import com.galsaza.model.AlarmSourceInfo;
import callback.ResultCallback;
import logging.Logger2;
import playlist.PlaylistPlayer;
import config.AppConfig;

class DlnaPresetQueueCallback implements ResultCallback<Map> {

    // --------------------------------------------------
    // instance fields
    // --------------------------------------------------
    final DeviceService service;
    /**
     * Its sourceName must be non-null, since onSuccess calls equals on it for every branch.
     */
    final AlarmSourceInfo alarmSource;
    /**
     * Passed only to the builders that take a track list; the builders for the source alone never
     * see it.
     */
    final List musics;
    final List presets;
    final ResultCallback callback;

    // --------------------------------------------------
    // constructors
    // --------------------------------------------------
    DlnaPresetQueueCallback(final DeviceService service,
            final AlarmSourceInfo alarmSource, final List musics,
            final List presets, final ResultCallback callback) {
        this.service = service;
        this.alarmSource = alarmSource;
        this.musics = musics;
        this.presets = presets;
        this.callback = callback;
    };

    // --------------------------------------------------
    // implements
    // --------------------------------------------------
    @Override
    public void onFailure(final Throwable error) {
        Logger2.e("PlayQueue", "DlnaServiceProvider:makeDlnaPresetQueueWithMusics:onFailure: " + error);
        if (callback != null) {
            callback.onFailure(error);
        }
    }

    @Override
    public void onSuccess(final Map result) {

    	// The result map is not used; only the source name decides which queue URL is built.
    	String urlQueue = null;
    	if(alarmSource.sourceName.equals("Tidal"))
    	{
			urlQueue = PlaylistPlayer.buildTidalQueue(alarmSource, musics);    		
    	}
    	else if(alarmSource.sourceName.equals("newTuneIn"))
    	{
			urlQueue = PlaylistPlayer.buildTuneInQueue(alarmSource);    		
    	}
    	else if(alarmSource.sourceName.equals("MyFavouriteQueue") || alarmSource.sourceName.equals(SourceConstants.FAVOURITE_SOURCE) )
    	{
			// The next three branches call this same builder, so five different source names
			// produce the same kind of queue.
			urlQueue = PlaylistPlayer.buildFavouriteQueue(alarmSource, musics);    		
    	}
    	else if(alarmSource.sourceName.equals("WiimuCustomList"))
    	{
    		urlQueue = PlaylistPlayer.buildFavouriteQueue( alarmSource, musics);    		
    	}
    	else if(alarmSource.sourceName.equals("jalsaLin"))
    	{
    		urlQueue = PlaylistPlayer.buildFavouriteQueue( alarmSource, musics);    		
    	}
        else if(alarmSource.sourceName.equals("RecentlyQueue"))
        {
            urlQueue = PlaylistPlayer.buildFavouriteQueue( alarmSource, musics);
        }
    	else if(alarmSource.sourceName.equals("Qingtingfm"))
    	{
			// Same radio builder as the flag-guarded branch further down.
			urlQueue = PlaylistPlayer.buildRadioQueue(alarmSource, musics);    		    		
    	}
    	else if(alarmSource.sourceName.equals("ElmeTec"))
    	{
			urlQueue = PlaylistPlayer.buildElmeTecQueue(alarmSource);    		    		
    	}
    	else if(alarmSource.sourceName.equals("Pandora2"))
    	{
			urlQueue = PlaylistPlayer.buildPandoraQueue(alarmSource);    		    		
    	}
    	else if(alarmSource.sourceName.equals("Deezer2"))
    	{
			urlQueue = PlaylistPlayer.buildDeezerQueue(alarmSource);    		    		
    	}
    	else if(alarmSource.sourceName.equals("Zentalia Radio"))
    	{
			urlQueue = PlaylistPlayer.buildZentaliaRadioQueue(alarmSource);    		    		
    	}
    	else if(alarmSource.sourceName.equals("USBDiskQueue") || alarmSource.sourceName.equals("UPnPServer"))  
    	{
			urlQueue = PlaylistPlayer.buildUsbQueue(alarmSource, musics);    		    		
    	}
	    else if(alarmSource.sourceName.equals("Veltabex"))  
	    {
	    	urlQueue = PlaylistPlayer.buildVeltabexQueue(alarmSource, musics);    		    		
	    }
	    else if(AppConfig.XIMALAYA_AS_RADIO && alarmSource.sourceName.equals("Ximalaya"))  
	    {
	    	// Taken only while AppConfig.XIMALAYA_AS_RADIO is true; with the flag off, this name
	    	// falls through to the default builder.
	    	urlQueue = PlaylistPlayer.buildRadioQueue(alarmSource, musics);    		    		
	    }
    	else
    	{
			// Catches every unmatched name, including the flag-guarded one above when the flag is
			// off.
			urlQueue = PlaylistPlayer.buildDefaultQueue(alarmSource, musics);
    	}
    	    	
        // The retry callback keeps a reference to this object to reach service, presets and
        // callback after the queue loads.
        service.requestPlayQueue(urlQueue, new DlnaPresetQueueRetryCallback(this));
    }

}
