/*
 * Extends VCardInfoActivity, a screen showing a parsed address-book entry. Before the parent's
 * onCreate it reads the entry from the VCard serializable extra. Once the layout is set it binds
 * the name, phone, email, organization and job fields plus a save button, then runs afterViews.
 * The builder's vcardInfo method writes the entry under the same key that injectExtras_ reads, and
 * setIntent reads it again.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.google.zxing.client.result.MideaAddressBookParsedResult;
import com.branoro.map.R;

import java.io.Serializable;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VCardInfoActivity_
    extends VCardInfoActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Key shared by the builder's vcardInfo method and injectExtras_.
     */
    public final static String VCARD_INFO_EXTRA = "VCard";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_vcard_info);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Only extras are injected here, so the entry is already in vcardInfo when the parent's
        // onCreate runs.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static VCardInfoActivity_.IntentBuilder_ intent(Context context) {
        return new VCardInfoActivity_.IntentBuilder_(context);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(VCARD_INFO_EXTRA)) {
                // The cast throws ClassCastException if the extra holds another Serializable type;
                // a missing key leaves vcardInfo unchanged.
                this.vcardInfo = ((MideaAddressBookParsedResult) extras_.getSerializable(VCARD_INFO_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        nameView = ((TextView) hasViews.findViewById(R.id.vcard_name));
        // The mobile id feeds phoneView and the phone id feeds workPhoneView; keep this pairing
        // when editing the layout.
        phoneView = ((TextView) hasViews.findViewById(R.id.mobile));
        workPhoneView = ((TextView) hasViews.findViewById(R.id.phone));
        emailView = ((TextView) hasViews.findViewById(R.id.email));
        orgView = ((TextView) hasViews.findViewById(R.id.organization));
        jobPositionView = ((TextView) hasViews.findViewById(R.id.job_position));
        saveView = hasViews.findViewById(R.id.save);
        // The save listener is attached only when the layout has a save view.
        if (saveView!= null) {
            saveView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    VCardInfoActivity_.this.clickSave();
                }

            }
            );
        }
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<VCardInfoActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, VCardInfoActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // A non-Activity context starts the screen without requestCode, so no result is
            // returned.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }


        public VCardInfoActivity_.IntentBuilder_ vcardInfo(MideaAddressBookParsedResult vcardInfo) {
            // Stored as a Serializable extra, so the entry's class must be serializable for the
            // intent to carry it.
            return super.extra(VCARD_INFO_EXTRA, ((Serializable) vcardInfo));
        }
    }

}
