/*
 * Shows a paged grid of products matching the keyword typed into the host activity's search box,
 * sorted and filtered by category. Every request goes through searchSPList. It is called for the
 * first load in setControl, on pull-to-refresh, on load-more, on each sort-tab tap and after the
 * filter screen returns. A page-1 response replaces productList and rebuilds the adapter, and a
 * later page is appended to it. The fields page, total, searchWord, sort_type, sort_direction and
 * category_id carry state between these calls. The view lookups must run before setListener and
 * setControl, which use them.
 */
package com.meldarel.market.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.activity.ShaiXuanActivity;
import com.meldarel.market.activity.home.ProductDetailActivity;
import com.meldarel.market.adapter.Search_SP_FragmentAdapter;
import com.meldarel.market.base.BaseFragment;
import com.meldarel.market.bean.entity.Product;
import com.meldarel.market.bean.externalBean.ProductListExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.MLog;
import com.meldarel.market.utils.TimeCommonUtils;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;
import com.meldarel.market.views.GridViewWithHeaderAndFooter;
import com.meldarel.market.views.loadmore.LoadMoreContainer;
import com.meldarel.market.views.loadmore.LoadMoreGridViewContainer;
import com.meldarel.market.views.loadmore.LoadMoreHandler;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 商品搜索Fragment
 */
public class Search_SP_Fragment extends BaseFragment {

    /**
     * The search box belongs to the activity's layout, not this fragment's view; refresh,
     * load-more and the first load copy its trimmed text into searchWord.
     */
    EditText keyWord_et;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreGridViewContainer loadmore;
    private GridViewWithHeaderAndFooter gridview;
    private LayoutInflater mInflater;
    /**
     * Holds the page of the last successful response. Refresh, sort and filter reset it to 1
     * before requesting, and onResponse sets it to the request's page only on success, so a failed
     * load-more leaves it unchanged.
     */
    int page = 1;
    /**
     * Page size sent with every request, and also used in the has-more test total > page * rows.
     */
    private int rows = 15;
    Dialog loadDialog;
    /**
     * Swapped for page 1 of each response, later pages appended. The item click handler indexes
     * into this list, so it must stay the same list the adapter shows.
     */
    List<Product> productList = new ArrayList<Product>();
    /**
     * Stays 0 until a successful response arrives, so load-more requests nothing before the first
     * page has loaded (0 > 15 is false).
     */
    private int total; // 记录总条数
    Search_SP_FragmentAdapter adapter; // 分类商品adapter
    Bundle bundle;
    /**
     * Both start from the activity's intent extras and are overwritten by each sort-tab tap.
     */
    private String sort_type;//排序类型:0 综合 1按销量  2 按价格 默认值为：0
    private String sort_direction;//排序方向：0 降序 1 升序
    private String category_id;
    private String searchWord = "";//搜索的内容

    private LinearLayout xiaoliang_layout, zonghe_layout, jiage_layout, shaixuan_layout;
    private TextView zonghe_tv, xiaoliang_tv, jiage_tv, shaixuan_tv;
    private ImageView zonghe_iv, xiaoliang_iv, jiage_iv, shaixuan_iv;
    /**
     * For each tab, true means its next tap sends ascending "1" with an up arrow, and false means
     * descending "0"; a tap on any tab resets the other two to true.
     */
    private boolean zongheType = true;
    private boolean xiaoliangType = true;
    private boolean jiageType = true;

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_sp_fragment, container, false);
        mInflater = LayoutInflater.from(getActivity());
        // When the activity's extras lack them, sort values fall back to "0" and "0", which the
        // field comments give as 综合, descending.
        bundle = mActivity.getIntent().getExtras();
        sort_type = bundle.getString("sort_type", "0");
        sort_direction = bundle.getString("sort_direction", "0");
        // The category filter comes from this fragment's arguments, "" when absent, and is later
        // replaced by the filter screen's result.
        category_id = getArguments().getString("category_id", "");
        return view;
    }

    @Override
    protected void setFindViewById(View view) {
        // Looked up through getActivity() because the keyword box lives in the activity's layout
        // rather than in the inflated fragment view.
        keyWord_et = (EditText) getActivity().findViewById(R.id.keyWord_et);
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.mPtrFrameLayout);
        loadmore = (LoadMoreGridViewContainer) view.findViewById(R.id.loadmore);
        gridview = (GridViewWithHeaderAndFooter) view.findViewById(R.id.gridview);
        zonghe_layout = (LinearLayout) view.findViewById(R.id.zonghe_layout);
        xiaoliang_layout = (LinearLayout) view.findViewById(R.id.xiaoliang_layout);
        jiage_layout = (LinearLayout) view.findViewById(R.id.jiage_layout);
        shaixuan_layout = (LinearLayout) view.findViewById(R.id.shaixuan_layout);
        zonghe_tv = (TextView) view.findViewById(R.id.zonghe_tv);
        xiaoliang_tv = (TextView) view.findViewById(R.id.xiaoliang_tv);
        jiage_tv = (TextView) view.findViewById(R.id.jiage_tv);
        shaixuan_tv = (TextView) view.findViewById(R.id.shaixuan_tv);
        zonghe_iv = (ImageView) view.findViewById(R.id.zonghe_iv);
        xiaoliang_iv = (ImageView) view.findViewById(R.id.xiaoliang_iv);
        jiage_iv = (ImageView) view.findViewById(R.id.jiage_iv);
        shaixuan_iv = (ImageView) view.findViewById(R.id.shaixuan_iv);
    }

    @Override
    protected void setListener() {
        // 设置刷新加载
        mPtrFrameLayout.setLoadingMinTime(1000);
        // The refresh header stays up at least 1000 ms, and sideways drags are ignored so they do
        // not start a refresh.
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only while the grid is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridview, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh restarts at page 1 and re-reads the keyword, so text typed since the
                // last search takes effect; its response replaces the whole list.
                page = 1;
                searchWord = keyWord_et.getText().toString().trim();
                searchSPList(sort_type, sort_direction, category_id, searchWord, page, rows);
            }
        });

        // 加载更多
        loadmore.setAutoLoadMore(true);
        loadmore.useDefaultFooter();
        loadmore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Example with total 40 and rows 15: at page 1, 40 > 15 requests page 2; at page
                // 2, 40 > 30 requests page 3; at page 3, 40 > 45 stops. The call passes page + 1
                // without changing the field, which advances only when that page succeeds.
                if (total > page * rows) {
                    searchWord = keyWord_et.getText().toString().trim();
                    searchSPList(sort_type, sort_direction, category_id, searchWord, page + 1, rows);
                }
            }
        });

        // GridView Item点击事件
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Product product = productList.get(position);
                Intent intent = new Intent(mActivity, ProductDetailActivity.class);
                // The detail screen receives only the product id, under the key "product_id".
                intent.putExtra("product_id", product.getProduct_id());
                startActivity(intent);
            }
        });
        // The four tabs use this fragment as their click listener, so taps arrive in onClick
        // below.
        zonghe_layout.setOnClickListener(this);
        xiaoliang_layout.setOnClickListener(this);
        jiage_layout.setOnClickListener(this);
        shaixuan_layout.setOnClickListener(this);
    }

    @Override
    protected void setControl() {
        // First load: page 1 with the current keyword, the activity's sort values and the category
        // from the arguments.
        searchWord = keyWord_et.getText().toString().trim();
        MLog.i("搜索的内容=" + searchWord);
        page = 1;
        searchSPList(sort_type, sort_direction, category_id, searchWord, page, rows);
    }

    @Override
    public void onClick(View v) {
        // Every sort tab resets to page 1 and queries with the stored searchWord, not the box's
        // current text; the response replaces the list.
        switch (v.getId()) {
            case R.id.zonghe_layout://综合
                page = 1;
                // A tap while the flag is true asks for ascending with an up arrow and clears the
                // flag. The next tap asks for descending with a down arrow and sets the flag
                // again.
                if (zongheType) {
                    sort_type = "0";
                    sort_direction = "1";
                    zongheType = false;
                    zonghe_tv.setTextColor(getResources().getColor(R.color.red));
                    zonghe_iv.setBackgroundResource(R.mipmap.icon_goup03);
                    // The other two tabs turn gray with a down arrow and get their flags reset, so
                    // switching to a tab starts it at ascending.
                    xiaoliangType = true;
                    xiaoliang_tv.setTextColor(getResources().getColor(R.color.text_gray));
                    xiaoliang_iv.setBackgroundResource(R.mipmap.icon_dropdown03);
                    jiageType = true;
                    jiage_tv.setTextColor(getResources().getColor(R.color.text_gray));
                    jiage_iv.setBackgroundResource(R.mipmap.icon_dropdown03);
                    MLog.i("综合type【0】,direction【1】--->category_id:" + category_id + " searchWord:" + searchWord);
                    searchSPList(sort_type, sort_direction, category_id, searchWord, page, rows);
                } else {
                    sort_type = "0";
                    sort_direction = "0";
                    zongheType = true;
                    zonghe_tv.setTextColor(getResources().getColor(R.color.red));
                    zonghe_iv.setBackgroundResource(R.mipmap.icon_dropdown03);
                    xiaoliangType = true;
                    xiaoliang_tv.setTextColor(getResources().getColor(R.color.text_gray));
                    xiaoliang_iv.setBackgroundResource(R.mipmap.icon_dropdown03);
                    jiageType = true;
                    jiage_tv.setTextColor(getResources().getColor(R.color.text_gray));
                    jiage_iv.setBackgroundResource(R.mipmap.icon_dropdown03);
                    MLog.i("综合type【0】,direction【0】--->category_id:" + category_id + " searchWord:" + searchWord);
                    searchSPList(sort_type, sort_direction, category_id, searchWord, page, rows);
                }

                break;
            case R.id.xiaoliang_layout://销量
                page = 1;
                if (xiaoliangType) {
                    sort_type = "1";
                    sort_direction = "1";
                    xiaoliangType = false;
                    xiaoliang_tv.setTextColor(getResources().getColor(R.color.red));
                    xiaoliang_iv.setBackgroundResource(R.mipmap.icon_goup03);
                    zongheType = true;
                    zonghe_tv.setTextColor(getResources().getColor(R.color.text_gray));
                    zonghe_iv.setBackgroundResource(R.mipmap.icon_dropdown03);
                    jiageType = true;
                    jiage_tv.setTextColor(getResources().getColor(R.color.text_gray));
                    jiage_iv.setBackgroundResource(R.mipmap.icon_dropdown03);
                    MLog.i("综合type【1】,direction【1】--->category_id:" + category_id + " searchWord:" + searchWord);
                    searchSPList(sort_type, sort_direction, category_id, searchWord, page, rows);
                } else {
                    sort_type = "1";
                    sort_direction = "0";
                    xiaoliangType = true;
                    xiaoliang_tv.setTextColor(getResources().getColor(R.color.red));
                    xiaoliang_iv.setBackgroundResource(R.mipmap.icon_dropdown03);
                    zongheType = true;
                    zonghe_tv.setTextColor(getResources().getColor(R.color.text_gray));
                    zonghe_iv.setBackgroundResource(R.mipmap.icon_dropdown03);
                    jiageType = true;
                    jiage_tv.setTextColor(getResources().getColor(R.color.text_gray));
                    jiage_iv.setBackgroundResource(R.mipmap.icon_dropdown03);
                    MLog.i("综合type【1】,direction【0】--->category_id:" + category_id + " searchWord:" + searchWord);
                    searchSPList(sort_type, sort_direction, category_id, searchWord, page, rows);
                }
                break;
            case R.id.jiage_layout://价格
                page = 1;
                // Example: the first tap on 价格 sends sort_type "2" with direction "1" and shows
                // the up arrow; a second tap sends "2" with "0"; a third is ascending again.
                if (jiageType) {
                    sort_type = "2";
                    sort_direction = "1";
                    jiageType = false;
                    jiage_tv.setTextColor(getResources().getColor(R.color.red));
                    jiage_iv.setBackgroundResource(R.mipmap.icon_goup03);
                    zongheType = true;
                    zonghe_tv.setTextColor(getResources().getColor(R.color.text_gray));
                    zonghe_iv.setBackgroundResource(R.mipmap.icon_dropdown03);
                    xiaoliangType = true;
                    xiaoliang_tv.setTextColor(getResources().getColor(R.color.text_gray));
                    xiaoliang_iv.setBackgroundResource(R.mipmap.icon_dropdown03);
                    MLog.i("综合type【2】,direction【1】--->category_id:" + category_id + " searchWord:" + searchWord);
                    searchSPList(sort_type, sort_direction, category_id, searchWord, page, rows);
                } else {
                    sort_type = "2";
                    sort_direction = "0";
                    jiageType = true;
                    jiage_tv.setTextColor(getResources().getColor(R.color.red));
                    jiage_iv.setBackgroundResource(R.mipmap.icon_dropdown03);
                    zongheType = true;
                    zonghe_tv.setTextColor(getResources().getColor(R.color.text_gray));
                    zonghe_iv.setBackgroundResource(R.mipmap.icon_dropdown03);
                    xiaoliangType = true;
                    xiaoliang_tv.setTextColor(getResources().getColor(R.color.text_gray));
                    xiaoliang_iv.setBackgroundResource(R.mipmap.icon_dropdown03);
                    MLog.i("综合type【2】,direction【0】--->category_id:" + category_id + " searchWord:" + searchWord);
                    searchSPList(sort_type, sort_direction, category_id, searchWord, page, rows);
                }
                break;
            case R.id.shaixuan_layout://筛选
                // Drops a second rapid tap so that two filter screens are not launched.
                if (TimeCommonUtils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(mActivity, ShaiXuanActivity.class);
                // Request code 1001 is the one onActivityResult handles.
                startActivityForResult(intent, 1001);
                // Build.VERSION.SDK is a string and is parsed here; the transition is applied only
                // from API level 5, where overridePendingTransition exists.
                if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 5) {
                    mActivity.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                }

                break;
            default:
                break;
        }
    }

    private void searchSPList(String sort_type, String sort_direction, String category_id, String searchStr, int page, int rows) {
        // Each call creates and shows a new loading dialog held in loadDialog, which both
        // callbacks dismiss.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        // The request runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so they touch views directly.
        RestClient.getInstance().searchSPList(page, rows, sort_type, sort_direction, category_id, searchStr)
                .enqueue(new Callback<BaseResponse<ProductListExtBean>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<ProductListExtBean>> call, Response<BaseResponse<ProductListExtBean>> response) {
                        if (loadDialog != null) {
                            loadDialog.dismiss();
                        }
                        // There are two failure levels: an HTTP error status, or an HTTP success
                        // whose body reports isSuccess() false. Both show a toast.
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                // Just below, the field page takes the request's page only here,
                                // on success, so the load-more test counts pages actually shown.
                                ProductListExtBean productListExtBean = response.body().getData();
                                // Page 1 rebuilds the adapter around the new list; a later page is
                                // appended to it.
                                Search_SP_Fragment.this.page = page;
                                if (page == 1) {
                                    // A new list and adapter also drop every item from the
                                    // previous search or sort.
                                    productList = productListExtBean.getProductList();
                                    adapter = new Search_SP_FragmentAdapter(mActivity, productList);
                                    gridview.setAdapter(adapter);
                                } else {
                                    // Appends into the same list object the adapter holds, so
                                    // notifyDataSetChanged is enough to show the new items.
                                    productList.addAll(productListExtBean.getProductList());
                                    adapter.notifyDataSetChanged();
                                }
                                total = productListExtBean.getTotal();
                                // The first argument flags an empty page and the second whether
                                // more remain; for example, with total 40 after page 3, 40 > 45 is
                                // false and the footer stops offering more.
                                loadmore.loadMoreFinish(productListExtBean.getProductList().size() == 0,
                                        total > rows * page);
                            } else {
                                ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                                // Only a load-more (page > 1) puts the footer into its error
                                // state; a failed first page just shows the toast.
                                if (page > 1) loadmore.loadMoreError(0, response.body().getErrorMsg());
                            }
                        } else {
                            ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                            if (page > 1) loadmore.loadMoreError(0, "抱歉获取数据异常！请联系管理员~");
                        }
                        // Ends the pull-to-refresh animation on every response path, errors
                        // included.
                        mPtrFrameLayout.refreshComplete();
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<ProductListExtBean>> call, Throwable t) {
                        // Network or conversion failures end here, clearing the refresh animation
                        // and dialog as onResponse does.
                        mPtrFrameLayout.refreshComplete();
                        if (loadDialog != null) {
                            loadDialog.dismiss();
                        }
                        ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                        if (page > 1) loadmore.loadMoreError(0, "抱歉获取数据异常！请联系管理员~");
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("market", "分类onActivityResult-->requestCode:" + requestCode + " resultCode:" + resultCode);
        // Null data, for example when the filter screen finishes without a result, stops here;
        // otherwise the result is used whatever resultCode is.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        switch (requestCode) {
            case 1001://筛选返回
                String getcategory_id = bundle.getString("category_id", "");
                Log.i("market", "筛选返回category_id:" + getcategory_id);
                // The new category is kept for later refreshes and sorts, and page 1 is requested
                // with it; a missing extra yields "", meaning no category.
                this.category_id = getcategory_id;
                page = 1;
                searchSPList(sort_type, sort_direction, getcategory_id, searchWord, page, rows);
                break;
            default:
                break;
        }
    }
}
