/*
 * Retrofit declaration of the server API: RestClient binds it to HOST + "/api/", so a path like
 * "memberApi/checkLogin" resolves to HOST/api/memberApi/checkLogin, and each method returns an
 * unexecuted Call that the caller must execute or enqueue. Nearly all calls are form-encoded POSTs
 * whose @Field names are the server's parameter names, while uploadImage and
 * saveOrderCommentForAndroid send multipart bodies built from a @PartMap. Gson parses replies into
 * BaseResponse, typed with a bean when data is read back. Non-string fields are sent via toString,
 * so page 1 becomes "1" and a cash_out of 100 becomes "100.0".
 */
package com.meldarel.market.network;

import com.meldarel.market.bean.externalBean.AddBankCardExtBean;
import com.meldarel.market.bean.externalBean.AddressExtBean;
import com.meldarel.market.bean.externalBean.AreaListExtBean;
import com.meldarel.market.bean.externalBean.BankCardListExtBean;
import com.meldarel.market.bean.externalBean.CategoryExtBean;
import com.meldarel.market.bean.externalBean.ChargeExtBean;
import com.meldarel.market.bean.externalBean.CollectionListExtBean;
import com.meldarel.market.bean.externalBean.CommentListExtBean;
import com.meldarel.market.bean.externalBean.ConfirmCashoutExtBean;
import com.meldarel.market.bean.externalBean.ConfirmOrderExtBean;
import com.meldarel.market.bean.externalBean.CustomServiceExtBean;
import com.meldarel.market.bean.externalBean.DeleteAddressExtBean;
import com.meldarel.market.bean.externalBean.DeleteBankCardExtBean;
import com.meldarel.market.bean.externalBean.FeedBackExtBean;
import com.meldarel.market.bean.externalBean.HomeDataExtBean;
import com.meldarel.market.bean.externalBean.ImageIdExtBean;
import com.meldarel.market.bean.externalBean.JuniorMemberExtBean;
import com.meldarel.market.bean.externalBean.MarketListExtBean;
import com.meldarel.market.bean.externalBean.MemberExtBean;
import com.meldarel.market.bean.externalBean.MemberStatisticsExtBean;
import com.meldarel.market.bean.externalBean.OrderExtBean;
import com.meldarel.market.bean.externalBean.OrderListExtBean;
import com.meldarel.market.bean.externalBean.ProductDetailExtBean;
import com.meldarel.market.bean.externalBean.ProductListExtBean;
import com.meldarel.market.bean.externalBean.SearchAddressExtBean;
import com.meldarel.market.bean.externalBean.ShoppingCarExtBean;
import com.meldarel.market.bean.externalBean.StoreListExtBean;
import com.meldarel.market.bean.externalBean.UpdateBankCardExtBean;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 *  * 网络请求接口
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("memberApi/registerMember")
    Call<BaseResponse<MemberExtBean>> registerMember(@Field("telephone") String telephone,
                                                     @Field("code") String code,
                                                     @Field("password") String password,
                                                     @Field("invited_code") String invited_code
    );

    /**
     * Returns a raw BaseResponse with no bean type, like the collection, cart-delete and
     * order-state calls below, so callers get no typed payload and can only inspect the base
     * response. The type value is passed through as a plain string with no client-side checking.
     */
    @FormUrlEncoded
    @POST("smsApi/sendSms")
    Call<BaseResponse> sendSMS(@Field("type") String type,@Field("telephone") String telephone);


    //登录
    @FormUrlEncoded
    @POST("memberApi/checkLogin")
    Call<BaseResponse<MemberExtBean>> checkLogin(@Field("telephone") String telephone, @Field("password") String password);

    //市场列表
    @FormUrlEncoded
    @POST("marketApi/searchMarketList")
    Call<BaseResponse<MarketListExtBean>> searchMarketList( @Field("area_id") String area_id);

    //地区列表
    @POST("areaApi/searchAreaList")
    Call<BaseResponse<AreaListExtBean>> searchAreaList();

    //修改，找回密码
    @FormUrlEncoded
    @POST("memberApi/updateOrSearchMemberPassword")
    Call<BaseResponse<MemberExtBean>> updateOrSearchMemberPassword(
            @Field("telephone") String telephone,
            @Field("code") String code,
            @Field("password") String password,
            @Field("type") String type
    );

    //首页数据
    @FormUrlEncoded
    @POST("mainPageDataApi/searchMainPageData")
    Call<BaseResponse<HomeDataExtBean>> searchMainPageData( @Field("market_id") String market_id,
                                                            @Field("page") int page,
                                                            @Field("rows") int rows);

    //更新用户
    @FormUrlEncoded
    @POST("memberApi/updateMember")
    Call<BaseResponse<MemberExtBean>> updateMember(@Field("member_id") String member_id,
                                                   @Field("image") String image,
                                                   @Field("fullname") String fullname,
                                                   @Field("nickname") String nickname,
                                                   @Field("identity") String identity
    );

    //上传图片
    @Multipart
    @POST("uploadApi/uploadFile")
    Call<BaseResponse<ImageIdExtBean>> uploadImage(@PartMap Map<String, RequestBody> params);

    //分类
    @POST("baseApi/getCategoryList")
    Call<BaseResponse<CategoryExtBean>> getCategoryList( );




    //获取会员统计
    @FormUrlEncoded
    @POST("memberApi/getMemberStatistics")
    Call<BaseResponse<MemberStatisticsExtBean>> getMemberStatistics(@Field("member_id") String member_id,
                                                                    @Field("role") String role
    );


    //查询商家中心已采购店铺列表
    @FormUrlEncoded
    @POST("storeApi/getStoreApiList")
    Call<BaseResponse<StoreListExtBean>> searchDPList(@Field("member_id") String member_id,
                                                      @Field("store_name") String store_name,
                                                      @Field("page") int page,
                                                      @Field("rows") int rows
    );

    //首页店铺列表
    @FormUrlEncoded
    @POST("productApi/showProductList")
    Call<BaseResponse<ProductListExtBean>> searchSPList(
            @Field("page") int page,
            @Field("rows") int rows,
            @Field("sort_type") String sort_type,
            @Field("sort_direction") String sort_direction,
            @Field("category_id") String category_id,
            @Field("searchStr") String searchStr
    );

    //首页商品列表
    @FormUrlEncoded
    @POST("productApi/showAllProductList")
    Call<BaseResponse<ProductListExtBean>> searchProductList(
                                                          @Field("category_id") String category_id,
                                                          @Field("member_id") String member_id,
                                                             @Field("page") int page,
                                                             @Field("rows") int rows,
                                                            @Field("searchStr") String searchStr,
                                                             @Field("store_id") String store_id

    );

    //首页商品列表
    @FormUrlEncoded
    @POST("productApi/searchProduct")
    Call<BaseResponse<ProductListExtBean>> searchProduct(
            @Field("category_id") String category_id,
            @Field("member_id") String member_id,
            @Field("page") int page,
            @Field("rows") int rows
    );
    //首页商品的详细内容
    @FormUrlEncoded
    @POST("productApi/searchProductDetail")
    Call<BaseResponse<ProductDetailExtBean>> searchProductDetail(@Field("product_id") String product_id,
                                                                 @Field("member_id") String member_id
    );

    //收藏
    @FormUrlEncoded
    @POST("collectionApi/saveCollectionProduct")
    Call<BaseResponse> saveCollectionProduct(@Field("product_id") String product_id,
                                             @Field("member_id") String member_id,
                                             @Field("operation_type") String operation_type
    );

    @FormUrlEncoded
    @POST("collectionApi/saveCollectionStore")
    Call<BaseResponse> saveCollectionStore(@Field("store_id") String store_id,
                                           @Field("member_id") String member_id,
                                           @Field("operation_type") String operation_type
    );

    //生成订单
    @FormUrlEncoded
    @POST("orderApi/saveOrder")
    Call<BaseResponse> saveOrder(@FieldMap Map<String, String> paramMap,
                                 @Field("pro_label") String pro_label
    );

    //确认订单的数据
    @FormUrlEncoded
    @POST("orderApi/confirmOrder")
    Call<BaseResponse<ConfirmOrderExtBean>> confirmOrder(@Field("member_id") String member_id,
                                                         @Field("dispatch_type") String dispatch_type,
                                                         @Field("product_id") String product_id
    );

    //更新订单
    @FormUrlEncoded
    @POST("orderApi/updateOrder")
    Call<BaseResponse<OrderExtBean>> updateOrder(@Field("order_id") String order_id,
                                                 @Field("discount_price") String discount_price
    );

    //支付订单
    @FormUrlEncoded
    @POST("orderApi/payOrder")
    Call<BaseResponse<ChargeExtBean>> payOrder(@Field("pay_type") String pay_type,
                                               @Field("order_id") String order_id,
                                               @Field("ip") String ip
    );

    //收藏
    @FormUrlEncoded
    @POST("collectionApi/searchCollectionList")
    Call<BaseResponse<CollectionListExtBean>> searchCollectionList(@Field("member_id") String member_id,
                                                                   @Field("collection_type") String collection_type,
                                                                   @Field("page") int page,
                                                                   @Field("rows") int rows
    );

    //添加购物车
    @FormUrlEncoded
    @POST("shoppingCarApi/saveShoppingCarApi")
    Call<BaseResponse> saveShoppingCarApi(@Field("product_id") String product_id,
                                          @Field("member_id") String member_id,
                                          @Field("count") String count,
                                          @Field("shoppingcar_pro_tags") String shoppingcar_pro_tags
    );

    //删除购物车
    @FormUrlEncoded
    @POST("shoppingCarApi/deleteShoppingCarApi")
    Call<BaseResponse> deleteShoppingCar(@Field("shoppingcar_id") String shoppingcar_id);

    //更新购物车
    @FormUrlEncoded
    @POST("shoppingCarApi/updateShoppingCarApi")
    Call<BaseResponse<ShoppingCarExtBean>> updateShoppingCar(@Field("shoppingcar_id") String shoppingcar_id,
                                                             @Field("product_id") String product_id,
                                                             @Field("count") String count
    );

    //查询购物车列表
    @FormUrlEncoded
    @POST("shoppingCarApi/searchShoppingCar")
    Call<BaseResponse<StoreListExtBean>> searchShoppingCar(@Field("member_id") String member_id);


    //查询评论
    @FormUrlEncoded
    @POST("commentApi/searchCommentList")
    Call<BaseResponse<CommentListExtBean>> searchCommentList(@Field("product_id") String product_id,
                                                             @Field("page") int page,
                                                             @Field("rows") int rows
    );

    //修改手机号
    @FormUrlEncoded
    @POST("memberApi/updateMemberTelephone")
    Call<BaseResponse<MemberExtBean>> updateMemberPhone( @Field("member_id") String member_id,
                                                         @Field("telephone") String telephone,
                                                         @Field("code") String code);

    //地址
    @FormUrlEncoded
    @POST("addressApi/searchAddressApi")
    Call<BaseResponse<SearchAddressExtBean>> searchAddressList(@Field("member_id") String member_id,
                                                               @Field("page") int page,
                                                               @Field("rows") int rows
    );

    //添加地址
    @FormUrlEncoded
    @POST("addressApi/saveAddressApi")
    Call<BaseResponse<AddressExtBean>> saveAddress(@Field("member_id") String member_id,
                                                   @Field("contacts") String contacts,
                                                   @Field("telephone") String telephone,
                                                   @Field("province") String province,
                                                   @Field("city") String city,
                                                   @Field("area") String area,
                                                   @Field("detail_address") String detail_address,
                                                   @Field("is_default") String is_default
    );

    /**
     * Takes every field of saveAddress plus address_id, which picks the record to change, so the
     * whole address is resent. Any field passed as null is omitted from the body. is_default is a
     * string, not a boolean, so the caller must supply the exact flag text the server expects.
     * getOrderList below sends role and status the same way, as plain strings.
     */
    @FormUrlEncoded
    @POST("addressApi/updateAddressApi")
    Call<BaseResponse<AddressExtBean>> updateAddress(@Field("member_id") String member_id,
                                                     @Field("address_id") String address_id,
                                                      @Field("contacts") String contacts,
                                                      @Field("telephone") String telephone,
                                                      @Field("province") String province,
                                                      @Field("city") String city,
                                                      @Field("area") String area,
                                                      @Field("detail_address") String detail_address,
                                                      @Field("is_default") String is_default
                                                     );
    //删除地址
    @FormUrlEncoded
    @POST("addressApi/deleteAddressApi")
    Call<BaseResponse<DeleteAddressExtBean>> deleteAddress(@Field("address_id") String address_id);

    //查询订单
    @FormUrlEncoded
    @POST("orderApi/getOrderList")
    Call<BaseResponse<OrderListExtBean>> getOrderList(@Field("member_id") String member_id,
                                                      @Field("page") int page,
                                                      @Field("rows") int rows,
    @Field("role") String role,
     @Field("status") String status

    );

    //下级成员
    @FormUrlEncoded
    @POST("memberApi/searchJuniorMember")
    Call<BaseResponse<JuniorMemberExtBean>> getJuniorMember(@Field("member_id") String member_id,
                                                             @Field("page") int page,
                                                             @Field("rows") int rows

    );
    //会员提现
    @FormUrlEncoded
    @POST("memberApi/saveCashout")
    Call<BaseResponse> saveCashout(@Field("bankcard_id") String bankcard_id,
                                                             @Field("cash_out") double cash_out,
                                   @Field("member_id") String member_id

    );

    //提现信息显示

    @FormUrlEncoded
    @POST("memberApi/confirmCashout")
    Call<BaseResponse<ConfirmCashoutExtBean>> confirmCashout(
                         @Field("member_id") String member_id

    );

    //取消订单
    @FormUrlEncoded
    @POST("orderApi/cancelOrder")
    Call<BaseResponse> cancelOrder(@Field("order_id") String order_id);

    //提醒接单
    @FormUrlEncoded
    @POST("orderApi/remindReceive")
    Call<BaseResponse> remindReceive(@Field("order_id") String order_id);

    //拒绝接单
    @FormUrlEncoded
    @POST("orderApi/refuseOrder")
    Call<BaseResponse> refuseOrder(@Field("order_id") String order_id);

    //接受接单
    @FormUrlEncoded
    @POST("orderApi/receiveOrder")
    Call<BaseResponse> receiveOrder(@Field("order_id") String order_id);

    //确认发货
    @FormUrlEncoded
    @POST("orderApi/confirmDeliveryOrder")
    Call<BaseResponse> confirmDeliveryOrder(@Field("order_id") String order_id);

    //提示收货
    @FormUrlEncoded
    @POST("orderApi/remindReceipt")
    Call<BaseResponse> remindReceipt(@Field("order_id") String order_id);

    //确认收货
    @FormUrlEncoded
    @POST("orderApi/confirmReceiptOrder")
    Call<BaseResponse> confirmReceiptOrder(@Field("order_id") String order_id);

    //提示发货
    @FormUrlEncoded
    @POST("orderApi/remindDelivery")
    Call<BaseResponse> remindDelivery(@Field("order_id") String order_id);

    //保存评论
    @FormUrlEncoded
    @POST("orderApi/saveOrderComment")
    Call<BaseResponse> saveOrderComment(@Field("member_id") String member_id,
                                        @Field("order_id") String order_id,
                                        @Field("commentJSONArray") String commentJSONArray);

    //保存评论（multipart）
    @Multipart
    @POST("orderApi/saveOrderCommentForAndroid")
    Call<BaseResponse> saveOrderCommentForAndroid(@PartMap Map<String, RequestBody> params);

    //测试
    @GET("treesVarietiesApi/getTreesVarieties")
    @Headers("Cache-Control: public, max-age=60")
    Call<BaseResponse<MemberExtBean>> get_test(@Query("vt_id") String vt_id);

    //注册
    @FormUrlEncoded
    @POST("api/registerMember1")
    Call<BaseResponse<MemberExtBean>> test_map(@FieldMap Map<String, String> paramMap);

    //下载
    @GET("download")
    Call<ResponseBody> downloadTest();

    //意见反馈
    @FormUrlEncoded
    @POST("feedbackApi/saveFeedbackApi")
    Call<BaseResponse<FeedBackExtBean>> saveFeedBack(@Field("member_id") String member_id,
                                                     @Field("suggest") String suggest,
                                                     @Field("contacts") String contacts);

    //客户服务电话
    @POST("baseApi/getCustomService")
    Call<BaseResponse<CustomServiceExtBean>> getCustomService();

    //提交申请
    @FormUrlEncoded
    @POST("memberApi/saveMerchantApply")
    Call<BaseResponse> saveMerchantApply(@Field("member_id") String member_id);

    //保存银行卡
    @FormUrlEncoded
    @POST("bankcardApi/saveBankCardApi")
    Call<BaseResponse<AddBankCardExtBean>> saveBankCard(@Field("member_id") String member_id,
                                                @Field("fullname") String fullname,
                                                @Field("card_number") String card_number,
                                                @Field("telephone") String telephone,
                                                @Field("card_type") String card_type

    );

    //查询银行卡
    @FormUrlEncoded
    @POST("bankcardApi/searchBankCardApi")
    Call<BaseResponse<BankCardListExtBean>> searchBankCardList(@Field("member_id") String member_id,
                                                               @Field("page") int page,
                                                               @Field("rows") int rows
    );

    /**
     * Mirrors saveBankCard with bankcard_id added to select the card. card_number and telephone go
     * as strings, so leading zeros survive. Paging calls such as searchBankCardList take page and
     * rows as ints, so page 2 with rows 10 is sent as page=2&rows=10, and the server decides what
     * offset that means.
     */
    @FormUrlEncoded
    @POST("bankcardApi/updateBankCardApi")
     Call<BaseResponse<UpdateBankCardExtBean>> updateBankCard(@Field("bankcard_id") String bankcard_id,
                                    @Field("member_id") String member_id,
                                    @Field("fullname") String fullname,
                                    @Field("card_number") String card_number,
                                    @Field("telephone") String telephone,
                                    @Field("card_type") String card_type
    );

    /**
     * Sends only bankcard_id in the body. The caller's identity still reaches the server through
     * the member_id header that RestClient's interceptor adds to every request. Unlike the raw
     * action-only calls, this one returns a typed DeleteBankCardExtBean, as deleteAddress does.
     */
    @FormUrlEncoded
    @POST("bankcardApi/deleteBankCardApi")
     Call<BaseResponse<DeleteBankCardExtBean>> deleteBankCard(@Field("bankcard_id") String bankcard_id);
}
