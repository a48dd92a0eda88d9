/*
 * Shows a feedback form and sends what the user typed through FeedbackManager, together with app
 * logs and firmware logs gathered from known devices, optionally as a support ticket. Log
 * gathering starts on a worker thread as soon as the view is created. The send path starts only
 * after validateAndSend passes and the user confirms. uploadLogs goes ahead only once both
 * logsCollected and sendStarted are set, so whichever side finishes last starts the upload. In
 * ticket mode a ticket is submitted first and its id is carried into the upload and the later
 * ticket update. handleUploadResult and showThanksDialog each guard themselves with a flag, so a
 * late result after the 150-second timeout cannot show the thank-you dialog twice.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.galsaza.AudioPro.R;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.adapter.ImagePickerAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MyTicketInfo;
import com.galsaza.model.SupportSolutionsInfo;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.FileUtils;
import com.galsaza.utils.device.FeedbackUtil;
import com.galsaza.utils.device.MDNSUtil;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.dlg.SelectDialog;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.RUDY_ViewPagerCompat;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;

import app.logging.FeedbackManager;
import app.logging.FeedbackLogStore;
import app.logging.LogHelper;
import app.statusbar.StatusBarUtils;
import app.ui.pageheader.PageThemer;
import app.setup.ViewAdapter;
import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendDebugLogFragment extends FragTabBackBase implements ViewAdapter {

	private final String TAG="Feedback";
	private View rootView;
	private TextView titleView=null,ticketTypeView;
	private Button backButton, moreButton, sendButton;
	private ImageView nextView;
	private Resources resources;
	private EditText subjectEditText=null;
	private EditText emailEditText=null;
	private EditText descEditText=null;
	private EditText phoneEditText;
	private EditText customerNameEditText;
	private ImagePickerAdapter imageAdapter;
	/**
	 * Decides whether the time label's text is appended to the description in customer support
	 * mode, in both validateAndSend and uploadLogs.
	 */
	boolean showTime=false;
	private Timer timeoutTimer;
	/**
	 * The what-code of the timeout Message. sendFeedback queues it, and both upload callbacks and
	 * onDestroy remove it.
	 */
	private final int timeoutMessage = 0x1024;
	/**
	 * Delay in milliseconds, as passed to sendEmptyMessageDelayed: 150000 ms is 150 seconds.
	 */
	private int timeoutDelay = 150000;
	/**
	 * Set by the first showThanksDialog call, so the timeout and a late upload result cannot both
	 * show the thank-you dialog.
	 */
	private boolean thanksShown;
	/**
	 * When true, leaving the page finishes the whole activity instead of popping this fragment,
	 * both from the hint dialog and from onBackKeyDown.
	 */
	private boolean finishOnExit = false;
	/**
	 * Set when the firmware log download ends, whether it succeeds or fails, or when the second
	 * collectLogs pass finds no devices. It is one of the two conditions uploadLogs waits for.
	 */
	private AtomicBoolean logsCollected = new AtomicBoolean(false);
	/**
	 * Set by sendFeedback after the user confirms; it is the other condition uploadLogs waits for.
	 */
	private AtomicBoolean sendStarted = new AtomicBoolean(false);
	/**
	 * Keeps a second uploadLogs call from starting while one is pending; both upload callbacks
	 * clear it.
	 */
	private AtomicBoolean uploadInProgress = new AtomicBoolean(false);
	/**
	 * When set, onBackKeyDown always pops this fragment, ahead of the activity-type and
	 * finishOnExit checks.
	 */
	private boolean standalone = false;
	/**
	 * Only changes the page title in initView, so it has to be set before the view is created.
	 */
	private boolean submitTicketMode = false;
	/**
	 * In ticket mode, replying skips submitTicket, locks the subject and type fields, and reports
	 * the result through replyTicket instead of updateTicket. It relies on ticketInfo from
	 * setReplyTicket.
	 */
	private boolean replyingTicket = false;
	private MyTicketInfo ticketInfo;
	/**
	 * False on the first collectLogs pass, which is the pass that clears the firmware log
	 * directory. It becomes true when that pass finds no devices; after that, sendFeedback routes
	 * through collectLogs again instead of straight to uploadLogs.
	 */
	private boolean needDeviceLogs;
	/**
	 * UUID of the device the form is opened for. initView reads it once to prefill the form when
	 * that device reports a hardware error.
	 */
	String deviceId = "";
	/**
	 * Set by the first handleUploadResult call; every later call returns at once.
	 */
	private boolean feedbackDone;
	/**
	 * Wall-clock time in milliseconds of the last send attempt, set at the start of
	 * validateAndSend before any field check.
	 */
	public static long feedbackStartTime;
	/**
	 * Localized text of the ticket type chosen on ChooseTypeFragment, passed to submitTicket and
	 * updateTicket.
	 */
	private String issueType = "";
	/**
	 * Id parsed from the submitTicket response. It stays empty if submission fails or the body has
	 * no id, and it is sent with the log upload and the ticket update.
	 */
	private String ticketId = "";
	/**
	 * Holds ImageItem entries. It is created only in initImageRecycler, which runs in ticket mode,
	 * so the picker and result paths depend on that having run.
	 */
	private ArrayList selectedImages;

	private RelativeLayout loadingLayout;
	private RelativeLayout ticketTypeLayout;

	private LinearLayout contentLayout;

	private View headerView;
	View divider1,divider2,divider3,divider6,editDivider1,editDivider2,editDivider3;

	/**
	 * This acts on the loading layout of this fragment's current view. While
	 * loading is shown, left/right paging is turned off and then turned back on when loading is
	 * hidden.
	 */
	private void toggleLoading(boolean display, String text) {
		// The layout is looked up in initView, so calls made before the view exists do nothing.
		if (loadingLayout == null) {
			return;
		}
		if (display) {
			loadingLayout.setVisibility(View.VISIBLE);
			TextView tv = (TextView) rootView.findViewById(R.id.tv_loading_title);
			if (tv != null) {
				tv.setText(text);
				tv.setTextColor(ThemeColors.titleTextColor);
			}
			// The flag is static on RUDY_ViewPagerCompat, so it stays off until some caller hides
			// loading; onDestroy calls this with false in inline mode to turn paging back on.
			RUDY_ViewPagerCompat.bScrollLeftRight = false;
		} else {
			loadingLayout.setVisibility(View.GONE);
			RUDY_ViewPagerCompat.bScrollLeftRight = true;
		}
	}
	
	TextView feedbackLabel, timeLabel, phoneHintView;
	private TextView bottomText;
	private boolean validationFailed=false;
	/**
	 * The dialog is built even while the activity is finishing but is only shown otherwise.
	 */
	private SelectDialog showPickerDialog(SelectDialog.ItemClickListener clickListener, List<String> arrs) {
		SelectDialog sh = new SelectDialog(getActivity(), R.style.ShareDialog, clickListener, arrs);
        if (!getActivity().isFinishing()) {
            sh.show();
        }
        return sh;
	}

	/**
	 * Single-button hint that replaces any dialog still open. Its button decides what comes next:
	 * while validationFailed is true the hint was a form error and the user stays on the form.
	 * Otherwise, after a send, the page either opens suggested solutions or leaves through finish
	 * or popTopFragment.
	 */
	private void showHintDialog(Context mContext, String title, String message, String button){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}

		if (mContext == null) {
			return;
		}

		dialog = new MessageDialog(mContext,R.style.CustomDialog);
		dialog.show();
		dialog.setTitleText(title);
		dialog.setMessageText(message);
		dialog.setSingleButtonTextWithColor(button, ThemeColors.accentColor);
		dialog.setTwoButtonMode(false);
		dialog.setCanceledOnTouchOutside(false);
		// Back and outside taps cannot close it, so the button is the only way forward from a
		// hint.
		dialog.setCancelable(false);
		dialog.setMessageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (AppConfig.supportTickets){
					// Other screens are told the ticket list changed before this page decides
					// where to go.
					EventBus.getDefault().post(new FragMyTicketDetails.TicketUpdateEvent());
					if(AppConfig.customerSupportMode){
                        showLoadingView();
                        // Searches for solutions that match the typed subject; the response
                        // decides between showing them and leaving the page.
                        FeedbackManager.searchSolutions(subjectEditText.getText().toString(), new ResponseCallback(){

                            @Override
                            public void onFailure(Exception e) {
                                super.onFailure(e);
                                Logger2.error(TAG, " supportSolutions e=" + e);
                                dismissLoadingView();
								// A validation hint never leaves the page, even when the search
								// fails.
								if (validationFailed){
									return;
								}
                                if (finishOnExit){
                                    getActivity().finish();
                                }else {
                                    FragmentNavigator.popTopFragment(getActivity());
                                }
                            }

                            @Override
                            public void onSuccess(Object result) {
                                super.onSuccess(result);
                                dismissLoadingView();
                                if (result == null){
                                    // A null response takes the failure path, which leaves the
                                    // page.
                                    onFailure(new Exception("response is null"));
                                }
                                else{
                                    String arg0Str = ((ApiResponse)result).body;
                                    Logger2.error(TAG, " supportSolutions success arg0="+arg0Str);
                                    try {
                                        // The body must be a JSON array of objects with title and
                                        // url, where url is relative and gets
                                        // FeedbackManager.baseUrl in front. For example,
                                        // [{"title":"Reset","url":"/a"}] opens
                                        // FragSupportSolutions with one entry whose url is baseUrl
                                        // followed by /a.
                                        JSONArray arr = new JSONArray(arg0Str);
                                        List<SupportSolutionsInfo> models = new ArrayList<>();
                                        if (arr.length() > 0 && !validationFailed){
                                            for (int i = 0; i < arr.length(); i++){
                                                JSONObject object = arr.getJSONObject(i);
                                                SupportSolutionsInfo model = new SupportSolutionsInfo();
                                                model.setTitle(object.getString("title"));
                                                model.setUrl(FeedbackManager.baseUrl + object.getString("url"));
                                                models.add(model);
                                            }
                                            FragSupportSolutions frag = new FragSupportSolutions();
                                            frag.setSolutions(models);
                                            FragmentNavigator.addFragment(getActivity(), R.id.activity_container,frag,true);
											return;
                                        }
                                    } catch (JSONException e) {
                                        // A missing title or url key also throws here and ends up
                                        // leaving the page through onFailure.
                                        Logger2.error(TAG, " supportSolutions success e="+e);
                                        e.printStackTrace();
                                        onFailure(e);
                                        return;
                                    }
									// An empty array falls through to here and leaves the page
									// like a failed search.
									if (validationFailed){
										return;
									}
                                    if (finishOnExit){
                                        getActivity().finish();
                                    }else {
                                        FragmentNavigator.popTopFragment(getActivity());
                                    }
                                }
                            }
                        });
                    }else {
						if (validationFailed){
							return;
						}
						if (finishOnExit){
					        getActivity().finish();
				        }else {
							FragmentNavigator.popTopFragment(getActivity());
				        }
                    }
				}else {
					if (validationFailed){
						return;
					}
					if (finishOnExit){
				        getActivity().finish();
			        }else {
						FragmentNavigator.popTopFragment(getActivity());
			        }
				}

			}
		});
	}
	
	/**
	 * Offers Photos and, only when the device has a camera, Camera. Both start ImageGridActivity
	 * with request code 100 and a limit of five minus the images already chosen: two chosen gives
	 * a limit of 3.
	 */
	private void openImagePicker(){
		List<String> dataList = new ArrayList<>();
		dataList.add(ResourceUtils.getString("setting_Photos"));
		if (getActivity() != null && getActivity().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
			dataList.add(ResourceUtils.getString("setting_Camera"));
		}

		showPickerDialog(new SelectDialog.ItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				switch(position){
					case 0:
						ImagePicker.getInstance().setSelectLimit(5-selectedImages.size());
						Intent intent = new Intent(getActivity(), ImageGridActivity.class);
						startActivityForResult(intent, 100);
						break;
					// Position 1 exists only when a camera was found; the camera check is repeated
					// before the camera flow starts.
					case 1:
						if (getActivity() != null && getActivity().getPackageManager()
								.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
							ImagePicker.getInstance().setSelectLimit(5-selectedImages.size());
							Intent takeIntent = new Intent(getActivity(), ImageGridActivity.class);
							// The TAKE extra is what sets this entry apart from Photos; both
							// answer through onActivityResult.
							takeIntent.putExtra("TAKE", true);
							startActivityForResult(takeIntent, 100);
						}

						break;
				}
			}
		}, dataList);
	}
	
	/**
	 * The one dialog slot shared by the hint and confirm dialogs; each show method dismisses
	 * whatever it still holds before creating a new one.
	 */
	MessageDialog dialog;
	
	/**
	 * Two-button confirmation for an item validateAndSend has already checked. Only the option
	 * button goes on to sendFeedback; cancel just closes the dialog and leaves the form as it is.
	 */
	private void showConfirmDialog(final LogInfoItem item, Context mContext, String title, String message, String button1, String button2){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
		
		if (mContext == null) {
			return;
		}
		
		dialog = new MessageDialog(mContext,R.style.CustomDialog);
		dialog.show();
		dialog.setTitleText(title);
		dialog.setMessageText(message);
		dialog.setCancelButtonTextWithColor(button1, ThemeColors.selectedTextColor);
		dialog.setOptionTextWithColor(button2, ThemeColors.selectedTextColor);
		dialog.setTwoButtonMode(true);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setCallback(new MessageDialog.MessageDialogCallback(){

			@Override
			public void onOptionClick() {
				dialog.dismiss();
				sendFeedback(item);
			}

			@Override
			public void onCancelClick() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shown at most once per fragment. The ticket-mode message is formatted with ticketId and the
	 * other message with the confirmation id, where null becomes an empty string before
	 * formatting.
	 */
	private void showThanksDialog(String confirmationID) {
		if (thanksShown){
			return;
		}
		thanksShown = true;
		if (TextUtils.isEmpty(confirmationID)){
			confirmationID = "";
		}
		String ticketThanks = String.format("Thank you very much for your feedback - %s! Within the next 24 hours, one of our support agents will contact you at this email address. Please stay tuned!", ticketId);
		String message = AppConfig.supportTickets ? ticketThanks
				: ResourceUtils.getString("setting_Thanks_for_your_feedback_") + "\n" + String.format(ResourceUtils.getString("setting_Your_confirmation_ID_is___"), confirmationID);
		String title = ResourceUtils.getString("setting_Hint");
		showHintDialog(getActivity(),title, message, ResourceUtils.getString("OK"));
	}
	
	/**
	 * Reached from both the log side and the send side. The three flag checks let only the call
	 * that comes after both are ready start an upload: if logs finish first, that call returns on
	 * sendStarted and the later call from sendFeedback goes ahead. The method is synchronized
	 * because collectLogs first runs on a worker thread.
	 */
	private synchronized void uploadLogs(){
		if(!logsCollected.get()) {
			return;
		}
		if (!sendStarted.get()) {
			return;
		}

		if (uploadInProgress.get()){
			return;
		}
		uploadInProgress.set(true);
		Logger2.debug(TAG, "uploadLogs.start");
		String packName = WAApplication.instance.getPackageSimpleName();
		// Spaces are removed, so "My App" becomes "MyApp".
		final String appName = packName.replaceAll(" ", "");
		LogInfoItem item = new LogInfoItem();
		item.feedback_type = "FeedbackDebug";
		item.appName = appName;
		item.subject = subjectEditText.getText().toString();
		item.email =  emailEditText.getText().toString();
		item.desc =  descEditText.getText().toString();
		item.issueType = "custom_feedback";
		item.actionType = "feedback";
		item.filePath = LogHelper.logsDirectory;
		item.ticketid = ticketId;
		item.isUserSend = true;

		// Rebuilds the customer support extras from the current field values, the same way
		// validateAndSend does, so the uploaded description carries them. For example, description
		// "No sound" with phone 555 becomes "No sound\nphoneNumber:555".
		if (AppConfig.customerSupportMode){
			StringBuffer stringBuffer = new StringBuffer();
			if (phoneEditText != null){
				String phoneString = phoneEditText.getText().toString();
				if (!TextUtils.isEmpty(phoneString)){
					String phoneLabel = "\nphoneNumber:";
					stringBuffer.append(phoneLabel + phoneString);
				}
			}
			if (timeLabel != null && showTime){
				String timeValue = timeLabel.getText().toString();
				String timeLabelStr = "\ntime:";
				stringBuffer.append(timeLabelStr + timeValue);
			}
			if (customerNameEditText != null){
				String customerName = customerNameEditText.getText().toString();
				// An empty customer name stops here with a hint and no upload call.
				if (TextUtils.isEmpty(customerName)){
					String title = ResourceUtils.getString("setting_Hint");
					validationFailed = true;
					showHintDialog(getActivity(),title, ResourceUtils.getString("Please leave the customer support name"), ResourceUtils.getString("setting_Confirm"));
					return;
				}else {
					String customerNameLabel = "\nCustomer:";
					stringBuffer.append(customerNameLabel + customerName);
				}
			}
			String newDesc = descEditText.getText().toString() + stringBuffer.toString();
			item.desc = newDesc;
		}

		// Both callbacks cancel the pending timeout first. A failure also stores the item in
		// FeedbackLogStore, then goes through handleUploadResult with an empty body, so the user
		// sees the same closing flow.
		FeedbackManager.getInstance().uploadLogs(item, new FeedbackManager.UploadCallback() {
			@Override
			public void onSuccess(ApiResponse clientResponse) {
				if (timeoutHandler.hasMessages(timeoutMessage)){
					timeoutHandler.removeMessages(timeoutMessage);
				}
				handleUploadResult(item,clientResponse.body);
				uploadInProgress.set(false);
			}

			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
				if (timeoutHandler.hasMessages(timeoutMessage)){
					timeoutHandler.removeMessages(timeoutMessage);
				}
				FeedbackLogStore.getInstance().saveLog(item);
				handleUploadResult(item,"");
				uploadInProgress.set(false);
			}
		});
	}

	/**
	 * Passes each chosen image's file to FileUtils.compressImage with 1000 and 1000. An
	 * IOException on one image is printed and the loop moves on to the next. It runs on the
	 * calling thread, which is the confirm click in sendFeedback.
	 */
	private void compressSelectedImages() {
		if (selectedImages != null && selectedImages.size() > 0){
			Iterator<ImageItem> itemIterator = selectedImages.iterator();
			while (itemIterator.hasNext()){
				ImageItem item = itemIterator.next();
				try {
					FileUtils.compressImage(FileUtils.getFileFromUri(getActivity(), item.uri), 1000, 1000);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Creates the ticket before the upload so its id can travel with it. On success or failure the
	 * flow goes on to log collection or upload, so a failed ticket still sends logs, with an empty
	 * ticketId.
	 */
	private void submitTicket(LogInfoItem item){
		FeedbackManager.submitTicket(item, issueType, new ResponseCallback() {
			@Override
			public void onFailure(Exception e) {
				Logger2.error(TAG, " SubmitTicket e =" + e);
				if(needDeviceLogs) {
					collectLogs();
				} else {
					uploadLogs();
				}
			}

			@Override
			public void onSuccess(Object result) {
				if (result == null){
					onFailure(new Exception("response is null"));
				}else {
					String arg0Str = ((ApiResponse)result).body;
					Logger2.error(TAG, " SubmitTicket success arg0="+arg0Str);
					// Only a body containing the text id is parsed; any other body leaves ticketId
					// empty and the flow goes on. A parse error goes to onFailure, which continues
					// the same way.
					if (!TextUtils.isEmpty(arg0Str) && arg0Str.contains("id")){
						try {
							JSONObject jsonObject = new JSONObject(arg0Str);
							ticketId = jsonObject.getString("id");
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(e);
							return;
						}
					}
					if(needDeviceLogs) {
						collectLogs();
					} else {
						uploadLogs();
					}
				}
			}
		});
	}

	/**
	 * Gathers device firmware logs in up to two passes. The first pass, with needDeviceLogs false,
	 * may start an mDNS search for other device types and clears the firmware log directory. When
	 * devices are known, their logs are downloaded and either outcome marks logs as collected.
	 * When none are known, the first pass sets needDeviceLogs and asks FeedbackUtil for devices,
	 * leaving logsCollected false. The second pass, reached from sendFeedback, then marks logs
	 * collected and uploads.
	 */
	private synchronized void collectLogs() {
		if(!needDeviceLogs) {
			if(AppConfig.mdnsSearchEnabled||AppConfig.mdnsSearchExtraEnabled) {
				MDNSUtil.INSTANCE.startSearchOtherType();
			}
			FileUtils.clearDirectory(LogHelper.firmwareLogDirectory);
		}

		List deviceList = getDeviceList();
		if(deviceList.isEmpty()) {
			Logger2.debug(TAG, "downloadLogs : null device list.");
			if(needDeviceLogs) {
				logsCollected.set(true);
				uploadLogs();
			} else {
				needDeviceLogs = true;
				// This download runs without a callback, so it never sets logsCollected; that is
				// left to the second pass.
				FeedbackUtil.INSTANCE.getDeviceList(devices -> collectDeviceLogs((List) devices));
			}
			return;
		}
		// Kept only for the cost entry logged on success.
		final long startTime = System.currentTimeMillis();
		FeedbackManager.getInstance().downloadFirmwareLogs(deviceList, new FeedbackManager.UploadCallback() {

			@Override
			public void onFailure(Exception e) {
				logsCollected.set(true);
				uploadLogs();
			}

			@Override
			public void onSuccess(ApiResponse clientResponse) {
				Logger2.debug(TAG, "collectLog cost = " + (System.currentTimeMillis() - startTime));
				logsCollected.set(true);
				uploadLogs();
			}
		});
	}

	/**
	 * Devices currently known to LogHelper; an empty list sends collectLogs down its no-device
	 * branch.
	 */
	private List getDeviceList(){
		return LogHelper.getUpnpDeviceParams();
	}
	
	/**
	 * Builds {"ticket":{"subject":...,"comment":{"body":...}}} from the item; sendFeedback only
	 * logs it. The ticket key is added last, so a JSONException thrown before that returns {}.
	 */
	private String buildTicketJson(LogInfoItem item){
		JSONObject contextObj = new JSONObject();
		JSONObject ticketObj = new JSONObject();
		JSONObject commentObj = null;
		JSONObject requesterObj = null;
		try {
			commentObj = new JSONObject();
			commentObj.put("body", item.desc);
			requesterObj = new JSONObject();
			requesterObj.put("locale_id",1);
			requesterObj.put("email",item.email);
			ticketObj.put("subject", item.subject);
			ticketObj.put("comment", commentObj);
			contextObj.put("ticket",ticketObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contextObj.toString();
	}
	
	/**
	 * Typed as a function returning Unit to fit FeedbackUtil's Kotlin callback. The null callback
	 * means the download reports nothing back to this fragment.
	 */
	private static Unit collectDeviceLogs(List deviceList) {
		FeedbackManager.getInstance().downloadFirmwareLogs(deviceList, null);
		return null;
	}

	/**
	 * Creates the image list and its adapter with a cap of 5, shown in a 4-column grid. Adding
	 * asks for READ_MEDIA_IMAGES when AndroidVersion.isAndroidT holds and for the external storage
	 * permissions otherwise, with request code 10 handled in onRequestPermissionsResult. If
	 * permission is already granted, the picker opens directly.
	 */
	private void initImageRecycler(){
		RecyclerView picsRecVi = rootView.findViewById(R.id.v_rv);
		selectedImages=new ArrayList<ImageItem>();
		imageAdapter=new ImagePickerAdapter(getActivity(), selectedImages, 5);
		imageAdapter.setListener(new ImagePickerAdapter.ImageActionListener() {
			@Override
			public void onDeleteClick(int position) {
				// The same list goes back to the adapter after removal so the grid redraws.
				selectedImages.remove(position);
				imageAdapter.setItems(selectedImages);
			}

			@Override
			public void onAddClick() {
				if (AndroidVersion.instance.isAndroidT()){
					if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES)
							!= PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 10);
					}else {
						openImagePicker();
					}
				}else {
					if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
					}else {
						openImagePicker();
					}
				}
			}
		});
		if (picsRecVi != null){
			picsRecVi.setLayoutManager(new GridLayoutManager(getActivity(), 4));
			picsRecVi.setHasFixedSize(true);
			picsRecVi.setAdapter(imageAdapter);
		}
	}

	/**
	 * The chosen type comes back as a ChooseTypeEvent to onRecvEventMessage.
	 */
	private void openTicketTypePage(View v){
		hideKeyboard();
		ChooseTypeFragment fragment = new ChooseTypeFragment();
		FragmentNavigator.addFragment(getActivity(), R.id.activity_container,fragment,true);
	}

	/**
	 * Fills every field validateAndSend checks with sample values; bindSlots attaches it to title
	 * clicks only when WAApplication.useFileLogger is set.
	 */
	private void fillTestContent(View v) {
		subjectEditText.setText("Test Feedback");
		descEditText.setText("input your description");
		emailEditText.setText("tester@mail.example");
		ticketTypeView.setText("App feature request");
	}

	/**
	 * Only acts in ticket mode. When replying to a known ticket, the subject and type are locked
	 * to that ticket's values in the hint color; a sub type that is empty or the literal text null
	 * is not shown.
	 */
	private void updateTheme() {
		if (AppConfig.supportTickets){
			if (replyingTicket && ticketInfo != null){
				subjectEditText.setEnabled(false);
				subjectEditText.setText(ticketInfo.getTitle());
				subjectEditText.setTextColor(ThemeColors.hintTextColor);
				ticketTypeView.setEnabled(false);
				if (!TextUtils.isEmpty(ticketInfo.getSubType()) && !ticketInfo.getSubType().equals("null")){
					ticketTypeView.setText(ticketInfo.getSubType());
				}
				ticketTypeView.setTextColor(ThemeColors.hintTextColor);
			}else {
				subjectEditText.setEnabled(true);
				subjectEditText.setTextColor(ThemeColors.titleTextColor);
			}
		}
	}

	/**
	 * Closes a send once: the first caller wins, whether an upload callback or the timeout. The
	 * body is read as JSON for confirmationID and downloadUrl, and an empty or non-JSON body
	 * leaves both empty, so {"downloadUrl":"u"} gives an empty id and url "u". In ticket mode with
	 * an item, the ticket is then replied to or updated. Views and dialogs are handled afterwards
	 * on the main looper.
	 */
	private synchronized void handleUploadResult(LogInfoItem item,String confirmationID) {
		if (feedbackDone) return;
		feedbackDone = true;
		String confirmationId = "";
		String downloadUrl = "";
		try {
			JSONObject object = new JSONObject(confirmationID);
			if (object.has("confirmationID")){
				confirmationId = object.getString("confirmationID");
			}
			if (object.has("downloadUrl")){
				downloadUrl = object.getString("downloadUrl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (AppConfig.supportTickets && item != null){
			if (replyingTicket){
				// Reply mode reads the ticket id and requester id from ticketInfo set by
				// setReplyTicket.
				FeedbackManager.replyTicket(item, ticketInfo.getTicketid(), ticketInfo.getRequester_id(), downloadUrl, confirmationId, new ResponseCallback() {
					@Override
					public void onFailure(Exception e) {
						super.onFailure(e);
						Logger2.debug(TAG, "replyTicket: e=" + e);
					}

					@Override
					public void onSuccess(Object result) {
						super.onSuccess(result);
						Logger2.debug(TAG, "replyTicket: success");
					}
				});
			}else {
				FeedbackManager.updateTicket(getActivity(), item, confirmationId, downloadUrl, issueType, ticketId, new ResponseCallback() {
					@Override
					public void onFailure(Exception e) {
						super.onFailure(e);
						Logger2.debug(TAG, "updateTicket: e=" + e);
					}

					@Override
					public void onSuccess(Object result) {
						super.onSuccess(result);
						Logger2.debug(TAG, "updateTicket: success");
					}
				});
			}
		}
		// Copied to a final local so the posted Runnable can read it.
		final String id = confirmationId;
		// This method can be reached from the worker thread started in onCreateView, so view and
		// dialog work is posted to the main-looper handler.
		timeoutHandler.post(new Runnable(){
			@Override
			public void run() {
				if (AppConfig.inlineLoading){
					toggleLoading(false,"");
				}else {
					dismissLoadingView();
				}
				if(TextUtils.isEmpty(id)){
				}
				FeedbackLogStore.getInstance().clearStore();
				showThanksDialog(id);
			}
		});
	}

	/**
	 * Checks the fields in a fixed order and stops at the first problem with a hint: subject,
	 * description, type in ticket mode, an empty email in customer support mode, then email
	 * format. Each failure sets validationFailed, so the hint's button keeps the user on the form.
	 * On success the email is saved, the customer support extras are appended, and the confirm
	 * dialog leads to sendFeedback.
	 */
	private void validateAndSend() {
		if(getActivity() == null) {
			return;
		}

		feedbackStartTime = System.currentTimeMillis();
		String subject = subjectEditText.getText().toString();
		String desc =  descEditText.getText().toString();
		String email = emailEditText.getText().toString();
		if (StringUtils.isBlank(subject)){
			String title = ResourceUtils.getString("setting_Hint");
			validationFailed = true;
			showHintDialog(getActivity(),title, ResourceUtils.getString("setting_Please_enter_the_subject_of_the_problem"), ResourceUtils.getString("setting_Confirm"));
			return;
		}else if (StringUtils.isBlank(desc)){
			String title = ResourceUtils.getString("setting_Hint");
			validationFailed = true;
			showHintDialog(getActivity(),title, ResourceUtils.getString("setting_Please_describe_the_problem_you_have_"), ResourceUtils.getString("setting_Confirm"));
			return;
		}else if (AppConfig.supportTickets && StringUtils.isBlank(ticketTypeView.getText().toString())){
			String title = ResourceUtils.getString("setting_Hint");
			validationFailed = true;
			showHintDialog(getActivity(),title, ResourceUtils.getString("setting_Please_choose_the_type_of_the_problem"), ResourceUtils.getString("setting_Confirm"));
			return;
		}else if (StringUtils.isBlank(email) && AppConfig.customerSupportMode){
			validationFailed = true;
			String emailErrorString = ResourceUtils.getString("setting_Can_t_find_an_email_account");
			if (AppConfig.customerSupportMode){
				emailErrorString = ResourceUtils.getString("setting_Please_enter_a_valid_email_address_");
			}
			showHintDialog(getActivity(),"", emailErrorString, ResourceUtils.getString("setting_Confirm"));
			return;
		}else if (!StringUtils.isEmail(email)){
			validationFailed = true;
			showHintDialog(getActivity(), ResourceUtils.getString("setting_Invalid_Email_Address"), ResourceUtils.getString("setting_Please_enter_a_valid_email_address_"), ResourceUtils.getString("setting_Confirm"));
			return;
		}

		// Saved before the confirm dialog, so it is kept even if the user cancels; initView reads
		// it back to prefill the email field.
		FeedbackManager.saveTicketEmail(getActivity(), email);

		final LogInfoItem item = new LogInfoItem();
		item.subject = subject;
		item.email =  email;
		item.desc =  desc;
		item.actionType = "feedback";

		if (AppConfig.customerSupportMode){
			StringBuffer stringBuffer = new StringBuffer();
			if (phoneEditText != null){
				String phoneString = phoneEditText.getText().toString();
				if (!TextUtils.isEmpty(phoneString)){
					String phoneLabel = "\nphoneNumber:";
					stringBuffer.append(phoneLabel + phoneString);
				}
			}
			if (timeLabel != null && showTime){
				String timeValue = timeLabel.getText().toString();
				String timeLabelStr = "\ntime:";
				stringBuffer.append(timeLabelStr + timeValue);
			}
			if (customerNameEditText != null){
				String customerName = customerNameEditText.getText().toString();
				if (TextUtils.isEmpty(customerName)){
					String title = ResourceUtils.getString("setting_Hint");
					validationFailed = true;
					showHintDialog(getActivity(),title, ResourceUtils.getString("Please leave the customer support name"), ResourceUtils.getString("setting_Confirm"));
					return;
				}else {
					String customerNameLabel = "\nCustomer:";
					stringBuffer.append(customerNameLabel + customerName);
				}
			}
			String newDesc = desc + stringBuffer.toString();
			item.desc = newDesc;
		}

		// Cleared only after every check passes, so the hint shown after sending leads on to
		// solutions or off the page.
		validationFailed = false;
		showConfirmDialog(item, getActivity(), ResourceUtils.getString("setting_Hint"),ResourceUtils.getString("setting_Send_us_feedback"),
				ResourceUtils.getString("setting_Cancel"),ResourceUtils.getString("setting_Confirm"));
	}

	/**
	 * Loading is shown and the timeout is armed before any network call. sendStarted is set before
	 * collectLogs or uploadLogs can run, so the gate in uploadLogs can open, and images are
	 * compressed before the upload begins. Ticket mode without a reply submits the ticket first;
	 * otherwise the flow goes straight to log collection or upload.
	 */
	private void sendFeedback(LogInfoItem item){
		Logger2.debug(TAG,"sendFeedback: context = " + buildTicketJson(item));

		if (AppConfig.inlineLoading){
			toggleLoading(true,"");
		}else {
			showLoadingView();
		}
		//send timeout message
		if(timeoutHandler.hasMessages(timeoutMessage)){
			// Drops any earlier timeout so only one is pending.
			timeoutHandler.removeMessages(timeoutMessage);
		}
		// Fires after 150 seconds unless an upload callback or onDestroy removes it first.
		timeoutHandler.sendEmptyMessageDelayed(timeoutMessage, timeoutDelay);
		//compress the selected images before upload
		sendStarted.set(true);
		compressSelectedImages();

		if(AppConfig.supportTickets && !replyingTicket) {
			submitTicket(item);
		} else {
			if(needDeviceLogs) {
				collectLogs();
			} else {
				uploadLogs();
			}
		}
	}

	/**
	 * Read only in initView, so it has to be set before the view is created.
	 */
	public void setDeviceId(String deviceId){
		this.deviceId = deviceId;
	}

	public void setStandalone(boolean standalone){
		this.standalone = standalone;
	}

	public void setSubmitTicketMode(boolean isSubmitTicket) {
		this.submitTicketMode = isSubmitTicket;
	}
	
	/**
	 * Both values are read later: replyingTicket in updateTheme, sendFeedback and
	 * handleUploadResult, and ticketInfo for the locked fields and the reply call.
	 */
	public void setReplyTicket(boolean isReplyTicket, MyTicketInfo ticketInfo) {
		this.replyingTicket = isReplyTicket;
		this.ticketInfo = ticketInfo;
	}

	/**
	 * Wires these: touches on the page that hide the keyboard, the back, next, more and send
	 * buttons, the phone field's helper views, the email filter, the ticket type picker, and, in
	 * ticket mode, hiding the send button while the keyboard is open.
	 */
	@Override
	public void bindSlots() {
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				// Returning false lets the touch go on to its normal handling after the keyboard
				// is hidden.
				return false;
			}
		});

		feedbackLabel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hideKeyboard();
				// Inline loading is hidden before leaving so the static paging flag is turned back
				// on.
				if (AppConfig.inlineLoading){
					toggleLoading(false,"");
				}

				onBackKeyDown();
			}
		});
		nextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				FragMyTicket frag = new FragMyTicket();
				// Opens FragMyTicket on top of this page with an animation.
				FragmentNavigator.addFragmentWithAnim(getActivity(), R.id.activity_container,frag,true, true);
			}
		});
		
		// The more button and the send button both run the same validation.
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndSend();
			}
		});
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndSend();
			}
		});

		if (phoneEditText != null){
			phoneEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

				}

				// The time label and phone hint are shown only while the phone field has text;
				// clearing the number hides both again.
				@Override
				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
					if (TextUtils.isEmpty(charSequence)){
						if (timeLabel != null){
							timeLabel.setVisibility(View.GONE);
						}

						if (phoneHintView != null){
							phoneHintView.setVisibility(View.GONE);
						}
					}else {
						if (timeLabel != null){
							timeLabel.setVisibility(View.VISIBLE);
						}

						if (phoneHintView != null){
							phoneHintView.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void afterTextChanged(Editable editable) {

				}
			});
		}

		if (emailEditText != null){
			emailEditText.setFilters(new InputFilter[]{new InputFilter(){
				// Rejects input that is only whitespace. A typed space trims to empty and is
				// replaced with nothing, while any chunk with other characters is kept as typed,
				// because returning null keeps the source. Deleting still works, since its source
				// is empty and nothing is inserted.
				@Override
				public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int dstart, int dend) {
					String trimmed = charSequence.toString().trim();
					if (TextUtils.isEmpty(trimmed)){
						return "";
					}
					return null;
				}
			}});
		}

		if (timeLabel != null){
			timeLabel.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {

				}
			});
		}
		if (ticketTypeView != null){
			ticketTypeView.setOnClickListener(v -> {
				openTicketTypePage(v);
			});
		}

		if (rootView != null && AppConfig.supportTickets){
			// Treats a gap of more than 200 px between the root view's height and the bottom of
			// the visible frame as an open keyboard and hides the send button. Root 2200 with
			// visible bottom 1300 gives 900 and hides it; bottom 2150 gives 50 and shows it again
			// after 50 ms.
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					rootView.getWindowVisibleDisplayFrame(r);
					int screenHeight = rootView.getRootView()
							.getHeight();
					int heightDifference = screenHeight - (r.bottom);
					if (heightDifference > 200) {
						if (sendButton != null){
							sendButton.setVisibility(View.GONE);
						}
					} else {
						uihd.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (sendButton != null){
									sendButton.setVisibility(View.VISIBLE);
								}
							}
						}, 50);
					}
				}
			});
		}

		if (WAApplication.useFileLogger){
			// Taps on the title fill the form with sample values.
			titleView.setOnClickListener(v -> {
				fillTestContent(v);
			});
		}
	}

	/**
	 * Returns null until onCreateView has inflated the root view.
	 */
	@Override
	public View getAdaptRootView() {
		return rootView!=null?rootView.findViewById(R.id.contentContainer): null;
	}

	/**
	 * Runs after initView, because updateTheme needs the fields and the ticket type view it finds.
	 */
	@Override
	public void initUtils() {
		updateTheme();
		StatusBarUtils.setStatusBarPadding(rootView, true);
		StatusBarUtils.setStatusBarColor(getActivity(), true, ThemeColors.dialogBackgroundColor);
	}

	/**
	 * Finds the views and prefills the saved email. It shows the ticket type row only in ticket
	 * mode and starts the looping loading animation. It then sets texts and hints, sets up the
	 * image grid in ticket mode, and prefills the form for a device with a known hardware error.
	 */
	@Override
	public void initView() {
		this.resources = WAApplication.instance.getResources();
		this.headerView = rootView.findViewById(R.id.vheader);
		this.titleView = (TextView) rootView.findViewById(R.id.vtitle);
		this.backButton = (Button) rootView.findViewById(R.id.vback);
		this.divider1 = rootView.findViewById(R.id.vline1);
		feedbackLabel = (TextView) rootView.findViewById(R.id.tv_feedback_label);
		divider2 = rootView.findViewById(R.id.vline2);
		divider3 = rootView.findViewById(R.id.vline3);
		divider6 = rootView.findViewById(R.id.vline6);
		this.subjectEditText = (EditText) rootView.findViewById(R.id.et_subject);
		this.emailEditText = (EditText) rootView.findViewById(R.id.et_email);

		if (getActivity() != null && !TextUtils.isEmpty(FeedbackManager.getTicketEmail(getActivity()))){
			emailEditText.setText(FeedbackManager.getTicketEmail(getActivity()));
		}

		this.descEditText = (EditText) rootView.findViewById(R.id.et_desc);
		this.moreButton = (Button) rootView.findViewById(R.id.vmore);
		this.nextView = (ImageView) rootView.findViewById(R.id.vnext);
		sendButton = (Button) rootView.findViewById(R.id.feedback_send_audiopro);
		ticketTypeView = rootView.findViewById(R.id.tv_ticket_type);
		ticketTypeLayout = rootView.findViewById(R.id.rl_ticket_type);
		if (ticketTypeLayout != null){
			if (AppConfig.supportTickets){
				ticketTypeLayout.setVisibility(View.VISIBLE);
			}else {
				ticketTypeLayout.setVisibility(View.GONE);
			}
		}
		if (ticketTypeView != null){
			ticketTypeView.setHint(ResourceUtils.getString("setting_Choose_type"));
			ticketTypeView.setHintTextColor(ThemeColors.hintTextColor);
		}
		loadingLayout = rootView.findViewById(R.id.loading_layout);
		ImageView loadingIV = rootView.findViewById(R.id.v_loading_img);
		// The loading image's background must be an AnimationDrawable. It is set to loop and
		// started once here; toggleLoading changes only the layout's visibility.
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingIV.getBackground();
		animationDrawable.setOneShot(false);
		animationDrawable.start();
		editDivider1 = rootView.findViewById(R.id.vedit_line1);
		editDivider2 = rootView.findViewById(R.id.vedit_line2);
		editDivider3 = rootView.findViewById(R.id.vedit_line3);
		bottomText = rootView.findViewById(R.id.tv_feedback_bottom);
		contentLayout = rootView.findViewById(R.id.ll_content);

		if (sendButton != null){
			sendButton.setText(ResourceUtils.getString("setting_Send"));
		}

		// Kept invisible; sendButton carries the send action on screen.
		moreButton.setVisibility(View.INVISIBLE);
		sendButton.setTextColor(ThemeColors.selectedTextColor);
		if (AppConfig.customerSupportMode){
			String imgUrl = ResourceIds.getImageSource("icon_sourcemanage_setting_pressed");
			String html = " <img src='"+ imgUrl +"'/> ";
            String feedbackHint = String.format(ResourceUtils.getString("We always listen to you, our users. If you‘ve any question, check FAQ at Setting (%s), or call us at 1-877-319-3757, 7:30am-4:30pm, CST, Monday-Friday. After call, pls leave the customer support's name here, we'll follow up your case."), html);
			if (AppConfig.supportTickets){
				feedbackHint = "If our FAQ can't help you, you can put more details in below feedback and add photos to help us understand";
			}

			// Rendered as HTML so the img tag becomes an inline icon through HtmlTips's image
			// getter.
			feedbackLabel.setText(Html.fromHtml(feedbackHint, HtmlTips.getSizedImageGetter(getActivity(), false),null));
		}else {
			String title = ResourceUtils.getString("setting_We_always_listen_to_you__our_users__nIf_you_have_any_feedback_to_help_us_improve_our_app__pl");
			feedbackLabel.setText(title);
		}
		
		String desc = ResourceUtils.getString("setting_Please_describe_your_problem_here");
		subjectEditText.setHint(ResourceUtils.getString("setting_Subject"));
		emailEditText.setHint(ResourceUtils.getString("setting_Your_email"));
		descEditText.setHint(desc);
		subjectEditText.setHintTextColor(ThemeColors.hintTextColor);
		emailEditText.setHintTextColor(ThemeColors.hintTextColor);
		descEditText.setHintTextColor(ThemeColors.hintTextColor);
		
		titleView.setText(ResourceUtils.getString("setting_Send_us_feedback"));
	    // Overrides the feedback title set just above.
	    if (submitTicketMode) {
            titleView.setText(ResourceUtils.getString("Submit a ticket"));
        }
		new PageThemer().initPageView(rootView);
		
		Locale.getDefault().getLanguage();
		
		if (!AppConfig.supportTickets){
			moreButton.setText(ResourceUtils.getString("setting_Send"));
			moreButton.setBackground(null);
		}

		// The locale and country are only written to the log.
		Locale locale = WAApplication.instance.getResources().getConfiguration().locale;
		if (locale == null){
			locale = Locale.getDefault();
		}

		String country = locale.getCountry();

		Logger2.error("MUZO-UI", "currentLanguage："+locale.getLanguage()+", currentCountry："+country);
	
		
		if (AppConfig.supportTickets){
			initImageRecycler();
		}

		// Prefill happens only when a deviceId was set and the device is known. The sound card
		// check comes before the MFI chip check; both pick the defective device type and the same
		// description text.
		if (!TextUtils.isEmpty(deviceId)) {
			final DeviceItem device = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceId);
			if (device != null) {
				if (device.hwErrorInfo.isSoundCardError()) {
					subjectEditText.setText(ResourceUtils.getString("setting_No_Sound"));
					ticketTypeView.setText(ResourceUtils.getString("setting_Defective_device"));
					descEditText.setText(ResourceUtils.getString("setting_Please_send_us_your_order_number_and_full_shipping_address__We_ll_arrange_a_replacement_unit_for_you"));
				} else if(device.hwErrorInfo.isMFIChipError()) {
					subjectEditText.setText(ResourceUtils.getString("setting_Can_t_work_with_AirPlay_2"));
					ticketTypeView.setText(ResourceUtils.getString("setting_Defective_device"));
					descEditText.setText(ResourceUtils.getString("setting_Please_send_us_your_order_number_and_full_shipping_address__We_ll_arrange_a_replacement_unit_for_you"));
				}
			}
		}
	}

	/**
	 * Only results with code 1004 for request 100 are read. The chosen items arrive as a
	 * serializable list under extra_result_items and are appended, so repeated picks add up toward
	 * the limit of five.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//Choose image result
		if (resultCode == 1004){
			if (data != null && requestCode == 100){
				ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
				if (images != null){
					selectedImages.addAll(images);
					imageAdapter.setItems(selectedImages);
				}
			}
		}

	}

	/**
	 * A standalone page pops itself. Otherwise a ContainerActivity host or finishOnExit finishes
	 * the activity, and any other case pops.
	 */
	@Override
	public void onBackKeyDown() {
		if(standalone) {
			FragmentNavigator.popTopFragment(getActivity());
		}else if(getActivity() instanceof ContainerActivity || finishOnExit) {
			getActivity().finish();
		}else {
			FragmentNavigator.popTopFragment(getActivity());
		}
	}

	/**
	 * Resize mode lets the window shrink when the keyboard opens, which the layout listener in
	 * bindSlots uses to detect it. Registration is checked first so a repeated call does not
	 * register twice.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() != null){
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * The root view is inflated once and reused; a reused view is removed from its old parent
	 * first. Every call starts a new worker thread running collectLogs. That thread touches no
	 * view until uploadLogs passes its sendStarted gate, which needs the form set up by initView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.frag_send_debug_log_audiopro, null);
		} else if (rootView.getParent() != null) {
			((ViewGroup)rootView.getParent()).removeView(rootView);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				collectLogs();
			}
		}).start();


		initView();
		bindSlots();
		initUtils();
		return rootView;
	}

	/**
	 * Removes the pending timeout so it cannot show dialogs for a destroyed page, and unregisters
	 * from EventBus to pair with onCreate.
	 */
	@Override
	public void onDestroy() {
		if(timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}

		if (AppConfig.inlineLoading){
			toggleLoading(false,"");
		}else {
			dismissLoadingView();
		}
		if (timeoutHandler.hasMessages(timeoutMessage)){
			timeoutHandler.removeMessages(timeoutMessage);
		}
		if (EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	/**
	 * Restores the send button the keyboard listener may have hidden.
	 */
	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard();
		if (sendButton != null){
			sendButton.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Delivered on the main thread. The event's key is resolved to localized text, which is both
	 * shown and kept as issueType, so the localized string is what gets sent.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRecvEventMessage(ChooseTypeFragment.ChooseTypeEvent event){
		String type = ResourceUtils.getString(event.getTypeKey());
		if (ticketTypeView != null){
			ticketTypeView.setTextColor(ThemeColors.titleTextColor);
			ticketTypeView.setText(type);
		}
		issueType = type;

	}

	/**
	 * Handles request code 10 from the image add button. Each permission is matched with the grant
	 * at the same index, and a granted read permission opens the picker; write permission results
	 * are not acted on.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 10){
			if (permissions != null){
				for (int i = 0; i < permissions.length; i++){
					String permission = permissions[i];
					int result = grantResults[i];
					if (TextUtils.equals(permission, Manifest.permission.READ_MEDIA_IMAGES)){
						if (result == PackageManager.PERMISSION_GRANTED){
							openImagePicker();
						}
					}else if (TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE)){
						if (result == PackageManager.PERMISSION_GRANTED){
							openImagePicker();
						}
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger2.error("UI", "page="+getClass().getSimpleName());
		
	    
	}
	
	/**
	 * Uses the decor view's window token, so it works whichever field has focus.
	 */
	protected void hideKeyboard() {
		if (getActivity() == null){
			return;
		}
		InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		if (manager != null & manager.isActive())
			manager.hideSoftInputFromWindow(getActivity().getWindow()
					.getDecorView().getWindowToken(), 0);
	}

	public void setFinishOnExit(boolean finishOnExit) {
		this.finishOnExit = finishOnExit;
	}

	/**
	 * Main-looper handler used both for the timeout and to move result handling onto the main
	 * thread. On timeout, ticket mode goes straight to the thanks dialog. Other modes finish
	 * through handleUploadResult with no item, which also sets feedbackDone so a late upload
	 * result is ignored.
	 */
	private Handler timeoutHandler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == timeoutMessage) {
				Logger2.debug(TAG,"Feedback timeout!");
				if (AppConfig.supportTickets){
					showThanksDialog("");
				}else {
					handleUploadResult(null,"");
				}
			}
		}
	};
}
