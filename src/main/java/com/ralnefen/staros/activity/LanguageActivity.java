/*
 * Lists the languages from DataInitialization.getLanguage() with a radio button on the selected
 * row. The stored "language" preference (default 0) picks the starting row. Tapping a row saves
 * its position as the new value, posts "refresh_language" on the "Language" LiveDataBus channel
 * and closes the screen. The back icon closes without changing anything.
 */
package com.ralnefen.staros.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.adapter.BaseRecyclerAdapter;
import com.ralnefen.staros.adapter.BaseRecyclerHolder;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.utils.DataInitialization;
import com.ralnefen.staros.utils.LiveDataBus;
import com.ralnefen.staros.utils.PreferenceUtils;

import java.util.List;

/**
 * 设置语言
 * */
public class LanguageActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_back;
    private TextView tv_title;
    private RecyclerView recycler_language;
    private BaseRecyclerAdapter<String> languageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        initView();
        initDatas();
    }

    @Override
    public void init() {
        super.init();
    }

    private void initView(){
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_top_title);
        recycler_language = findViewById(R.id.recycle_language);

        tv_title.setText(getIntent().getStringExtra("setting_title"));

        iv_back.setOnClickListener(this);
    }

    private void initDatas(){
        List<String> list = DataInitialization.getLanguage();
        languageAdapter = new BaseRecyclerAdapter<String>(MyApplication.getContext(), list, R.layout.language_item) {
            @Override
            public void convert(BaseRecyclerHolder holder, String item, int position, boolean isScrolling,int selectedPosition) {
                holder.setText(R.id.tv_language,item);
                RadioButton radioButton = holder.getView(R.id.radio_language);
                if(selectedPosition == position){
                    radioButton.setChecked(true);
                }else{
                    radioButton.setChecked(false);
                }
            }
        };
        languageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, String data, int position) {
                // The new selection is redrawn before finish, although the screen closes straight
                // after.
                languageAdapter.setSelectedPosition(position);
                languageAdapter.notifyDataSetChanged();
                // The saved value is the row index, not the language text, so its meaning depends
                // on the order of the list from getLanguage.
                PreferenceUtils.putInt("language", position);
                // Posted after the preference is written, so anything reacting to
                // "refresh_language" reads the new index.
                LiveDataBus.get().with("Language").postValue("refresh_language");

                finish();
            }
        });
        recycler_language.setLayoutManager(new LinearLayoutManager(MyApplication.getContext(), LinearLayoutManager.VERTICAL,false));
        recycler_language.setAdapter(languageAdapter);
        // Runs after setAdapter, so the stored index marks its row. With nothing stored, 0 selects
        // the first entry.
        restore();
    }

    private void restore(){
        int index = PreferenceUtils.getInt("language",0);
        languageAdapter.setSelectedPosition(index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
