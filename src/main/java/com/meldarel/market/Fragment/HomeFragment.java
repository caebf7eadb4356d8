/*
 * Shows a market home screen: a header holding an ad banner and a category grid, above a paged
 * product grid with pull-to-refresh and scroll-to-load-more. The market id and name are read from
 * shared preferences in setContentView. Views are found in setFindViewById, wired in setListener,
 * and setControl attaches the header and schedules an automatic refresh, so these steps rely on
 * running in that order. Every load goes through requestData, whose callback either rebuilds both
 * adapters for page 1 or appends products for later pages. Choosing a place in ChoosePlaceActivity
 * saves the new market and reloads from page 1.
 */
package com.meldarel.market.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.activity.ChoosePlaceActivity;
import com.meldarel.market.activity.home.ProductDetailActivity;
import com.meldarel.market.activity.home.SearchActivity;
import com.meldarel.market.adapter.HomeCommodityGridAdapter;
import com.meldarel.market.adapter.HomeGridAdapter;
import com.meldarel.market.base.BaseFragment;
import com.meldarel.market.bean.ADInfo;
import com.meldarel.market.bean.entity.Advertisement;
import com.meldarel.market.bean.entity.Category;
import com.meldarel.market.bean.entity.Product;
import com.meldarel.market.bean.externalBean.HomeDataExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.MLog;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.ViewFactory;
import com.meldarel.market.views.CycleViewPager;
import com.meldarel.market.views.GridViewWithHeaderAndFooter;
import com.meldarel.market.views.MyGridView;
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

public class HomeFragment extends BaseFragment {

    private LoadMoreGridViewContainer loadmore;
    private GridViewWithHeaderAndFooter mGridView;
    private PtrFrameLayout mPtrFrameLayout;
    private TextView quyu_tv;
    private ImageView search_icon;
    private MyGridView gridView;
    private HomeCommodityGridAdapter hcgAdapter;
    private HomeGridAdapter gridAdapter;
    private CycleViewPager cycleViewPager;
    private LayoutInflater mInflater;
    private View headView;
    private Intent intent;
    /**
     * Total product count reported by the last successful response. It stays 0 until the first
     * load, which blocks load-more until then.
     */
    private int total;

    private List<ImageView> views;
    private List<ADInfo> infos;
    /**
     * Preferences editor used to persist the market chosen in onActivityResult, so the next
     * setContentView reads it back.
     */
    SharedPreferences.Editor editor;
    String market_id = "";
    String market_name = "";
    /**
     * Last page loaded successfully. requestData only advances it when a response succeeds.
     */
    int page = 1;
    /**
     * Page size sent with every request and used in both "more pages" checks.
     */
    private int rows = 15;

    /**
     * Backs the category grid. It is replaced wholesale on every page-1 response, and click
     * positions index into it.
     */
    List<Category> categoryList = new ArrayList<>();
    /**
     * Backs the product grid. Page 1 replaces it, and later pages append to it.
     */
    List<Product> productList = new ArrayList<>();

    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        public void onImageClick(ADInfo info, int position, View imageView) {
        }
    };

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        // Kept for setFindViewById, which inflates the header with it, so this method must run
        // first.
        mInflater = LayoutInflater.from(getActivity());
        market_id = SPFUtil.getString(getActivity(), "market_id");
        market_name = SPFUtil.getString(getActivity(), "market_name");
        editor = SPFUtil.getEditor(getActivity());
        return view;
    }

    @SuppressLint("NewApi")
    @Override
    protected void setFindViewById(View view) {
        // The header is inflated without a parent. setControl attaches it to the product grid,
        // which is how the category grid and banner scroll with the products.
        headView = mInflater.inflate(R.layout.home_fragment_head, null);
        quyu_tv = (TextView) view.findViewById(R.id.quyu_tv);
        search_icon = (ImageView) view.findViewById(R.id.search_icon);
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.mPtrFrameLayout);
        loadmore = (LoadMoreGridViewContainer) view.findViewById(R.id.loadmore);
        // The banner is a fragment looked up through the activity's fragment manager, not a view
        // inside this fragment's layout.
        cycleViewPager = (CycleViewPager) getActivity()
                .getFragmentManager()
                .findFragmentById(R.id.banner);
        gridView = (MyGridView) headView.findViewById(R.id.home_gridview);
        mGridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.gridview);

    }

    @Override
    protected void setListener() {

        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The product grid is tested instead of the content argument, so a pull starts a
                // refresh only when that grid is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mGridView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset before the request, so a failed refresh still leaves later load-more calls
                // counting from page 1.
                page = 1;
                requestData(market_id, page);
            }
        });
        loadmore.setAutoLoadMore(true);
        loadmore.useDefaultFooter();
        loadmore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Requests the next page only while items remain. For example, with total 40 and
                // page 2, 40 > 30, so page 3 is requested. With page 3, 40 > 45 fails and nothing
                // is requested.
                if (total > page * rows) {
                    requestData(market_id, page + 1);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Category category = categoryList.get(position);
                intent = new Intent(mActivity, SearchActivity.class);
                intent.putExtra("now_point", 2);
                intent.putExtra("category_id", category.getCategory_id());
                startActivity(intent);
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent pd = new Intent(getActivity(), ProductDetailActivity.class);
                pd.putExtra("product_id", productList.get(position).getProduct_id());
                startActivity(pd);
            }
        });
        quyu_tv.setOnClickListener(this);
        search_icon.setOnClickListener(this);
    }

    @Override
    protected void setControl() {
        if ("".equals(market_name))
            quyu_tv.setText("");
        else
            quyu_tv.setText(market_name);
        // Added here, before requestData sets any adapter on the grid.
        mGridView.addHeaderView(headView);

        // Posted with a short delay so it runs after the current setup pass. autoRefresh fires
        // onRefreshBegin, which performs the first page-1 load.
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
            case R.id.quyu_tv:
                intent = new Intent(getActivity(), ChoosePlaceActivity.class);
                // Request code 1001 is what onActivityResult matches to apply the chosen market.
                startActivityForResult(intent, 1001);
                break;
            case R.id.search_icon:
                intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("now_point", 1);
                // An empty category id goes with now_point 1, the plain search entry. Category
                // clicks send now_point 2 with a real id.
                intent.putExtra("category_id", "");
                startActivity(intent);
                break;
        }

    }

    /**
     * The page argument is final so the callback can compare it and store it. The field only
     * changes on success, so a failed load-more retries the same page on the next scroll.
     */
    public void requestData(String market_id, final int page) {
        RestClient.getInstance().searchMainPageData(market_id, page, rows).enqueue(new Callback<BaseResponse<HomeDataExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<HomeDataExtBean>> call, Response<BaseResponse<HomeDataExtBean>> response) {
                // Called for every response, including load-more ones, so a pull-to-refresh
                // indicator never stays open.
                mPtrFrameLayout.refreshComplete();
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        HomeDataExtBean homeDataExtBean = response.body().getData();
                        HomeFragment.this.page = page;
                        total = homeDataExtBean.getTotal();
                        // Replace versus append is decided by the page the server reports, not by
                        // the page argument.
                        if (homeDataExtBean.getPage() == 1) {
                            List<Advertisement> advertisementList = homeDataExtBean.getAdvertisementList();
                            categoryList = homeDataExtBean.getProductCategoryList();
                            productList = homeDataExtBean.getProductList();
                            initBanner(advertisementList);
                            gridAdapter = new HomeGridAdapter(getActivity(), categoryList);
                            MLog.i("categoryList====" + categoryList.size());
                            hcgAdapter = new HomeCommodityGridAdapter(getActivity(), productList);
                            gridView.setAdapter(gridAdapter);
                            mGridView.setAdapter(hcgAdapter);
                        } else {
                            // Appends into the list object received with page 1, then hands it
                            // back to the adapter.
                            productList.addAll(homeDataExtBean.getProductList());
                            hcgAdapter.setData(productList);
                        }
                        // The second argument means more pages remain. For example, with total 40,
                        // page 2 gives 30 < 40, so true. Page 3 gives 45 >= 40, so false. The
                        // first argument is true when this page came back empty.
                        loadmore.loadMoreFinish(homeDataExtBean.getProductList().size() == 0, rows*page >= total ? false : true);
                    } else {
                        ToastUtils.showShort(getActivity(), response.body().getErrorMsg());
                        // Only load-more requests report an error to the footer. Page 1 is ended
                        // by refreshComplete alone.
                        if (page > 1) loadmore.loadMoreError(0, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(getActivity(), "");
                    if (page > 1) loadmore.loadMoreError(0, "");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<HomeDataExtBean>> call, Throwable t) {
                mPtrFrameLayout.refreshComplete();
                ToastUtils.showShort(getActivity(), "");
                if (page > 1) loadmore.loadMoreError(0, "");
            }
        });
    }

    public void initBanner(List<Advertisement> advertisementList) {
        views = new ArrayList<>();
        infos = new ArrayList<>();
        for (Advertisement advertisement : advertisementList) {
            ADInfo ad = new ADInfo();
            ad.setUrl(advertisement.getImage());
            infos.add(ad);
        }
        // With no ads, the method returns early and the banner is left as it was.
        if (infos.isEmpty()) {
            return;
        }
        // 将最后一个ImageView添加进来
        views.add(ViewFactory.getImageView(getActivity(), infos.get(infos.size() - 1).getUrl()));
        for (int i = 0; i < infos.size(); i++) {
            views.add(ViewFactory.getImageView(getActivity(), infos.get(i).getUrl()));
        }
        // 将第一个ImageView添加进来
        views.add(ViewFactory.getImageView(getActivity(), infos.get(0).getUrl()));
        // 设置循环，在调用setData方法前调用
        cycleViewPager.setCycle(true);
        cycleViewPager.setData(views, infos, mAdCycleViewListener);
        // 设置轮播
        cycleViewPager.setWheel(true);
        // 设置轮播时间
        cycleViewPager.setTime(5000);
        // 设置圆点指示图标组居中显示
        cycleViewPager.setIndicatorCenter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MLog.i("onActivityResult==requestCode=" + requestCode + ">>>resultCode=" + resultCode);
        // A null result, as when the picker is left without choosing, changes nothing. The result
        // code is not checked.
        if (data != null) {
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case 1001:
                    market_id = bundle.getString("market_id", "");
                    String market_name = bundle.getString("market_name", "");
                    // Persisted so that setContentView reads this market the next time the
                    // fragment is created.
                    editor.putString("market_id", market_id);
                    editor.putString("market_name", market_name);
                    editor.commit();
                    quyu_tv.setText(market_name);
                    page = 1;
                    // Reloads from page 1 for the new market, which rebuilds the banner,
                    // categories and products.
                    requestData(market_id, page);
                    break;
            }
        }
    }
}
