/*
 * Shows one order passed in through the launching intent and offers the order actions that fit the
 * stored role and the order's status code. setContentView loads the Order plus the saved member_id
 * and role, setFindViewById binds the views, setListener routes the back icon and every Button
 * field to onClick, and setControl fills the header, address block, amounts and one inflated row
 * per product, then picks which button row and which buttons are visible. Each button either opens
 * another screen or calls one of the private request methods, which share the loadDialog field,
 * send one Retrofit call keyed by order_id and report the outcome by toast. Several successful
 * calls close the screen; a price change instead replaces the order field with the server's copy
 * and refreshes two amount labels.
 */
package com.meldarel.market.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.activity.home.ProductDetailActivity;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.entity.Order;
import com.meldarel.market.bean.entity.OrderProduct;
import com.meldarel.market.bean.externalBean.OrderExtBean;
import com.meldarel.market.bean.externalBean.ProductDetailExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.ImageLoader;
import com.meldarel.market.utils.MLog;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;
import com.meldarel.market.views.wheel.YouhuiDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener, so every button registered in setListener lands in the single
 * onClick switch below and is told apart by view id.
 */
public class OrderDetailActivity extends BaseActivity implements OnClickListener {

    private ImageView back_icon;
    /**
     * Header, address and amount labels; setControl writes them once from the intent's order, and
     * updateOrder later rewrites only preferential_amount_tv and real_payment_tv.
     */
    private TextView ordercode_tv, pay_state_tv, ordertime_tv, buyer_message_tv, ziti_phonenumber, consignee_tv, phonenumber_tv,
            receiving_address_tv, totalmoney_tv, preferential_amount_tv, shipment_tv, real_payment_tv;
    LayoutInflater mInflater;
    private View view;

    /**
     * Only one of these two address blocks is shown, chosen in setControl from the order's
     * dispatch_type.
     */
    private RelativeLayout songhuo_layout, ziti_layout;
    /**
     * Container that receives one inflated sp_item1 row per OrderProduct; setControl adds rows
     * without clearing it, so it must run only once per screen.
     */
    private LinearLayout sp_layout;
    /**
     * Two alternative button rows: mj0_layout is shown when role is "0", mj1_layout for any other
     * role value.
     */
    LinearLayout mj0_layout, mj1_layout;
    /**
     * Buttons inside mj0_layout; setControl turns them on or off per status code.
     */
    Button quxiao_bt, txjd_bt, qzf_bt, txfh_bt, qrsh_bt, pj_bt;
    /**
     * Buttons inside mj1_layout, toggled the same way for the other role.
     */
    Button jiedang_bt, judang_bt, xgjg_bt, qrfh_bt, txsh_bt;
    /**
     * Products of the order, taken from order.getOpList() in setContentView and iterated once in
     * setControl.
     */
    List<OrderProduct> opList;
    /**
     * Order read from the intent; updateOrder replaces it with the server's returned copy, so
     * later price dialogs show the updated values.
     */
    Order order;
    /**
     * Price-change dialog, recreated on each xgjg_bt click; the confirm and cancel handlers close
     * whichever instance this field holds at that moment.
     */
    YouhuiDialog dialog;
    /**
     * Id sent with every order request; set once in setContentView and not refreshed when
     * updateOrder swaps the order object.
     */
    String order_id = "";
    /**
     * Status code of the order, read in setControl and used as the switch key for both button
     * rows.
     */
    String status = "";
    /**
     * Defaults to "0" here and again as the fallback when the preference is absent, so a missing
     * value gives the mj0_layout buttons.
     */
    public String role = "0";
    /**
     * "0" selects the songhuo_layout block; any other value selects ziti_layout.
     */
    private String dispatch_type = "0";
    /**
     * Passed along with the product id when checking a product before opening its detail screen.
     */
    private String member_id = "";

    /**
     * First setup hook: inflates the layout and loads all data that setControl later needs, so it
     * has to run before setFindViewById and setControl.
     */
    @Override
    protected void setContentView() {
        // The inflated root is kept in the view field and then installed as the content view
        // through the View overload.
        view = LayoutInflater.from(this).inflate(R.layout.activity_oder_detail, null);
        setContentView(view);
        mInflater = LayoutInflater.from(this);
        // member_id has no fallback given here, so its value depends on what SPFUtil.getString
        // returns for a missing key.
        member_id = SPFUtil.getString(this, "member_id");
        role = SPFUtil.getString(this, "role", "0");
        // Precondition: the intent must carry a Serializable Order under the key "Order"; its
        // product list and id are read at once.
        order = (Order) getIntent().getSerializableExtra("Order");
        opList = order.getOpList();
        order_id = order.getOrder_id();
    }

    /**
     * Binds every view that setListener and setControl touch; it has to run after the layout is
     * set and before either of them.
     */
    @Override
    protected void setFindViewById() {
        back_icon = (ImageView) findViewById(R.id.back_icon);
        ordercode_tv = (TextView) findViewById(R.id.ordercode_tv);
        pay_state_tv = (TextView) findViewById(R.id.pay_state_tv);
        ordertime_tv = (TextView) findViewById(R.id.ordertime_tv);
        buyer_message_tv = (TextView) findViewById(R.id.buyer_message_tv);
        songhuo_layout = (RelativeLayout) findViewById(R.id.songhuo_layout);
        ziti_layout = (RelativeLayout) findViewById(R.id.ziti_layout);
        ziti_phonenumber = (TextView) findViewById(R.id.ziti_phonenumber);
        consignee_tv = (TextView) findViewById(R.id.consignee_tv);
        phonenumber_tv = (TextView) findViewById(R.id.phonenumber_tv);
        receiving_address_tv = (TextView) findViewById(R.id.receiving_address_tv);
        totalmoney_tv = (TextView) findViewById(R.id.totalmoney_tv);
        preferential_amount_tv = (TextView) findViewById(R.id.preferential_amount_tv);
        shipment_tv = (TextView) findViewById(R.id.shipment_tv);
        real_payment_tv = (TextView) findViewById(R.id.real_payment_tv);
        sp_layout = (LinearLayout) findViewById(R.id.sp_layout);
        mj0_layout = (LinearLayout) findViewById(R.id.mj0_layout);
        mj1_layout = (LinearLayout) findViewById(R.id.mj1_layout);
        quxiao_bt = (Button) findViewById(R.id.quxiao_bt);
        txjd_bt = (Button) findViewById(R.id.txjd_bt);
        qzf_bt = (Button) findViewById(R.id.qzf_bt);
        txfh_bt = (Button) findViewById(R.id.txfh_bt);
        qrsh_bt = (Button) findViewById(R.id.qrsh_bt);
        pj_bt = (Button) findViewById(R.id.pj_bt);
        jiedang_bt = (Button) findViewById(R.id.jiedang_bt);
        judang_bt = (Button) findViewById(R.id.judang_bt);
        xgjg_bt = (Button) findViewById(R.id.xgjg_bt);
        qrfh_bt = (Button) findViewById(R.id.qrfh_bt);
        txsh_bt = (Button) findViewById(R.id.txsh_bt);

    }

    /**
     * Registers this activity for the back icon and all eleven action buttons, whether or not they
     * end up visible; a button left GONE cannot be clicked, so visibility alone decides which
     * actions the user can reach.
     */
    @Override
    protected void setListener() {
        back_icon.setOnClickListener(this);

        // 买家订单的按钮
        quxiao_bt.setOnClickListener(this);
        txjd_bt.setOnClickListener(this);
        qzf_bt.setOnClickListener(this);
        txfh_bt.setOnClickListener(this);
        qrsh_bt.setOnClickListener(this);
        pj_bt.setOnClickListener(this);

        // 商家订单的按钮
        jiedang_bt.setOnClickListener(this);
        judang_bt.setOnClickListener(this);
        xgjg_bt.setOnClickListener(this);
        qrfh_bt.setOnClickListener(this);
        txsh_bt.setOnClickListener(this);


    }

    /**
     * Renders the order and sets the action buttons; it reads the order, opList and member_id
     * loaded in setContentView and the views bound in setFindViewById.
     */
    @Override
    protected void setControl() {

        ordercode_tv.setText(order.getOrder_no());
        ordertime_tv.setText(order.getCreate_at());
        buyer_message_tv.setText(order.getRemark());
        // Kept in a field so the chosen address mode stays available after setup.
        dispatch_type = order.getDispatch_type();
        // Only the exact string "0" shows the full receiver, phone and address; for example "1"
        // falls to the else branch.
        if (dispatch_type.equals("0")) {
            songhuo_layout.setVisibility(View.VISIBLE);
            ziti_layout.setVisibility(View.GONE);
            consignee_tv.setText(order.getReceiver());
            phonenumber_tv.setText(order.getTelephone());
            receiving_address_tv.setText(order.getAddress());
        } else {
            songhuo_layout.setVisibility(View.GONE);
            ziti_layout.setVisibility(View.VISIBLE);
            ziti_phonenumber.setText(order.getTelephone());
            MLog.i("买家电话:" + order.getTelephone());
        }

        // Amounts are shown as the strings the order holds, prefixed with the currency sign and
        // not reformatted.
        totalmoney_tv.setText("¥" + order.getTotal_price());
        preferential_amount_tv.setText("¥" + order.getDiscount_price());
        shipment_tv.setText("¥" + order.getFreight());
        real_payment_tv.setText("¥" + order.getPay_amount());
        // op is final so the click listener created in each pass keeps its own product; with an
        // empty list no rows are added.
        for (final OrderProduct op : opList) {
            // Inflating with a null parent means the row's root layout attributes are not applied,
            // and addView below uses the container's default layout params.
            View item_p = mInflater.inflate(R.layout.sp_item1, null);
            RelativeLayout product_layout = (RelativeLayout) item_p.findViewById(R.id.product_layout);
            ImageView item_iv = (ImageView) item_p.findViewById(R.id.item_iv);
            TextView item_price_tv = (TextView) item_p.findViewById(R.id.item_price_tv);
            TextView item_count_tv = (TextView) item_p.findViewById(R.id.item_count_tv);
            TextView item_title_tv = (TextView) item_p.findViewById(R.id.item_title_tv);
            TextView label_tv = (TextView) item_p.findViewById(R.id.label_tv);
            TextView item_quyu_tv = (TextView) item_p.findViewById(R.id.item_quyu_tv);

            // Loads the product's first image into the row's ImageView through the app's
            // ImageLoader.
            ImageLoader.load(mActivity, op.getFirst_img(), item_iv);
            item_price_tv.setText("¥" + op.getCur_price());
            item_count_tv.setText("x" + op.getCount());
            item_title_tv.setText(op.getPro_title());
            // The tag line shows only when the tag string is not empty; with an empty tag the
            // TextView is GONE and takes no space.
            String label = op.getOrder_pro_tags();
            if (!label.equals("")) {
                label_tv.setVisibility(View.VISIBLE);
                label_tv.setText(label);
            } else {
                label_tv.setVisibility(View.GONE);
            }
            // Location line joins market name and store name with a hyphen, for example a market
            // "A" and a store "B" give "A-B".
            item_quyu_tv.setText(op.getMarket_name() + "-" + op.getStore_name());

            // Rows are appended in list order, so the screen shows products in the order opList
            // returns them.
            sp_layout.addView(item_p);

            // Tapping a product row first asks the server for that product, and the detail screen
            // opens only if the product still exists.
            product_layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    searchProductDetail(op.getProduct_id(), member_id);

                }
            });
        }
        // The same status code drives both role branches, but each branch offers a different set
        // of buttons.
        status = order.getStatus();
        // role is compared as a string, so any value other than exactly "0", including a missing
        // value that fell back to something else, uses the second branch.
        if ("0".equals(role)) {// 买家订单的各种状态
            mj0_layout.setVisibility(View.VISIBLE);// 买家角色 显示 买家所对应的按钮
            mj1_layout.setVisibility(View.GONE);
            // There is no default case, so an unlisted status leaves pay_state_tv and the buttons
            // as the layout defines them.
            switch (status) {
                // "000" offers cancel (quxiao_bt) and a reminder request (txjd_bt); both are
                // visible together.
                case "000":
                    pay_state_tv.setText("待接单");
                    quxiao_bt.setVisibility(View.VISIBLE);
                    txjd_bt.setVisibility(View.VISIBLE);
                    qzf_bt.setVisibility(View.GONE);
                    txfh_bt.setVisibility(View.GONE);
                    qrsh_bt.setVisibility(View.GONE);
                    pj_bt.setVisibility(View.GONE);
                    break;
                // Codes "001", "002" and "500" hide every button in this row and only change the
                // status label.
                case "001":
                    pay_state_tv.setText("已撤单");
                    quxiao_bt.setVisibility(View.GONE);
                    txjd_bt.setVisibility(View.GONE);
                    qzf_bt.setVisibility(View.GONE);
                    txfh_bt.setVisibility(View.GONE);
                    qrsh_bt.setVisibility(View.GONE);
                    pj_bt.setVisibility(View.GONE);
                    break;
                case "002":
                    pay_state_tv.setText("已拒单");
                    quxiao_bt.setVisibility(View.GONE);
                    txjd_bt.setVisibility(View.GONE);
                    qzf_bt.setVisibility(View.GONE);
                    txfh_bt.setVisibility(View.GONE);
                    qrsh_bt.setVisibility(View.GONE);
                    pj_bt.setVisibility(View.GONE);
                    break;
                // "100" offers cancel plus qzf_bt, which opens CashierActivity with this order.
                case "100":
                    pay_state_tv.setText("待付款");
                    quxiao_bt.setVisibility(View.VISIBLE);
                    txjd_bt.setVisibility(View.GONE);
                    qzf_bt.setVisibility(View.VISIBLE);
                    txfh_bt.setVisibility(View.GONE);
                    qrsh_bt.setVisibility(View.GONE);
                    pj_bt.setVisibility(View.GONE);
                    break;
                // "200" offers only txfh_bt, which sends the remindDelivery request.
                case "200":
                    pay_state_tv.setText("待发货");
                    quxiao_bt.setVisibility(View.GONE);
                    txjd_bt.setVisibility(View.GONE);
                    qzf_bt.setVisibility(View.GONE);
                    txfh_bt.setVisibility(View.VISIBLE);
                    qrsh_bt.setVisibility(View.GONE);
                    pj_bt.setVisibility(View.GONE);
                    break;
                // "300" offers only qrsh_bt, which calls confirmReceiptOrder and closes the screen
                // on success.
                case "300":
                    pay_state_tv.setText("待收货");
                    quxiao_bt.setVisibility(View.GONE);
                    txjd_bt.setVisibility(View.GONE);
                    qzf_bt.setVisibility(View.GONE);
                    txfh_bt.setVisibility(View.GONE);
                    qrsh_bt.setVisibility(View.VISIBLE);// 确认收货
                    pj_bt.setVisibility(View.GONE);
                    break;
                // "400" offers only pj_bt, which opens ProductEvaluateActivity with this order.
                case "400":
                    pay_state_tv.setText("待评价");
                    quxiao_bt.setVisibility(View.GONE);
                    txjd_bt.setVisibility(View.GONE);
                    qzf_bt.setVisibility(View.GONE);
                    txfh_bt.setVisibility(View.GONE);
                    qrsh_bt.setVisibility(View.GONE);
                    pj_bt.setVisibility(View.VISIBLE);
                    break;
                case "500":
                    pay_state_tv.setText("完成");
                    quxiao_bt.setVisibility(View.GONE);
                    txjd_bt.setVisibility(View.GONE);
                    qzf_bt.setVisibility(View.GONE);
                    txfh_bt.setVisibility(View.GONE);
                    qrsh_bt.setVisibility(View.GONE);
                    pj_bt.setVisibility(View.GONE);
                    break;

            }
        } else {// 卖家订单的各种状态
            mj0_layout.setVisibility(View.GONE);
            mj1_layout.setVisibility(View.VISIBLE);
            // Also without a default case, so an unlisted status keeps the layout's own label and
            // visibilities.
            switch (status) {
                // "000" offers both receiveOrder (jiedang_bt) and refuseOrder (judang_bt).
                case "000":
                    pay_state_tv.setText("待接单");
                    jiedang_bt.setVisibility(View.VISIBLE);
                    judang_bt.setVisibility(View.VISIBLE);
                    xgjg_bt.setVisibility(View.GONE);
                    qrfh_bt.setVisibility(View.GONE);
                    txsh_bt.setVisibility(View.GONE);
                    break;
                case "001":
                    pay_state_tv.setText("已撤单");
                    jiedang_bt.setVisibility(View.GONE);
                    judang_bt.setVisibility(View.GONE);
                    xgjg_bt.setVisibility(View.GONE);
                    qrfh_bt.setVisibility(View.GONE);
                    txsh_bt.setVisibility(View.GONE);
                    break;
                case "002":
                    pay_state_tv.setText("已拒单");
                    jiedang_bt.setVisibility(View.GONE);
                    judang_bt.setVisibility(View.GONE);
                    xgjg_bt.setVisibility(View.GONE);
                    qrfh_bt.setVisibility(View.GONE);
                    txsh_bt.setVisibility(View.GONE);
                    break;
                // "100" offers only the price-change dialog opened from xgjg_bt.
                case "100":
                    pay_state_tv.setText("待付款");
                    jiedang_bt.setVisibility(View.GONE);
                    judang_bt.setVisibility(View.GONE);
                    xgjg_bt.setVisibility(View.VISIBLE);// 修改价格
                    qrfh_bt.setVisibility(View.GONE);
                    txsh_bt.setVisibility(View.GONE);
                    break;
                // "200" offers only qrfh_bt, which calls confirmDeliveryOrder.
                case "200":
                    pay_state_tv.setText("待发货");
                    jiedang_bt.setVisibility(View.GONE);
                    judang_bt.setVisibility(View.GONE);
                    xgjg_bt.setVisibility(View.GONE);
                    qrfh_bt.setVisibility(View.VISIBLE);// 确认发货
                    txsh_bt.setVisibility(View.GONE);
                    break;
                // "300" offers only txsh_bt, which sends remindReceipt and keeps the screen open.
                case "300":
                    pay_state_tv.setText("待收货");
                    jiedang_bt.setVisibility(View.GONE);
                    judang_bt.setVisibility(View.GONE);
                    xgjg_bt.setVisibility(View.GONE);
                    qrfh_bt.setVisibility(View.GONE);
                    txsh_bt.setVisibility(View.VISIBLE);// 可以提醒收货
                    break;
                case "400":
                    pay_state_tv.setText("待评价");
                    jiedang_bt.setVisibility(View.GONE);
                    judang_bt.setVisibility(View.GONE);
                    xgjg_bt.setVisibility(View.GONE);
                    qrfh_bt.setVisibility(View.GONE);
                    txsh_bt.setVisibility(View.GONE);
                    break;
                case "500":
                    pay_state_tv.setText("完成");
                    jiedang_bt.setVisibility(View.GONE);
                    judang_bt.setVisibility(View.GONE);
                    xgjg_bt.setVisibility(View.GONE);
                    qrfh_bt.setVisibility(View.GONE);
                    txsh_bt.setVisibility(View.GONE);
                    break;

            }
        }
    }

    /**
     * Shared loading dialog: each request method replaces it with a new one before enqueueing, and
     * each callback dismisses whatever dialog the field holds when it arrives.
     */
    Dialog loadDialog;

    /**
     * Dispatches by view id; the product rows are not routed here because each has its own
     * anonymous listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;

            case R.id.quxiao_bt:
                cancelOrder(order_id);
                break;
            case R.id.txjd_bt:
                remindReceive(order_id);
                break;
            case R.id.qzf_bt:
                // The full order object is handed on under the same "Order" key this screen reads.
                Intent qzf = new Intent(mActivity, CashierActivity.class);
                qzf.putExtra("Order", order);
                startActivity(qzf);
                // This screen is closed right after starting the cashier, so going back from it
                // does not return here.
                finish();
                break;
            case R.id.txfh_bt:
                remindDelivery(order_id);
                break;
            case R.id.qrsh_bt:
                confirmReceiptOrder(order_id);
                break;

            case R.id.pj_bt:
                // Unlike the cashier path, this screen stays open under the evaluation screen.
                Intent pj = new Intent(mActivity, ProductEvaluateActivity.class);
                pj.putExtra("Order", order);
                startActivity(pj);
                break;

            case R.id.jiedang_bt:
                receiveOrder(order_id);
                break;
            case R.id.judang_bt:
                refuseOrder(order_id);
                break;
            case R.id.xgjg_bt:
                // A new dialog is built on every click, so values typed earlier are not kept
                // between openings.
                dialog = new YouhuiDialog(mActivity,
                        R.style.mystyle, R.layout.youhuidialog);
                dialog.show();
                // The dialog's views are looked up after show(), so they are read from the dialog
                // as it is displayed.
                TextView spzj_tv = (TextView) dialog.findViewById(R.id.spzj_tv);
                TextView yunfei_tv = (TextView) dialog
                        .findViewById(R.id.yunfei_tv);
                TextView ysf_tv = (TextView) dialog.findViewById(R.id.ysf_tv);
                // The dialog shows the current total, freight and payable amount from the order
                // field, which reflects any earlier successful update.
                spzj_tv.setText("¥" + order.getTotal_price());
                yunfei_tv.setText("¥" + order.getFreight());
                ysf_tv.setText("¥" + order.getPay_amount());
                final EditText et = (EditText) dialog.findViewById(R.id.yh_et);

                Button confirm_btn = (Button) dialog
                        .findViewById(R.id.confirm_btn);
                confirm_btn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The dialog is closed before the input is checked, so an invalid entry
                        // also closes it and the user must reopen it.
                        dialog.cancel();
                        // Leading and trailing spaces are trimmed, so " 80 " parses as 80.
                        String new_price_str = et.getText().toString().trim();
                        try {
                            double new_price = Double
                                    .parseDouble(new_price_str);
                            // Upper limit check: 9999 itself passes, while 10000 shows the toast
                            // and sends nothing.
                            if (new_price > 9999) {
                                ToastUtils.showShort(mActivity, "输入的金额不能大于9999元");
                                return;
                            }
                            // Zero is accepted and negative values get the error toast; "NaN"
                            // parses but fails both comparisons, so it also reaches the error
                            // toast.
                            if (new_price >= 0) {
                                // 优惠金额 = 商品总价 + 运费 - 新的应付金额
                                double discount_price = Double
                                        .parseDouble(order.getTotal_price())
                                        + Double.parseDouble(order.getFreight())
                                        - new_price;
                                // Worked example: total "100", freight "10" and an entered 80 give
                                // 100 + 10 - 80 = 30, sent as "30.0"; entering 150 gives -40, sent
                                // as "-40.0".
                                updateOrder(order_id, discount_price + "");
                            } else {
                                ToastUtils.showShort(mActivity,
                                        "输入金额有误~");
                            }

                        } catch (Exception e) {
                            // Reached when the input or the order's total or freight does not
                            // parse as a number, for example an empty field.
                            ToastUtils.showShort(mActivity,
                                    "输入金额有误~");
                            return;
                        }
                    }
                });

                Button cancel_btn = (Button) dialog
                        .findViewById(R.id.cancel_btn);
                // Cancel only closes the dialog; no request is sent and the order is unchanged.
                cancel_btn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.cancel();

                    }
                });
                break;
            case R.id.qrfh_bt:
                confirmDeliveryOrder(order_id);
                break;
            case R.id.txsh_bt:
                remindReceipt(order_id);
                break;
            default:
                break;
        }
    }

    /**
     * 根据商品ID获取商品详情--根据商品的ID，跳转到商品详情的界面
     */
    private void searchProductDetail(final String product_id,
                                     final String member_id) {
        // Shows the loading dialog before the call; both callbacks dismiss it before anything
        // else.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        // The detail response is used only to check that the product can be found; its data is not
        // passed on.
        RestClient.getInstance().searchProductDetail(product_id, member_id).enqueue(new Callback<BaseResponse<ProductDetailExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<ProductDetailExtBean>> call, Response<BaseResponse<ProductDetailExtBean>> response) {
                // Dismissal comes first so the dialog is gone before a toast appears or a new
                // screen starts.
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }

                // isSuccessful covers the HTTP status; a non-2xx reply gets the generic error
                // toast.
                if (response.isSuccessful()) {
                    // isSuccess is the app-level flag in the body; false is taken to mean the
                    // product is gone and shows that toast.
                    if (response.body().isSuccess()) {
                        // Only product_id is sent, so the detail screen loads the product again by
                        // itself.
                        Intent intent = new Intent(mActivity, ProductDetailActivity.class);
                        intent.putExtra("product_id", product_id);
                        startActivity(intent);
                    } else {
                        ToastUtils.showShort(mActivity, "该商品已不存在");
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<ProductDetailExtBean>> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    /**
     * 取消订单--用户的
     */
    private void cancelOrder(String order_id) {
        // Same request pattern as the other order actions: loading dialog, one enqueued call,
        // dismissal in both callbacks, then a toast chosen by HTTP status and the body's success
        // flag.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().cancelOrder(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    // On an app-level failure the server's own error message is shown instead of a
                    // fixed text.
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "删除成功！");
                        // The screen closes after a successful cancel, so the stale status and
                        // buttons are not left on view.
                        finish();
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    /**
     * 提醒接单--待接单时--用户的
     */
    private void remindReceive(String order_id) {
        // A reminder does not change the order on this screen, so on success the screen stays open
        // with the same buttons.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().remindReceive(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "提醒成功！");
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    /**
     * 提醒发货--待发货时--用户的
     */
    private void remindDelivery(String order_id) {
        // Same pattern as remindReceive: success shows a toast and keeps the screen open.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().remindDelivery(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "提醒成功！");
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    /**
     * 确认收货(待收货)--用户的
     */
    private void confirmReceiptOrder(String order_id) {
        // Confirms receipt and closes the screen once the server accepts it.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().confirmReceiptOrder(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "提交成功！");
                        // Closing here leaves whatever list opened this screen to show the new
                        // status.
                        finish();
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });

    }

    /**
     * 收到订单(待接单)--商家端点的
     */
    private void receiveOrder(String order_id) {
        // Accepts the order and closes the screen once the server accepts it.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().receiveOrder(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "接单成功！");
                        // Closing avoids leaving the accept and refuse buttons active after the
                        // server has handled the order.
                        finish();
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });

    }

    /**
     * 拒绝订单(待接单)--商家端点的
     */
    private void refuseOrder(String order_id) {
        // Refuses the order; on success the screen closes just like the accept path.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().refuseOrder(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "拒单成功！");
                        finish();
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    /**
     * 确认发货(待发货)--商家端点的
     */
    private void confirmDeliveryOrder(String order_id) {
        // Confirms dispatch; on success the screen closes.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().confirmDeliveryOrder(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "提交成功！");
                        finish();
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    /**
     * 提醒收货(待收货)--商家端点的
     */
    private void remindReceipt(String order_id) {
        // Sends a receipt reminder and keeps the screen open on success, like the other reminders.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().remindReceipt(order_id).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, final Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "提醒成功！");
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    /**
     * 修改订单价格(待付款)--商家端点的
     */
    private void updateOrder(String order_id, String discount_price) {
        // Uses its own loading text; the dialog is still stored in the shared loadDialog field.
        loadDialog = Tools.createLoadingDialog(mActivity, "提交中~请稍后...");
        loadDialog.show();
        // Sends the computed discount string, not the new payable amount; the server returns the
        // updated order.
        RestClient.getInstance().updateOrder(order_id, discount_price).enqueue(new Callback<BaseResponse<OrderExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<OrderExtBean>> call, Response<BaseResponse<OrderExtBean>> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        // The returned order becomes the screen's order, so a later price dialog
                        // starts from the server's values.
                        OrderExtBean orderExtBean = response.body().getData();
                        order = orderExtBean.getOrder();
                        // Only the discount and payable labels are refreshed; total, freight and
                        // the status buttons keep their earlier text.
                        preferential_amount_tv.setText("¥" + order.getDiscount_price());
                        real_payment_tv.setText("¥" + order.getPay_amount());
                        ToastUtils.showShort(mActivity, "修改成功！");
                    } else {
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<OrderExtBean>> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }
}
