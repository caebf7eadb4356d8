/*
 * Shows one product's detail page. It reads the product id from the launching intent and the
 * member id and login flag from preferences, then asks the server for the product, its store, its
 * tag groups and a first batch of comments, and fills the image pager, prices, labels and comment
 * rows from the reply. Each network callback dismisses the loading dialog and switches between the
 * success and error layouts. The purchase buttons open popups that get the product, the tag groups
 * and this page's handler, and the handler turns a map of chosen tags back into label text. A
 * second request toggles the collection state, which the icon, the click branch and the request
 * all encode as the same "0"/"1" string.
 */
package com.meldarel.market.activity.home;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarel.market.R;
import com.meldarel.market.activity.MainActivity;
import com.meldarel.market.activity.StoreCommodityActivity;
import com.meldarel.market.adapter.ProductDetailPagerAdapter;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.entity.Comment;
import com.meldarel.market.bean.entity.CommentImage;
import com.meldarel.market.bean.entity.Product;
import com.meldarel.market.bean.entity.ProductImage;
import com.meldarel.market.bean.entity.Store;
import com.meldarel.market.bean.entity.TagsList;
import com.meldarel.market.bean.externalBean.ProductDetailExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.ImageLoader;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.TimeCommonUtils;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;
import com.meldarel.market.views.CircleIndicator;
import com.meldarel.market.views.popwindow.PopAddToCart;
import com.meldarel.market.views.popwindow.PopLijigoumai;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 商品详情页面
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Root view inflated in setContentView. It is kept so the layout is built once and then handed
     * to the base class's setContentView.
     */
    private View view;
    LinearLayout sc_layout,gwc_layout,content_layout,comment_ll,pinglun_layout,share_layout;
    RelativeLayout succeed_layout,error_layout,goto_dp;
    private RelativeLayout biaoqian_rl;
    TextView title_tv,cur_price_tv,org_price_tv,yishou_tv,ypl_tv,gg_tv,store_name_tv,sc_tv,pj_all_tv;
    Button jrgwc_bt,ljgm_bt;
    ImageView sc_iv;//收藏
    CircleIndicator indicator;//页面切换圆点
    ViewPager viewpager;//图片

    ImageButton back_ibt,back0_ibt;
    Dialog loadDialog;
    /**
     * All four start empty. product_id comes from the intent, member_id from preferences, and
     * p_member_id and is_collection from the detail reply. In this class, is_collection "0" means
     * the product is collected and "1" means it is not.
     */
    String product_id = "",is_collection = "",member_id = "",p_member_id = "";
    LayoutInflater mInflater;
    SharedPreferences.Editor editor;
    /**
     * Read from preferences once, in setContentView. The collection click only sends a request
     * when this is true; otherwise it shows a toast.
     */
    boolean login_state;
    /**
     * Both are null until the detail request succeeds. They are then used by the share, store and
     * purchase actions.
     */
    Store store;
    Product product;
    private String label_str = "";
    private TextView label_tv,label_content;
    /**
     * Starts as an empty list and is replaced by the server's tag groups. The handler uses each
     * group's position in this list as its key in the chosen-tag map, so the popups must build
     * that map with the same indexes.
     */
    private List<TagsList> tagsList = new ArrayList<TagsList>();
    /**
     * Shared across instances because it is static. setContentView replaces it with a new empty
     * TreeMap each time a detail page is set up.
     */
    public static Map<Integer,Set> s_map = new TreeMap<>();
    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main thread's looper and can touch views directly. The popups receive it so they can
     * report tag choices back.
     */
    public Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 100 carries a Map<Integer,String> from tag-group index to the chosen value.
            // A missing key and an empty string are treated the same way: that group still needs a
            // choice.
            switch (msg.what){
                case 100:
                    Map<Integer,String> m_map = (Map<Integer, String>) msg.obj;
                    StringBuffer choose_buffer = new StringBuffer();
                    StringBuffer no_buffer = new StringBuffer();
                    boolean need_chose = false;
                    // The loop walks the tag groups rather than the map, so map keys beyond
                    // tagsList.size() are ignored. For groups "A","B" and map {0:"x"}, B is
                    // unchosen and the content becomes "B ". For map {0:"x",1:"y"}, the content
                    // becomes "xy", because chosen values are joined with no separator.
                    for(int i = 0;i < tagsList.size();i ++){
                        TagsList tl = tagsList.get(i);
                        if(m_map.containsKey(i)){
                            if(m_map.get(i).length() > 0){
                                choose_buffer.append(m_map.get(i));
                            }else{
                                need_chose = true;
                                no_buffer.append(tl.getTa_name() + " ");
                            }
                        }else{
                            need_chose = true;
                            no_buffer.append(tl.getTa_name() + " ");
                        }
                    }
                    // A single unchosen group is enough to show the prompt and the names of the
                    // missing groups. Otherwise the concatenated choices are shown.
                    if(need_chose){
                        label_tv.setText("点这里选择");
                        label_content.setText(no_buffer.toString());
                    }else{
                        label_tv.setText("已选择");
                        label_content.setText(choose_buffer.toString());
                    }
                    break;
            }
        }
    };

    @Override
    protected void setContentView() {
        // Inflated with a null parent, so the root element's layout params come from
        // setContentView.
        view = LayoutInflater.from(this).inflate(R.layout.shangpin_detail, null);
        setContentView(view);
        login_state = SPFUtil.getBoolean(mActivity,"login_state");
        // getExtras() must be non-null, so the launching intent has to carry at least one extra. A
        // missing product_id falls back to an empty string.
        product_id = getIntent().getExtras().getString("product_id","");
        mInflater = LayoutInflater.from(this);
        member_id = SPFUtil.getString(this,"member_id");
        // The static tag map is cleared here so a new page starts with no chosen tags.
        s_map = new TreeMap<>();
    }

    @Override
    protected void setFindViewById() {
        // Every view used later by the callbacks and the handler is looked up here. This must
        // happen before setControl starts the request whose reply writes into these views.
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        succeed_layout = (RelativeLayout) findViewById(R.id.succeed_layout);
        content_layout = (LinearLayout) findViewById(R.id.content_layout);
        viewpager = (ViewPager)findViewById(R.id.viewpager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        back_ibt = (ImageButton) findViewById(R.id.back_ibt);
        back0_ibt = (ImageButton) findViewById(R.id.back0_ibt);
        gwc_layout = (LinearLayout) findViewById(R.id.gwc_layout);
        sc_layout = (LinearLayout) findViewById(R.id.sc_layout);
        jrgwc_bt = (Button) findViewById(R.id.jrgwc_bt);
        ljgm_bt = (Button) findViewById(R.id.ljgm_bt);
        biaoqian_rl = (RelativeLayout) findViewById(R.id.biaoqian_rl);
        label_tv = (TextView) findViewById(R.id.label_tv);
        label_content = (TextView) findViewById(R.id.label_content);
        goto_dp = (RelativeLayout) findViewById(R.id.goto_dp);
        comment_ll = (LinearLayout) findViewById(R.id.comment_ll);
        title_tv = (TextView) findViewById(R.id.title_tv);
        cur_price_tv = (TextView) findViewById(R.id.cur_price_tv);
        org_price_tv = (TextView) findViewById(R.id.org_price_tv);
        yishou_tv = (TextView) findViewById(R.id.yishou_tv);
        ypl_tv = (TextView) findViewById(R.id.ypl_tv);
        gg_tv = (TextView) findViewById(R.id.gg_tv);
        store_name_tv = (TextView) findViewById(R.id.store_name_tv);
        pj_all_tv = (TextView) findViewById(R.id.pj_all_tv);
        share_layout = (LinearLayout) findViewById(R.id.share_layout);
        pinglun_layout = (LinearLayout) findViewById(R.id.pinglun_layout);
        sc_iv = (ImageView) findViewById(R.id.sc_iv);
        sc_tv = (TextView) findViewById(R.id.sc_tv);

    }

    @Override
    protected void setListener() {
        // All listed views share this activity's onClick, which dispatches on view id.
        back_ibt.setOnClickListener(this);
        back0_ibt.setOnClickListener(this);
        gwc_layout.setOnClickListener(this);
        sc_layout.setOnClickListener(this);
        jrgwc_bt.setOnClickListener(this);
        ljgm_bt.setOnClickListener(this);
        share_layout.setOnClickListener(this);
        biaoqian_rl.setOnClickListener(this);
        goto_dp.setOnClickListener(this);

    }

    @Override
    protected void setControl() {
        // Starts the only initial load. Everything on the page except the layouts and the intent
        // data comes from this request's reply.
        searchProductDetail(product_id,member_id);

    }

    /**
     * 防止重复点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // When the utility reports a rapid repeat click, the click is dropped before any branch
        // runs. This keeps a double tap from opening two popups or sending two requests.
        if (TimeCommonUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.jrgwc_bt:
                // p_member_id is the product owner's id from the reply. A member whose id matches
                // gets a toast instead of the cart popup.
                if(member_id.equals(p_member_id)){
                    ToastUtils.showShort(mActivity,"不能购买自己的商品~");
                }else{
                    new PopAddToCart(mActivity,jrgwc_bt,product,member_id,tagsList,handler);
                }
                break;
            case R.id.ljgm_bt:
                if(member_id.equals(p_member_id)){
                    ToastUtils.showShort(mActivity,"不能购买自己的商品~");
                }else{
                    new PopLijigoumai(mActivity,jrgwc_bt,product,member_id,tagsList,handler);
                }
                break;
            case R.id.gwc_layout:
                // The static MainActivity instance is finished first, and a new one is started
                // with now_point 2. This page then finishes too, so the user lands on a fresh main
                // screen.
                MainActivity.instance.finish();
                Intent main = new Intent(mActivity,MainActivity.class);
                main.putExtra("now_point",2);
                startActivity(main);
                finish();
                break;
            case R.id.sc_layout://收藏
                if(login_state){
                    // The operation sent is the opposite of the current state: "0" (collected)
                    // sends "1", anything else sends "0". The UI is only updated after the request
                    // reports success.
                    if("0".equals(is_collection)){
                        saveCollectionProduct(product_id,member_id,"1");
                    }else{
                        saveCollectionProduct(product_id,member_id,"0");
                    }
                }else{
                    ToastUtils.showShort(mActivity,"请先登录~");
                }
                break;
            case R.id.back_ibt:
                finish();
                break;
            case R.id.share_layout:
                // The shared image is decoded from a bundled resource, not from the product's own
                // images. The text joins the product title with the invite code stored in
                // preferences.
                UMImage image = new UMImage(mActivity,BitmapFactory.decodeResource(this.getResources(), R.mipmap.share_logo));
                // Four platforms are offered. The same listener is passed twice, which is how
                // ShareAction pairs one listener with each entry in the display list.
                new ShareAction(mActivity).setDisplayList( SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(image)
                        .withText(product.getTitle()+" 邀请码:"+SPFUtil.getString(mActivity,"invite_code"))
                        .withTitle(getResources().getString(R.string.app_name))
                        .withTargetUrl("http://www.shop-app.example/market_download.html")
                        .setListenerList(umShareListener, umShareListener)
                        .open();
                break;
            case R.id.goto_dp:
                // Opens the store's product list by name and id from the reply's store object,
                // then closes this page.
                Intent intent = new Intent(mActivity,StoreCommodityActivity.class);
                intent.putExtra("store_name",store.getStore_name());
                intent.putExtra("store_id",store.getStore_id());
                startActivity(intent);
                finish();
                break;
            case R.id.biaoqian_rl://点这里选择
                // Uses the same owner check and the same popup as the buy-now button, so tapping
                // the tag row starts the same selection flow.
                if(member_id.equals(p_member_id)){
                    ToastUtils.showShort(mActivity,"不能购买自己的商品~");
                }else{
                    new PopLijigoumai(mActivity,jrgwc_bt,product,member_id,tagsList,handler);
                }

                break;
            case R.id.back0_ibt:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The parameters shadow the fields of the same names. The "more comments" click below
     * therefore captures this call's product_id.
     */
    private void searchProductDetail(String product_id ,String member_id) {

        // The dialog is stored in the shared loadDialog field. A later request replaces the
        // reference, and each callback dismisses whichever dialog the field holds at that moment.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().searchProductDetail(product_id,member_id).enqueue(new Callback<BaseResponse<ProductDetailExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<ProductDetailExtBean>> call, Response<BaseResponse<ProductDetailExtBean>> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                // Two checks apply: the HTTP status must be successful, and the body's own success
                // flag must be true. Only then is content shown. A body-level failure shows the
                // server's error message; an HTTP failure shows a fixed message.
                if(response.isSuccessful()){
                    if(response.body().isSuccess()) {
                        succeed_layout.setVisibility(View.VISIBLE);
                        error_layout.setVisibility(View.GONE);
                        ProductDetailExtBean productDetailExtBean = response.body().getData();
                        store = productDetailExtBean.getStore();
                        product = productDetailExtBean.getProduct();//商品
                        // Saved for the owner checks in onClick, which compare it with the current
                        // member id.
                        p_member_id = product.getMember_id();
                        tagsList = productDetailExtBean.getTagsTypeInfo();
                        // With no tag groups, the selection row is hidden entirely.
                        if(tagsList.size() == 0){//没有标签的情况
                            biaoqian_rl.setVisibility(View.GONE);
                        }else{
                            biaoqian_rl.setVisibility(View.VISIBLE);
                            String tag_str = "";
                            // Each tag name is followed by one space. For groups "A","B" the
                            // content is "A B ".
                            for(int i = 0; i< tagsList.size();i ++){
                                TagsList tag = tagsList.get(i);
                                tag_str = tag_str + tag.getTa_name() + " ";//在后面加上一个空格
                            }
                            label_tv.setText("点这里选择 ");
                            label_content.setText(tag_str);

                        }
                        List<Comment> commentList = productDetailExtBean.getCommentList();
                        List<ProductImage> images = product.getImages();
                        // The adapter gets the full image list. The dot indicator is only attached
                        // when there is more than one image; for a single image it is hidden.
                        viewpager.setAdapter(new ProductDetailPagerAdapter(mActivity,images));
                        if(images.size() > 1){
                            indicator.setVisibility(View.VISIBLE);
                            indicator.setViewPager(viewpager);
                            viewpager.setCurrentItem(0);
                        }else{
                            indicator.setVisibility(View.GONE);
                        }
                        title_tv.setText(product.getTitle());
                        cur_price_tv.setText("¥" + product.getCur_price());
                        org_price_tv.setText("¥" + product.getOrg_price());
                        // The original price is drawn with a strike-through, added to the paint's
                        // other flags, to set it apart from the current price.
                        org_price_tv.getPaint().setFlags(org_price_tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        yishou_tv.setText("已售" + product.getSale_count() + "件");
                        ypl_tv.setText("已有" + product.getComment_count() + "买家评论");
                        // Concatenating with an empty string turns the spec into text even when it
                        // is not a String. A null spec is shown as "null".
                        gg_tv.setText("" + product.getSpec());
                        // Market name and store name are joined with a hyphen.
                        store_name_tv.setText(product.getMarket_name()+"-"+product.getStore_name());
                        // Taken from the reply, so the first toggle in onClick is based on the
                        // server's state.
                        is_collection = product.getIs_collection();
                        if("0".equals(is_collection)){//已经收藏
                            sc_iv.setImageResource(R.mipmap.icon_collection_h);
                            sc_tv.setTextColor(getResources().getColor(R.color.yellow));
                        }else{
                            sc_iv.setImageResource(R.mipmap.icon_collection_normal);
                            sc_tv.setTextColor(getResources().getColor(R.color.tx_tv2));
                        }
                        // Each returned comment becomes an inflated row that is appended to
                        // pinglun_layout. Rows are appended to whatever the layout already holds.
                        if(commentList.size() > 0){//如果有评论
                            comment_ll.setVisibility(View.VISIBLE);
                            for(Comment comment:commentList){
                                View item_pl = mInflater.inflate(R.layout.shangpin_detail_pl_item,null);
                                TextView pl_name_tv = (TextView) item_pl.findViewById(R.id.pl_name_tv);
                                TextView pl_time_tv = (TextView) item_pl.findViewById(R.id.pl_time_tv);
                                TextView pl_item_content_tv = (TextView) item_pl.findViewById(R.id.pl_item_content_tv);//评论内容
                                LinearLayout pl_item_iv_layout = (LinearLayout) item_pl.findViewById(R.id.pl_item_iv_layout);//评论图片
                                HorizontalScrollView hs_layout = (HorizontalScrollView) item_pl.findViewById(R.id.hs_layout);
                                pl_name_tv.setText(comment.getMember_name());
                                pl_time_tv.setText(comment.getCreate_at());
                                pl_item_content_tv.setText(comment.getContent());
                                List<CommentImage> ciList = comment.getCiList();
                                // The horizontal image strip is only made visible when the comment
                                // has images. Each image is loaded into its own inflated item.
                                if(ciList.size() > 0){
                                    hs_layout.setVisibility(View.VISIBLE);
                                    for (CommentImage ci: ciList){
                                        View item_image = mInflater.inflate(R.layout.shangpin_detail_pl_item_iv,null);
                                        ImageView item_pl_iv = (ImageView) item_image.findViewById(R.id.item_pl_iv);
                                        ImageLoader.load(mActivity, ci.getImage_url(), item_pl_iv);
                                        pl_item_iv_layout.addView(item_image);
                                    }
                                }
                                pinglun_layout.addView(item_pl);

                            }
                            //如果返回的评论小于总评论数，则显示全部按钮
                            if(commentList.size() < Integer.parseInt(product.getComment_count())){
                                View item_more = mInflater.inflate(R.layout.shangpin_detail_pl_more,null);
                                item_more.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The same repeat-click guard used in onClick, applied to
                                        // the "more" row.
                                        if (TimeCommonUtils.isFastDoubleClick()) {
                                            return;
                                        }
                                        Intent pm = new Intent(mActivity,PinglunMoreActivity.class);
                                        pm.putExtra("product_id",product_id);
                                        startActivity(pm);
                                    }
                                });
                                pinglun_layout.addView(item_more);
                            }

                        }else{
                            comment_ll.setVisibility(View.GONE);
                        }

                    }
                    else {
                        succeed_layout.setVisibility(View.GONE);
                        error_layout.setVisibility(View.VISIBLE);
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                }else{
                    succeed_layout.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<ProductDetailExtBean>> call, Throwable t) {
                // A network or parsing failure dismisses the dialog and shows the error layout,
                // the same as an HTTP failure.
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                succeed_layout.setVisibility(View.GONE);
                error_layout.setVisibility(View.VISIBLE);
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    //收藏商品
    private void saveCollectionProduct(String product_id,String member_id,String operation_type) {

        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().saveCollectionProduct(product_id,member_id,operation_type).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if(response.isSuccessful()){
                    // On success the success layout is shown again. If an earlier failure had
                    // swapped in the error layout, the content comes back.
                    if(response.body().isSuccess()) {
                        succeed_layout.setVisibility(View.VISIBLE);
                        error_layout.setVisibility(View.GONE);

                        // Because the state is only changed here, after the server confirms, a
                        // failed toggle leaves is_collection and the icon as they were.
                        if("0".equals(operation_type)){
                            ToastUtils.showShort(mActivity,"收藏成功！");
                            is_collection = "0";
                            sc_iv.setImageResource(R.mipmap.icon_collection_h);
                            sc_tv.setTextColor(getResources().getColor(R.color.yellow));
                        }else{
                            ToastUtils.showShort(mActivity,"已取消收藏！");
                            is_collection = "1";
                            sc_iv.setImageResource(R.mipmap.icon_collection_normal);
                            sc_tv.setTextColor(getResources().getColor(R.color.tx_tv2));
                        }

                    }
                    else {

                        // A body-level failure only shows the server's message. The layouts stay
                        // as they were.
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                }else{
                    // HTTP and network failures here hide the whole product content behind the
                    // error layout, not just the collection control.
                    succeed_layout.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                succeed_layout.setVisibility(View.GONE);
                error_layout.setVisibility(View.VISIBLE);
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }
    /**
     * Passed to ShareAction in the share branch. Each callback shows a short toast that includes
     * the platform value.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mActivity, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
}
