/*
 * Lets the user store the current PresetModeItem on a preset key. Each do* entry point stores the
 * item, builds a PresetKeyDialog, installs a slot-select listener and calls showPresetDlg, which
 * fetches the key list and shows the dialog with it. On a pick, the listener refreshes the queue
 * name, writes the item's data into the chosen PresetItem before sending the request with the list
 * index plus one, and on the reply either redraws the slot or undoes the write. The album and
 * radio flows undo by restoring the saved values; the no-backup flow blanks the slot. The fields
 * presetItem, dialog and handler are shared by all flows and their callbacks.
 */
package com.galsaza.view.pagesmsccontent.preset;

import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.galsaza.adapter.PresetListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.PresetModeItem;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.dlg.PresetKeyDialog;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.analytics.TrackReporter;
import app.resources3.ResourceUtils;

import audio.SourceTypeUtils;

import presets.PresetItem;

import com.galsaza.model.AlarmSourceInfo;

import java.util.List;
import java.util.Map;

import callback.ResultCallback;

import org.json.JSONObject;

import p9.ThreadUtils2;

public class PubPresetFuc extends FragTabFavoriteBase {
   /**
    * Replaced by every do* call with a non-null item; callbacks read this field when they run, so
    * they act on the newest dialog.
    */
   PresetKeyDialog dialog;
   private Resources resources;
   /**
    * Set by each do* call, even to null; callbacks and formatQueueName read it when they run, not
    * when the request was sent.
    */
   PresetModeItem presetItem;
   boolean fromPlayView;
   /**
    * Built in the constructor, so it posts to the looper of the creating thread; showPresetDlg
    * clears every pending post on it, including queued success and failure updaters.
    */
   Handler handler;

   public PubPresetFuc() {
      this.resources = (Resources)null;
      this.presetItem = null;
      this.handler = new Handler();
      this.resources = WAApplication.instance.getResources();
   }

   // Refreshes the trailing timestamp of the queue name, or appends one when it has none.
   final void formatQueueName() {
      // A null or empty queue name is left unchanged.
      if(!TextUtils.isEmpty(this.presetItem.queueName)) {
         // split takes a regex, but "_#~" holds no special characters, so it splits on that
         // literal text.
         String[] array = this.presetItem.queueName.split("_#~");
         if(array.length == 2) {
            // Example: "Mix_#~" followed by a 19-character part holding '-' and ':' becomes "Mix"
            // plus a fresh getLocalFormatTime() value; a second part of any other shape leaves the
            // name unchanged.
            if(array[1].length() == 19 && array[1].indexOf("-") != -1 && array[1].indexOf(":") != -1) {
               this.presetItem.queueName = array[0] + PresetModeItem.getLocalFormatTime();
            }
         } else if(!TextUtils.isEmpty(this.presetItem.sourceType) && !this.presetItem.sourceType.equals("Pandora") && !this.presetItem.sourceType.equals("Douban")) {
            // Example: "Jazz" or "Rock-Pop" (no ':') get the time appended, while a name holding
            // both '-' and ':' anywhere is treated as already stamped.
            if(this.presetItem.queueName.indexOf("-") == -1 || this.presetItem.queueName.indexOf(":") == -1) {
               this.presetItem.queueName = this.presetItem.queueName + PresetModeItem.getLocalFormatTime();
            }
         }
      }

   }

   /**
    * Decides whether preset reports label the origin "playview" or "browse".
    */
   public void setFromPlayView(boolean playview) {
      this.fromPlayView = playview;
   }

   @Override
   public void doPresetAlbums(PresetModeItem preset) {
      // Stored before the null check, so a null argument also clears the previous item.
      this.presetItem = preset;
      if(this.presetItem != null) {
         this.dialog = new PresetKeyDialog(this.presetItem.activity);
         this.dialog.showPresetInfo(this.presetItem.title);
         this.dialog.setPresetSelectListener(new PresetListAdapter.PresetSelectListener() {
            @Override
            public void onSelect(final int index, final List presets) {
               // Runs first so alarmInfo and the slot written below share the refreshed name.
               PubPresetFuc.this.formatQueueName();
               final AlarmSourceInfo alarmInfo = new AlarmSourceInfo(PubPresetFuc.this.presetItem.queueName, PubPresetFuc.this.presetItem.sourceType, PubPresetFuc.this.presetItem.searchUrl);
               alarmInfo.loginUserName = PubPresetFuc.this.presetItem.loginUserName;
               alarmInfo.requestQuality = PubPresetFuc.this.presetItem.requestQuality;
               alarmInfo.originSource = PubPresetFuc.this.presetItem.originSource;
               alarmInfo.setPage(PubPresetFuc.this.presetItem.search_page, PubPresetFuc.this.presetItem.page_count);
               // These four values are kept so onFailure can put the slot back as it was.
               final String HardSourcename = ((PresetItem)presets.get(index)).name;
               final String imgPath = ((PresetItem)presets.get(index)).imageUrl;
               final String oldSource = ((PresetItem)presets.get(index)).source;
               final boolean oldIsRadio = ((PresetItem)presets.get(index)).isRadio;
               // When SourceTypeUtils treats the slot's source as empty, the request gets an empty
               // old name instead of the slot's leftover name.
               if(SourceTypeUtils.isEmptySource(((PresetItem)presets.get(index)).source)) {
                  alarmInfo.setOldName("");
               } else {
                  alarmInfo.setOldName(HardSourcename);
               }

               ((PresetItem)presets.get(index)).name = PubPresetFuc.this.presetItem.queueName;
               ((PresetItem)presets.get(index)).source = PubPresetFuc.this.presetItem.sourceType;
               ((PresetItem)presets.get(index)).imageUrl = PubPresetFuc.this.presetItem.strImgUrl;
               ((PresetItem)presets.get(index)).isRadio = PubPresetFuc.this.presetItem.isRadio;
               PubPresetFuc.this.presetKeyLoadingPreparing();
               // The position is sent as index + 1, so list index 0 goes out as 1, together with
               // alarmInfo, the item's albumlist and the edited list.
               PubPresetFuc.this.presetMusics(alarmInfo, PubPresetFuc.this.presetItem.albumlist, presets, index + 1, new ResultCallback<Map>() {
                  @Override
                  public void onSuccess(Map result) {
                     ThreadUtils2.hideLoading(PubPresetFuc.this.presetItem.activity);
                     WAApplication.instance.showDialogTip(PubPresetFuc.this.presetItem.activity, true, ResourceUtils.getString("preset_Preset_OK"));
                     // resolveSourceName gets the slot's previous name and image before
                     // updatePreset redraws the new item, the same order PresetSuccessUpdater
                     // uses.
                     PubPresetFuc.this.dialog.resolveSourceName(HardSourcename, imgPath);
                     PubPresetFuc.this.dialog.updatePreset((PresetItem)presets.get(index));
                     TrackReporter.getInstance().reportPresetAdd(PubPresetFuc.this.presetItem.sourceType, 0, PubPresetFuc.this.fromPlayView?"playview":"browse", "");
                  }

                  @Override
                  public void onFailure(Throwable t) {
                     ThreadUtils2.hideLoading(PubPresetFuc.this.presetItem.activity);
                     WAApplication.instance.showDialogTip(PubPresetFuc.this.presetItem.activity, true, ResourceUtils.getString("preset_Fail"));
                     ((PresetItem)presets.get(index)).name = HardSourcename;
                     ((PresetItem)presets.get(index)).imageUrl = imgPath;
                     ((PresetItem)presets.get(index)).source = oldSource;
                     ((PresetItem)presets.get(index)).isRadio = oldIsRadio;
                     // The restore comes first so updatePresetAt redraws row index with the old
                     // values.
                     PubPresetFuc.this.dialog.updatePresetAt((PresetItem)presets.get(index), index);
                     // A positive integer errorCode in a JSON message replaces "500"; a missing
                     // key, a zero or negative code, or an unparsable message keeps it.
                     String errorcode1 = "500";

                     try {
                        JSONObject errorcode = new JSONObject(t.getMessage());
                        if(errorcode.has("errorCode")) {
                           int reporterrorcode = errorcode.getInt("errorCode");
                           if(reporterrorcode > 0) {
                              errorcode1 = String.valueOf(reporterrorcode);
                           }
                        }
                     } catch (Exception ex) {
                        ex.printStackTrace();
                     }

                     // Status -1 marks failure and carries the parsed or default code.
                     TrackReporter.getInstance().reportPresetAdd(PubPresetFuc.this.presetItem.sourceType, -1, PubPresetFuc.this.fromPlayView?"playview":"browse", errorcode1);
                  }
               });
            }
         });
         this.showPresetDlg();
      }

   }

   @Override
   public void doPresetAlbumsNoBackup(PresetModeItem preset) {
      this.presetItem = preset;
      if(this.presetItem != null) {
         // Same setup as doPresetAlbums, but PresetAlbumsCallback handles the pick; it sends the
         // list through setSpotifyPreset and blanks the slot on failure instead of restoring it.
         this.dialog = new PresetKeyDialog(this.presetItem.activity);
         this.dialog.showPresetInfo(this.presetItem.title);
         this.dialog.setPresetSelectListener(new PresetAlbumsCallback(this));
         this.showPresetDlg();
      }

   }

   @Override
   public void doPresetRadios(PresetModeItem preset) {
      this.presetItem = preset;
      if(this.presetItem != null) {
         // Only Rhapsody and AldiLife get the constructor that also takes the source type.
         if(!preset.sourceType.equals("Rhapsody") && !preset.sourceType.equals("AldiLife")) {
            this.dialog = new PresetKeyDialog(this.presetItem.activity);
         } else {
            this.dialog = new PresetKeyDialog(this.presetItem.activity, preset.sourceType);
         }

         this.dialog.showPresetInfo(this.presetItem.title);
         this.dialog.setPresetSelectListener(new PresetListAdapter.PresetSelectListener() {
            @Override
            public void onSelect(final int index, final List presets) {
               PubPresetFuc.this.formatQueueName();
               final AlarmSourceInfo alarmInfo = new AlarmSourceInfo(PubPresetFuc.this.presetItem.queueName, PubPresetFuc.this.presetItem.sourceType, PubPresetFuc.this.presetItem.searchUrl);
               // Unlike the album flow, the radio request carries stationId and sets no
               // requestQuality or originSource.
               alarmInfo.stationId = PubPresetFuc.this.presetItem.stationId;
               alarmInfo.loginUserName = PubPresetFuc.this.presetItem.loginUserName;
               alarmInfo.setPage(PubPresetFuc.this.presetItem.search_page, PubPresetFuc.this.presetItem.page_count);
               final String HardSourcename = ((PresetItem)presets.get(index)).name;
               final String imgPath = ((PresetItem)presets.get(index)).imageUrl;
               final String oldSource = ((PresetItem)presets.get(index)).source;
               final boolean oldIsRadio = ((PresetItem)presets.get(index)).isRadio;
               // url and metadata are saved too, because this flow also overwrites them.
               final String oldUrl = ((PresetItem)presets.get(index)).url;
               final String oldMetadata = ((PresetItem)presets.get(index)).metadata;
               if(SourceTypeUtils.isEmptySource(((PresetItem)presets.get(index)).source)) {
                  alarmInfo.setOldName("");
               } else {
                  alarmInfo.setOldName(HardSourcename);
               }

               ((PresetItem)presets.get(index)).url = PubPresetFuc.this.presetItem.Url;
               ((PresetItem)presets.get(index)).name = PubPresetFuc.this.presetItem.queueName;
               ((PresetItem)presets.get(index)).source = PubPresetFuc.this.presetItem.sourceType;
               ((PresetItem)presets.get(index)).imageUrl = PubPresetFuc.this.presetItem.strImgUrl;
               ((PresetItem)presets.get(index)).isRadio = PubPresetFuc.this.presetItem.isRadio;
               ((PresetItem)presets.get(index)).metadata = PubPresetFuc.this.presetItem.Metadata;
               PubPresetFuc.this.presetKeyLoadingPreparing();
               // presetKeyMapping gets only alarmInfo, the edited list and the position plus one,
               // with no album list.
               PubPresetFuc.this.presetKeyMapping(alarmInfo, presets, index + 1, new ResultCallback<Map>() {
                  @Override
                  public void onSuccess(Map result) {
                     ThreadUtils2.hideLoading(PubPresetFuc.this.presetItem.activity);
                     WAApplication.instance.showDialogTip(PubPresetFuc.this.presetItem.activity, true, ResourceUtils.getString("preset_Preset_OK"));
                     TrackReporter.getInstance().reportPresetAdd(PubPresetFuc.this.presetItem.sourceType, 0, PubPresetFuc.this.fromPlayView?"playview":"browse", "");
                     PubPresetFuc.this.dialog.resolveSourceName(HardSourcename, imgPath);
                     PubPresetFuc.this.dialog.updatePreset((PresetItem)presets.get(index));
                  }

                  @Override
                  public void onFailure(Throwable t) {
                     ThreadUtils2.hideLoading(PubPresetFuc.this.presetItem.activity);
                     WAApplication.instance.showDialogTip(PubPresetFuc.this.presetItem.activity, true, ResourceUtils.getString("preset_Fail"));
                     ((PresetItem)presets.get(index)).name = HardSourcename;
                     ((PresetItem)presets.get(index)).imageUrl = imgPath;
                     ((PresetItem)presets.get(index)).source = oldSource;
                     ((PresetItem)presets.get(index)).isRadio = oldIsRadio;
                     ((PresetItem)presets.get(index)).url = oldUrl;
                     ((PresetItem)presets.get(index)).metadata = oldMetadata;
                     // All six saved fields are back in place before row index is redrawn.
                     PubPresetFuc.this.dialog.updatePresetAt((PresetItem)presets.get(index), index);
                     String errorcode1 = "500";

                     try {
                        JSONObject errorcode = new JSONObject(t.getMessage());
                        if(errorcode.has("errorCode")) {
                           int reporterrorcode = errorcode.getInt("errorCode");
                           if(reporterrorcode > 0) {
                              errorcode1 = String.valueOf(reporterrorcode);
                           }
                        }
                     } catch (Exception ex) {
                        ex.printStackTrace();
                     }

                     TrackReporter.getInstance().reportPresetAdd(PubPresetFuc.this.presetItem.sourceType, -1, PubPresetFuc.this.fromPlayView?"playview":"browse", errorcode1);
                  }
               });
            }
         });
         this.showPresetDlg();
      }

   }

   /**
    * Fetches the preset key list with queryQueueListDefault and shows the dialog only after the
    * fetch succeeds; on failure the dialog is never shown.
    */
   void showPresetDlg() {
      // A loading indicator is shown with 10000L passed as its limit, and both callback paths
      // below hide it.
      ThreadUtils2.showLoading(this.presetItem.activity, 10000L);
      PlaybackQueueHelper.queryQueueListDefault(new PlaybackQueueHelper.QueueListCallback() {
         @Override
         public void onFailure(Throwable t) {
            ThreadUtils2.hideLoading(PubPresetFuc.this.presetItem.activity);
            // Clearing the handler drops any queued show runnable and any pending preset updater
            // posts.
            PubPresetFuc.this.handler.removeCallbacksAndMessages((Object)null);
         }

         @Override
         public void onSuccess(final List presets) {
            ThreadUtils2.hideLoading(PubPresetFuc.this.presetItem.activity);
            if(PubPresetFuc.this.handler != null) {
               // Earlier queued runnables are removed so that only this result's show is pending.
               PubPresetFuc.this.handler.removeCallbacksAndMessages((Object)null);
               PubPresetFuc.this.handler.post(new Runnable() {
                  @Override
                  public void run() {
                     // The dialog is shown only if it exists, is not already open and its activity
                     // is not finishing; a null parent returns without showing.
                     if(PubPresetFuc.this.dialog != null && !PubPresetFuc.this.dialog.isShowing() && !PubPresetFuc.this.presetItem.activity.isFinishing()) {
                        if(PubPresetFuc.this.presetItem.parent == null) {
                           return;
                        }

                        // Presets are loaded after the popup is shown.
                        PubPresetFuc.this.dialog.showAtLocation(PubPresetFuc.this.presetItem.parent, Gravity.CENTER, 0, 0);
                        PubPresetFuc.this.dialog.loadPresets(presets);
                     }

                  }
               });
            }

         }
      });
      // The listener goes on this.dialog, so a dialog must be built first, as each do* method
      // does; dismissing it calls FragmentNavigator.onBackStackCleared with this fragment's
      // activity.
      this.dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
         @Override
         public void onDismiss() {
            FragmentNavigator.onBackStackCleared(PubPresetFuc.this.getActivity());
         }
      });
   }
}
