/*
 * Subclass of MeFragment that injects the application and the application bean in onCreate,
 * supplies the fragment_me layout, and binds the profile views and the click handlers of six rows
 * (myinfo, myfollow, mymessage, mytheme, feedback and setting) before calling afterView. Instances
 * come from builder(), which sets the fragment's arguments.
 */
package com.branoro.map.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.MapApplication_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.map.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of MeFragment: beans, views and the clicks of its rows. Create it through
 * builder().
 */
public final class MeFragment_
    extends MeFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the listener registration made in init_ and fires it from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier before init_ is what makes the registration target this
        // fragment; restoring the previous one afterwards keeps the swap local to onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Beans are injected before MeFragment's onCreate so it can use them.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            // There is no root view yet, or none any more, so nothing can be found.
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to fragment_me only when MeFragment's onCreateView returns null.
            contentView_ = inflater.inflate(R.layout.fragment_me, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Lets findViewById return null once the view is destroyed, so stale views are not
        // reached.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = MapApplication_.getInstance();
        applicationBean = ApplicationBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here, after super.onViewCreated, so the views come from the root already
        // returned by onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MeFragment_.FragmentBuilder_ builder() {
        return new MeFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these stays null if fragment_me lacks the id; the click wiring below skips
        // missing views.
        icon = ((ImageView) hasViews.findViewById(R.id.icon));
        name = ((TextView) hasViews.findViewById(R.id.name));
        number = ((TextView) hasViews.findViewById(R.id.number));
        title = ((TextView) hasViews.findViewById(R.id.common_title_tv));
        // feedbacklayout is kept as a field and is also reused below as the feedback click target,
        // which avoids a second lookup.
        feedbacklayout = ((RelativeLayout) hasViews.findViewById(R.id.feedback));
        {
            View view = hasViews.findViewById(R.id.myinfo);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MeFragment_.this.myInfo();
                    }
                });
            }
        }
        {
            // The myfollow row calls myHome, not a method of its own name.
            View view = hasViews.findViewById(R.id.myfollow);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MeFragment_.this.myHome();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.mymessage);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MeFragment_.this.message();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.mytheme);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MeFragment_.this.theme();
                    }
                });
            }
        }
        {
            // Uses the field just bound rather than looking up R.id.feedback again.
            View view = feedbacklayout;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MeFragment_.this.feedback();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.setting);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MeFragment_.this.setting();
                    }
                });
            }
        }
        // Runs last, after every field and listener is in place.
        afterView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MeFragment_.FragmentBuilder_, MeFragment>
    {


        @Override
        public MeFragment build() {
            // Carries the builder's arguments into the new fragment before it is returned.
            MeFragment_ fragment_ = new MeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
