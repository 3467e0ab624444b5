/*
 * Subclass of FoundFragment that injects the application and two beans in onCreate, supplies the
 * fragment_found layout, and binds the title, the pull-to-refresh scroll view and the news_layout
 * click before calling afterView. It has no background or UI-thread wrappers; builder() creates
 * instances with their arguments.
 */
package com.branoro.map.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.branoro.MapApplication_;
import com.branoro.bean.AppBean_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.map.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of FoundFragment: beans, views and the click. Create it through builder().
 */
public final class FoundFragment_
    extends FoundFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this fragment's view-changed listener until onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers the listener on whichever notifier is current, so this one is installed
        // first and the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when FoundFragment's onCreateView returns null.
            contentView_ = inflater.inflate(R.layout.fragment_found, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Lookups after this return null until onCreateView runs again.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = MapApplication_.getInstance();
        applicationBean = ApplicationBean_.getInstance_(getActivity());
        appBean = AppBean_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged once the view from onCreateView is in place.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FoundFragment_.FragmentBuilder_ builder() {
        return new FoundFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        common_title_tv = ((TextView) hasViews.findViewById(R.id.common_title_tv));
        scroll_view = ((PullToRefreshScrollView) hasViews.findViewById(R.id.scroll_view));
        {
            // Layouts without news_layout simply get no click handler.
            View view = hasViews.findViewById(R.id.news_layout);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FoundFragment_.this.clickFound();
                    }
                });
            }
        }
        // Runs after every view field is set and the click is wired.
        afterView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FoundFragment_.FragmentBuilder_, FoundFragment>
    {


        @Override
        public FoundFragment build() {
            // The arguments Bundle from the builder becomes this fragment's arguments before it is
            // returned.
            FoundFragment_ fragment_ = new FoundFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
