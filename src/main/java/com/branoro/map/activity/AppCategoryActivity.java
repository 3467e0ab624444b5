/*
 * Shows the module categories held in the local category store as a list. Tapping a category opens
 * its module list, and the title search opens module search. afterViews wires the adapter and
 * click handler, then calls updateData, which queries on a background thread and hands the result
 * to refreshView on the UI thread. The same reload runs when a module-change event arrives.
 */
package com.branoro.map.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branoro.bean.ApplicationBean;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.database.CategoryDao;
import com.branoro.map.R;
import com.branoro.map.adapter.CategoryAdapter;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.model.CategoryInfo;

import java.util.Collection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_app_category)
public class AppCategoryActivity extends MdBaseActivity{

	@StringRes(R.string.appstore)
	String appstore;
	
	@ViewById(R.id.listView)
	ListView listView;
	
	@ViewById(R.id.empty_layout)
	View empty_layout; 
	
	@Bean
	CategoryAdapter adapter;
	
	@Bean
	ApplicationBean applicationBean;
	
	@Bean
	CategoryDao categoryDao;
	
	@AfterViews
	void afterViews() {
		getCustomActionBar().setTitle(appstore);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CategoryInfo item = (CategoryInfo) parent.getAdapter().getItem(position);
				if(item != null){
					Intent intent = MapIntentBuilder.buildModuleList(item);
					startActivity(intent);
				}
			}
		});
		updateData();
	}
	
	@Background
	void updateData(){
	    // If the query throws, this stays null, and the finally block still calls refreshView with
	    // it so the screen is refreshed on failure too.
	    Collection<CategoryInfo> lists = null;
	    try{
	        lists = categoryDao.queryWithModule();
        }catch(Exception e){
            FxLog.e(e.getMessage());
        }finally{
            refreshView(lists);
        }
	}
	
	@UiThread
	void refreshView(Collection<CategoryInfo> lists){
		adapter.setData(lists);
		adapter.notifyDataSetChanged();
		// The count is read after setData, so the empty layout follows the rows the adapter
		// actually holds after this load.
		if(adapter.getCount() <= 0){
			empty_layout.setVisibility(View.VISIBLE);
		}else{
			empty_layout.setVisibility(View.GONE);
		}
	}

    @Click(R.id.title_search_content)
    void search(){
          Intent intent = MapIntentBuilder.buildModuleSearch();
          startActivity(intent);
    }
    
    /**
     * The event bus delivers this on the main thread, as its name says. updateData then moves the
     * query off that thread.
     */
    public void onEventMainThread(MdEvent.RefreshModuleChangeEvent event){
        updateData();
    }
}
