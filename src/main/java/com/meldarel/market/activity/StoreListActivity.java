/*
 * Shows a store list screen with a back button, a product/shop selector that opens a drop-down
 * popup, and a list wrapped in a load-more container. The layout is inflated into the view field
 * in setContentView and the list and its container are then looked up on that view, so
 * setFindViewById has to run after setContentView. The load-more handler does nothing yet, and
 * setControl reports a finished load to the container with the flags false and true. Picking an
 * option in the popup only shows a toast and closes it; the choice is not stored.
 */
package com.meldarel.market.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.application.MyApplication;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.views.loadmore.LoadMoreContainer;
import com.meldarel.market.views.loadmore.LoadMoreHandler;
import com.meldarel.market.views.loadmore.LoadMoreListViewContainer;

/**
 * 商店列表界面
 */
public class StoreListActivity extends BaseActivity {

    private ImageView back_icon;
    private TextView pos;
    /**
     * Kept so the popup inflater and the toasts in the anonymous listeners have a Context.
     */
    private Context context;
    private MyApplication application;
    private EditText keyWord_et;

    private LoadMoreListViewContainer loadMoreListViewContainer;
    private ListView mListView;
    private View view;

    @Override
    protected void setContentView() {
        // Inflated with no parent and kept in a field because the list views are found on it
        // rather than through the activity.
        view = LayoutInflater.from(this)
                .inflate(R.layout.store_list_activity, null);
        setContentView(view);
        context = this;
        application = MyApplication.getInstance();
    }

    @Override
    protected void setFindViewById() {
        back_icon = (ImageView) findViewById(R.id.back_icon);
        pos = (TextView) findViewById(R.id.product_or_shop);
        keyWord_et = (EditText) findViewById(R.id.keyWord_et);
        mListView = (ListView) view.findViewById(R.id.load_more_list_view);
        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
    }

    @Override
    protected void setListener() {
        back_icon.setOnClickListener(this);
        pos.setOnClickListener(this);
        // using default footer view
        loadMoreListViewContainer.useDefaultFooter();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {

            }
        });
    }

    @Override
    protected void setControl() {
        // Tells the container a load has finished, with the flags false and true.
        loadMoreListViewContainer.loadMoreFinish(false, true);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the product/shop label register this activity as their click
        // listener.
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.product_or_shop:
                showPopUpWindow(v);
                break;

        }
    }

    //显示PopupWindow
    private void showPopUpWindow(View view) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_pos, null);
        LinearLayout product_l = (LinearLayout) contentView.findViewById(R.id.product_l);
        LinearLayout shop_l = (LinearLayout) contentView.findViewById(R.id.shop_l);
        // The last argument makes the popup focusable, so it takes input while shown and, together
        // with the background set below, closes when the user taps outside it.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_shopdown));// 要为popWindow设置一个背景才有效
        // Anchored below the view that was clicked, which is the product/shop label.
        popupWindow.showAsDropDown(view);
        // The option listeners are attached after the popup is shown. Each option shows its own
        // toast, "product" or "shop", and then dismisses the same popup instance.
        product_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShort(context, "商品");
                popupWindow.dismiss();
            }
        });
        shop_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShort(context, "店铺");
                popupWindow.dismiss();
            }
        });
    }

}
