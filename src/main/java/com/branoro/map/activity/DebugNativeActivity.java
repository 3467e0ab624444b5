/*
 * Lists the package names of plugins installed through DroidPlugin's PluginManager. Tapping one
 * opens ModuleNativeActivity with that package name as its identifier. afterViews sets the title
 * with a bottom line, attaches the adapter and click handler, then fills the list synchronously
 * through handleData. A RemoteException from the plugin manager is only printed, so the list stays
 * empty and the empty layout shows.
 */
package com.branoro.map.activity;

import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branoro.map.R;
import com.branoro.map.adapter.DebugListAdapter;
import com.morgoo.droidplugin.pm.PluginManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.view_common_listview)
public class DebugNativeActivity extends MdBaseActivity{

    @StringRes(R.string.debug_native)
    String debug_native;

    @ViewById
    ListView listView;
    
    @ViewById
    View empty_layout;

    @Bean
    DebugListAdapter adapter;

    @AfterViews
    void afterViews() {
        getCustomActionBar().setTitle(debug_native);
        getCustomActionBar().showBottomLine(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               String item = (String)parent.getAdapter().getItem(position);
               if(item != null){
                   // The generated ModuleNativeActivity_ builder carries the package name across
                   // as the identifier extra.
                   ModuleNativeActivity_.intent(activity).identifier(item).start();
               }
            }
        });
        handleData();
    }
    
    void handleData(){
        List<String> lists = new ArrayList<String>();
        
        try {
            List<PackageInfo> packageInfos = PluginManager.getInstance().getInstalledPackages(0);
            Iterator<PackageInfo> iterator = packageInfos.iterator();
            while (iterator.hasNext()) {
                PackageInfo item = iterator.next();
                // Names are added in the order the plugin manager returns them, with no filtering
                // or de-duplication.
                lists.add(item.packageName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Reached after both success and a caught RemoteException, so the adapter always receives
        // a list, possibly an empty one.
        adapter.setData(lists);
        adapter.notifyDataSetChanged();
        if(adapter.getCount() <= 0){
            empty_layout.setVisibility(View.VISIBLE);
        }else{
            empty_layout.setVisibility(View.GONE);
        }
    }
}
