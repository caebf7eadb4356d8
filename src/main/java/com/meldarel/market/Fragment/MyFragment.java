/*
 * Builds the account tab of the market app, which shows one of two layouts, a personal one and a
 * business one, and keeps them in step with values kept in shared preferences and fetched from the
 * server. On each resume it rereads member_id, login_state and role from preferences, fills the
 * header from the cached nickname and avatar, picks the layout by role, and then calls
 * getMemberStatistics, whose asynchronous reply overwrites the counters, badges, balance and
 * cached profile fields. Taps go through one onClick switch that mostly checks login_state and
 * opens another activity, while the two switch rows rewrite the stored role and refetch
 * statistics. The merchant application state read from a statistics reply decides what the
 * switch-to-business row does, and saveMerchantApply moves it forward locally. The
 * customer-service number is requested on resume until a reply succeeds, and it feeds both dial
 * rows.
 */
package com.meldarel.market.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarel.market.R;
import com.meldarel.market.activity.AgreementActivity;
import com.meldarel.market.activity.FeedbackActivity;
import com.meldarel.market.activity.LoginActivity;
import com.meldarel.market.activity.MyInfoActivity;
import com.meldarel.market.activity.MyInvitationActivity;
import com.meldarel.market.activity.MyProductsActivity;
import com.meldarel.market.activity.SettingActivity;
import com.meldarel.market.activity.WithdrawActivity;
import com.meldarel.market.activity.my.MyCollectActivity;
import com.meldarel.market.activity.my.MyOrdersActivity;
import com.meldarel.market.base.BaseFragment;
import com.meldarel.market.bean.entity.Member;
import com.meldarel.market.bean.externalBean.CustomServiceExtBean;
import com.meldarel.market.bean.externalBean.MemberStatisticsExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.ImageLoader;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.TimeCommonUtils;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;
import com.meldarel.market.views.CustomDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every clickable row of both layouts registers this fragment as its listener, so all navigation
 * passes through onClick; the fields below hold both the views and the state that onResume,
 * onClick and the network callbacks read and write.
 */
public class MyFragment extends BaseFragment {

    private LayoutInflater mInflater;
    private TextView setting;
    private LinearLayout head_name_l;
    private CircleImageView head_image;
    private TextView nick_name_tv;

    //五角星
    private LinearLayout star_l;
    //下一级
    private LinearLayout nextlevel_l;
    //积分
    private LinearLayout points_l;

    private TextView collection_tv;//收藏
    private TextView next_level_tv;//下一级
    private TextView points_tv; //积分

    private RelativeLayout see_all_orders;//查看全部订单
    private RelativeLayout dfk_rl;//待付款
    private RelativeLayout dfh_rl;//待发货
    private RelativeLayout dsh_rl;//待收货
    private RelativeLayout dpj_rl;//待评价

    private RelativeLayout share_to_friends;
    private RelativeLayout contact_us;
    private RelativeLayout feedback_rl;
    private RelativeLayout xieyi_rl;
    private RelativeLayout switch_to_business;
    private RelativeLayout my_shoppingcart;
    private TextView contact_number_tv;//客服电话

    //未登录状态隐藏小红点
    private TextView redpoint_u1;
    private TextView redpoint_u2;
    private TextView redpoint_u3;
    private TextView redpoint_u4;

    /**
     * Member id read from preferences in onResume and sent with the statistics and
     * merchant-application requests; it is still empty when setContentView logs it, before the
     * first resume.
     */
    private String member_id = "";
    /**
     * Loading dialog shown for the duration of the merchant-application request and dismissed in
     * both of its callbacks.
     */
    Dialog loadDialog;
    SharedPreferences sf;
    /**
     * Shared editor over sf; role, nickname, image_url and image are written through it with
     * commit, so the values are stored before onResume reads them again.
     */
    SharedPreferences.Editor editor;
    /**
     * Cached login flag; every guarded branch of onClick reads this copy, which is refreshed in
     * setContentView and onResume rather than on each tap.
     */
    boolean login_state;
    private Intent intent;
    /**
     * Last nickname shown; compared with the server's value so preferences and the header are
     * rewritten only when it changes.
     */
    String nickname = "";//昵称
    /**
     * Last avatar URL shown; compared with the server's value so the image is reloaded and saved
     * only when it changes.
     */
    String image_url = "";//头像url
    /*
    * 我是商家页面
    * */
    //我是商家的显示布局
    private LinearLayout personal_layout;//个人版
    private LinearLayout business_layout;//商家版

    private TextView business_setting;//设置
    private LinearLayout business_head_name_l;//头像、昵称
    private CircleImageView business_head_image;//商家头像
    private TextView business_nick_name;//商家昵称
    private TextView market_name_tv;//市场名称
    private TextView business_balance_tv;//余额
    private Button business_withdrawal_btn;//提现

    private RelativeLayout business_see_all_orders;//查看全部订单
    private RelativeLayout business_dfh_rl;//待发货
    private RelativeLayout business_djd_rl;//待接单
    private RelativeLayout business_dsh_rl;//待收货
    private RelativeLayout business_dpj_rl;//待评价


    private RelativeLayout business_my_product_rl;//我的货物
    private RelativeLayout business_switch_to_personal;//切换至个人版
    private RelativeLayout business_xieyi_rl;//平台协议
    private RelativeLayout business_contact_us;//联系我们
    private TextView business_contact_number_tv;//客服电话
    private RelativeLayout business_share_to_friends;//邀请好友

    //未登录状态隐藏小红点
    private TextView redpoint_b1;
    private TextView redpoint_b2;
    private TextView redpoint_b3;
    private TextView redpoint_b4;

    /**
     * Kept as a string to match the "role" preference; in onResume any value other than "1" shows
     * the personal layout.
     */
    private String role = "0";//0是个人版1是商家版
    /**
     * Filled only from a personal-role statistics reply and set to 1 after a successful
     * application; onClick treats 0 and 3 as may apply, 1 as pending and any other value as
     * approved. It starts at 0.
     */
    int merchant_apply_status;//商家认证状态
    /**
     * Prefix of the shared invitation text; the stored invite_code is appended when a share sheet
     * is opened.
     */
    private final String SHARE_TEXT = "24小时不打烊~我的邀请码：";

    /**
     * Confirm dialog for the merchant application, held in a field so the button listeners created
     * with it can cancel it.
     */
    CustomDialog dialog;
    /**
     * Customer-service phone number; while it is empty onResume requests it again, so a failed or
     * rejected request is retried on the next resume.
     */
    String fw_mobile = "";


    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to container, as a fragment view must be, and prepares the
        // preferences handle and editor that onResume and onClick rely on.
        View view = inflater.inflate(R.layout.my_fragment, container, false);
        mInflater = LayoutInflater.from(getActivity());
        sf = SPFUtil.getSharedPreferences(getActivity());
        editor = sf.edit();
        Log.i("market", "MEMBER_ID:" + member_id);
        // Early read of the login flag; onResume reads it again, so the value onClick sees follows
        // the latest resume.
        login_state = sf.getBoolean("login_state", false);
        Log.i("market", "登录状态" + login_state);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only asks for the service number while none has been received, so resumes after a
        // successful reply skip the request.
        if ("".equals(fw_mobile)) {
            getCustomService();
        }
        // Reloads identity from preferences on every resume, so a login, logout or role switch
        // made on another screen shows up when the user returns here.
        member_id = sf.getString("member_id", "");
        login_state = sf.getBoolean("login_state", false);
        role = sf.getString("role", "0");

        // Relies on setFindViewById having assigned every view used below, since each is
        // dereferenced directly.
        if (login_state) {
            nickname = SPFUtil.getString(getActivity(), "nickname");
            image_url = SPFUtil.getString(getActivity(), "image_url");
            // An empty nickname falls back to the stored telephone for both header names.
            if ("".equals(nickname)) {
                nick_name_tv.setText(SPFUtil.getString(getActivity(), "telephone"));
                business_nick_name.setText(SPFUtil.getString(getActivity(), "telephone"));
            } else {
                nick_name_tv.setText(nickname);
                business_nick_name.setText(nickname);
            }

            // Without a stored avatar URL both headers show the bundled default portrait;
            // otherwise ImageLoader.load_tx loads it into both views.
            if ("".equals(image_url)) {
                head_image.setImageResource(R.mipmap.default_portrait);
                business_head_image.setImageResource(R.mipmap.default_portrait);
            } else {
                ImageLoader.load_tx(mActivity, image_url, head_image);//设置头像
                ImageLoader.load_tx(mActivity, image_url, business_head_image);//设置头像
            }

            // Only "1" selects the business layout; any other stored role, including the default
            // "0", shows the personal one.
            if ("1".equals(role)) {
                personal_layout.setVisibility(View.GONE);
                business_layout.setVisibility(View.VISIBLE);
            } else {
                personal_layout.setVisibility(View.VISIBLE);
                business_layout.setVisibility(View.GONE);
            }

            // Fetches fresh figures for the chosen role; the reply arrives later and may overwrite
            // the nickname and avatar set just above.
            getMemberStatistics(member_id, role);
        } else {//未登录
            // Logged-out state: forces the personal layout and blanks every figure and badge in
            // both layouts, so nothing from a previous session stays visible.
            personal_layout.setVisibility(View.VISIBLE);
            business_layout.setVisibility(View.GONE);

            collection_tv.setText("");//收藏
            next_level_tv.setText("");//下一级
            points_tv.setText("");//积分

            //没有消息时隐藏小红点
            redpoint_u1.setVisibility(View.GONE);
            redpoint_u2.setVisibility(View.GONE);
            redpoint_u3.setVisibility(View.GONE);
            redpoint_u4.setVisibility(View.GONE);

            market_name_tv.setText("");//市场名称
            business_balance_tv.setText("");//余额

            redpoint_b1.setVisibility(View.GONE);
            redpoint_b2.setVisibility(View.GONE);
            redpoint_b3.setVisibility(View.GONE);
            redpoint_b4.setVisibility(View.GONE);

            head_image.setImageResource(R.mipmap.default_portrait);
            nick_name_tv.setText("未登录");

            business_head_image.setImageResource(R.mipmap.default_portrait);
            business_nick_name.setText("未登录");
        }
    }

    @Override
    protected void setFindViewById(View view) {
        // Binds every view of both layouts from the single inflated view; each id must exist in
        // my_fragment and each cast must match the element type, or a null or ClassCastException
        // surfaces here or on first use.
        setting = (TextView) view.findViewById(R.id.setting);
        head_name_l = (LinearLayout) view.findViewById(R.id.head_name_layout);
        head_image = (CircleImageView) view.findViewById(R.id.head_image);
        nick_name_tv = (TextView) view.findViewById(R.id.nick_name_tv);
        star_l = (LinearLayout) view.findViewById(R.id.star_l);
        nextlevel_l = (LinearLayout) view.findViewById(R.id.nextlevel_l);
        points_l = (LinearLayout) view.findViewById(R.id.points_l);

        collection_tv = (TextView) view.findViewById(R.id.collection_tv);
        next_level_tv = (TextView) view.findViewById(R.id.next_level_tv);
        points_tv = (TextView) view.findViewById(R.id.points_tv);

        see_all_orders = (RelativeLayout) view.findViewById(R.id.see_all_orders);

        my_shoppingcart = (RelativeLayout) view.findViewById(R.id.my_shoppingcart);
        switch_to_business = (RelativeLayout) view.findViewById(R.id.switch_to_business);
        xieyi_rl = (RelativeLayout) view.findViewById(R.id.xieyi_rl);
        feedback_rl = (RelativeLayout) view.findViewById(R.id.feedback_rl);
        contact_us = (RelativeLayout) view.findViewById(R.id.contact_us);
        contact_number_tv = (TextView) view.findViewById(R.id.contact_number_tv);

        share_to_friends = (RelativeLayout) view.findViewById(R.id.share_to_friends);

        dfk_rl = (RelativeLayout) view.findViewById(R.id.dfk_rl);
        dfh_rl = (RelativeLayout) view.findViewById(R.id.dfh_rl);
        dsh_rl = (RelativeLayout) view.findViewById(R.id.dsh_rl);
        dpj_rl = (RelativeLayout) view.findViewById(R.id.dpj_rl);

        redpoint_u1 = (TextView) view.findViewById(R.id.redpoint_u1);
        redpoint_u2 = (TextView) view.findViewById(R.id.redpoint_u2);
        redpoint_u3 = (TextView) view.findViewById(R.id.redpoint_u3);
        redpoint_u4 = (TextView) view.findViewById(R.id.redpoint_u4);

        market_name_tv = (TextView) view.findViewById(R.id.market_name_tv);

        business_setting = (TextView) view.findViewById(R.id.business_setting);//设置
        business_head_name_l = (LinearLayout) view.findViewById(R.id.business_head_name_layout);//头像、昵称
        business_head_image = (CircleImageView) view.findViewById(R.id.business_head_image);//商家头像
        business_nick_name = (TextView) view.findViewById(R.id.business_nick_name);//商家昵称
        business_balance_tv = (TextView) view.findViewById(R.id.business_balance_tv);//余额
        business_withdrawal_btn = (Button) view.findViewById(R.id.business_withdrawal_btn);//提现
        business_see_all_orders = (RelativeLayout) view.findViewById(R.id.business_see_all_orders);//查看全部订单

        business_my_product_rl = (RelativeLayout) view.findViewById(R.id.business_my_product_rl);//我的货物
        business_switch_to_personal = (RelativeLayout) view.findViewById(R.id.business_switch_to_personal);//切换至个人版
        business_xieyi_rl = (RelativeLayout) view.findViewById(R.id.business_xieyi_rl);//平台协议
        business_contact_us = (RelativeLayout) view.findViewById(R.id.business_contact_us);//联系我们
        business_contact_number_tv = (TextView) view.findViewById(R.id.business_contact_number_tv);//客服电话
        business_share_to_friends = (RelativeLayout) view.findViewById(R.id.business_share_to_friends);//邀请好友
        business_dfh_rl = (RelativeLayout) view.findViewById(R.id.business_dfh_rl);
        business_djd_rl = (RelativeLayout) view.findViewById(R.id.business_djd_rl);
        business_dsh_rl = (RelativeLayout) view.findViewById(R.id.business_dsh_rl);
        business_dpj_rl = (RelativeLayout) view.findViewById(R.id.business_dpj_rl);

        redpoint_b1 = (TextView) view.findViewById(R.id.redpoint_b1);
        redpoint_b2 = (TextView) view.findViewById(R.id.redpoint_b2);
        redpoint_b3 = (TextView) view.findViewById(R.id.redpoint_b3);
        redpoint_b4 = (TextView) view.findViewById(R.id.redpoint_b4);

        //是否是商家
        personal_layout = (LinearLayout) view.findViewById(R.id.personal_version);//个人版
        // Together with personal_layout, this is the pair toggled by onResume, the switch rows and
        // role changes; every place in this class makes one of them visible and the other gone.
        business_layout = (LinearLayout) view.findViewById(R.id.business_version);//公司版
    }

    @Override
    protected void setListener() {
        // Every row passes this fragment as listener, so each id here needs a case in onClick or
        // the tap falls through to default and does nothing.
        setting.setOnClickListener(this);
        head_name_l.setOnClickListener(this);

        star_l.setOnClickListener(this);
        nextlevel_l.setOnClickListener(this);
        points_l.setOnClickListener(this);

        see_all_orders.setOnClickListener(this);
        my_shoppingcart.setOnClickListener(this);
        switch_to_business.setOnClickListener(this);
        xieyi_rl.setOnClickListener(this);
        feedback_rl.setOnClickListener(this);
        contact_us.setOnClickListener(this);
        share_to_friends.setOnClickListener(this);
        dfk_rl.setOnClickListener(this);
        dfh_rl.setOnClickListener(this);
        dsh_rl.setOnClickListener(this);
        dpj_rl.setOnClickListener(this);

        business_setting.setOnClickListener(this);
        business_head_name_l.setOnClickListener(this);
        business_withdrawal_btn.setOnClickListener(this);
        business_see_all_orders.setOnClickListener(this);
        business_my_product_rl.setOnClickListener(this);
        business_switch_to_personal.setOnClickListener(this);
        business_xieyi_rl.setOnClickListener(this);
        business_contact_us.setOnClickListener(this);
        business_share_to_friends.setOnClickListener(this);
        business_dfh_rl.setOnClickListener(this);
        business_djd_rl.setOnClickListener(this);
        business_dsh_rl.setOnClickListener(this);
        business_dpj_rl.setOnClickListener(this);
    }

    @Override
    protected void setControl() {
        // setAlpha takes 0 to 255, so 100 makes the withdraw button background about 39 percent
        // opaque (100 / 255).
        business_withdrawal_btn.getBackground().setAlpha(100);//0~255透明度值
    }

    @Override
    public void onClick(View v) {
        // Drops a tap that TimeCommonUtils reports as a fast repeat, so a quick second tap returns
        // before any branch runs.
        if (TimeCommonUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            // Most cases below follow one pattern: when login_state is false they show a login
            // toast and return, otherwise they start the target activity.
            case R.id.setting://设置
                if (!login_state) {
                    ToastUtils.showShort(mActivity, "请先登录~");
                    return;
                }
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            // The header row is the place that opens LoginActivity for a logged-out user instead
            // of only showing a toast; the business header does the same.
            case R.id.head_name_layout://头像、昵称
                if (login_state) {
                    intent = new Intent(getActivity(), MyInfoActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.star_l://收藏
                if (!login_state) {
                    ToastUtils.showShort(mActivity, "请先登录~");
                    return;
                }
                Intent intent_collect = new Intent(getActivity(), MyCollectActivity.class);
                startActivity(intent_collect);

                break;
            case R.id.nextlevel_l://下一级
                if (!login_state) {
                    ToastUtils.showShort(mActivity, "请先登录~");
                    return;
                }
                intent = new Intent(getActivity(), MyInvitationActivity.class);
                startActivity(intent);
                break;
            case R.id.points_l://积分
                if (!login_state) {
                    ToastUtils.showShort(mActivity, "请先登录~");
                }

                break;
            case R.id.see_all_orders://查看全部订单
                // now_point tells MyOrdersActivity which list to open; this layout uses 1 for all
                // orders and 3, 4, 5 and 6 for the four status rows, while the business layout
                // also uses 2.
                if (!login_state) {
                    ToastUtils.showShort(mActivity, "请先登录~");
                    return;
                }
                Intent intent_all_orders = new Intent(getActivity(), MyOrdersActivity.class);
                intent_all_orders.putExtra("now_point", 1);
                startActivity(intent_all_orders);
                break;
            case R.id.dfk_rl://待付款
                if (!login_state) {
                    ToastUtils.showShort(mActivity, "请先登录~");
                    return;
                }
                Intent intent_dfk_orders = new Intent(getActivity(), MyOrdersActivity.class);
                intent_dfk_orders.putExtra("now_point", 3);
                startActivity(intent_dfk_orders);

                break;

            case R.id.dfh_rl://待发货
                if (!login_state) {
                    ToastUtils.showShort(mActivity, "请先登录~");
                    return;
                }
                Intent intent_dfh_orders = new Intent(getActivity(), MyOrdersActivity.class);
                intent_dfh_orders.putExtra("now_point", 4);
                startActivity(intent_dfh_orders);
                break;
            case R.id.dsh_rl://待收货
                if (!login_state) {
                    ToastUtils.showShort(mActivity, "请先登录~");
                    return;
                }
                Intent intent_dsh_orders = new Intent(getActivity(), MyOrdersActivity.class);
                intent_dsh_orders.putExtra("now_point", 5);
                startActivity(intent_dsh_orders);
                break;
            case R.id.dpj_rl://待评价
                if (!login_state) {
                    ToastUtils.showShort(mActivity, "请先登录~");
                    return;
                }
                Intent intent_dpj_orders = new Intent(getActivity(), MyOrdersActivity.class);
                intent_dpj_orders.putExtra("now_point", 6);
                startActivity(intent_dpj_orders);
                break;
            case R.id.my_shoppingcart://购物车
                // Forwards to the host activity by clicking its txt_shopcart view, so this works
                // only while the host layout contains that id.
                getActivity().findViewById(R.id.txt_shopcart).callOnClick();
                break;
            case R.id.switch_to_business://切换成商家版
                if (!login_state) {
                    ToastUtils.showShort(mActivity, "请先登录~");
                    return;
                }
                // A stored is_shanghu flag means the member is already a merchant, so the layout
                // is switched at once, role "1" is saved and the business figures are fetched.
                if (SPFUtil.getBoolean(mActivity, "is_shanghu")) {
                    personal_layout.setVisibility(View.GONE);
                    business_layout.setVisibility(View.VISIBLE);
                    editor.putString("role", "1");
                    editor.commit();
                    role = "1";
                    getMemberStatistics(member_id, role);
                    return;
                } else {
                    //申请商家或者审核驳回
                    if (0 == merchant_apply_status || 3 == merchant_apply_status) {
                        // Reached for status 0 or 3; because merchant_apply_status starts at 0 and
                        // is set only by a personal-role statistics reply, a member whose reply
                        // has not yet arrived also gets this dialog.
                        dialog = new CustomDialog(mActivity, R.style.mystyle, R.layout.customdialog, "提示", "确认申请成为商家？");
                        dialog.show();
                        // Confirm closes the dialog and then sends the application through
                        // saveMerchantApply; cancel only closes it.
                        Button confirm_btn = (Button) dialog.findViewById(R.id.confirm_btn);
                        confirm_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                saveMerchantApply(member_id);
                            }
                        });
                        Button cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
                        cancel_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                        return;
                    } else if (1 == merchant_apply_status) {
                        //审核中
                        Tools.alert(mActivity, "您的申请已提交，请携带必要材料前往当地菜市场审核...", false);
                        // Status 1 means an application is pending, so only the alert above is
                        // shown and the role is left unchanged.
                        return;
                    } else {//已审核通过
                        // Any other status counts as approved: is_shanghu is stored so later taps
                        // take the is_shanghu path above, then the same switch as that path runs.
                        SPFUtil.setBoolean(mActivity, "is_shanghu", true);
                        personal_layout.setVisibility(View.GONE);
                        business_layout.setVisibility(View.VISIBLE);
                        editor.putString("role", "1");
                        editor.commit();
                        role = "1";
                        getMemberStatistics(member_id, role);
                    }
                }

                break;
            case R.id.xieyi_rl://平台协议
                // The agreement, feedback and contact rows open without a login check.
                intent = new Intent(mActivity, AgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.feedback_rl:
                intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.contact_us://联系我们
                String phone_number_user = contact_number_tv.getText().toString().trim();
                // ACTION_DIAL only fills the dialer with the number and needs no call permission;
                // the number is whatever contact_number_tv shows, which getCustomService fills.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_number_user));
                startActivity(intent);

                break;

            case R.id.share_to_friends://邀请好友
                // Decodes the bundled share_logo bitmap for each share; the text is SHARE_TEXT
                // plus the stored invite_code, and the same umShareListener is passed for both
                // listener slots.
                UMImage image = new UMImage(mActivity, BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo));
                new ShareAction(mActivity).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(image)
                        .withText(SHARE_TEXT + SPFUtil.getString(mActivity, "invite_code"))
                        .withTitle(getResources().getString(R.string.app_name))
                        .withTargetUrl("http://www.app-download.example/market_download.html")
                        .setListenerList(umShareListener, umShareListener)
                        .open();
                break;
            // The business cases mirror the personal ones, with the same login guard and the same
            // target activities.
            case R.id.business_setting://设置
                if (!login_state) {
                    ToastUtils.showShort(mActivity, "请先登录~");
                    return;
                }
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.business_head_name_layout://头像、昵称
                if (login_state) {
                    intent = new Intent(getActivity(), MyInfoActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.business_withdrawal_btn://提现
                if (!login_state) {
                    ToastUtils.showShort(mActivity, "请先登录~");
                    return;
                }
                Intent intent_withdrawal = new Intent(getActivity(), WithdrawActivity.class);
                // Passes the balance as the text currently shown, that is the last statistics
                // reply's value as a string, not a number.
                intent_withdrawal.putExtra("balance", business_balance_tv.getText().toString().trim());
                startActivity(intent_withdrawal);
                break;
            case R.id.business_see_all_orders://查看全部订单
                if (!login_state) {
                    ToastUtils.showShort(mActivity, "请先登录~");
                    return;
                }
                Intent intent_business_all_orders = new Intent(getActivity(), MyOrdersActivity.class);
                intent_business_all_orders.putExtra("now_point", 1);
                startActivity(intent_business_all_orders);
                break;
            case R.id.business_djd_rl://待接单
                // Only the business layout has the waiting-for-acceptance row, which uses
                // now_point 2.
                if (!login_state) {
                    ToastUtils.showShort(mActivity, "请先登录~");
                    return;
                }
                Intent intent_business_djd_orders = new Intent(getActivity(), MyOrdersActivity.class);
                intent_business_djd_orders.putExtra("now_point", 2);
                startActivity(intent_business_djd_orders);
                break;
            case R.id.business_dfh_rl://待发货
                if (!login_state) {
                    ToastUtils.showShort(mActivity, "请先登录~");
                    return;
                }
                Intent intent_business_dfh_orders = new Intent(getActivity(), MyOrdersActivity.class);
                intent_business_dfh_orders.putExtra("now_point", 4);
                startActivity(intent_business_dfh_orders);
                break;
            case R.id.business_dsh_rl://待收货
                if (!login_state) {
                    ToastUtils.showShort(mActivity, "请先登录~");
                    return;
                }
                Intent intent_business_dsh_orders = new Intent(getActivity(), MyOrdersActivity.class);
                intent_business_dsh_orders.putExtra("now_point", 5);
                startActivity(intent_business_dsh_orders);
                break;

            case R.id.business_dpj_rl://待评价
                if (!login_state) {
                    ToastUtils.showShort(mActivity, "请先登录~");
                    return;
                }
                Intent intent_business_dpj_orders = new Intent(getActivity(), MyOrdersActivity.class);
                intent_business_dpj_orders.putExtra("now_point", 6);
                startActivity(intent_business_dpj_orders);
                break;
            case R.id.business_my_product_rl:
                if (!login_state) {
                    ToastUtils.showShort(mActivity, "请先登录~");
                    return;
                }
                Intent myp = new Intent(mActivity, MyProductsActivity.class);
                startActivity(myp);
                break;
            case R.id.business_switch_to_personal://切换至个人版
                // Switching back needs no check: it shows the personal layout, saves role "0" so
                // onResume keeps it, and refetches personal figures, which also refresh
                // merchant_apply_status.
                personal_layout.setVisibility(View.VISIBLE);
                business_layout.setVisibility(View.GONE);
                editor.putString("role", "0");
                editor.commit();
                role = "0";
                getMemberStatistics(member_id, role);
                break;
            case R.id.business_xieyi_rl://平台协议
                intent = new Intent(getActivity(), AgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.business_contact_us://联系我们
                String phone_number_business = business_contact_number_tv.getText().toString().trim();
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_number_business));
                startActivity(intent);

                break;
            case R.id.business_share_to_friends://邀请好友
                Log.i("market", "---邀请码：" + SPFUtil.getString(mActivity, "invite_code"));
                // Same share sheet and text as the personal invite row.
                UMImage business_image = new UMImage(mActivity, BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo));
                new ShareAction(mActivity).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(business_image)
                        .withText(SHARE_TEXT + SPFUtil.getString(mActivity, "invite_code"))
                        .withTitle(getResources().getString(R.string.app_name))
                        .withTargetUrl("http://www.app-download.example/market_download.html")
                        .setListenerList(umShareListener, umShareListener)
                        .open();
                break;

            default:
                break;
        }
    }


    private void getMemberStatistics(String member_id, final String role) {
        // The role parameter shadows the field and is final so the callback reads the role this
        // request was made for, even if the field changes before the reply arrives.
        Call<BaseResponse<MemberStatisticsExtBean>> call = RestClient.getInstance().getMemberStatistics(member_id, role);
        call.enqueue(new Callback<BaseResponse<MemberStatisticsExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<MemberStatisticsExtBean>> call, Response<BaseResponse<MemberStatisticsExtBean>> response) {
                // Three outcomes: an HTTP failure shows a toast, a body reporting failure is only
                // logged, and success updates the views for the requested role.
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        MemberStatisticsExtBean memberStatisticsExtBean = response.body().getData();
                        Member member = memberStatisticsExtBean.getMember();
                        String marketname = member.getMarket_name();
                        String nn = member.getNickname();
                        String img_url = member.getImage_url();

                        // The avatar is reloaded and both image_url and image are saved only when
                        // the server URL differs from the cached one; e.g. cached "" and server
                        // "u" stores "u" and loads it into both headers.
                        if (!image_url.equals(img_url)) {
                            image_url = img_url;
                            editor.putString("image_url", image_url).commit();
                            editor.putString("image", member.getImage()).commit();
                            //设置头像
                            ImageLoader.load(mActivity, image_url, head_image);
                            ImageLoader.load(mActivity, image_url, business_head_image);
                        }

                        // Role "0" fills the personal counters; every other role value fills the
                        // business ones.
                        if ("0".equals(role)) {
                            market_name_tv.setText("");//市场名称
                            // Only the personal header name is refreshed in this branch; the
                            // business one is updated in the other branch.
                            if (!nickname.equals(nn)) {
                                nickname = nn;
                                editor.putString("nickname", nickname).commit();
                                nick_name_tv.setText(nickname);//设置昵称
                            }
                            //申请状态
                            merchant_apply_status = memberStatisticsExtBean.getMerchant_apply_status();
                            // Each count below drives one badge: a positive count shows it with
                            // the number, e.g. dfk 3 shows "3", while zero or less hides it.
                            int dfk = memberStatisticsExtBean.getWait_pay_total();//待付款
                            int dfh = memberStatisticsExtBean.getWait_delivery_total();//待发货
                            int dsh = memberStatisticsExtBean.getWait_receipt_total();//待收货
                            int dpj = memberStatisticsExtBean.getWait_comment_total();//待评价

                            //待付款
                            if (dfk > 0) {
                                redpoint_u1.setVisibility(View.VISIBLE);
                                redpoint_u1.setText("" + dfk);
                            } else {
                                redpoint_u1.setVisibility(View.GONE);
                            }
                            //待发货
                            if (dfh > 0) {
                                redpoint_u2.setVisibility(View.VISIBLE);
                                redpoint_u2.setText("" + dfh);
                            } else {
                                redpoint_u2.setVisibility(View.GONE);
                            }
                            //待收货
                            if (dsh > 0) {
                                redpoint_u3.setVisibility(View.VISIBLE);
                                redpoint_u3.setText("" + dsh);
                            } else {
                                redpoint_u3.setVisibility(View.GONE);
                            }
                            //待评价
                            if (dpj > 0) {
                                redpoint_u4.setVisibility(View.VISIBLE);
                                redpoint_u4.setText("" + dpj);
                            } else {
                                redpoint_u4.setVisibility(View.GONE);
                            }

                            // Collections, juniors and score are written as plain numbers, so 0
                            // shows as "0" rather than blank as in the logged-out state.
                            int collection = memberStatisticsExtBean.getCollect_count();
                            int junior = memberStatisticsExtBean.getJunior_count();
                            int score = member.getScore();

                            collection_tv.setText("" + collection);//收藏
                            next_level_tv.setText("" + junior);//下一级
                            points_tv.setText("" + score);//积分

                        } else {
                            //市场名称
                            if (!"".equals(marketname) && marketname != null) {
                                // Reached only for a non-empty, non-null name; the else branch
                                // blanks the label.
                                market_name_tv.setText(marketname);
                            } else {
                                market_name_tv.setText("");
                            }

                            // Same nickname check as the personal branch, but it writes the
                            // business header name.
                            if (!nickname.equals(nn)) {
                                nickname = nn;
                                editor.putString("nickname", nickname).commit();
                                business_nick_name.setText(nickname);//设置昵称
                            }
                            // The store name is appended in brackets only for role "1", so
                            // nickname A with store B shows "A(B)"; without a store the label
                            // keeps the nickname.
                            String storename = member.getStore_name();
                            if ("1".equals(role) && storename != null && !"".equals(storename)) {
                                business_nick_name.setText(nickname + "(" + storename + ")");//设置昵称
                            }
                            // The business badges use the waiting-for-acceptance count in the
                            // first slot where the personal layout shows the unpaid count.
                            int djd = memberStatisticsExtBean.getWait_receive_total();//待接单
                            int dfh = memberStatisticsExtBean.getWait_delivery_total();//待发货
                            int dsh = memberStatisticsExtBean.getWait_receipt_total();//待收货
                            int dpj = memberStatisticsExtBean.getWait_comment_total();//待评价

                            //待接单
                            if (djd > 0) {
                                redpoint_b1.setVisibility(View.VISIBLE);
                                redpoint_b1.setText("" + djd);
                            } else {
                                redpoint_b1.setVisibility(View.GONE);
                            }
                            //待发货
                            if (dfh > 0) {
                                redpoint_b2.setVisibility(View.VISIBLE);
                                redpoint_b2.setText("" + dfh);
                            } else {
                                redpoint_b2.setVisibility(View.GONE);
                            }
                            //待收货
                            if (dsh > 0) {
                                redpoint_b3.setVisibility(View.VISIBLE);
                                redpoint_b3.setText("" + dsh);
                            } else {
                                redpoint_b3.setVisibility(View.GONE);
                            }
                            //待评价
                            if (dpj > 0) {
                                redpoint_b4.setVisibility(View.VISIBLE);
                                redpoint_b4.setText("" + dpj);
                            } else {
                                redpoint_b4.setVisibility(View.GONE);
                            }
                            // The balance is shown by string concatenation of whatever getBalance
                            // returns; the withdraw button later passes this exact text on.
                            business_balance_tv.setText("" + member.getBalance());//余额
                        }
                    } else {
                        Log.i("market", "我的数据请求失败");
                    }
                } else {
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<MemberStatisticsExtBean>> call, Throwable t) {
                // A network or parsing failure shows only a toast; the views keep their previous
                // values.
                ToastUtils.showShort(mActivity, "请求失败");
            }
        });
    }

    /*
    * 保存商家申请
    * */
    private void saveMerchantApply(String member_id) {
        // The loading dialog is shown before the request and dismissed in both callbacks, so it
        // closes whichever way the call ends.
        loadDialog = Tools.createLoadingDialog(mActivity, "申请中~请稍后...");
        loadDialog.show();
        Call<BaseResponse> call = RestClient.getInstance().saveMerchantApply(member_id);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        //申请提交成功
                        merchant_apply_status = 1;
                        // Setting the status to 1 just above makes the next switch tap show the
                        // pending alert without waiting for a new statistics reply.
                        ToastUtils.showShort(mActivity, "您的申请已提交，请携带必要材料前往当地菜市场审核");
                    } else {
                        // A rejected application shows the server's own error message.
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

    /*
    联系客服
   * */
    private void getCustomService() {
        // Fills both contact-number labels from the reply; failures are ignored, and because
        // fw_mobile then stays empty, onResume asks again next time.
        Call<BaseResponse<CustomServiceExtBean>> call = RestClient.getInstance().getCustomService();
        call.enqueue(new Callback<BaseResponse<CustomServiceExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<CustomServiceExtBean>> call, Response<BaseResponse<CustomServiceExtBean>> response) {
                if (response.isSuccessful() && response.body().isSuccess()) {
                    CustomServiceExtBean customServiceExtBean = response.body().getData();
                    fw_mobile = customServiceExtBean.getMobile();
                    // Both layouts' labels get the same number, since each contact row dials from
                    // its own label.
                    business_contact_number_tv.setText("" + fw_mobile);
                    contact_number_tv.setText("" + fw_mobile);//客服电话
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<CustomServiceExtBean>> call, Throwable t) {
            }
        });
    }

    /**
     * 友盟分享回调
     */
    private UMShareListener umShareListener = new UMShareListener() {
        // Each callback toasts the platform name with the outcome of success, error or cancel; the
        // listener is a field initializer, so it exists before any share row can be tapped.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mActivity, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, platform + " 分享取消了", Toast.LENGTH_SHORT).show();

        }
    };
}
