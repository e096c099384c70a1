/*
 * Shows the saved favorites list with an edit mode for bulk removal. FavoriteAdapter loads and
 * draws the rows, while this screen toggles select mode and wires the select-all and delete
 * buttons to the adapter. It redraws its own controls from the adapter's two callbacks, which
 * report the selected count and the data size. The adapter is created after initView because those
 * callbacks touch the views found there.
 */
package com.evtelor.favorite;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.view.FavoriteListView;

public class FavoriteActivity extends BaseActivity implements View.OnClickListener, FavoriteAdapter.FavoriteAdapterListener {

    private TextView edit_tv;
    private FavoriteListView list;

    private boolean select_mode = false;
    private View button_ll;
    private TextView select_tv;
    private TextView delete_tv;
    private FavoriteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        initView();

        // setListener forces a reload that fires onDataSizeChange, which sets the first visibility
        // of the edit button and the list.
        adapter = new FavoriteAdapter(this,list);
        list.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the database every time the screen comes back, also dropping any swipe row left
        // open.
        adapter.refreshData(true);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        switch (i){
            case R.id.back_img:
                finish();
                break;
            case R.id.edit_tv:
                toggleSelectMode();
                break;
        }

    }

    private void initView() {
        // 标题栏
        findViewById(R.id.back_img).setOnClickListener(this);

        edit_tv = (TextView) findViewById(R.id.edit_tv);
        edit_tv.setOnClickListener(this);

        list = (FavoriteListView) findViewById(R.id.list);

        button_ll = findViewById(R.id.button_ll);

        select_tv = (TextView) findViewById(R.id.select_tv);
        select_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.selectAll();
            }
        });
        delete_tv = (TextView) findViewById(R.id.delete_tv);
        delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter != null){
                    adapter.deleteSelect();
                }
            }
        });
    }

    /**
     * Each flip goes through adapter.setSelectMode, which clears the selection and reports a count
     * of zero, so the delete label resets on both entering and leaving the mode.
     */
    private void toggleSelectMode(){
        select_mode = !select_mode;
        if(select_mode){
            edit_tv.setText("取消");

            button_ll.setVisibility(View.VISIBLE);
        }else{
            edit_tv.setText("编辑");
            button_ll.setVisibility(View.GONE);
        }

        adapter.setSelectMode(select_mode);
    }

    @Override
    public void onSelectCountChange(int count) {
        delete_tv.setText("删除（"+count+"）");
        // The non-zero check keeps an empty list from counting as fully selected. Example: with 3
        // rows and 3 selected, the button switches to clearing the selection; with 2 of 3
        // selected, it switches back to select all.
        if(count == adapter.getCount() && adapter.getCount() != 0){
            select_tv.setText("取消全选");
            select_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.cleanSelect();
                }
            });
        }else{
            select_tv.setText("全选");
            select_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.selectAll();
                }
            });
        }
    }

    @Override
    public void onDataSizeChange(int size) {
        // An empty list leaves select mode and hides the edit button, the bottom buttons and the
        // list together, so editing cannot be entered with nothing to edit.
        if(size == 0){
            if(select_mode){
                select_mode = false;
                adapter.setSelectMode(false);
            }
            edit_tv.setText("编辑");

            edit_tv.setVisibility(View.GONE);
            button_ll.setVisibility(View.GONE);

            list.setVisibility(View.GONE);
        }else{
            edit_tv.setVisibility(View.VISIBLE);

            list.setVisibility(View.VISIBLE);
        }
    }
}
