/*
 * Building this popup shows it at once as a full-screen overlay centered on the parent, with the
 * product image, title, price, a quantity stepper and one row of selectable tags per group. Tag
 * choices are mirrored into this instance's m_map and into the static ProductDetailActivity.s_map.
 * Because s_map lives outside the popup, reopening restores earlier picks. The add button reads
 * the login flag from preferences and requires every group to have a selection. It then builds a
 * label string from s_map and sends it with the count through an asynchronous RestClient call
 * behind a loading dialog.
 */
package com.meldarel.market.views.popwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.meldarel.market.bean.entity.Product;
import com.meldarel.market.bean.entity.TagsInfo;
import com.meldarel.market.bean.entity.TagsList;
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

public class PopAddToCart extends PopupWindow {
    Context mContext;
    private TagAdapter<String> mAdapter;

    private String[] mVals = null;

    Handler handler;
    Dialog loadDialog;
    Map<Integer, String> m_map; //分类标签对应ID、value
    private String selected_label = ""; //选中的标签
    /**
     * Reassigned on each submit pass to the tag list of the group being read. The click listeners
     * use their own local list with the same name instead.
     */
    private List<TagsInfo> taList = new ArrayList<>();
    private LinearLayout flowlayout_ll;
    /**
     * Read again from preferences on every add tap, so a login finished in LoginActivity counts on
     * the next tap without rebuilding the popup.
     */
    boolean login_state;
    private ScrollView label_sv;
    /**
     * Positions in this list are the group keys used in m_map and s_map, and the submit step reads
     * tag names back by those keys.
     */
    private List<TagsList> tagsTypeInfo;

    /**
     * The constructor both builds and displays the popup. parent supplies the window for
     * showAtLocation, and tagsTypeInfo must be non-null because its size is read straight away.
     */
    public PopAddToCart(final Context mContext, View parent, final Product product, final String member_id, final List<TagsList> tagsTypeInfo, Handler _handler) {
        this.mContext = mContext;
        this.tagsTypeInfo=tagsTypeInfo;
        handler = _handler;
        View view = View.inflate(mContext, R.layout.pop_add_tocart, null);
        view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background together with focusable and outside-touchable lets outside touches and the
        // back key dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        //在中间显示
        showAtLocation(parent, Gravity.CENTER, 0, 0);

        // Applies the width, height and touch settings to the window that showAtLocation has just
        // displayed.
        update();
        flowlayout_ll = (LinearLayout) view.findViewById(R.id.flowlayout_ll);
        label_sv = (ScrollView) view.findViewById(R.id.label_sv);


        // With no groups the tag area is hidden, and the submit check of selections against group
        // count has nothing to require.
        if (tagsTypeInfo.size() != 0) {
            label_sv.setVisibility(View.VISIBLE);
            // A TreeMap keyed by group index, so its entries stay in group order.
            m_map=new TreeMap<>();
            for (int i = 0; i < tagsTypeInfo.size(); i++) {
                // A final copy of the loop index, captured by the listeners below as this row's
                // group key.
                final int jj=i;
                View flowView = LayoutInflater.from(mContext).inflate(R.layout.layout_flowlayout_item, null);
                final TextView biaoqian_txt = (TextView) flowView.findViewById(R.id.biaoqian_txt);

                final TagFlowLayout flowlayout = (TagFlowLayout) flowView.findViewById(R.id.flowlayout);
                biaoqian_txt.setText(tagsTypeInfo.get(i).getTa_name());

                final List<TagsInfo> taList = tagsTypeInfo.get(jj).getTaList();

                // Each tag becomes a TextView inflated into flowlayout with attachToRoot false: it
                // gets layout params from flowlayout, but the flow layout adds it itself.
                final TagAdapter<TagsInfo> adapter=new TagAdapter<TagsInfo>(taList) {
                    @Override
                    public View getView(FlowLayout parent, int position, TagsInfo tagsInfo) {
                        TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_flowtag_tv,
                                flowlayout, false);
                        textView.setText(tagsInfo.getPro_ta_value());
                        return textView;
                    }
                };
                flowlayout.setAdapter(adapter);
                // Restores the positions chosen for this group index from an earlier popup for the
                // same product screen.
                if (ProductDetailActivity.s_map.containsKey(jj)) {
                    adapter.setSelectedList(ProductDetailActivity.s_map.get(jj));
                }

                flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout parent) {
                        //点击标签后自动将选中的结果存入Map中
                        MLog.i("标签选中List--->getSelectedList:" + flowlayout.getSelectedList());
                        // The maps hold a group only while something in it is selected. Deselecting
                        // a group's last tag drops its entry from both maps.
                        if (flowlayout.getSelectedList().size() > 0) {
                            // With positions {0, 2} holding "Red" and "Blue", the buffer becomes
                            // "\",Red,Blue\"" and replaceFirst removes the first comma, giving
                            // "\"Red,Blue\"". Values follow the selected set's iteration order.
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("\"");
                            for (Integer ii : flowlayout.getSelectedList()) {
                                buffer.append("," + taList.get(ii).getPro_ta_value());
                            }

                            buffer.append("\"");
                            m_map.put(jj, buffer.toString().trim().replaceFirst(",", ""));
                            // Records this group's selected positions. The submit check and label
                            // building rely on one s_map entry per group that has a selection.
                            ProductDetailActivity.s_map.put(jj, flowlayout.getSelectedList());
                        } else {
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

                // Rows are appended in list order, so row i on screen is group i of tagsTypeInfo.
                flowlayout_ll.addView(flowView);

            }
        } else {
            label_sv.setVisibility(View.GONE);
        }

        // Tapping the view with id pop_bg_layout closes the popup without adding anything.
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
        // The price is shown with a yuan sign prefix, for example "¥12.5" if getCur_price gives
        // 12.5.
        pop_price_tv.setText("¥" + product.getCur_price());

        //数量加减
        TextView item_jian_bt = (TextView) view.findViewById(R.id.item_jian_bt);
        TextView item_add_bt = (TextView) view.findViewById(R.id.item_add_bt);
        final TextView count_tv = (TextView) view.findViewById(R.id.count_tv);
        item_jian_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps that isFastDoubleClick reports as too fast are ignored.
                if (TimeCommonUtils.isFastDoubleClick()) {

                } else {
                    String count_str = count_tv.getText().toString().trim();
                    // The count is parsed from the TextView's own text, so that text must always
                    // hold an integer.
                    int count = Integer.parseInt(count_str);
                    // The count has a floor of 1, so tapping minus at 1 leaves it at 1.
                    if (count > 1) {
                        count_tv.setText((count - 1) + "");
                    }
                }

            }
        });
        item_add_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TimeCommonUtils.isFastDoubleClick()) {

                } else {
                    String count_str = count_tv.getText().toString().trim();
                    int count = Integer.parseInt(count_str);
                    // The count has a ceiling of 100: tapping plus at 99 gives 100, and at 100 it
                    // stays.
                    if (count < 100) {
                        count_tv.setText((count + 1) + "");
                    }
                }

            }
        });

        //加入购物车点击事件
        Button jrgwc_bt = (Button) view.findViewById(R.id.jrgwc_bt);
        jrgwc_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TimeCommonUtils.isFastDoubleClick()) {

                } else {

                    login_state = SPFUtil.getBoolean(mContext, "login_state");
                    if (!login_state) {
                        ToastUtils.showShort(mContext, "请先登录");
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        // Each group with at least one selected tag has one s_map entry. With 3
                        // groups and only 2 chosen, 2 < 3 shows the reminder and nothing is sent.
                        int mapsize = ProductDetailActivity.s_map.size();
                        int tagsize = tagsTypeInfo.size();
                        if (mapsize < tagsize) {
                            ToastUtils.showShort(mContext, "每个分类标签至少选一个");
                        } else {
                            // 每次提交重新拼接选中的标签
                            selected_label = "";
                            Set<Map.Entry<Integer, Set>> set = ProductDetailActivity.s_map.entrySet();
                            //通过iterator()取得迭代器
                            Iterator<Map.Entry<Integer, Set>> iter = set.iterator();
                            //判断有没有下一个
                            while (iter.hasNext()) {
                                //取迭代器中的下一个数据
                                Map.Entry<Integer, Set> entry = iter.next();
                                int key = entry.getKey();
                                // A group "Color" with positions {0, 1} naming "Red" and "Blue"
                                // builds "Color:Red,Blue,". The substring below removes the
                                // trailing comma, and a full-width semicolon closes the group. Two
                                // groups therefore give "Color:Red,Blue；Size:M；", keeping the
                                // final separator.
                                String tag_type = tagsTypeInfo.get(key).getTa_name() + ":";
                                taList = tagsTypeInfo.get(key).getTaList();
                                Set value = entry.getValue();
                                for (Object tagsInfos : value) {
                                    MLog.i("tagsInfos:" + tagsInfos);
                                    // The map holds raw Sets, so each element arrives as an Object
                                    // and the cast unboxes it to a tag position.
                                    int ti_position = (int) tagsInfos;
                                    tag_type += taList.get(ti_position).getPro_ta_value() + ",";
                                }
                                tag_type = tag_type.substring(0, tag_type.length() - 1);
                                selected_label += tag_type + "；";
                                MLog.i("加入购物车selected_label:" + selected_label);
                            }

                            // The quantity is sent as the text shown in count_tv, for example "3".
                            String count_str = count_tv.getText().toString().trim();
                            saveShoppingCarApi(product.getProduct_id(), member_id, count_str, selected_label);
                        }

                    }
                }
            }
        });
    }

    /**
     * 加入购物车接口
     *
     */
    private void saveShoppingCarApi(String product_id, String member_id, String count, String shoppingcar_pro_tags) {
        // The loading dialog is shown before the request, and both callbacks below dismiss it.
        loadDialog = Tools.createLoadingDialog(mContext, "加载中~请稍后...");
        loadDialog.show();
        // enqueue runs the request off the calling thread. Retrofit on Android delivers these
        // callbacks on the main thread, so they can show toasts and dismiss dialogs directly.
        RestClient.getInstance().saveShoppingCarApi(product_id, member_id, count, shoppingcar_pro_tags).enqueue(new Callback<BaseResponse>() {

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                // A non-2xx HTTP status gets the generic error toast, and the popup stays open.
                if (!response.isSuccessful()) {
                    ToastUtils.showShort(mContext, "抱歉获取数据异常！请联系管理员~");
                } else if (response.body().isSuccess()) {
                    ToastUtils.showShort(mContext, "加入成功！");
                    // The popup closes only on success; an HTTP error or a server error message
                    // leaves it open so the user can retry.
                    PopAddToCart.this.dismiss();
                } else {
                    // A successful HTTP call with a failure flag in the body shows the server's
                    // own message.
                    ToastUtils.showShort(mContext, response.body().getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                // A network or parsing failure shows the same generic toast as an HTTP error, and
                // the popup stays open.
                ToastUtils.showShort(mContext, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

}
