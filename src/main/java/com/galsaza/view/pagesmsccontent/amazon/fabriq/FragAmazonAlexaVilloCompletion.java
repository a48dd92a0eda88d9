/*
 * Completion screen with a single dashboard button. It fills the localized title, subtitle and
 * label texts, decodes and shows a fixed image, and finishes the host activity when the button is
 * tapped. onCreateView runs initView, bindSlots and initUtils in that order, because the listener
 * attaches to the button found in initView.
 */
package com.galsaza.view.pagesmsccontent.amazon.fabriq;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BitmapUtils;

import app.statusbar.StatusBarUtils;

import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;

public class FragAmazonAlexaVilloCompletion extends Fragment {
	private View rootView=null;
    private Resources resources=null;
    private TextView titleText;
	private TextView subtitleText;
	private TextView gotoText = null;
	private Button dashboardButton = null;
    private ImageView villoImage = null;
	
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
    	// Inflated only on the first call; later calls reuse the same root and repeat the setup on
    	// it.
    	if(rootView == null)
    		rootView = inflater.inflate(R.layout.frag_amazon_alexa_villo_completion, null);
		
        initView();		
        bindSlots();
        initUtils();
        
        return rootView;
    }
    
    public void initView(){
       	resources = WAApplication.instance.getResources();
       	
       	titleText = (TextView) rootView.findViewById(R.id.vtxt0);
		if(titleText != null){
			titleText.setText(ResourceUtils.getString("CONGRATULATIONS"));
		}
		subtitleText = (TextView) rootView.findViewById(R.id.vtxt1);
		if (subtitleText != null) {
		    subtitleText.setText(ResourceUtils.getString("Your speaker is ready!"));
		}

		gotoText = (TextView) rootView.findViewById(R.id.tv_goto);
		// The label text goes through formatLabel rather than being upper-cased here.
		gotoText.setText(ResourceUtils.formatLabel(ResourceUtils.getString("Go to:")));
		
		dashboardButton = (Button) rootView.findViewById(R.id.vbtn2);
		if (dashboardButton != null) {
			dashboardButton.setText(ResourceUtils.getString("DASHBOARD"));
		}

		villoImage = (ImageView) rootView.findViewById(R.id.vimg);
		// The image is decoded from the drawable id and set only when decoding yields a bitmap;
		// otherwise the view keeps what the layout defines.
		Bitmap bitmap = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceIds.getDrawableId("sourcemanage_alexa_006"));
		if (bitmap != null) {
			villoImage.setImageBitmap(bitmap);
		}
    }
    
    public void bindSlots(){
        if (dashboardButton != null) {
			dashboardButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The host activity is finished only while the fragment is still attached to
					// one.
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			});
		}
    }
    
    public void initUtils(){
    	StatusBarUtils.setStatusBarPadding(rootView, true);
    	updateTheme();
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    private void updateTheme() {

	}
	
}
