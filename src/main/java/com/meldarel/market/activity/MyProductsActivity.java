/*
 * Shows the products the server returns for the stored member_id as a paged list that supports
 * pull-to-refresh and automatic load-more. The member id is read when the layout is set, and
 * setControl then requests page 1. A pull resets to page 1, and reaching the list end requests the
 * next page while the server's total exceeds what has been loaded. Every fetch goes through
 * searchProduct. Its callback either replaces the adapter (page 1) or appends to the shared
 * productList, records the total, and steps page back when a later page fails.
 */
package com.meldarel.market.activity;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.meldarel.market.R;
import com.meldarel.market.adapter.MyProductsAdapter;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.entity.Product;
import com.meldarel.market.bean.externalBean.ProductListExtBean;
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

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyProductsActivity extends BaseActivity {

    private View view;
    private ImageView back_icon;
    private ListView myproducts_list;
    /**
     * Product count from the latest successful response. While it is still 0, onLoadMore's test
     * total > page * rows fails, so no further page is requested.
     */
    private int total;
    private PtrFrameLayout mPtrFrameLayout;
    //带加载更多的
    LoadMoreListViewContainer loadmore;
    //加载对话框
    Dialog loadDialog;
    String member_id = "";
    /**
     * Last page requested. A refresh and setControl reset it to 1, onLoadMore raises it, and a
     * failed later page lowers it again.
     */
    int page = 1;
    /**
     * Page size sent with every request; together with page and total it decides whether more
     * pages exist.
     */
    private int rows = 15;
    private MyProductsAdapter mpAdapter;
    private List<Product> productList;//mpAdapter 显示的商品

    @Override
    protected void setContentView() {
        view = LayoutInflater.from(this).inflate(R.layout.activity_my_products, null);
        setContentView(view);
        // Read once here; every searchProduct call sends this id with an empty category.
        member_id = SPFUtil.getString(this, "member_id");
    }

    @Override
    protected void setFindViewById() {
        back_icon = (ImageView) findViewById(R.id.back_icon);
        myproducts_list = (ListView) findViewById(R.id.myproducts_list);
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        loadmore = (LoadMoreListViewContainer) findViewById(R.id.loadmore);
    }

    @Override
    protected void setListener() {
        back_icon.setOnClickListener(this);
        //下拉刷新...
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull can start only when the list itself can be pulled down, that is, when it
                // is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, myproducts_list, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh restarts at page 1, so its response rebuilds the adapter instead of
                // appending to it.
                page = 1;
                searchProduct("",member_id, page);
            }
        });

        //加载更多
        loadmore.setAutoLoadMore(true);
        loadmore.useDefaultFooter();
        loadmore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // With rows 15 and total 40: at page 2, 40 > 30, so page 3 is requested; at page
                // 3, 40 > 45 is false and nothing happens.
                if (total > page * rows) {
                    page++;
                    searchProduct("",member_id, page);
                }
            }
        });
    }

    @Override
    protected void setControl() {
        page = 1;
        searchProduct("",member_id, page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 根据条件查询商品
     */
    private void searchProduct(String category_id, String member_id, int page) {
        // Each request creates and shows its own dialog, kept in loadDialog so that either
        // callback can dismiss it.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        // The callbacks read the page argument captured for this call, not the field, so each
        // response is handled as the page it asked for.
        RestClient.getInstance().searchProduct(category_id, member_id, page, rows).enqueue(new Callback<BaseResponse<ProductListExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<ProductListExtBean>> call, Response<BaseResponse<ProductListExtBean>> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ProductListExtBean productListExtBean = response.body().getData();
                        List<Product> productList = productListExtBean.getProductList();
                        total = productListExtBean.getTotal();
                        // Page 1 rebuilds the adapter from the page just received; a later page is
                        // appended to the products it shows.
                        if (page > 1 && mpAdapter != null) {
                            MyProductsActivity.this.productList.addAll(productList);
                            mpAdapter.notifyDataSetChanged();
                        } else {
                            MyProductsActivity.this.productList = productList;
                            mpAdapter=new MyProductsAdapter(mActivity,productList);
                            myproducts_list.setAdapter(mpAdapter);
                        }
                        // The first argument tells the footer that this page came back empty; the
                        // second says whether more remain. With rows 15 and total 40, page 2 gives
                        // 30 < 40 (more), and page 3 gives 45 >= 40 (none).
                        loadmore.loadMoreFinish(productListExtBean.getProductList().size() == 0, rows * page >= total ? false : true);
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
                // If onLoadMore moved the field from 2 to 3 and page 3 fails, the field goes back
                // to 2, so the next load-more asks for 3 again; a page 1 failure has nothing to
                // undo.
                if (page > 1 && !(response.isSuccessful() && response.body().isSuccess())) {//加载更多失败：下次重新加载这一页
                    MyProductsActivity.this.page = page - 1;
                    loadmore.loadMoreError(0, "点击加载更多");
                }
                // Reached on every path through this callback, so the refresh header is always
                // released.
                mPtrFrameLayout.refreshComplete();
            }

            @Override
            public void onFailure(Call<BaseResponse<ProductListExtBean>> call, Throwable t) {
                // Releases the refresh header even when no response arrived at all.
                mPtrFrameLayout.refreshComplete();
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                if (page > 1) {//加载更多失败：下次重新加载这一页
                    MyProductsActivity.this.page = page - 1;
                    loadmore.loadMoreError(0, "点击加载更多");
                }
            }
        });
    }
}
