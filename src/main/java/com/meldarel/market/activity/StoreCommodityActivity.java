/*
 * Shows one store's product list with pull-to-refresh, automatic load-more paging, keyword search
 * and a category filter picked in ShaiXuanActivity. It must be started with extras, because
 * setContentView reads store_name, store_id and category_id from getExtras(). Opening, refreshing,
 * searching and a new category each set page to 1 and call searchStoreProductList, while load-more
 * asks for page+1. Shared state changes only in the response handler: it sets page to the page it
 * received, replaces productList on page 1 or appends to it otherwise, stores total and tells the
 * load-more footer whether more pages remain.
 */
package com.meldarel.market.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.activity.home.ProductDetailActivity;
import com.meldarel.market.adapter.StoreCommodityAdapter;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.entity.Product;
import com.meldarel.market.bean.externalBean.ProductListExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.TimeCommonUtils;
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

public class StoreCommodityActivity extends BaseActivity {
    private ImageView back_icon;
    private TextView title,screen_tv;
    private ImageView search_icon;
    private EditText search_bar;
    private ImageView clear;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadmore;
    private ListView listView;


    Dialog loadDialog;
    private StoreCommodityAdapter scAdapter;
    /**
     * Last keyword sent. Refresh, search and load-more re-read the search bar, while a category
     * change reuses this value.
     */
    private String searchWord = "";
    /**
     * Filter sent with each query; the empty value from the picker's first "all" row means no
     * filter.
     */
    String category_id ;
    private String member_id = "";
    /**
     * Every new query (open, refresh, search, new category) resets page to 1. Only a page that
     * load-more got increments it.
     */
    int page = 1 ;
    /**
     * Page size; together with total it decides whether more pages exist.
     */
    private int rows = 15;
    /**
     * Total matching products from the last successful response. It is 0 until then, so load-more
     * requests nothing before the first page arrives.
     */
    private int total;
    List<Product> productList = new ArrayList<>();
    Bundle bundle;
    String store_name;
    private String store_id;

    @Override
    protected void setContentView() {
        setContentView(R.layout.store_commodity_activity);
        member_id = SPFUtil.getString(mActivity,"member_id");
        // getExtras() is null when the intent carries no extras, so the next line needs the
        // starting intent to pass some.
        bundle=this.getIntent().getExtras();
        // Missing keys fall back to "", so no store name gives an empty title and no category
        // gives no filter.
        store_name=bundle.getString("store_name","");

        category_id =bundle.getString("category_id","");
        store_id =bundle.getString("store_id","");
        Log.i("market","店铺名:"+store_name+" store_id:"+store_id+" category_id:"+category_id);

    }

    @Override
    protected void setFindViewById() {
        back_icon = (ImageView) findViewById(R.id.back_icon);
        title = (TextView) findViewById(R.id.title);
        screen_tv = (TextView) findViewById(R.id.screen_tv);
        search_icon = (ImageView) findViewById(R.id.search_icon);
        search_bar = (EditText) findViewById(R.id.search_bar);
        clear = (ImageView) findViewById(R.id.clear_icon);
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.mPtrFrameLayout);
        loadmore = (LoadMoreListViewContainer) findViewById(R.id.loadmore);
        listView = (ListView) findViewById(R.id.product_list);
    }

    @Override
    protected void setListener() {
        // The refresh header stays visible for at least 1000 ms even if the response is faster,
        // and horizontal drags do not start a pull.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                searchWord = search_bar.getText().toString().trim();
                page = 1;
                searchStoreProductList(category_id,member_id,page,rows,searchWord,store_id);
            }
        });
        loadmore.setAutoLoadMore(true);
        loadmore.useDefaultFooter();
        loadmore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Worked example with total 40 and rows 15: after page 1, 40 > 15 loads page 2;
                // after page 2, 40 > 30 loads page 3; after page 3, 40 > 45 is false, so no
                // request is made.
                if(total > page*rows){
                    searchWord = search_bar.getText().toString().trim();
                    // page is not advanced here. Only a successful response sets it, so a failed
                    // load-more asks for the same page next time.
                    searchStoreProductList(category_id,member_id,page+1,rows,searchWord,store_id);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index productList. onResponse sets productList and the adapter from
                // page 1 and appends later pages to that list, so they match.
                Product product = productList.get(position);
                Intent intent = new Intent(mActivity,ProductDetailActivity.class);
                intent.putExtra("product_id",product.getProduct_id());
                startActivity(intent);
            }
        });

        back_icon.setOnClickListener(this);
        screen_tv.setOnClickListener(this);
        clear.setOnClickListener(this);

        search_bar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    //搜索功能在此处理
                    InputMethodManager imm=(InputMethodManager)search_bar.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before the search runs.
                    imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
                    searchWord = search_bar.getText().toString().trim();
                    page = 1;
                    searchStoreProductList(category_id,member_id,page,rows,searchWord,store_id);
                    // Returning true consumes the search action; other IME actions return false
                    // and fall through to default handling.
                    return true;//不执行后续事件
                }
                return false;
            }
        });

    }

    @Override
    protected void setControl() {
        title.setText(store_name);
        searchWord = search_bar.getText().toString().trim();
        page = 1;

        searchStoreProductList(category_id,member_id,page,rows,searchWord,store_id);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.screen_tv:
                // isFastDoubleClick filters out a quick second tap, so the picker is not opened
                // twice.
                if (!TimeCommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(mActivity, ShaiXuanActivity.class);
                    // 1001 is the request code that onActivityResult matches to take the picked
                    // category.
                    startActivityForResult(intent, 1001);
                    if (Integer.valueOf(Build.VERSION.SDK)>=5) {
                        mActivity.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                    }
                }
                break;
            case R.id.clear_icon:
                search_bar.setText("");
                break;
        }
    }
    /**
     * 查询店铺下商品列表
     * @param store_id
     */
    private void searchStoreProductList(String category_id,String member_id,int page,int rows,String searchStr,String store_id) {
        // A new loading dialog is shown for each query; both callbacks dismiss the one stored in
        // loadDialog.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().searchProductList(category_id,member_id,page,rows,searchStr,store_id).enqueue(new Callback<BaseResponse<ProductListExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<ProductListExtBean>> call, Response<BaseResponse<ProductListExtBean>> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if(response.isSuccessful()){
                    if(response.body().isSuccess()){
                        ProductListExtBean productListExtBean = response.body().getData();
                        // The parameter page shadows the field. This line writes the field, and
                        // only once the page has arrived.
                        StoreCommodityActivity.this.page = page;
                        // Page 1 replaces the list and sets a new adapter, which also scrolls the
                        // list back to its top; later pages are appended and the adapter is
                        // notified.
                        if (page == 1) {
                            productList = productListExtBean.getProductList();
                            scAdapter = new StoreCommodityAdapter(mActivity,productList);
                            listView.setAdapter(scAdapter);
                        } else {
                            productList.addAll(productListExtBean.getProductList());
                            scAdapter.notifyDataSetChanged();
                        }

                        total = productListExtBean.getTotal();
                        // The first argument is true when this page came back empty, the second
                        // when rows*page < total. For example, with total 40 after page 3, 45 < 40
                        // is false, so the footer is told no more pages remain.
                        loadmore.loadMoreFinish(productListExtBean.getProductList().size() == 0,rows*page<total);
                    }else {
                        ToastUtils.showShort(mActivity,response.body().getErrorMsg());
                        // Only a load-more request (page above 1) has a footer waiting, so only
                        // then is the footer put into its error state. Page 1 comes from opening,
                        // refresh, search or a category change.
                        if (page > 1) loadmore.loadMoreError(0, response.body().getErrorMsg());
                    }
                }else {
                    ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
                    if (page > 1) loadmore.loadMoreError(0, "抱歉获取数据异常！请联系管理员~");
                }
                // Ends the pull header in every response outcome, whether the data loaded or not.
                mPtrFrameLayout.refreshComplete();

            }

            @Override
            public void onFailure(Call<BaseResponse<ProductListExtBean>> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                mPtrFrameLayout.refreshComplete();
                ToastUtils.showShort(mActivity,"抱歉获取数据异常！请联系管理员~");
                if (page > 1) loadmore.loadMoreError(0, "抱歉获取数据异常！请联系管理员~");

            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("market","分类onActivityResult-->requestCode:"+requestCode+" resultCode:"+resultCode);
        // data is null when the picker finishes without setting a result, and the current list is
        // then kept.
        if(data != null){
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                // resultCode is not checked; any 1001 return that carries data applies its
                // category_id.
                case 1001:
                    // An empty id, from the picker's first "all" row, clears the category filter.
                    category_id = bundle.getString("category_id","");
                    Log.i("market","category_id:"+category_id);
                    page = 1;
                    // Reuses searchWord, the last keyword sent, rather than re-reading the search
                    // bar.
                    searchStoreProductList(category_id,member_id,page,rows,searchWord,store_id);
                    break;
            }
        }
    }
}
