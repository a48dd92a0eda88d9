/*
 * Fragment shown at the end of a setup flow. It fills the title, subtitle, label and button texts
 * from localized strings, sets an optional background and wires two buttons. onCreateView runs
 * initView, bindSlots and initUtils in that order, because the listeners attach to buttons found
 * in initView. The next button pushes the option screen into the frame named by dataInfo. The
 * dashboard button leaves the flow in one of three ways, depending on the flag and the host
 * activity.
 */
package com.galsaza.view.pagesmsccontent.amazon.fabriq;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaOption;

import app.statusbar.StatusBarUtils;

import alarm.AlarmContextManager;

import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;

public class FragAmazonAlexaFabriqCompletion extends Fragment {
	private View rootView=null;
    private Resources resources=null;
    private RelativeLayout container = null;
    TextView titleText;
	TextView subtitleText;
	private TextView gotoText = null;
	private Button nextButton = null;
	private Button dashboardButton = null;
	
    /**
     * Selects the dashboard exit path; read through isFromEzlink.
     */
    private boolean fromEzlink = false;
    private Handler handler = new Handler();

    DataInfo dataInfo = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// The root view is kept across view re-creation, so the layout is inflated only on the
    	// first call. The setup steps below run every time and re-find the same views.
    	if(rootView == null)
    		rootView = inflater.inflate(R.layout.frag_amazon_alexa_fabriq_completion, null);
		
        initView();		
        bindSlots();
        initUtils();
        
        return rootView;
    }
    
    public void initView(){
       	resources = WAApplication.instance.getResources();

		container = (RelativeLayout) rootView.findViewById(R.id.rl_container);

		titleText = (TextView) rootView.findViewById(R.id.vtxt0);
		subtitleText = (TextView) rootView.findViewById(R.id.vtxt1);

		if(titleText != null) {
			titleText.setText(ResourceUtils.getString("CONGRATULATIONS"));
		}

		if (subtitleText != null) {
			subtitleText.setText(ResourceUtils.getString("Your speaker is ready!"));
		}

		// The background is applied only when the named drawable resolves to a positive id;
		// otherwise the layout's own background stays.
		int drawable_res_id = ResourceIds.getDrawableId("sourcemanage_alexa_bg");
		if (drawable_res_id > 0) {
			container.setBackgroundResource(drawable_res_id);
		}

		// Bind gotoText data
		gotoText = (TextView) rootView.findViewById(R.id.tv_goto);
		// The label is upper-cased and ends with a space.
		gotoText.setText(ResourceUtils.getString("Go to:").toUpperCase() + " ");

		// Bind nextButton data
		nextButton = (Button) rootView.findViewById(R.id.vbtn1);
		nextButton.setText(ResourceUtils.getString("alexa_Next"));

		// Bind dashboardButton data
		dashboardButton = (Button) rootView.findViewById(R.id.vbtn2);
		dashboardButton.setText(ResourceUtils.getString("DASHBOARD"));
    }
    
    public void bindSlots(){
        nextButton.setOnClickListener(new View.OnClickListener() {
         	@Override
         	public void onClick(View view) {
         		FragAmazonAlexaOption F3 = new FragAmazonAlexaOption();
                // dataInfo must be assigned before this tap, since its frameId names the container
                // the option fragment is added into.
                FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, F3, false);
         	}
         });
        if (dashboardButton != null) {
			dashboardButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// From the easy-link flow, the activity finishes and then the alarm context is
					// refreshed. Inside MusicContentPagersActivity, the no-device page is shown
					// instead of finishing. Any other host just finishes.
					if (getActivity() != null) {
						if (isFromEzlink()) {
							getActivity().finish();
							AlarmContextManager.getInstance().refresh();
						} else if (getActivity() instanceof MusicContentPagersActivity) {
							((MusicContentPagersActivity)getActivity()).showNoDevicePage(true);
						} else {
							getActivity().finish();
						}
					}
				}
			});
		}
    }

    public void initUtils(){
    	StatusBarUtils.setStatusBarPadding(rootView, true);
    	updateTheme();
    }
    
    public boolean isFromEzlink() {
		return fromEzlink;
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void updateTheme() {

	}
	
}
