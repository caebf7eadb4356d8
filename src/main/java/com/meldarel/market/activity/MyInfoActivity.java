/*
 * Shows and edits the signed-in member's profile. Cached values are read from shared preferences
 * into fields and form controls, and the save button sends changed text to the server. A bottom
 * popup lets the user replace the avatar through a chain of steps: camera or gallery, a 150 by 150
 * square crop, a PNG written to a temp file, an upload, and then a second update call that carries
 * the returned image id. Each successful update writes only the changed values back to the
 * preferences and the cached fields, and later saves compare against those fields.
 */
package com.meldarel.market.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.market.R;
import com.meldarel.market.base.BaseActivity;
import com.meldarel.market.bean.entity.Member;
import com.meldarel.market.bean.externalBean.ImageIdExtBean;
import com.meldarel.market.bean.externalBean.MemberExtBean;
import com.meldarel.market.network.BaseResponse;
import com.meldarel.market.network.RestClient;
import com.meldarel.market.utils.ImageLoader;
import com.meldarel.market.utils.MLog;
import com.meldarel.market.utils.SPFUtil;
import com.meldarel.market.utils.TimeCommonUtils;
import com.meldarel.market.utils.ToastUtils;
import com.meldarel.market.utils.Tools;
import com.meldarel.market.utils.Verification;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//我的信息
public class MyInfoActivity extends BaseActivity {

    private ImageView back_icon;
    private View view;
    private TextView save_tv;
    private CircleImageView head_image;
    private RelativeLayout headimage_rl;
    private EditText nickname_et;
    private RelativeLayout phonenumber_rl;
    private EditText name_et;
    private EditText idcard_et;
    private TextView telephone_tv;
    private Intent intent;
    /**
     * Last cropped bitmap taken from the crop result's extras; it is set in setPicToView and only
     * used to fill the avatar view.
     */
    private Bitmap mPhoto;
    PopupWindow popupWindow;
    /**
     * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart,
     * so the three values must stay distinct.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * Preferences hold the cached member profile; the editor is created once in setContentView and
     * reused by every successful updateMember, which commits it.
     */
    SharedPreferences sf;
    SharedPreferences.Editor editor;

    /**
     * Destination for both the camera capture and the cropped PNG that is uploaded; its name is
     * fixed once per activity instance, so repeated avatar changes overwrite the same file.
     */
    File tempFile;
    String FileName = "";
    /**
     * Loading dialog shared by the upload and the update calls, so the dialog opened for the
     * upload can stay on screen until the following update finishes.
     */
    Dialog loadDialog;
    /**
     * Cached copies of the profile as last loaded or saved; the save button compares the form
     * against nickname, fullname and identity, while image holds the server image id and image_url
     * the address used to display it.
     */
    String member_id = "";
    String telephone = "";
    String nickname = "";
    String fullname = "";
    String identity = "";
    String image = "";
    String image_url = "";
    String invite_code = "";
    private TextView invite_code_tv;

    /**
     * 初始化布局
     */
    @Override
    protected void setContentView() {
        view = LayoutInflater.from(this).inflate(R.layout.activity_my_info, null);
        setContentView(view);
        // Every cached profile value is read here, before any view is filled, because setControl
        // and onResume display these fields; missing keys fall back to empty strings.
        sf = SPFUtil.getSharedPreferences(this);
        member_id = sf.getString("member_id", "");
        telephone = sf.getString("telephone", "");
        nickname = sf.getString("nickname", "");
        fullname = sf.getString("fullname", "");
        identity = sf.getString("identity", "");
        image_url = sf.getString("image_url", "");
        invite_code = sf.getString("invite_code", "");
        image = sf.getString("image", "");
        editor = sf.edit();
        // Prepares a folder under external storage for the temporary avatar file; only the path is
        // built here, and the file itself is first written by the camera app or the crop step.
        File sd = Environment.getExternalStorageDirectory();
        String path = sd.getPath() + "/liuyu";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        // The timestamped name is chosen once here, so tempFile keeps the same path for the whole
        // life of this screen.
        FileName = getPhotoFileName();
        tempFile = new File(file, FileName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the phone number each time the screen comes to the front, so a number stored
        // while another screen such as ChangePhoneNumberActivity was open shows on return;
        // telephone_tv must already be bound by setFindViewById.
        telephone = sf.getString("telephone", "");
        telephone_tv.setText(telephone);
    }

    /**
     * 初始化控件
     */
    @Override
    protected void setFindViewById() {

        back_icon = (ImageView) findViewById(R.id.back_icon);
        save_tv = (TextView) findViewById(R.id.save_tv);
        head_image = (CircleImageView) findViewById(R.id.head_image);
        headimage_rl = (RelativeLayout) findViewById(R.id.headimage_rl);
        nickname_et = (EditText) findViewById(R.id.nickname_et);
        phonenumber_rl = (RelativeLayout) findViewById(R.id.phonenumber_rl);
        name_et = (EditText) findViewById(R.id.name_et);
        idcard_et = (EditText) findViewById(R.id.idcard_et);
        telephone_tv = (TextView) findViewById(R.id.telephone_tv);
        invite_code_tv = (TextView) findViewById(R.id.invite_code_tv);

    }

    /**
     * 给控件添加监听器
     */
    @Override
    protected void setListener() {

        // Only these four views route clicks to this activity's onClick; the text fields are
        // edited in place and read on save.
        back_icon.setOnClickListener(this);
        save_tv.setOnClickListener(this);
        headimage_rl.setOnClickListener(this);
        phonenumber_rl.setOnClickListener(this);
    }

    /**
     * 给控件填充数据
     */
    @Override
    protected void setControl() {
        // Fills the form from the cached fields; the avatar is loaded only when a URL is cached,
        // otherwise the layout's default image stays.
        nickname_et.setText(nickname);
        name_et.setText(fullname);
        idcard_et.setText(identity);
        invite_code_tv.setText(invite_code);
        if (!"".equals(image_url)) {
            ImageLoader.load(mActivity, image_url, head_image);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that TimeCommonUtils reports as a fast double click are dropped, so a quick
        // second tap cannot start a second save or open a second popup.
        if (!TimeCommonUtils.isFastDoubleClick())
            switch (v.getId()) {
                case R.id.back_icon://返回
                    finish();
                    break;
                case R.id.save_tv://保存
                    String nc = nickname_et.getText().toString().trim();
                    String name = name_et.getText().toString().trim();
                    String ic = idcard_et.getText().toString().trim();
                    // Nothing is sent when all three trimmed values equal the cached ones; for
                    // example, a nickname edited from "abc" to " abc " trims back to "abc" and
                    // counts as unchanged.
                    if (nc.equals(nickname) && name.equals(fullname) && ic.equals(identity)) {
                        return;
                    }
                    // The ID card number is checked only when it changed, so an already stored
                    // value is never rechecked; when Verification.v_IdCard rejects it, the save
                    // stops here.
                    if (!ic.equals(identity)) {
                        if (!Verification.v_IdCard(mActivity, ic)) {
                            return;
                        }

                    }
                    // Sends the cached image id unchanged along with the edited text, so the
                    // avatar changes only through the upload path.
                    updateMember(member_id, image, name, nc, ic);

                    break;
                case R.id.headimage_rl://点击头像
                    showTouxiangPop();
                    break;
                case R.id.phonenumber_rl://点击手机号
                    intent = new Intent(mActivity, ChangePhoneNumberActivity.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
    }


    /**
     * 头像菜单弹窗
     */
    private void showTouxiangPop() {
        // Builds a new popup on every call and stores it in popupWindow, so each button's listener
        // dismisses whichever popup is current before starting its own action.
        View choose_layout = LayoutInflater.from(mActivity).inflate(R.layout.touxiang_choose_layout, null);
        Button tack_bt = (Button) choose_layout.findViewById(R.id.tack_bt);
        Button album_bt = (Button) choose_layout.findViewById(R.id.album_bt);
        Button cancel_bt = (Button) choose_layout.findViewById(R.id.cancel_bt);
        tack_bt.setOnClickListener(new View.OnClickListener() {
            // 拍照上传
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // The camera app is told to write the full picture into tempFile, so
                // onActivityResult reads the capture from that file rather than from the returned
                // intent.
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
            }
        });
        album_bt.setOnClickListener(new View.OnClickListener() {
            // 从相册选择上传
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // The picked image comes back as a content URI in the result intent's data, which
                // onActivityResult passes on to the crop step.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
            }
        });
        cancel_bt.setOnClickListener(new View.OnClickListener() {
            // 取消
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // Full-width, content-height window that is shown at the bottom of the screen below.
        popupWindow = new PopupWindow(choose_layout,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        /**
         * 点击弹窗外面消失
         */
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // PopupWindow relies on the background drawable set just above to receive touches outside
        // its content.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.update();
        popupWindow.setTouchable(true);

        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(headimage_rl,
                    Gravity.BOTTOM, 0, 0);
        }

    }

    /**
     * Builds a name from the current local time to the second; the quoted IMG is literal, so the
     * result is IMG_ followed by eight date digits, an underscore, six time digits and .png.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".png";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:// 拍照
                    // The camera result intent is not read; the capture is taken from tempFile,
                    // where EXTRA_OUTPUT told the camera to write it, and is sent on to be cropped
                    // to 150 by 150.
                    startPhotoZoom(Uri.fromFile(tempFile), 150);
                    break;

                case PHOTO_REQUEST_GALLERY:// 从相册选择
                    if (data != null) {
                        // Gallery results need the returned intent to get the picked image's URI,
                        // so a null intent skips the crop.
                        startPhotoZoom(data.getData(), 150);
                    }
                    break;

                case PHOTO_REQUEST_CUT:// 结果
                    if (data != null) {
                        // The crop was started with return-data set, so the cropped bitmap arrives
                        // as the "data" parcelable extra.
                        final Bitmap bmap = data.getParcelableExtra("data");
                        FileOutputStream out = null;
                        if (bmap != null) {
                            try {
                                // Overwrites tempFile with the cropped bitmap as PNG, where the
                                // quality value has no effect, so the upload sends the 150 by 150
                                // crop and not the original capture; a write failure shows a toast
                                // and breaks out before any upload.
                                out = new FileOutputStream(tempFile);
                                bmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtils.showShort(mActivity, "图片保存失败");
                                break;
                            }
                        }
                        // Runs even when no bitmap came back, in which case tempFile keeps its
                        // earlier contents and those are uploaded; the avatar view changes here,
                        // before the server has accepted anything.
                        setPicToView(data);
                        // The dialog opened here stays up through the following updateMember call,
                        // which reuses it because it is still showing.
                        loadDialog = Tools.createLoadingDialog(mActivity, "提交中~请稍后~");
                        loadDialog.show();
                        Map<String, RequestBody> params = new HashMap<String, RequestBody>();
                        // The form part "type" carries the text value "1" alongside the image
                        // part.
                        okhttp3.RequestBody type = okhttp3.RequestBody
                                .create(MediaType.parse("text/plain"),
                                        "1");
                        params.put("type", type);


                        RequestBody fileBody =
                                RequestBody.create(MediaType.parse("image/png"), tempFile);
                        // The key embeds quote characters, so if it is placed inside name="..." of
                        // a multipart part header, that header reads name="image"; filename="<temp
                        // file name>" and the server receives the file under the part name image.
                        params.put("image\"; filename=\""
                                + tempFile.getName(), fileBody);
                        uploadImage(params);
                        MLog.i("PHOTO_REQUEST_CUT>>>" + tempFile.toString());
                    }
                    break;
            }
        }
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri, int size) {

        // Asks a crop activity for a square crop: the aspect is 1:1 and the output is size by size
        // pixels, so the 150 passed by both callers gives a 150 by 150 bitmap, returned inline in
        // the result extras because return-data is true.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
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
     * 保存裁剪之后的图片数据
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        // Shows the cropped bitmap in the avatar view at once; a result without extras leaves the
        // current avatar in place.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            mPhoto = extras.getParcelable("data");

            head_image.setImageBitmap(mPhoto);
        }
    }


    /**
     * 上传图片
     *
     * @param params
     */
    private void uploadImage(Map<String, RequestBody> params) {
        // Uploads the parts asynchronously; with Retrofit's default Android callback executor the
        // callbacks run on the main thread, so they may touch views and dialogs.
        RestClient.getInstance().uploadImage(params).enqueue(new Callback<BaseResponse<ImageIdExtBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<ImageIdExtBean>> call, Response<BaseResponse<ImageIdExtBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().isSuccess()) {
                        ImageIdExtBean imageIdExtBean = response.body().getData();

                        MLog.i("image_id>>>>>" + imageIdExtBean.getImage_id());
                        String image_id = imageIdExtBean.getImage_id();
                        // Only an id longer than one character starts the profile update, which
                        // sends the new id with the cached name, nickname and ID card rather than
                        // any unsaved edits in the form; a shorter id ends the flow here.
                        if (image_id.length() > 1) {
                            updateMember(member_id, image_id, fullname, nickname, identity);
                        }

                    } else {
                        // On a server-reported error or a non-2xx status the dialog is closed
                        // here, because no updateMember call follows to close it.
                        if (loadDialog != null)
                            loadDialog.dismiss();
                        ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                    }
                } else {
                    if (loadDialog != null)
                        loadDialog.dismiss();
                    ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                }

            }

            @Override
            public void onFailure(Call<BaseResponse<ImageIdExtBean>> call, Throwable t) {
                if (loadDialog != null)
                    loadDialog.dismiss();
                ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
            }
        });
    }

    /**
     * 修改用户信息
     *
     * @param member_id
     * @param image1
     * @param fullname1
     * @param nickname1
     * @param identity1
     */
    private void updateMember(String member_id,
                              String image1,
                              String fullname1,
                              String nickname1,
                              String identity1) {
        // Reuses the dialog when the avatar upload left it showing, otherwise opens a new one;
        // both callbacks below close it either way.
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = Tools.createLoadingDialog(mActivity, "加载中~请稍后...");
            loadDialog.show();
        }
        RestClient.getInstance().updateMember(member_id, image1, fullname1, nickname1, identity1)
                .enqueue(new Callback<BaseResponse<MemberExtBean>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<MemberExtBean>> call, Response<BaseResponse<MemberExtBean>> response) {
                        if (loadDialog != null)
                            loadDialog.dismiss();
                        // A non-2xx HTTP status shows a generic toast, while a body flagged
                        // unsuccessful shows the server's own error message.
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                MemberExtBean memberExtBean = response.body().getData();
                                Member member = memberExtBean.getMember();
                                String newTelephone = member.getTelephone();
                                String newNickname = member.getNickname();
                                String newFullname = member.getFullname();
                                String newIdentity = member.getIdentity();
                                String newImage = member.getImage();
                                String newImageUrl = member.getImage_url();
                                // Each key is written only when the server value differs from the
                                // cached one, and the cached field is refreshed with it, so the next
                                // save and the avatar upload compare with and send the saved values.
                                if (!telephone.equals(newTelephone)) {
                                    telephone_tv.setText(newTelephone);
                                    editor.putString("telephone", newTelephone);
                                    telephone = newTelephone;
                                }
                                if (!nickname.equals(newNickname)) {
                                    nickname_et.setText(newNickname);
                                    editor.putString("nickname", newNickname);
                                    nickname = newNickname;
                                }
                                if (!fullname.equals(newFullname)) {
                                    name_et.setText(newFullname);
                                    editor.putString("fullname", newFullname);
                                    fullname = newFullname;
                                }
                                if (!identity.equals(newIdentity)) {
                                    idcard_et.setText(newIdentity);
                                    editor.putString("identity", newIdentity);
                                    identity = newIdentity;
                                }
                                if (!image.equals(newImage)) {
                                    ImageLoader.load(mActivity, newImageUrl, head_image);
                                    editor.putString("image", newImage);
                                    editor.putString("image_url", newImageUrl);
                                    image = newImage;
                                    image_url = newImageUrl;
                                }
                                // commit writes all changed keys in one synchronous step; when no
                                // value differed nothing is written, but the success toast still
                                // shows.
                                editor.commit();
                                ToastUtils.showShort(mActivity, "修改成功");
                            } else {
                                ToastUtils.showShort(mActivity, response.body().getErrorMsg());
                            }
                        } else {
                            ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<MemberExtBean>> call, Throwable t) {
                        if (loadDialog != null)
                            loadDialog.dismiss();
                        ToastUtils.showShort(mActivity, "抱歉获取数据异常！请联系管理员~");
                    }
                });
    }
}
