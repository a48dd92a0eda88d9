/*
 * A base step page that reads an optional DataInfo from its arguments, applies the step theme and
 * prev/next bindings once its view exists, and chooses how the back action leaves the page.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

public class FragSpotifyBase extends FragEasyLinkBackBase {
	protected DataInfo dataInfo = null;
	protected boolean ready = false;


	private boolean fromEzlink = false;
	public boolean isFromEzlink(){
		return fromEzlink;
	}


	@Override
	public void onClickPrev() {
		super.onClickPrev();

		Log.d("FRAGSSS","isFromEzlink()="+isFromEzlink());

		// After the parent's handling, this pops the fragment back stack when fromEzlink is true
		// and otherwise finishes the whole activity.
		if(isFromEzlink()){
			getActivity().getSupportFragmentManager().popBackStack();
		} else {
			getActivity().finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// dataInfo stays null when there are no arguments or no "data_info" key.
		Bundle bd = getArguments();
		if (bd != null) {
			if (bd.containsKey("data_info")) {
				this.dataInfo = (DataInfo)bd.getSerializable("data_info");
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		applyStepTheme(view);
		bindSlots4StepPrevNext(view);
	}
}
