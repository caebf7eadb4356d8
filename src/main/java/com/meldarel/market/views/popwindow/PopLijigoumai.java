/*
 * Full-screen popup where a shopper picks one or more tags in each tag category of a product, sets
 * a quantity, and submits a buy-now order. Selections are kept in two maps keyed by category
 * index. The shared ProductDetailActivity.s_map holds the selected tag positions, so a reopened
 * popup restores them. m_map holds the selected values as quoted, comma-joined text and goes to
 * the caller's Handler when the popup closes. The buy button checks the saved login flag and that
 * every category has a selection, then builds an order string from s_map and the quantity;
 * confirmOrder sends it, and a successful reply opens the order-confirmation screen.
 */
package com.meldarel.market.views.popwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.activity.LoginActivity;
import com.meldarel.market.activity.home.ProductDetailActivity;
import com.meldarel.market.activity.home.QuerendingdanActivity;
import com.meldarel.market.bean.entity.Product;
import com.meldarel.market.bean.entity.TagsInfo;
import com.meldarel.market.bean.entity.TagsList;
import com.meldarel.market.bean.externalBean.ConfirmOrderExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.ImageLoader;
import com.meldarel.market.utils.MLog;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.TimeCommonUtils;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;
import com.meldarel.market.views.flowlayout.FlowLayout;
import com.meldarel.market.views.flowlayout.TagAdapter;
import com.meldarel.market.views.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopLijigoumai extends PopupWindow {

    Context mContext;
    Dialog loadDialog;
    private LinearLayout flowlayout_ll;
    private ScrollView label_sv;
    /**
     * Maps category index to its selected values as text, e.g. "\"Red,Blue\"". It is a TreeMap, so
     * entries are ordered by index. It is only created when at least one category exists, so
     * otherwise it stays null and the dismiss message carries null.
     */
    Map<Integer, String> m_map;
    private String selected_label = "";
    private List<TagsList> tagsTypeInfo;
    /**
     * The buy button reassigns this to each category's tag list while building the label. The
     * tag-click listeners read their own per-category local list instead.
     */
    private List<TagsInfo> taList = new ArrayList<>();
    private TagAdapter<TagsInfo> sadapter;

    /**
     * Shows itself at once, centred on v, before any views are wired. tagsTypeInfo and handler are
     * kept for the buy button and the dismiss listener.
     */
    public PopLijigoumai(final Context mContext, View v, final Product product, final String member_id, final List<TagsList> tagsTypeInfo, final Handler handler) {
        this.mContext = mContext;
        this.tagsTypeInfo = tagsTypeInfo;
        this.handler = handler;
        View view = View.inflate(mContext, R.layout.pop_lijigoumai, null);
        Animation amin = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        view.startAnimation(amin);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // A non-null background, together with setFocusable and setOutsideTouchable, lets
        // PopupWindow close on Back and on outside touches.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        this.setContentView(view);
        this.showAtLocation(v, Gravity.CENTER, 0, 0);
        this.update();

        flowlayout_ll = (LinearLayout) view.findViewById(R.id.flowlayout_ll);
        label_sv = (ScrollView) view.findViewById(R.id.label_sv);
        // With no categories the tag area is hidden. The buy check then passes because 0 is not
        // less than 0, and the label part of the order string is empty.
        if (tagsTypeInfo.size() != 0) {
            label_sv.setVisibility(View.VISIBLE);
            m_map = new TreeMap<>();
            for (int i = 0; i < tagsTypeInfo.size(); i++) {
                // Copy of the loop index captured by the listeners below; it is the key in both
                // m_map and s_map.
                final int jj = i;
                View flowView = LayoutInflater.from(mContext).inflate(R.layout.layout_flowlayout_item, null);
                TextView biaoqian_txt = (TextView) flowView.findViewById(R.id.biaoqian_txt);
                final TagFlowLayout flowlayout = (TagFlowLayout) flowView.findViewById(R.id.flowlayout);
                biaoqian_txt.setText(tagsTypeInfo.get(i).getTa_name());
                // This local shadows the field. The click listener below looks up values in this
                // category's list by the selected positions.
                List<TagsInfo> taList = tagsTypeInfo.get(jj).getTaList();
                TagAdapter<TagsInfo> adapter = new TagAdapter<TagsInfo>(taList) {
                    @Override
                    public View getView(FlowLayout parent, int position, TagsInfo tagsInfo) {
                        TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_flowtag_tv, flowlayout, false);
                        textView.setText(tagsInfo.getPro_ta_value());
                        return textView;
                    }
                };
                flowlayout.setAdapter(adapter);
                // Restores the positions saved the last time the popup was open, since s_map
                // outlives the popup.
                if (ProductDetailActivity.s_map.containsKey(jj)) {
                    adapter.setSelectedList(ProductDetailActivity.s_map.get(jj));
                }
                flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout parent) {
                        MLog.i("标签选中List--->getSelectedList:" + flowlayout.getSelectedList());
                        // An empty selection drops this category's entry from both maps.
                        if (flowlayout.getSelectedList().size() > 0) {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("\"");
                            for (Integer ii : flowlayout.getSelectedList()) {
                                buffer.append("," + taList.get(ii).getPro_ta_value());//将选中的拼接一下
                            }
                            buffer.append("\"");
                            // replaceFirst drops the comma added before the first value: positions
                            // of Red and Blue give "\",Red,Blue\"", then "\"Red,Blue\"". The quote
                            // marks stay part of the stored text.
                            m_map.put(jj, buffer.toString().trim().replaceFirst(",", ""));
                            // Stores the position set the layout returned, so the buy button can
                            // later map the positions back to values.
                            ProductDetailActivity.s_map.put(jj, flowlayout.getSelectedList());//保存选中的标签
                        } else {
                            // Removing the entry instead of storing an empty set keeps s_map's
                            // size equal to the number of categories with a selection. The buy
                            // check relies on this.
                            m_map.remove(jj);
                            ProductDetailActivity.s_map.remove(jj);
                        }
                        return true;
                    }
                });

                flowlayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
                    @Override
                    public void onSelected(Set<Integer> selectPosSet) {
                    }
                });
                // Each category gets its own inflated row holding its name and its tag layout.
                flowlayout_ll.addView(flowView);
            }
        } else {
            label_sv.setVisibility(View.GONE);
        }

        // 点击背景关闭
        View pop_bg_layout = view.findViewById(R.id.pop_bg_layout);
        pop_bg_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ImageView pop_iv = (ImageView) view.findViewById(R.id.pop_iv);
        TextView pop_title_tv = (TextView) view.findViewById(R.id.pop_title_tv);
        TextView pop_price_tv = (TextView) view.findViewById(R.id.pop_price_tv);
        ImageLoader.load(mContext, product.getFirstImage(), pop_iv);
        pop_title_tv.setText(product.getTitle());
        pop_price_tv.setText("¥" + product.getCur_price());

        final TextView item_jian_bt = (TextView) view.findViewById(R.id.item_jian_bt);
        TextView item_add_bt = (TextView) view.findViewById(R.id.item_add_bt);
        final TextView count_tv = (TextView) view.findViewById(R.id.count_tv);
        item_jian_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastDoubleClick filters rapid repeat taps, so one gesture changes the count
                // only once.
                if (!TimeCommonUtils.isFastDoubleClick()) {
                    String count_str = count_tv.getText().toString().trim();
                    int count = Integer.parseInt(count_str);
                    // This button never takes the count below 1. parseInt assumes count_tv always
                    // holds an integer.
                    if (count > 1) {
                        count_tv.setText(count - 1 + "");
                    }
                }
            }
        });
        item_add_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TimeCommonUtils.isFastDoubleClick()) {
                    String count_str = count_tv.getText().toString().trim();
                    int count = Integer.parseInt(count_str);
                    // The plus button stops at 100, the upper bound of the quantity.
                    if (count < 100) {
                        count_tv.setText(count + 1 + "");
                    }
                }
            }
        });

        // 立即购买
        Button ljgm_bt = (Button) view.findViewById(R.id.ljgm_bt);
        ljgm_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TimeCommonUtils.isFastDoubleClick()) {
                    // The saved login flag is read on every tap, so logging in from the opened
                    // screen takes effect without recreating the popup.
                    login_state = SPFUtil.getBoolean(mContext, "login_state");
                    if (login_state == false) {
                        ToastUtils.showShort(mContext, "请先登录");
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        int mapsize = ProductDetailActivity.s_map.size();
                        int tagsize = tagsTypeInfo.size();
                        // Every category needs an entry in s_map. Empty selections are removed
                        // from it, so fewer entries than categories means at least one category is
                        // unselected.
                        if (mapsize < tagsize) {
                            ToastUtils.showShort(mContext, "每个分类标签至少选一个");
                        } else {
                            String count_str = count_tv.getText().toString().trim();
                            Set<Map.Entry<Integer, Set>> set = ProductDetailActivity.s_map.entrySet();
                            Iterator<Map.Entry<Integer, Set>> iter = set.iterator();
                            selected_label = "";
                            while (iter.hasNext()) {
                                Map.Entry<Integer, Set> entry = iter.next();
                                int key = entry.getKey();
                                // Builds "name:" followed by each selected value and a comma. It
                                // then cuts the last comma and appends a full-width semicolon,
                                // e.g. Colour with Red and Blue gives "Colour:Red,Blue；".
                                String tag_type = tagsTypeInfo.get(key).getTa_name() + ":";
                                taList = tagsTypeInfo.get(key).getTaList();
                                Set value = entry.getValue();
                                for (Object tagsInfos : value) {//遍历
                                    MLog.i("tagsInfos:" + tagsInfos);
                                    // The set values are the tag positions stored by the click
                                    // listener, so they index into this category's tag list.
                                    int ti_position = (Integer) tagsInfos;
                                    tag_type = tag_type + taList.get(ti_position).getPro_ta_value() + ",";//将选中的拼接一下
                                }
                                tag_type = tag_type.substring(0, tag_type.length() - 1);
                                selected_label += tag_type + "；";
                                MLog.i("key:" + key + " value:" + value + " selected_label:" + selected_label);
                            }
                            // Joins product id, quantity and label with *, e.g. id 12, count 2 and
                            // label "Colour:Red；" give "12*2*Colour:Red；".
                            String product_id = product.getProduct_id() + "*" + count_str + "*" + selected_label;
                            // The second argument, "0", is passed through as dispatch_type.
                            confirmOrder(member_id, "0", product_id);
                        }
                    }
                }
            }
        });


        // Runs on every dismissal: a background tap, an outside touch, or a successful order. It
        // hands m_map to the caller as message 100.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                Message message = new Message();
                message.what = 100;
                message.obj = m_map;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * The caller's handler, which receives m_map when the popup closes.
     */
    Handler handler;
    /**
     * The last login flag read by the buy button; it is refreshed on each tap.
     */
    boolean login_state;

    /**
     * Shows a loading dialog, then sends the order asynchronously through Retrofit. Both callbacks
     * close that dialog before reporting the result.
     */
    private void confirmOrder(String member_id, String dispatch_type, final String product_id) {
        loadDialog = Tools.createLoadingDialog(mContext, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().confirmOrder(member_id, dispatch_type, product_id).enqueue(new Callback<BaseResponse<ConfirmOrderExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<ConfirmOrderExtBean>> call, Response<BaseResponse<ConfirmOrderExtBean>> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                // A non-2xx HTTP status shows a generic error. A 2xx reply still has to pass the
                // body's own success flag.
                if (!response.isSuccessful()) {
                    ToastUtils.showShort(mContext, "抱歉获取数据异常！请联系管理员~");
                } else if (response.body().isSuccess()) {
                    ConfirmOrderExtBean confirmOrderExtBean = response.body().getData();
                    Intent qrdd = new Intent(mContext, QuerendingdanActivity.class);
                    qrdd.putExtra("ConfirmOrderExtBean", confirmOrderExtBean);
                    qrdd.putExtra("type", "0");
                    // Passes the same product string on, so the confirmation screen gets the order
                    // details sent here.
                    qrdd.putExtra("product_id", product_id);
                    mContext.startActivity(qrdd);
                    // Dismissing here also fires the dismiss listener, so the handler still gets
                    // m_map after an order.
                    dismiss();
                } else {
                    // On a server-side refusal, shows the error message from the response body.
                    ToastUtils.showShort(mContext, response.body().getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<ConfirmOrderExtBean>> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                // A network or parsing failure shows the same generic error. The popup stays open,
                // so the user can try again.
                ToastUtils.showShort(mContext, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

}
