/*
 * Shows a full-screen paywall dialog built from a PayWallInfo carried in the arguments bundle,
 * with a listener kept in a field. openDialog stores the info and listener and shows the fragment;
 * onCreate picks the full-screen style, onCreateView reads the info and fills either the
 * material-library layout or the normal one, and onActivityCreated sizes the window and colors the
 * system bars. Click handlers are attached only after the info has been read, and onClick sends
 * each click to the listener, to a payment activity or to FeatureDialog.
 */
package com.obnevio.paywall.dialog;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.evernote.paymentNew.MultiTabPaymentActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.TextHighlightUtil;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.DisplayUtil;
import com.obnevio.paywall.model.FeatureInfo;
import com.obnevio.paywall.model.PayWallInfo;
import pack.PackType;
import payment.PaymentStrategy;
import glide.roundcorner.RoundCornerTransform;

public class PayWallDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreateView; when it is null the dialog dismisses itself before
     * any click handler is attached, so onClick can rely on it.
     */
    private PayWallInfo payWallInfo;
    /**
     * Held only in this field, not in the arguments, so every use in onClick checks it for null
     * first.
     */
    private PayWallActionListener listener;

    private TextView detailButton;
    private View upgradeButton;
    private TextView materialTitleView;
    private TextView specText;
    private TextView sizeText;
    private TextView protocolText;
    private TextView evercoinText;
    private View basicGroup;
    private ImageView actionLogo;
    private View rootView;

    /**
     * Selects between the two layouts in onCreateView and decides in onClick whether the upgrade
     * button launches the payment screen itself.
     */
    private boolean isMaterialLibrary() {
        return payWallInfo.getChannel() == PayWallInfo.PayChannel.PEANUT_MATERIAL_LIBRARY;
    }

    public interface PayWallActionListener {
        void onClose();

        void onUpgrade(DialogFragment dialog);

        void onUseEvercoin();

        void onProtocolClick(View view);

        void onDetailClick();
    }

    /**
     * The info travels in the arguments bundle under extra_paywall_info, which onCreateView reads
     * back; the listener is assigned before show so it is in place when the first click can
     * arrive.
     */
    public static PayWallDialogFragment openDialog(FragmentManager fragmentManager, PayWallInfo info, PayWallActionListener listener) {
        PayWallDialogFragment fragment = new PayWallDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_paywall_info", info);
        fragment.setArguments(bundle);
        fragment.listener = listener;
        fragment.show(fragmentManager, "PayWallDialogFragment");
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the dialog exists, so its window can be stretched to fill the screen both
        // ways.
        final Window mWindow = getDialog().getWindow();
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(params);
        //设置navigationBarColor=black;
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Without this flag the window does not draw the bar backgrounds, so the two bar colors
        // set below would not take effect.
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int color = getResources().getColor(R.color.white);
        mWindow.setNavigationBarColor(0xFF000000);
        mWindow.setStatusBarColor(color);
        // Asks for dark status bar icons, which keeps them readable on the white status bar color
        // set above.
        mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created, which is why it sits in onCreate and not in
        // onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.fullscreen_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_paywall, container);
        Bundle bundle = getArguments();
        // A missing bundle leaves payWallInfo null, so the check below returns the bare layout
        // without attaching any click handler.
        if (bundle == null) {
            dismissAllowingStateLoss();
        } else {
            payWallInfo = bundle.getParcelable("extra_paywall_info");
        }
        if (payWallInfo == null) {
            dismissAllowingStateLoss();
            return rootView;
        } else {
            Group normalGroup = rootView.findViewById(R.id.group_normal);
            Group materialGroup = rootView.findViewById(R.id.group_material);

            detailButton = rootView.findViewById(R.id.tv_know_vip_detail);
            upgradeButton = rootView.findViewById(R.id.action_upgrade);
            actionLogo = rootView.findViewById(R.id.iv_action_logo);
            TextView actionTitle = rootView.findViewById(R.id.tv_action_title);
            TextView actionDesc = rootView.findViewById(R.id.tv_action_desc);
            protocolText = rootView.findViewById(R.id.tv_protocol);
            evercoinText = rootView.findViewById(R.id.tv_use_evercoin);
            basicGroup = rootView.findViewById(R.id.basic);

            // The material-library channel shows the material group with a preview image and its
            // size details; every other channel shows the normal group with a title and
            // description.
            if (isMaterialLibrary()) {
                materialGroup.setVisibility(View.VISIBLE);
                normalGroup.setVisibility(View.GONE);
                ImageView materialImage = rootView.findViewById(R.id.iv_material);
                materialTitleView = rootView.findViewById(R.id.tv_material_title);
                specText = rootView.findViewById(R.id.tv_spec);
                sizeText = rootView.findViewById(R.id.tv_size);

                actionLogo.setImageDrawable(ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_paywall_vip));
                materialTitleView.setText(payWallInfo.getTitle());
                // Hides the title row when the title is empty so it takes no space.
                if (TextHighlightUtil.isEmpty(payWallInfo.getTitle())) {
                    materialTitleView.setVisibility(View.GONE);
                } else {
                    materialTitleView.setVisibility(View.VISIBLE);
                }
                basicGroup.setVisibility(View.GONE);
                specText.setText(getString(R.string.pay_wall_dialog_material_basic_info_picture_size, payWallInfo.getSpecSize()));
                sizeText.setText(getString(R.string.pay_wall_dialog_material_basic_info_file_size, payWallInfo.getFileSize()));

                PayWallInfo info = payWallInfo;
                // A ratio of 0 keeps the image view's layout size; otherwise width is the screen
                // width less 12 dp on each side and height is width times the ratio, so a
                // 1080-pixel screen with a 72-pixel margin gives width 1008, and a ratio of 0.5
                // gives height 504.
                if (info.getImageRation() != 0) {
                    float margin = 12 * 2;
                    float width = NetworkUtils.getScreenWidth() - DisplayUtil.dpToPx(requireContext(), margin);
                    ViewGroup.LayoutParams params = materialImage.getLayoutParams();
                    params.width = (int) width;
                    params.height = (int) (info.getImageRation() * width);
                    materialImage.setLayoutParams(params);
                }
                // The same 4 dp radius is passed for all four corners of the loaded thumbnail.
                float t = DisplayUtil.dpToPx(requireContext(), 4);
                Glide.with(materialImage).load(payWallInfo.getThumbUrl()).transform(new RoundCornerTransform(t, t, t, t)).into(materialImage);
            } else {
                materialGroup.setVisibility(View.GONE);
                normalGroup.setVisibility(View.VISIBLE);
                // A null channel dismisses the dialog and returns before the shared views below are bound.
                if (payWallInfo.getChannel() == null) {
                    dismissAllowingStateLoss();
                    return rootView;
                } else {
                    ImageView logoView = rootView.findViewById(R.id.iv_paywall_logo);
                    TextView titleView = rootView.findViewById(R.id.tv_title);
                    TextView descView = rootView.findViewById(R.id.tv_desc);
                    // Only UPGRADE_ACCOUNT_TEMPLATE changes the action logo and button color and
                    // hides the detail button; other channels keep the layout's defaults.
                    switch (payWallInfo.getChannel()) {
                        case UPGRADE_ACCOUNT_TEMPLATE:
                            actionLogo.setImageDrawable(ContextCompat.getDrawable(rootView.getContext(), R.drawable.ic_paywall_upgrade));
                            upgradeButton.setBackgroundColor(Color.parseColor("#00B548"));
                            detailButton.setVisibility(View.GONE);
                            break;
                    }
                    titleView.setText(payWallInfo.getTitle());
                    descView.setText(payWallInfo.getDesc());
                }
            }
            actionTitle.setText(payWallInfo.getBtnTitle());
            actionDesc.setText(payWallInfo.getBtnDesc());
            // Each optional line is shown only when its text is non-empty, so an empty value keeps
            // the layout's own visibility.
            if (!TextUtils.isEmpty(payWallInfo.getPriceSpannable())) {
                evercoinText.setVisibility(View.VISIBLE);
                evercoinText.setText(payWallInfo.getPriceSpannable());
            }
            if (!TextUtils.isEmpty(payWallInfo.getProtocolSpannable())) {
                protocolText.setVisibility(View.VISIBLE);
                protocolText.setText(payWallInfo.getProtocolSpannable());
            }
            // Runs after the spannable protocol, so when both are set the plain protocol text is
            // the one shown.
            if (!TextUtils.isEmpty(payWallInfo.getProtocol())) {
                protocolText.setVisibility(View.VISIBLE);
                protocolText.setText(payWallInfo.getProtocol());
            }
            // When evercoin use is on, the message built here replaces any price spannable set
            // above; the channel is never null at this point, because the null case returned
            // earlier.
            if (payWallInfo.useEverCoin()) {
                evercoinText.setVisibility(View.VISIBLE);
                if (isMaterialLibrary()) {
                    evercoinText.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.yxcommon_day_ff333333_1));
                    TextPaint tp = evercoinText.getPaint();
                    tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    tp.setAntiAlias(true);
                }
                String priceStr = getString(R.string.pay_wall_dialog_evercoin, payWallInfo.getPrice());
                String typeStr = "";
                // Channels not listed leave the item type as an empty string in the message.
                switch (payWallInfo.getChannel()) {
                    case PEANUT_FONT:
                        typeStr = getString(R.string.pay_wall_dialog_material_font);
                        break;
                    case UPGRADE_ACCOUNT_TEMPLATE:
                    case PEANUT_MOULD:
                        typeStr = getString(R.string.pay_wall_dialog_material_template);
                        break;
                    case PEANUT_MATERIAL_LIBRARY:
                        typeStr = getString(R.string.pay_wall_dialog_material_image);
                        break;
                }
                String message = getString(R.string.pay_wall_dialog_unlock_by_evercoin, priceStr, typeStr);
                // The price part of the message is colored: if priceStr is 5 characters long and
                // starts at index 3, the span covers indices 3 to 8.
                int beginIndex = message.indexOf(priceStr);
                SpannableString spannableString = new SpannableString(message);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#DA8100")), beginIndex, priceStr.length() + beginIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                evercoinText.setText(spannableString);
            }
            // The detail button keeps its layout text unless a non-empty detail is supplied.
            if (!TextUtils.isEmpty(payWallInfo.getDetail())) {
                detailButton.setText(payWallInfo.getDetail());
            }
        }

        // Reached only when payWallInfo is non-null, so every handler below can read it.
        detailButton.setOnClickListener(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        rootView.findViewById(R.id.tv_complete).setOnClickListener(this);
        protocolText.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        evercoinText.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(@NonNull View view) {
        int id = view.getId();
        // Both the close icon and the complete text notify the listener first and then dismiss.
        if (id == R.id.iv_close || id == R.id.tv_complete) {
            if (listener != null)
                listener.onClose();
            dismissAllowingStateLoss();
        } else if (id == R.id.tv_use_evercoin) {
            if (listener != null)
                listener.onUseEvercoin();
            dismissAllowingStateLoss();
        } else if (id == R.id.action_upgrade) {
            // For channels other than the material library the payment screen opens with two
            // strategies, resource pack first and super VIP second, both using the same channel
            // offer code; this branch does not dismiss, and onUpgrade receives the fragment so the
            // listener can decide.
            if (!isMaterialLibrary()) {
                FragmentActivity activity = getActivity();
                PaymentStrategy[] strategies = new PaymentStrategy[2];
                PaymentStrategy.PaymentStrategyBuilder resPackBuilder = new PaymentStrategy.PaymentStrategyBuilder();
                resPackBuilder.setPackType(PackType.RES_PACK);
                resPackBuilder.setOfferCode(payWallInfo.getChannelOfferCode());
                strategies[0] = resPackBuilder.build();
                PaymentStrategy.PaymentStrategyBuilder superVipBuilder = new PaymentStrategy.PaymentStrategyBuilder();
                superVipBuilder.setPackType(PackType.SUPER_VIP);
                superVipBuilder.setOfferCode(payWallInfo.getChannelOfferCode());
                strategies[1] = superVipBuilder.build();
                MultiTabPaymentActivity.start(activity, strategies);
            }
            if (listener != null)
                listener.onUpgrade(this);
        } else if (id == R.id.tv_protocol) {
            if (listener != null)
                listener.onProtocolClick(view);
        } else if (id == R.id.tv_know_vip_detail) {
            // Opens the feature list for the PEANUT channel in this fragment's child manager,
            // leaving the paywall open underneath.
            FeatureDialog.showForChannel(getChildFragmentManager(), FeatureInfo.FeatureChannel.PEANUT);
            if (listener != null)
                listener.onDetailClick();
        }
    }
}
