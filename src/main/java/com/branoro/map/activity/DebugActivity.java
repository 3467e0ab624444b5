/*
 * Lists the subfolders of the app's www directory that contain an index.html. Tapping one opens it
 * as a web module under "debug". afterViews sets the title, adapter and click handler, then scans
 * the directory on the UI thread through handleData. If the www directory does not exist, the
 * adapter and empty layout are left as they were.
 */
package com.branoro.map.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branoro.common.config.URL;
import com.branoro.map.R;
import com.branoro.map.adapter.DebugListAdapter;
import com.branoro.map.helper.MapIntentBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.view_common_listview)
public class DebugActivity extends MdBaseActivity{

    @StringRes(R.string.debug)
    String debug;

    @ViewById
    ListView listView;
    
    @ViewById(R.id.empty_layout)
    View empty_layout;

    @Bean
    DebugListAdapter adapter;

    @AfterViews
    void afterViews() {
        getCustomActionBar().setTitle(debug);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               String item = (String)parent.getAdapter().getItem(position);
               if(item != null){
                   // The folder name, not a full path, is passed as the second argument alongside
                   // the fixed "debug" key.
                   Intent intent = MapIntentBuilder.buildModuleWeb("debug", item);
                   startActivity(intent);
               }
            }
        });
        handleData();
    }
    
    void handleData(){
        // Only direct children of this folder are checked. A folder counts only when index.html
        // sits directly inside it, so deeper pages are not listed.
        String path = URL.PACKAGEPATH + "/www";
        File file = new File(path);
        if(file.exists()){
            String[] files = file.list();
            List<String> dirs = new ArrayList<String>();
            // File.list returns null when the path cannot be read as a directory. That case falls
            // through to an empty list and the empty layout.
            if( files != null ){
                for(String name : files){
                    File child = new File(path, name);
                    if(child.isDirectory() && new File(path + "/" + name, "index.html").exists()){
                        dirs.add(name);
                    }
                }
            }
            adapter.setData(dirs);
            adapter.notifyDataSetChanged();
            if(adapter.getCount() <= 0){
                empty_layout.setVisibility(View.VISIBLE);
            }else{
                empty_layout.setVisibility(View.GONE);
            }
        }
    }
    
}
