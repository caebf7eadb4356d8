/*
 * Builds one review form for each product of the Order passed in the intent, lets the user attach
 * up to three cropped photos per product from the camera or gallery, and posts all text and images
 * in one multipart request. setControl inflates a form per OrderProduct and keys it by product id
 * in view_map. The add-picture button records now_product_id and opens a popup, whose camera or
 * gallery result goes to a crop activity. The cropped bitmap is written to tempFile, filed in
 * image_map under now_product_id and shown with a delete button. Sending reads every form's text,
 * serialises it with Gson, adds each stored file as a part and calls saveOrderComment, which
 * closes the screen on success.
 */
package com.meldarel.market.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.meldarel.market.R;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.entity.MyComment;
import com.meldarel.market.bean.entity.Order;
import com.meldarel.market.bean.entity.OrderProduct;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.ImageLoader;
import com.meldarel.market.utils.MLog;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.TimeCommonUtils;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductEvaluateActivity extends BaseActivity implements View.OnClickListener {
    // 照相
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    // 相册
    private static final int PHOTO_REQUEST_GALLERY = 2;
    /**
     * Request code for the crop activity; onActivityResult uses the three codes to tell camera,
     * gallery and crop results apart.
     */
    private static final int PHOTO_REQUEST_CUT = 3;

    private View view;
    private ImageView back_icon;//返回按钮
    Dialog loadDialog;//加载框
    private Button send_evaluation_btn;
    private LinearLayout p_layout;
    LayoutInflater mInflater;
    List<OrderProduct> opList;
    Order order;
    String order_id = "";
    /**
     * Attached photo files per product id. A list is created on the first successful crop, so a
     * product without photos has no key. Delete buttons remove files from the same list objects.
     */
    Map<String, List<File>> image_map = new HashMap<String, List<File>>();
    /**
     * Its keys also drive the comment list built on send, so every product gets one comment entry.
     */
    Map<String, View> view_map = new HashMap<>();//按商品ID保存商品布局
    String member_id = "";
    /**
     * 图片的缓存目录
     */
    File base_file;
    /**
     * Rebuilt on each showTouxiangPop call; each of its three buttons dismisses it first.
     */
    public PopupWindow popupWindow;
    /**
     * Target file for the photo being picked: the camera writes here, the cropped bitmap
     * overwrites it, and this File object is what gets stored in image_map.
     */
    File tempFile;
    /**
     * 现在展示的商品
     */
    String now_product_id = "";

    @Override
    protected void setContentView() {
        view = LayoutInflater.from(this).inflate(R.layout.activity_product_evaluate, null);
        setContentView(view);
        mInflater = LayoutInflater.from(this);
        member_id = SPFUtil.getString(mActivity, "member_id");
        // The caller must pass the Order under the "Order" extra; its id is sent with the
        // comments, and its product list drives the forms.
        order = (Order) getIntent().getSerializableExtra("Order");
        order_id = order.getOrder_id();
        opList = order.getOpList();

        // 获取系统SD卡的路径
        File sd = Environment.getExternalStorageDirectory();
        // Directory on external storage that holds the photo files; mkdir creates only this one
        // level when it is missing.
        String path = sd.getPath() + "/zhangsan";
        base_file = new File(path);
        if (!base_file.exists()) {
            base_file.mkdir();
        }
    }

    @Override
    protected void setFindViewById() {
        back_icon = (ImageView) findViewById(R.id.back_icon);
        send_evaluation_btn = (Button) findViewById(R.id.send_evaluation_btn);
        p_layout = (LinearLayout) findViewById(R.id.p_layout);
    }

    @Override
    protected void setListener() {
        back_icon.setOnClickListener(this);
        send_evaluation_btn.setOnClickListener(this);
    }

    @Override
    protected void setControl() {
        //为每个订单商品添加评价布局
        for (final OrderProduct p : opList) {
            //加载商品布局
            final View item = mInflater.inflate(R.layout.pj_item0, null);
            ImageView product_img_iv = (ImageView) item.findViewById(R.id.product_img_iv);
            EditText edit = (EditText) item.findViewById(R.id.evaluate_content_et);
            ImageView add_pictures_iv = (ImageView) item.findViewById(R.id.add_pictures_iv);
            final LinearLayout layout = (LinearLayout) item.findViewById(R.id.tx_layout);
            // Final so the click listener below can capture the id of this form's product.
            final String product_id = p.getProduct_id();
            ImageLoader.load(mActivity, p.getFirst_img(), product_img_iv);
            add_pictures_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores rapid repeat taps so that only one popup opens.
                    if (!TimeCommonUtils.isFastDoubleClick()) {
                        if (image_map.containsKey(product_id)) {
                            List<File> item_file_list = image_map.get(product_id);
                            // Counts only photos still attached: with three files a toast refuses
                            // a fourth, and deleting one frees a slot.
                            if (item_file_list.size() < 3) {
                                now_product_id = product_id;
                                showTouxiangPop();
                            } else {
                                ToastUtils.showShort(mActivity, "最多上传3张图像！");
                            }
                        } else {
                            now_product_id = product_id;
                            showTouxiangPop();
                        }
                    }
                }
            });
            p_layout.addView(item);
            // view_map is how sending and setPicToView find this form again by product id.
            view_map.put(product_id, item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.send_evaluation_btn:
                //创建一个评论集合
                List<MyComment> mylist = new ArrayList<>();
                // HashMap iteration order, so the comments need not follow the on-screen order of
                // the forms.
                for (String p_id : view_map.keySet()) {
                    View view = view_map.get(p_id);
                    EditText evaluate_content_et = (EditText) view.findViewById(R.id.evaluate_content_et);
                    String content = evaluate_content_et.getText().toString().trim();
                    // An empty review is replaced by a fixed text, so each product always sends
                    // non-empty content.
                    if ("".equals(content)) {
                        content = "该用户啥都没写~";
                    }
                    MyComment myComment = new MyComment();
                    myComment.setProduct_id(p_id);
                    myComment.setContent(content);
                    mylist.add(myComment);
                }
                Gson gs = new Gson();
                // Gives a JSON array of objects holding product_id and content, sent as one text
                // part.
                String commentJSONArray = gs.toJson(mylist);
                MLog.i("commentJSONArray" + commentJSONArray);
                Map<String, RequestBody> params = new HashMap<>();
                // The plain values are sent as text/plain parts under the keys put below.
                RequestBody m_id = RequestBody.create(MediaType.parse("text/plain"), member_id);
                RequestBody o_id = RequestBody.create(MediaType.parse("text/plain"), order_id);
                RequestBody cJSONArray = RequestBody.create(MediaType.parse("text/plain"), commentJSONArray);
                params.put("member_id", m_id);
                params.put("order_id", o_id);
                params.put("commentJSONArray", cJSONArray);
                // Numbers images across all products; for example, two photos for A and one for B
                // give image0, image1 and image2.
                int num = 0;
                for (String p_id : image_map.keySet()) {
                    List<File> list = image_map.get(p_id);
                    for (int i = 0; i < list.size(); i++) {
                        File file = list.get(i);
                        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
                        // When the key is placed inside name="..." of a part header, it closes the
                        // name and adds a filename equal to the product id, giving name="image0";
                        // filename="<p_id>", which ties each image to its product.
                        params.put("image" + num + "\"; filename=\"" + p_id + "", fileBody);
                        num++;
                    }
                }
                saveOrderComment(params);
                break;
            default:
                break;
        }
    }

    /**
     * 弹出选择头像框
     */
    private void showTouxiangPop() {
        // A fresh timestamp name is chosen each time the popup opens, before either source is
        // picked.
        tempFile = new File(base_file, getPhotoFileName());
        View choose_layout = LayoutInflater.from(mActivity).inflate(R.layout.touxiang_choose_layout, null);
        Button tack_bt = (Button) choose_layout.findViewById(R.id.tack_bt);
        Button album_bt = (Button) choose_layout.findViewById(R.id.album_bt);
        Button cancel_bt = (Button) choose_layout.findViewById(R.id.cancel_bt);
        tack_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // 跳转拍照界面
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 指定调用相机拍照后保存的路径
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));

                startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
            }
        });
        album_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // 从相册中获取
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                // Picks one image from the media store; its URI comes back in the result's data.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
            }
        });
        cancel_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow = new PopupWindow(
                choose_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background drawable is set so that, with outside touch enabled, tapping outside the
        // popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.update();
        popupWindow.setTouchable(true);

        if (!popupWindow.isShowing()) {
            // Anchored to the product list, so the popup shows along the bottom of the window.
            popupWindow.showAtLocation(p_layout, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:
                    // Hands the camera photo to the crop step, asking for a 150 by 150 square.
                    startPhotoZoom(Uri.fromFile(tempFile), 150);
                    break;

                case PHOTO_REQUEST_GALLERY:
                    // The gallery URI is cropped the same way; a result without data is dropped.
                    if (data != null)
                        startPhotoZoom(data.getData(), 150);
                    break;

                case PHOTO_REQUEST_CUT:
                    if (data != null) {
                        // The crop returns its bitmap under "data" because startPhotoZoom sets
                        // return-data.
                        Bitmap bmap = (Bitmap) data.getParcelableExtra("data");
                        if (bmap != null) {
                            try {
                                FileOutputStream out = new FileOutputStream(tempFile);
                                // Saves the cropped bitmap over tempFile, replacing a camera
                                // photo, so the uploaded file is the cropped one.
                                bmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.close();
                                //准备图片传输参数...
                                if (image_map.containsKey(now_product_id)) {
                                    List<File> list = image_map.get(now_product_id);
                                    list.add(tempFile);
                                    image_map.put(now_product_id, list);
                                } else {
                                    List<File> list = new ArrayList<>();
                                    list.add(tempFile);
                                    image_map.put(now_product_id, list);
                                }
                                setPicToView(data, tempFile, now_product_id);
                            } catch (Exception e) {
                                // Any failure writing the file ends with this toast, and no
                                // preview is added.
                                ToastUtils.showShort(mActivity, "保存图像失败！");
                                e.printStackTrace();
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Builds the crop request: crop on, a 1:1 aspect ratio, output size by size pixels (150 by 150
     * from both callers), and return-data, so the result carries the bitmap that the
     * PHOTO_REQUEST_CUT case reads.
     */
    private void startPhotoZoom(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Adds a thumbnail with a delete button to the product's tx_layout. Delete removes the
     * thumbnail and the file from the list held in image_map, so the photo is not uploaded and the
     * three-photo limit counts one fewer.
     */
    private void setPicToView(Intent picdata, final File file, final String p_id) {
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            Bitmap mPhoto = (Bitmap) bundle.getParcelable("data");
            final View item_view = mInflater.inflate(R.layout.item_tx_item, null);
            ImageView item_iv = (ImageView) item_view.findViewById(R.id.item_iv);
            ImageView item_del_iv = (ImageView) item_view.findViewById(R.id.item_del_iv);

            item_iv.setImageBitmap(mPhoto);
            final View p_v = view_map.get(p_id);
            // The same list object that image_map holds, so a removal here changes what gets
            // uploaded.
            final List<File> list = image_map.get(p_id);
            final LinearLayout P_tx_layout = (LinearLayout) p_v.findViewById(R.id.tx_layout);
            item_del_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TimeCommonUtils.isFastDoubleClick()) {
                        P_tx_layout.removeView(item_view);
                        if (list.contains(file)) {
                            list.remove(file);
                        }
                    }
                }
            });
            P_tx_layout.addView(item_view);
        }
    }

    /**
     * 用当前时间给取得的图片命名
     *
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".png";
    }

    /**
     * 保存订单评论
     */
    private void saveOrderComment(Map<String, RequestBody> params) {
        // The dialog is dismissed in both callbacks.
        loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
        loadDialog.show();
        RestClient.getInstance().saveOrderCommentForAndroid(params).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ToastUtils.showShort(mActivity, "评价成功！");
                        // The screen closes only when the server accepts the comments; any other
                        // outcome leaves the forms and photos as they were, so sending can be
                        // retried.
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
                // Network failures end here, also with a toast, while the screen stays open.
                ToastUtils.showShort(mActivity, "抱歉获取数据异常,请联系管理员~");
            }
        });
    }

}
