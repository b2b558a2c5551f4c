/*
 * Shows a campaign image in a full-screen, borderless dialog and opens a link when the image is
 * tapped. The owner calls loadBanner before showing the dialog, because the image is applied once,
 * when the view is built, while the link is read on each tap. The close button dismisses the
 * dialog, and so does leaving the screen, since the dialog is dismissed on every pause.
 */
package com.galrelio.crosspromotion;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.gazeus.canasta.R;
import com.galrelio.base.ui.ButtonEffectHelper;

public class CrossPromotionBannerDialog extends DialogFragment {

    private ImageButton btnClose;
    private ImageView btnBanner;
    private Bitmap imageBitmap;
    private String clickURL;

    public CrossPromotionBannerDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Requesting no title has to happen before the dialog gets its content, which is why it
        // comes ahead of the inflate below.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.popup_crosspromotion, container);

        btnClose = (ImageButton) view.findViewById(R.id.crosspromotion_close);
        // Each view is wired only if the layout has its id, so a layout without a close button or
        // banner just skips that part.
        if (btnClose != null) {
            ButtonEffectHelper.addAlphaOnImageButtonPressed(btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
        }

        btnBanner = (ImageView) view.findViewById(R.id.crosspromotion_banner);
        if (btnBanner != null) {
            btnBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // If no app can handle the link, startActivity throws and the catch logs it,
                    // so the tap does nothing.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickURL)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The bitmap is only set here, so a loadBanner call made after the view exists does
            // not change the image shown.
            if (imageBitmap != null) {
                btnBanner.setImageBitmap(imageBitmap);
            }
        }


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Both dimensions are set to fill the parent, so the transparent window covers the whole
        // screen around the banner.
        window.setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
    }

    @Override
    public void onPause() {
        Dialog dialog = getDialog();
        // getDialog can return null here, hence the check before dismissing.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onPause();
    }

    public void loadBanner(Bitmap imageBitmap, String clickURL) {
        this.imageBitmap = imageBitmap;
        this.clickURL = clickURL;
    }
}
