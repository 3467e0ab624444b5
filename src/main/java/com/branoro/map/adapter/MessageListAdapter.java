/*
 * Draws a conversation's messages with title, content and a date-plus-time stamp. An optional
 * check box on each row is checked when the message's id is in mids. Turning the boxes off clears
 * mids.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branoro.map.R;
import com.branoro.model.MessageInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

/**
 * 消息列表 适配器: the messages of one conversation; in edit mode each row shows its check box,
 * checked when its message id is selected.
 */
@EBean
public class MessageListAdapter extends MdBaseAdapter<MessageInfo> {

    @RootContext
    Context context;

    @SystemService
    LayoutInflater inflater;

    /**
     * False by default, so the check boxes stay hidden until setShowCheckBox(true) is called.
     */
    private boolean showCheckBox;
    /** Ids of the selected messages. */
    private final List<Integer> mids = new ArrayList<Integer>();

    /** Shows or hides the check boxes; hiding them ends the selection. */
    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
        if (!showCheckBox) {
            // Ids chosen while the boxes were shown are dropped, so turning the boxes on again
            // starts with none checked.
            mids.clear();
        }
    }

    public List<Integer> getMids() {
        // Returns the live list, not a copy. Changes made through it show at the next getView.
        return mids;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row keeps its old views, so the box visibility and checked state below
            // are set on every bind.
            convertView = inflater.inflate(R.layout.view_messagelist_item, parent, false);
        }
        MessageInfo item = getItem(position);
        CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
        checkbox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        // Checked means the message id is in mids, so a recycled row never keeps another message's
        // check.
        checkbox.setChecked(mids.contains(item.getMessage_id()));
        ((TextView) convertView.findViewById(R.id.title_tv)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.content_tv)).setText(item.getContent());
        ((TextView) convertView.findViewById(R.id.time_tv)).setText(item.getUpdateTime() == null ? ""
                : DateFormat.getDateFormat(context).format(item.getUpdateTime()) + " "
                + DateFormat.getTimeFormat(context).format(item.getUpdateTime()));
        return convertView;
    }
}
