/*
 * Shows a drawable full screen in a zoomable PhotoView and closes on any tap. setPreviewDrawable
 * must be called before the view is created, because initUtils reads the drawable once. A null
 * drawable leaves the view empty.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.github.chrisbanes.photoview.PhotoView
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesdevcenter.FragDevCenterBase
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import app.setup.ViewAdapter

/**
 * 调音结果预览界面
 */
class FragResultPreview : FragDevCenterBase(), ViewAdapter {
    private var previewDrawable: Drawable? = null
    private var photoView: PhotoView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_room_correction_result_preview, null)
        }
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    override fun getAdaptRootView(): View? {
        return rootView?.findViewById(R.id.contentContainer)
    }

    fun setPreviewDrawable(drawable: Drawable?) {
        previewDrawable = drawable
    }

    override fun initView() {
        super.initView()
        photoView = rootView?.findViewById(R.id.photo_view)
        // A software layer renders this view without hardware acceleration.
        photoView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // CENTER shows the image at its own size, centered and cropped when larger than the view.
        photoView?.scaleType = ImageView.ScaleType.CENTER
    }

    override fun bindSlots() {
        super.bindSlots()
        photoView?.setOnClickListener {
            // 1.关闭当前界面
            FragmentNavigator.popTopFragment(activity)
        }
    }

    override fun initUtils() {
        super.initUtils()
        // This applies the drawable only when one was set, so a null drawable leaves the layout's
        // content as it is.
        previewDrawable?.let { photoView?.setImageDrawable(it) }
    }
}
