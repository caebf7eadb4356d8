/*
 * Shows the logged-in member's shopping cart grouped by store, lets the user select single items
 * or everything, totals the selected prices and submits one store's selection for order
 * confirmation. onResume and pull-to-refresh both call searchShoppingCar, which picks one of four
 * state layouts and builds a new ShopCartFragmentAdapter that reports selection changes (102) and
 * delete requests (104) back through handler. Selection lives in the Store and ShoppingCar flags
 * of the adapter's list, and the select-all row, the 102 handler, setallprice and checkout all
 * read or write that same list. Checkout encodes the selected items into one string, calls
 * confirmOrder and hands the reply to QuerendingdanActivity. member_id, dispatch_type and
 * loadDialog are fields shared by all of these request paths.
 */
package com.meldarel.market.Fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.activity.LoginActivity;
import com.meldarel.market.activity.home.QuerendingdanActivity;
import com.meldarel.market.adapter.ShopCartFragmentAdapter;
import com.meldarel.market.base.BaseFragment;
import com.meldarel.market.bean.entity.ShoppingCar;
import com.meldarel.market.bean.entity.Store;
import com.meldarel.market.bean.externalBean.ConfirmOrderExtBean;
import com.meldarel.market.bean.externalBean.StoreListExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.MLog;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.TimeCommonUtils;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;
import com.meldarel.market.views.CustomDialog;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * dispatch_type：物流方式，勾选 ps_cb 时为 0，否则为 1
 */
public class ShopCartFragment extends BaseFragment {
    private LayoutInflater mInflater;
    private ListView mlistview;
    /**
     * At most one of these four state views is visible after onResume or a searchShoppingCar
     * callback runs, and while a logged-in load is pending all four are hidden.
     */
    View succeed_layout, nodata_layout, nologin_layout, error_layout;
    Button gobuy_btn, gologin_btn;
    ListView list_view;
    /**
     * Mirrors the select-all icon. It becomes true when the user taps select-all or when a 102
     * message finds every store flagged, and onResume resets it to false.
     */
    boolean all_checked;
    LinearLayout check_all_layout;
    ImageView checkall_cb;
    private PtrFrameLayout mPtrFrameLayout;
    ShopCartFragmentAdapter adapter;
    Button jiesuan_bt;

    CheckBox ps_cb;
    TextView allprice_tv;
    TextView yunfei_tv;
    /**
     * Read from preferences here and again on each logged-in onResume. It is sent with the cart
     * query, the pull-to-refresh reload and the order confirmation.
     */
    String member_id = "";
    /**
     * Starts at "1", which matches an unchecked ps_cb.
     */
    String dispatch_type = "1";


    /**
     * One field is shared by every request. Each new load replaces it, and callbacks dismiss
     * whatever dialog it holds at that moment, so the reload that follows a delete closes the
     * delete's dialog.
     */
    Dialog loadDialog;

    @Override
    protected View setContentView(LayoutInflater inflater,
                                  ViewGroup container, Bundle savedInstanceState) {
        // member_id is cached below so a pull-to-refresh has a value to send.
        View view = inflater.inflate(R.layout.shop_cart_fragment, container,
                false);
        mInflater = LayoutInflater.from(getActivity());
        member_id = SPFUtil.getString(mActivity, "member_id");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming always reloads, so the cart is fetched again when the user comes back from
        // LoginActivity or the order screen.
        if (SPFUtil.getBoolean(mActivity, "login_state")) {
            succeed_layout.setVisibility(View.GONE);
            nodata_layout.setVisibility(View.GONE);
            nologin_layout.setVisibility(View.GONE);
            error_layout.setVisibility(View.GONE);
            // Shown before the request and dismissed in either searchShoppingCar callback.
            loadDialog = Tools.createLoadingDialog(mActivity,"加载中~请稍后...");
            loadDialog.show();
            // Re-read so that a login made while the fragment was paused is picked up.
            member_id = SPFUtil.getString(mActivity, "member_id");
            searchShoppingCar(member_id);

            //调用的时候 重置全选状态的图标
            all_checked = false;
            if (checkall_cb != null)
                checkall_cb.setImageResource(R.mipmap.icon_unchecked);
        } else {
            // When logged out, only the login prompt is shown and no request is made.
            succeed_layout.setVisibility(View.GONE);
            nodata_layout.setVisibility(View.GONE);
            error_layout.setVisibility(View.GONE);
            nologin_layout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Binds every view the fragment touches. setListener and the callbacks use these fields
     * without null checks, so each id must exist in shop_cart_fragment.
     */
    @Override
    protected void setFindViewById(View view) {
        /**
         * 正常布局
         */
        succeed_layout = view.findViewById(R.id.succeed_layout);
        /**
         * 购物车数据为空布局
         */
        nodata_layout = view.findViewById(R.id.nodata_layout);
        /**
         * 未登录异常布局
         */
        nologin_layout = view.findViewById(R.id.nologin_layout);
        /**
         * 加载数据异常布局
         */
        error_layout = view.findViewById(R.id.error_layout);
        gobuy_btn = (Button) view.findViewById(R.id.gobuy_btn);
        gologin_btn = (Button) view.findViewById(R.id.gologin_btn);

        list_view = (ListView) view.findViewById(R.id.list_view);

        check_all_layout = (LinearLayout) view
                .findViewById(R.id.check_all_layout);
        checkall_cb = (ImageView) view.findViewById(R.id.checkall_cb);
        ps_cb = (CheckBox) view.findViewById(R.id.ps_cb);
        jiesuan_bt = (Button) view.findViewById(R.id.jiesuan_bt);
        allprice_tv = (TextView) view.findViewById(R.id.allprice_tv);
        yunfei_tv = (TextView) view.findViewById(R.id.yunfei_tv);

        mPtrFrameLayout = (PtrFrameLayout) view
                .findViewById(R.id.mPtrFrameLayout);

        // mlistview is the list that receives the adapter and whose scroll position decides
        // whether a pull may refresh.
        mlistview = (ListView) view.findViewById(R.id.mlistview);

    }

    @Override
    protected void setControl() {

    }

    @Override
    protected void setListener() {
        // The fragment itself handles these four clicks in onClick.
        gobuy_btn.setOnClickListener(this);
        gologin_btn.setOnClickListener(this);
        check_all_layout.setOnClickListener(this);
        jiesuan_bt.setOnClickListener(this);
        // The checkbox only flips dispatch_type. The value is read when checkout calls
        // confirmOrder, so toggling it does not send anything by itself.
        ps_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dispatch_type = "0";
                } else {
                    dispatch_type = "1";
                }
            }
        });


        // The refresh header stays for at least 1000 ms even if the reply arrives sooner, and
        // horizontal drags are not taken as pulls.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // A pull starts a refresh only when mlistview is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        mlistview, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Unlike onResume, a refresh shows no loading dialog. The header is closed by
                // refreshComplete in both searchShoppingCar callbacks.
                searchShoppingCar(member_id);
            }
        });
    }

    /**
     * View.callOnClick, used for gobuy_btn, needs API 15, which this annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public void onClick(View v) {
        // Taps that isFastDoubleClick reports as too quick are dropped, so a double tap cannot
        // toggle select-all twice or send two confirmations.
        if (TimeCommonUtils.isFastDoubleClick()) {
            return;
        } else {
            switch (v.getId()) {
                case R.id.check_all_layout:
                    // 全选
                    if (all_checked) {
                        // Clearing sets every store flag and every item flag to false. setData
                        // then hands the list back to the adapter, and setallprice recomputes a
                        // zero total.
                        all_checked = false;
                        checkall_cb.setImageResource(R.mipmap.icon_unchecked);
                        //清楚adapter选中
                        List<Store> storeList = adapter.getList();
                        for (int i = 0; i < storeList.size(); i++) {
                            Store store = storeList.get(i);
                            store.setIs_selected(false);

                            List<ShoppingCar> shoppingcars = store.getShoppingcars();
                            for (int j = 0; j < shoppingcars.size(); j++) {
                                ShoppingCar sc = shoppingcars.get(j);
                                sc.setIs_selected(false);
                                shoppingcars.set(j, sc);
                            }

                            store.setShoppingcars(shoppingcars);

                            storeList.set(i, store);
                        }
                        adapter.setData(storeList);
                        setallprice();
                    } else {
                        // Selecting all sets both levels to true. After that, the 102 handler,
                        // which checks only store flags, and setallprice, which sums only item
                        // flags, agree.
                        all_checked = true;
                        checkall_cb.setImageResource(R.mipmap.icon_checked);
                        //全选adapter
                        List<Store> storeList = adapter.getList();
                        for (int i = 0; i < storeList.size(); i++) {
                            Store store = storeList.get(i);
                            store.setIs_selected(true);

                            List<ShoppingCar> shoppingcars = store.getShoppingcars();
                            for (int j = 0; j < shoppingcars.size(); j++) {
                                ShoppingCar sc = shoppingcars.get(j);
                                sc.setIs_selected(true);
                                shoppingcars.set(j, sc);
                            }

                            store.setShoppingcars(shoppingcars);

                            storeList.set(i, store);
                        }
                        adapter.setData(storeList);
                        setallprice();
                    }
                    break;
                case R.id.jiesuan_bt:
                    // 结算
                    //判断商品是否同一店铺，否则不允许结算
                    List<Store> storeList = adapter.getList();
                    // Only stores with at least one selected item get a key, so the map size is
                    // the number of stores involved.
                    Map<String, List<ShoppingCar>> map = new HashMap<>();//用来储存被选中的商品，key store_id
                    for (Store store : storeList) {
                        List<ShoppingCar> shoppingcars = store.getShoppingcars();
                        List<ShoppingCar> selected_list = new ArrayList<>();
                        for (ShoppingCar sc : shoppingcars) {
                            if (sc.is_selected()) {
                                selected_list.add(sc);
                            }
                        }

                        if (selected_list.size() > 0) {
                            map.put(store.getStore_id(), selected_list);
                        }

                    }
                    // An empty selection and a selection spanning two or more stores both stop
                    // with a toast, and no request is sent.
                    if (map.size() == 0) {
                        // 提示未选中
                        ToastUtils.showShort(mActivity, "请选择接受商品~");
                        return;
                    } else if (map.size() > 1) {
                        // 提示必须是同一店铺
                        ToastUtils.showShort(mActivity, "请选择同一店铺下的商品结算~");
                        return;
                    } else {
                        // With exactly one key this loop runs once, so list ends up as that
                        // store's selected items.
                        List<ShoppingCar> list = null;
                        for (String key : map.keySet()) {
                            list = map.get(key);
                        }
                        StringBuffer buffer = new StringBuffer();
                        for (ShoppingCar sc : list) {
                            // Each item appends ";" plus id*count*tags, and replaceFirst drops
                            // only the leading separator. For example, item 5 (count 2, tags red)
                            // and item 8 (count 1, tags L) build ";5*2*red;8*1*L" and send
                            // "5*2*red;8*1*L".
                            buffer.append(";"
                                    + sc.getProduct_id()
                                    + "*"
                                    + sc.getCount()
                                    + "*"
                                    + sc.getShoppingcar_pro_tags());
                        }
                        String product_id = buffer.toString().replaceFirst(";",
                                "");
                        /**
                         * 确认订单提交
                         * member_id:用户id
                         * dispatch_type:物流方式
                         * product_id：商品id*数量*标签（多个以;隔开）
                         */
                        confirmOrder(member_id, dispatch_type, product_id);
                        // The break sits inside the last branch because the other two branches
                        // return.
                        break;
                    }
                case R.id.gologin_btn:
                    Intent login = new Intent(mActivity,
                            LoginActivity.class);
                    startActivity(login);
                    break;
                case R.id.gobuy_btn:
                    // Switches to the home tab by clicking the activity's txt_home view rather
                    // than starting a new screen.
                    getActivity().findViewById(R.id.txt_home).callOnClick();
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Receives the adapter's row messages: 102 after a selection change, and 104 carrying a cart
     * id to delete.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 102://选中状态改变
                    // The select-all icon and all_checked follow only the store-level flags, and
                    // item flags are not checked here. This handler is given to the adapter in
                    // searchShoppingCar, and 102 re-syncs the icon, all_checked and the total.
                    all_checked = sc_all_selected(adapter.getList());
                    if (all_checked) {
                        checkall_cb.setImageResource(R.mipmap.icon_checked);
                    } else {
                        checkall_cb.setImageResource(R.mipmap.icon_unchecked);
                    }
                    setallprice();
                    break;
                case 104:

                    // For 104 the adapter puts the shoppingcar_id in msg.obj as a String. Nothing
                    // is deleted until the user confirms.
                    final String shoppingcar_id = (String) msg.obj;
                    MLog.i("删除shoppingcar_id= " + shoppingcar_id);

                    // dialog is a field so both button listeners can cancel it, and each 104
                    // message replaces it with a new dialog.
                    dialog = new CustomDialog(mActivity, R.style.mystyle, R.layout.customdialog, "提示", "您确定删除该数据?");
                    dialog.show();

                    Button confirm_btn = (Button) dialog.findViewById(R.id.confirm_btn);
                    confirm_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.cancel();
                            // The dialog is closed first. deleteShoppingCar then shows its own
                            // loading dialog and reloads the cart on success.
                            deleteShoppingCar(shoppingcar_id);
                        }
                    });
                    Button cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
                    cancel_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.cancel();
                        }
                    });

                    break;
            }
        }
    };
    CustomDialog dialog;

    /**
     * 查询购物车信息
     */
    public void searchShoppingCar(String member_id) {
        // The request runs asynchronously. Retrofit on Android delivers these callbacks on the
        // main thread, which is why they change views directly.
        RestClient.getInstance()
                .searchShoppingCar(member_id)
                .enqueue(
                        new Callback<BaseResponse<StoreListExtBean>>() {
                            @Override
                            public void onResponse(
                                    Call<BaseResponse<StoreListExtBean>> call,
                                    Response<BaseResponse<StoreListExtBean>> response) {
                                // Dismissed first in every reply, whether the load came from
                                // onResume, a delete or a refresh.
                                if (loadDialog != null)
                                    loadDialog.dismiss();
                                if (response.isSuccessful()) {
                                    if (response.body().isSuccess()) {
                                        StoreListExtBean storeListExtBean = response
                                                .body().getData();
                                        List<Store> storeList = storeListExtBean
                                                .getStoreList();
                                        // A successful reply with an empty store list shows the
                                        // empty-cart layout instead of the list.
                                        if (storeList.size() > 0) {
                                            error_layout.setVisibility(View.GONE);
                                            succeed_layout.setVisibility(View.VISIBLE);
                                            nodata_layout
                                                    .setVisibility(View.GONE);
                                            nologin_layout
                                                    .setVisibility(View.GONE);

                                            // A new adapter is built on each non-empty load and
                                            // given handler, so 102 and 104 messages from its rows
                                            // reach this fragment. The select-all row, setallprice
                                            // and checkout then read this adapter's list.
                                            adapter = new ShopCartFragmentAdapter(
                                                    getActivity(), storeList,
                                                    handler);
                                            mlistview.setAdapter(adapter);
                                        } else {
                                            error_layout.setVisibility(View.GONE);
                                            succeed_layout.setVisibility(View.GONE);
                                            nodata_layout
                                                    .setVisibility(View.VISIBLE);
                                            nologin_layout
                                                    .setVisibility(View.GONE);
                                        }
                                    } else {
                                        // A reply the server marks unsuccessful shows the error
                                        // layout with the server's message. A non-2xx HTTP reply
                                        // below shows a fixed message instead.
                                        error_layout.setVisibility(View.VISIBLE);
                                        succeed_layout.setVisibility(View.GONE);
                                        nodata_layout.setVisibility(View.GONE);
                                        nologin_layout.setVisibility(View.GONE);
                                        ToastUtils.showShort(getActivity(),
                                                response.body().getErrorMsg());
                                    }
                                } else {
                                    error_layout.setVisibility(View.VISIBLE);
                                    succeed_layout.setVisibility(View.GONE);
                                    nodata_layout.setVisibility(View.GONE);
                                    nologin_layout.setVisibility(View.GONE);
                                    ToastUtils.showShort(getActivity(), "抱歉获取数据异常！请联系管理员~");
                                }
                                // Ends the pull-to-refresh animation after every reply branch
                                // above.
                                mPtrFrameLayout.refreshComplete();
                            }

                            @Override
                            public void onFailure(
                                    Call<BaseResponse<StoreListExtBean>> call,
                                    Throwable t) {
                                // Network or conversion failures get the same error layout and
                                // fixed message as a non-2xx reply.
                                if (loadDialog != null)
                                    loadDialog.dismiss();
                                mPtrFrameLayout.refreshComplete();
                                error_layout.setVisibility(View.VISIBLE);
                                succeed_layout.setVisibility(View.GONE);
                                nodata_layout.setVisibility(View.GONE);
                                nologin_layout.setVisibility(View.GONE);
                                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");

                            }
                        });
    }

    /**
     * Sums price times count over selected items only. Store flags are logged but not added, so a
     * store contributes only through its selected items.
     */
    private void setallprice() {
        double allprice = 0.00;
        List<Store> storeList = adapter.getList();
        for (Store store : storeList) {
            MLog.i("店铺>>>" + store.getStore_name() + ">>>" + store.is_selected());
            List<ShoppingCar> shoppingcars = store.getShoppingcars();
            for (ShoppingCar sc : shoppingcars) {
                if (sc.is_selected()) {
                    MLog.i("商品》》》" + sc.getProduct().getTitle());
                    // cur_price is parsed from a decimal string and multiplied by the count. A
                    // non-numeric price throws NumberFormatException. The sum is a double and is
                    // shown rounded to two decimals after "¥ ", so a price of "9.9" with a count
                    // of 3 displays as "¥ 29.70".
                    allprice += Double.parseDouble(sc.getProduct().getCur_price()) * sc.getCount();
                }
            }

        }
        allprice_tv.setText("¥ " + Tools.format_decimal_point_two(allprice));
    }

    /**
     * 判断所有item是否选中
     */
    private boolean sc_all_selected(List<Store> storeList) {
        // Returns true for an empty list and false at the first unselected store. Item flags are
        // not examined.
        boolean all_seleted = true;
        for (Store store : storeList) {
            if (!store.is_selected()) {
                all_seleted = false;
                break;
            }
        }

        return all_seleted;
    }

    private void deleteShoppingCar(String shoppingcar_id) {
        // The loading dialog is replaced here. On success it is left open and searchShoppingCar
        // reloads the cart, and that reload's callback dismisses the same loadDialog field.
        loadDialog = Tools.createLoadingDialog(mActivity,"提交中~请稍后...");
        loadDialog.show();
        /**
         * 删除购物车对应商品信息
         * shoppingcar_id:购物车Id
         */
        RestClient.getInstance()
                .deleteShoppingCar(shoppingcar_id)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call,
                                           Response<BaseResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                searchShoppingCar(member_id);
                            } else {
                                // The failure branches dismiss the dialog themselves because no
                                // reload follows.
                                if (loadDialog != null)
                                    loadDialog.dismiss();
                                ToastUtils.showShort(mActivity,
                                        response.body().getErrorMsg());
                            }
                        } else {
                            if (loadDialog != null)
                                loadDialog.dismiss();
                            ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        if (loadDialog != null)
                            loadDialog.dismiss();
                        ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                    }
                });
    }

    /**
     * 确认订单
     *
     */
    private void confirmOrder(String member_id, String dispatch_type,
                              final String product_id) {
        // product_id is final so the callback can forward the exact encoded string that was sent.
        loadDialog = Tools.createLoadingDialog(mActivity,"提交中~请稍后...");
        loadDialog.show();
        RestClient
                .getInstance()
                .confirmOrder(member_id, dispatch_type, product_id)
                .enqueue(
                        new Callback<BaseResponse<ConfirmOrderExtBean>>() {
                            @Override
                            public void onResponse(
                                    Call<BaseResponse<ConfirmOrderExtBean>> call,
                                    Response<BaseResponse<ConfirmOrderExtBean>> response) {
                                if (loadDialog != null)
                                    loadDialog.dismiss();
                                // The HTTP status is checked before the body is read, then the
                                // server's success flag.
                                if (!response.isSuccessful()) {
                                    ToastUtils.showShort(mActivity,
                                            "抱歉获取数据异常！请联系管理员~");
                                } else if (response.body().isSuccess()) {
                                    ConfirmOrderExtBean confirmOrderExtBean = response
                                            .body().getData();
                                    // The next screen receives the server's ConfirmOrderExtBean,
                                    // the fixed type "1" and the same product_id string.
                                    Intent qrdd = new Intent(mActivity,
                                            QuerendingdanActivity.class);
                                    qrdd.putExtra("ConfirmOrderExtBean",
                                            confirmOrderExtBean);
                                    qrdd.putExtra("type", "1");
                                    qrdd.putExtra("product_id", product_id);
                                    startActivity(qrdd);
                                } else {
                                    ToastUtils.showShort(mActivity,
                                            response.body().getErrorMsg());
                                }

                            }

                            @Override
                            public void onFailure(
                                    Call<BaseResponse<ConfirmOrderExtBean>> call,
                                    Throwable t) {
                                // A failure only shows a toast. The cart and its selections stay
                                // as they were, so checkout can be tapped again.
                                if (loadDialog != null)
                                    loadDialog.dismiss();
                                ToastUtils.showShort(mActivity,
                                        "抱歉获取数据异常！请联系管理员~");
                            }
                        });
    }
}
