/*
 * Manages a list of chosen apps kept in two preference sets. "select_silent_app_update_reboot"
 * holds the packages shown here, and "all_silent_app_update_reboot" holds every package added,
 * either typed in or picked from installed apps in dialogs. The shown list is rebuilt from
 * installed non-system apps whose package names are in the selected set, and it is refreshed when
 * a set arrives on the LiveDataBus key "silentSelectApp". An edit toggle reveals delete icons;
 * deleting removes the package from both sets and saves them at once.
 */
package com.ralnefen.staros.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.adapter.BaseRecyclerAdapter;
import com.ralnefen.staros.adapter.BaseRecyclerHolder;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.bean.AppInfo;
import com.ralnefen.staros.utils.DataInitialization;
import com.ralnefen.staros.utils.DialogUtil;
import com.ralnefen.staros.utils.LiveDataBus;
import com.ralnefen.staros.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SilentAppActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_back;
    private TextView tv_title,tv_enter_name, tv_select_app,tv_app_edit;
    private RecyclerView recycler_apps;
    /**
     * Every package name added here, typed or picked; handed to both dialogs and written back on
     * delete.
     */
    private Set<String> allSilentSet =new HashSet<>();
    /**
     * Package names whose rows are displayed; kept in step with allSilentSet on delete.
     */
    private Set<String> selectSet=new HashSet<>();
    private List<AppInfo> appList=new ArrayList<>();
    private BaseRecyclerAdapter<AppInfo> adapter;
    /**
     * True while in edit mode, when each row shows its delete icon and the edit button reads as
     * save.
     */
    private boolean isSave=false;

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_silent_app);
        iv_back=findViewById(R.id.iv_back);
        tv_title=findViewById(R.id.tv_top_title);
        tv_enter_name=findViewById(R.id.tv_enter_pk_name);
        tv_select_app =findViewById(R.id.tv_select_app);
        tv_app_edit=findViewById(R.id.tv_app_edit);
        recycler_apps=findViewById(R.id.recycler_apps);
        tv_title.setText(getIntent().getStringExtra("setting_title"));
        // Adds and deletes change the stored list, so it is loaded first.
        if (PreferenceUtils.getSet("all_silent_app_update_reboot") != null) {
            allSilentSet.addAll(PreferenceUtils.getSet("all_silent_app_update_reboot"));
        }

        iv_back.setOnClickListener(this);
        tv_enter_name.setOnClickListener(this);
        tv_select_app.setOnClickListener(this);
        tv_app_edit.setOnClickListener(this);

        // Only a stored, non-empty selection fills the list; otherwise appList stays empty and the
        // edit button keeps its layout visibility.
        if(null!= PreferenceUtils.getSet("select_silent_app_update_reboot")&&PreferenceUtils.getSet("select_silent_app_update_reboot").size()>0){
           selectSet.addAll(PreferenceUtils.getSet("select_silent_app_update_reboot"));
           // appList is replaced before the adapter is built below, so the adapter receives this
           // filled list.
           appList=getSelectedApps(selectSet);

           if(selectSet.size()>0){
               tv_app_edit.setVisibility(View.VISIBLE);
           }else{
               tv_app_edit.setVisibility(View.INVISIBLE);
           }
        }
        adapter = new BaseRecyclerAdapter<AppInfo>(this, appList, R.layout.app_selected_item) {
            @Override
            public void convert(BaseRecyclerHolder holder, final AppInfo o, int position, boolean isScrolling, int selectedPosition) {
                ImageView app_icon = holder.getView(R.id.app_iocn);
                TextView app_name = holder.getView(R.id.app_name);
                ImageView iv_delete = holder.getView(R.id.viwe_clic);
                if(isSave){
                    iv_delete.setVisibility(View.VISIBLE);
                }else{
                    iv_delete.setVisibility(View.INVISIBLE);
                }
                app_icon.setImageDrawable(o.drawable);
                app_name.setText(o.appName);
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println();
                        // Removing from both sets and saving both drops the package from the
                        // stored selection and the full list together; the row's AppInfo also
                        // leaves the shown list.
                        selectSet.remove(o.packageName);
                        allSilentSet.remove(o.packageName);
                        PreferenceUtils.putSet("all_silent_app_update_reboot",allSilentSet);
                        PreferenceUtils.putSet("select_silent_app_update_reboot",selectSet);
                        appList.remove(o);
                        notifyDataSetChanged();
                    }
                });
            }
        };
        recycler_apps.setAdapter(adapter);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_app_edit:
                if(!isSave){
                    tv_app_edit.setText(getString(R.string.bt_save));
                    isSave=true;
                }else{
                    tv_app_edit.setText(getString(R.string.schedule_edit));
                    isSave=false;
                }
                // Rebinding all rows is what shows or hides the delete icons, since convert reads
                // isSave on each bind.
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_enter_pk_name:
                DialogUtil.enterSilentAppPackageNameDialog(this, allSilentSet);
                break;
            case R.id.tv_select_app:
                // The dialog receives the installed apps along with both live sets, so the
                // selection it makes can be applied to them.
                DialogUtil.selectSilentAppDialog(this, DataInitialization.getSystemInstallApp(MyApplication.getContext()),allSilentSet,selectSet);
                break;
        }
    }

    /**
     * 根据选择的包名返回AppInfo
     * @param selectSet
     * @return
     */
    private   List<AppInfo> getSelectedApps(Set<String> selectSet) {
        // Flag 0 requests no extra package details; only the label, icon and package name are
        // used.
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        List<AppInfo> appList=new ArrayList<>();
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            // A selected package that is not installed, is a system app, or is this app itself
            // produces no row.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                AppInfo appInfo = new AppInfo();
                appInfo.appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                appInfo.drawable = packageInfo.applicationInfo.loadIcon(getPackageManager());

                appInfo.packageName = packageInfo.packageName;
                if(!appInfo.packageName.equals("com.ralnefen.staros")){
                    if(selectSet.contains(appInfo.packageName)){
                        appList.add(appInfo);
                    }
                }
            }
        }
        return appList;
    }

    /**
     * Activity 生命周期的OnStart
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The observer is bound to this activity's lifecycle; an empty set is ignored, so the list
        // is replaced only when something was selected.
        LiveDataBus.get().with("silentSelectApp",Set.class).observe(this, new Observer<Set>() {
            @Override
            public void onChanged(Set set) {
                if(set.size()>0){
                    // Clearing and refilling keeps appList the same object that was given to the
                    // adapter, so notifyDataSetChanged shows the new rows.
                    appList.clear();
                    appList.addAll(getSelectedApps(set));
                    adapter.notifyDataSetChanged();
                    tv_app_edit.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
