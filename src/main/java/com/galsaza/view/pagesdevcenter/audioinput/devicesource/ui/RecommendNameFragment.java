/*
 * Shows a screen for naming an audio input: a text field prefilled with the item's recommended
 * name, and a list of suggested names from AudioInputHelper.getAudioSources. Tapping a suggestion
 * copies it into the field and moves the checkmark to that row. The title bar's right action saves
 * the field's text through AudioInputHelper.renameDevice and then leaves the screen. get and go
 * both set the item and device fields that onInitView and saveName read, so the fragment must come
 * from one of them before its view is built.
 */
package com.galsaza.view.pagesdevcenter.audioinput.devicesource.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.KeyboardUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zentalia.wiimu.common.app.XFragment;
import com.zentalia.wiimu.common.utils.RecyclerViewHelper;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.zentalia.wiimu.common.widget.titlebar.TitleBar;
import com.galsaza.AudioPro.R;
import com.galsaza.databinding.FragRecommendNameBinding;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.AudioInputItem;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import device.audioinput.AudioInputHelper;
import callback.ResultCallback;
import config.ThemeColors;
import app.resources3.ResourceUtils;

public class RecommendNameFragment extends XFragment<FragRecommendNameBinding> {
    AudioInputItem mMenuItem;

    /**
     * Keeps one selected name; only rows whose text equals it show the checkmark.
     */
    static class RecommendNameAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        private String selectedName;

        public RecommendNameAdapter(String selectedName) {
            super(R.layout.item_recommended_name);
            this.selectedName = selectedName;
        }

        protected void bindItem(BaseViewHolder helper, String item) {
            helper.setText(R.id.recommendedName, item);
            helper.setVisible(R.id.recommendedChoose, isSelected(item));
            helper.setVisible(R.id.divider, !isLast(item));
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            bindItem(helper, item);
        }

        private boolean isLast(String item) {
            // A row is last when its position equals the item count minus one; only that row hides
            // its divider.
            return getItemPosition(item) == getItemCount() - 1;
        }

        private boolean isSelected(String item) {
            // TextUtils.equals tolerates null, so a null selected name marks no non-null row.
            return TextUtils.equals(selectedName, item);
        }

        public void setSelectedName(String selectedName) {
            this.selectedName = selectedName;
        }
    }

    DeviceItem mDeviceItem;
    private RecommendNameAdapter mAdapter;

    private void bindNavigation(FragRecommendNameBinding binding) {
        // The right action, labelled with the default source name, acts as the save button.
        initTitleBar(AudioInputHelper.AudioInputStrings.sourceNameLabel).setTitleColor(Color.WHITE)
                .setBackListener(view -> doBackClick())
                                    .newAction(AudioInputHelper.AudioInputStrings.defaultSourceName, TitleBar.APosition.RIGHT)
                                    .setTextColor(Color.parseColor("#50E0C0")).setTextSize(16)
                                    .setOnClickListener(v -> {
                                        // The keyboard is hidden before saving so it is closed
                                        // when the screen navigates back.
                                        KeyboardUtils.hideSoftInput(binding.customNameInput);
                                        saveName(binding.customNameInput.getText().toString());
                                    }).apply();
    }

    private void bindRv(FragRecommendNameBinding b) {
        setRVBackground(b);
        // mAdapter is assigned here before data is added, because the click listener reads the
        // field rather than its own adapter argument.
        RecyclerViewHelper.setAdapter(b.rv, mAdapter = createAdapter(b));
        mAdapter.addData(AudioInputHelper.getAudioSources());
    }

    private RecommendNameAdapter createAdapter(FragRecommendNameBinding b) {
        // The initial selection is the recommended name, so the matching suggestion starts
        // checked.
        RecommendNameAdapter adapter = new RecommendNameAdapter(mMenuItem.getRecommendName());
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            String item = mAdapter.getItem(position);
            b.customNameInput.setText(item);
            mAdapter.setSelectedName(item);
            // A full refresh is used because both the previously and the newly selected rows
            // change their checkmark.
            mAdapter.notifyDataSetChanged();
        });
        return adapter;
    }

    private void doBackClick() {
        // The keyboard is hidden only when it is showing; navigation back happens in either case.
        if (KeyboardUtils.isSoftInputVisible(requireActivity())) {
            KeyboardUtils.hideSoftInput(getViewBinding().customNameInput);
        }
        ContainerActivity.goBack(this);
    }

    /**
     * get only builds and returns the fragment, while go builds the same fragment and starts it
     * inside ContainerActivity.
     */
    public static RecommendNameFragment get(AudioInputItem input, DeviceItem device) {
        RecommendNameFragment fragment = new RecommendNameFragment();
        fragment.mMenuItem = input;
        fragment.mDeviceItem = device;
        return fragment;
    }

    public static void go(Activity activity, AudioInputItem input, DeviceItem device) {
        RecommendNameFragment fragment = new RecommendNameFragment();
        fragment.mMenuItem = input;
        fragment.mDeviceItem = device;
        ContainerActivity.startFragment(activity, fragment);
    }

    private void saveName(String name) {
        // A blank name shows a toast and returns, so no rename is sent and the screen stays open.
        if (StringUtils.isBlank(name)) {
            showToast("Name is empty, Please input name");
            return;
        }
        // The rename is keyed by the item's plm type, not its plm value.
        AudioInputHelper.renameDevice(mDeviceItem, mMenuItem.getPlmType(), name, new ResultCallback<String>() {
            @Override
            public void onFailure(Throwable throwable) {
                RecommendNameFragment.this.showToast(throwable.getMessage());
            }

            @Override
            public void onSuccess(String msg) {
                onRenamed(msg);
            }

            public void onRenamed(String value) {
            }
        });
        // The screen is left right after the rename call, without waiting here for the callback
        // result.
        doBackClick();
    }

    private void setRVBackground(FragRecommendNameBinding binding) {
        // The list background is the named drawable tinted with the title text color at 8% alpha.
        binding.rv.setBackground(ResourceUtils.getDrawable("bg_ticket_item", ResourceUtils.withAlpha(0.08f, ThemeColors.titleTextColor)));
    }

    @Override
    public void onInitListener(FragRecommendNameBinding binding) {
        // The clear button empties the field, focuses it and opens the keyboard so the user can
        // type at once.
        binding.customDelete.setOnClickListener(v -> {
            binding.customNameInput.setText("");
            binding.customNameInput.requestFocus();
            KeyboardUtils.showSoftInput();
        });
    }

    @Override
    public void onInitView(FragRecommendNameBinding binding) {
        fullscreen();
        bindNavigation(binding);
        // bindRv reads mMenuItem, so the fragment must already carry its item at this point.
        bindRv(binding);
        binding.customNameTitle.setAlpha(0.55f);
        binding.recommendedNamesTitle.setAlpha(0.55f);
        binding.customNameTitle.setText(AudioInputHelper.AudioInputStrings.customNameLabel);
        binding.recommendedNamesTitle.setText(AudioInputHelper.AudioInputStrings.recommendedNameLabel);
        // The field is prefilled with the same recommended name the adapter marks as selected.
        binding.customNameInput.setText(mMenuItem.getRecommendName());
        binding.customNameInput.setHint(AudioInputHelper.AudioInputStrings.enterNameHint);
    }
}
