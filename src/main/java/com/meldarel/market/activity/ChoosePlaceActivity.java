/*
 * Fetches the area list from the server and shows it in a sectioned list with a letter side bar,
 * then passes the user's later market choice back to the caller. setControl starts the request
 * behind a loading dialog. A successful reply shows the normal layout, wires the side bar and item
 * listeners, and fills a SortAdapter with the returned Area objects. Tapping an area opens
 * MarketChooseActivity with that area's id and name under request code 1001. When that screen
 * returns data, its extras are copied into this activity's result with code 2 and this activity
 * closes, so the caller gets the market choice in one step.
 */
package com.meldarel.market.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.adapter.SortAdapter;
import com.meldarel.market.application.MyApplication;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.entity.Area;
import com.meldarel.market.bean.entity.CharacterParser;
import com.meldarel.market.bean.entity.SortModel;
import com.meldarel.market.bean.externalBean.AreaListExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;
import com.meldarel.market.views.SideBar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * story about 选择所在地
 */
public class ChoosePlaceActivity extends BaseActivity {

    private View view;
    private Context context;
    private MyApplication application;
    //加载框
    Dialog loadDialog;
    //正常布局
    LinearLayout succeed_layout;
    //异常布局
    LinearLayout error_layout;
    private ImageView back_icon;//返回

    private ListView sortListView;
    private SideBar sidebar;
    private TextView dialog;
    /**
     * Assigned only after a successful area reply; the side bar and item listeners read this field
     * when an event arrives.
     */
    private SortAdapter adapter;
    private CharacterParser characterParser;
    private Intent intent;

    @Override
    protected void setContentView() {
        view = LayoutInflater.from(this).inflate(R.layout.activity_choose_place, null);
        setContentView(view);
        context = this;
        application = MyApplication.getInstance();
    }

    @Override
    protected void setFindViewById() {
        succeed_layout = (LinearLayout) findViewById(R.id.succeed_layout);
        error_layout = (LinearLayout) findViewById(R.id.error_layout);
        back_icon = (ImageView) findViewById(R.id.back_icon);
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        characterParser = CharacterParser.getInstance();
        dialog = (TextView) findViewById(R.id.dialog);
        sidebar = (SideBar) findViewById(R.id.sidrbar);
    }

    @Override
    protected void setListener() {
        back_icon.setOnClickListener(this);
    }

    @Override
    protected void setControl() {
        //城市列表
        searchAreaList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_icon://返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(String[] data) {
        List<SortModel> mSortList = new ArrayList<SortModel>();
        for (
                int i = 0; i < data.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(data[i]);
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(data[i]);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * 获取地区列表
     */
    private void searchAreaList() {
        // Kept in a field so whichever callback Retrofit calls can dismiss it.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().searchAreaList().enqueue(new Callback<BaseResponse<AreaListExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<AreaListExtBean>> call, Response<BaseResponse<AreaListExtBean>> response) {
                if (loadDialog!=null){
                    loadDialog.dismiss();
                }
                // An HTTP error has no body and shows the error layout, as a network failure
                // does. Only a body that reports success switches to the list layout. A body that
                // reports failure just shows its error message and leaves both layouts as they
                // were.
                if (!response.isSuccessful()) {
                    // Passing null is harmless because onFailure never reads the throwable; it
                    // dismisses the dialog and shows the error layout.
                    onFailure(call, null);
                } else if (response.body().isSuccess()){
                    succeed_layout.setVisibility(View.VISIBLE);
                    error_layout.setVisibility(View.GONE);
                    AreaListExtBean areaListExtBean = response.body().getData();
                    List<Area> areaList = areaListExtBean.getAreaList();
                    // Both listeners are attached before the adapter exists below; they read the
                    // adapter field only when a touch or tap arrives, and by then the assignment
                    // further down has run.
                    sidebar.setTextView(dialog);
                    //设置右侧触摸监听
                    sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                        @Override
                        public void onTouchingLetterChanged(String s) {
                            //该字母首次出现的位置
                            int position = adapter.getPositionForSection(s.charAt(0));
                            // -1 means the adapter found no entry for the touched letter, so the
                            // list stays where it is.
                            if (position != -1) {
                                sortListView.setSelection(position);
                            }
                        }
                    });

                    sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The adapter holds Area objects, so getItem is cast back to Area to
                            // read the id and name passed on to the market screen.
                            String area_id = ((Area) adapter.getItem(position)).getArea_id();
                            String area_name = ((Area) adapter.getItem(position)).getArea_name();
                            intent = new Intent(context,MarketChooseActivity.class);
                            intent.putExtra("area_id",area_id);
                            intent.putExtra("area_name",area_name);
                            // 1001 is the only request code onActivityResult acts on.
                            startActivityForResult(intent,1001);
                        }
                    });
                    // The Area list from the reply goes to the adapter as returned, and getItem
                    // hands these same objects back to the click listener.
                    adapter = new SortAdapter(mActivity, areaList);
                    sortListView.setAdapter(adapter);
                }else{
                    ToastUtils.showShort(mActivity,response.body().getErrorMsg());
                }
            }
            @Override
            public void onFailure(Call<BaseResponse<AreaListExtBean>> call, Throwable t) {
                if (loadDialog!=null){
                    loadDialog.dismiss();
                }
                succeed_layout.setVisibility(View.GONE);
                error_layout.setVisibility(View.VISIBLE);
                ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, such as when the market screen closes without setting a result, leaves
        // this screen open.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        // Any reply to 1001 that carries an intent is forwarded whatever its result code; its
        // extras are copied into a new intent and returned with result code 2.
        switch (requestCode) {
            case 1001:
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(2, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
