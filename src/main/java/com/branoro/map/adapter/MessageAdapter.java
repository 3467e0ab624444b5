/*
 * Draws each conversation row. It starts from the message's title and the launcher icon, then
 * replaces the name and icon by message type using the module or service-subscription table. It
 * also counts unread messages through MessageDao. An SQLException is logged, and the row is still
 * drawn with what was found before the failure. formatTime shows the time of day for today's
 * messages and the date for older ones. The unread badge is capped at "99+" and hidden at zero.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.bean.ApplicationBean;
import com.branoro.common.config.URL;
import com.branoro.common.log.FxLog;
import com.branoro.database.MessageDao;
import com.branoro.database.ModuleDao;
import com.branoro.database.ServiceSubscribeDao;
import com.branoro.map.R;
import com.branoro.model.MessageInfo;
import com.branoro.model.ModuleInfo;
import com.branoro.model.ServiceSubscribeInfo;

import java.sql.SQLException;
import java.util.Date;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

/**
 * 消息会话 适配器: one row a conversation (the newest message of an application, of the system
 * messages or of a service account), with its unread count.
 */
@EBean
public class MessageAdapter extends MdBaseAdapter<MessageInfo> {

    @RootContext
    Context context;

    @SystemService
    LayoutInflater inflater;

    @Bean
    ApplicationBean applicationBean;
    @Bean
    MessageDao messageDao;
    @Bean
    ModuleDao moduleDao;
    @Bean
    ServiceSubscribeDao serviceSubscribeDao;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_message_list_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon_iv);
        TextView title = (TextView) convertView.findViewById(R.id.title_tv);
        TextView content = (TextView) convertView.findViewById(R.id.content_tv);
        TextView time = (TextView) convertView.findViewById(R.id.time_tv);
        TextView count = (TextView) convertView.findViewById(R.id.count_tv);

        MessageInfo item = getItem(position);
        String name = item.getTitle();
        // Stays 0 for a type that matches none of the three branches.
        long unread = 0;
        // Reset first because a recycled row may still show another conversation's icon. A found
        // module or service replaces it.
        icon.setImageResource(R.drawable.ic_launcher);
        try {
            // Compares the enum constant's string with the stored type string. A null type matches
            // no branch and keeps the title, default icon and zero unread.
            if (MessageDao.MessageType.APP.toString().equals(item.getType())) {
                // If no module has this identifier, the row keeps the message title and default
                // icon, but unread is still counted.
                ModuleInfo module = moduleDao.queryForIdentifier(item.getIdentifier());
                if (module != null) {
                    name = module.getName();
                    applicationBean.loadUrlImage(icon, URL.getDownloadUrl(module.getIcon()), R.drawable.ic_launcher);
                }
                unread = messageDao.queryUnreadForApp(item.getIdentifier());
            } else if (MessageDao.MessageType.SER_NO.toString().equals(item.getType())) {
                ServiceSubscribeInfo service = serviceSubscribeDao.queryForSid(item.getIdentifier());
                if (service != null) {
                    name = service.getServiceName();
                    applicationBean.loadUrlImage(icon, URL.getDownloadUrl(service.getIcon()), R.drawable.ic_launcher);
                }
                unread = messageDao.queryUnreadForSer(item.getIdentifier());
            } else if (MessageDao.MessageType.SYS.toString().equals(item.getType())) {
                name = context.getString(R.string.messages_system_notice);
                // System messages are counted in memory by scanning every system message, where
                // the other two types ask MessageDao for the count.
                for (MessageInfo m : messageDao.queryForSys()) {
                    if (!m.isRead()) {
                        unread++;
                    }
                }
            }
        } catch (SQLException e) {
            // After a failure the row shows the values set so far. For example, if the module is
            // found but the unread query throws, the row shows the module name with a hidden count
            // of 0.
            FxLog.e(e.getMessage());
        }
        title.setText(name);
        // An empty content falls back to the message title.
        content.setText(TextUtils.isEmpty(item.getContent()) ? item.getTitle() : item.getContent());
        time.setText(formatTime(item.getUpdateTime()));
        // For example, 150 unread shows "99+" and 7 shows "7".
        count.setText(unread > 99 ? "99+" : String.valueOf(unread));
        count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /** Today's messages show the time of day, older ones the date. */
    private CharSequence formatTime(Date date) {
        // A missing update time shows as an empty string.
        if (date == null) {
            return "";
        }
        if (DateUtils.isToday(date.getTime())) {
            return DateFormat.getTimeFormat(context).format(date);
        }
        return DateFormat.getDateFormat(context).format(date);
    }
}
