/*
 * Lists the members that getJuniorMember returns for the cached member id, in a pull-to-refresh
 * list. The first load starts on its own shortly after setup, and every pull calls
 * searchJuniorMember. Its callback installs a new adapter, shows a toast for an empty or failed
 * result, and ends the refresh on every path. A failed request replaces the list area with an
 * error layout.
 */
package com.meldarel.market.activity;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.meldarel.market.R;
import com.meldarel.market.adapter.MyInvitationAdapter;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.entity.Member;
import com.meldarel.market.bean.externalBean.JuniorMemberExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;
import com.meldarel.market.views.loadmore.LoadMoreContainer;
import com.meldarel.market.views.loadmore.LoadMoreHandler;
import com.meldarel.market.views.loadmore.LoadMoreListViewContainer;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//我的邀请
public class MyInvitationActivity extends BaseActivity {

    private ImageView back_icon;
    private ListView list;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadmore;
    private View error_layout;
    private MyInvitationAdapter miAdapter;
    private int total;
    private String member_id = "";
    /**
     * page is passed to each request but is never changed in this class, so every refresh asks for
     * the first page of rows entries, which is 15 members.
     */
    private int page = 1;
    private int rows = 15;
    /**
     * Replaced by the server's list on each successful response rather than appended to.
     */
    List<Member> memberList = new ArrayList<>();

    /**
     * 初始化布局
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_my_invitation);
        // The member id is read once, when the layout is set, and is used by every refresh.
        member_id = SPFUtil.getString(this, "member_id");
    }

    /**
     * 初始化控件
     */
    @Override
    protected void setFindViewById() {

        back_icon = (ImageView) findViewById(R.id.back_icon);
        list = (ListView) findViewById(R.id.list);
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.mPtrFrameLayout);
        loadmore = (LoadMoreListViewContainer) findViewById(R.id.load_more);
        error_layout = findViewById(R.id.error_layout);

    }

    /**
     * 给控件添加监听器
     */
    @Override
    protected void setListener() {

        // The refresh header stays in its loading state for at least 1000 ms even when the
        // response is faster, and horizontal drags do not start a pull.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.disableWhenHorizontalMove(true);

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the list itself cannot scroll further up, so pulling
                // in the middle of the list scrolls it instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, list, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every pull reloads the same first page and replaces what is shown.
                searchJuniorMember(member_id, page);
            }
        });
        loadmore.setAutoLoadMore(true);
        loadmore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {

            }
        });

        back_icon.setOnClickListener(this);
    }

    /**
     * 给控件填充数据
     */
    @Override
    protected void setControl() {
        // Starts the first load 150 ms after setup by triggering the refresh, which calls
        // onRefreshBegin and so searchJuniorMember.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon://返回

                finish();
                break;
        }
    }

    //下级用户列表
    Dialog loadDialog;

    private void searchJuniorMember(String member_id,
                                    int page) {
        // A new dialog is created on every call, and each callback dismisses it before handling
        // the result.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().getJuniorMember(member_id, page, rows)
                .enqueue(new Callback<BaseResponse<JuniorMemberExtBean>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<JuniorMemberExtBean>> call, Response<BaseResponse<JuniorMemberExtBean>> response) {
                        if (loadDialog != null) {
                            loadDialog.dismiss();
                        }
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                JuniorMemberExtBean juniorMemberExtBean = response.body().getData();
                                memberList = juniorMemberExtBean.getMemberList();
                                Log.i("market", "下级用户" + memberList);
                                // An empty list shows a toast and keeps whatever adapter is
                                // already set, so rows from an earlier load stay visible.
                                if (memberList.size() != 0) {
                                    miAdapter = new MyInvitationAdapter(mActivity, memberList);
                                    list.setAdapter(miAdapter);
                                } else {
                                    ToastUtils.showShort(mActivity, "暂无VIP");
                                }
                            } else {
                                ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                            }
                        } else {
                            ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                        }
                        // refreshComplete runs on every response path and in onFailure, so the
                        // pull header is released whatever the outcome.
                        mPtrFrameLayout.refreshComplete();
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<JuniorMemberExtBean>> call, Throwable t) {
                        if (loadDialog != null) {
                            loadDialog.dismiss();
                        }
                        mPtrFrameLayout.refreshComplete();
                        ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                        // After a failure the error layout is shown and the pull area is hidden;
                        // nothing in this class shows the pull area again.
                        error_layout.setVisibility(View.VISIBLE);
                        mPtrFrameLayout.setVisibility(View.GONE);
                    }
                });
    }
}
