/*
 * Lets the user change a nickname and avatar, then submits both to the server. A new avatar comes
 * from the camera or the gallery and passes through the system crop screen. The cropped bitmap is
 * saved to a file whose path goes into iconPath. On submit with a new image, the steps run one
 * after another through handler messages: fetch an upload token on a worker thread, upload the
 * file with the Qiniu UploadManager, then send the resulting URL and the nickname. Without a new
 * image the nickname is posted as JSON directly. Every background result reaches postUI on the
 * main thread, which closes the progress dialog and starts the next step or ends the screen.
 */
package com.mimenix.fragment.mine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimenix.MyApplication;
import com.mimenix.R;
import com.mimenix.my_pictools.Bimp;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本信息
 */
public class UserSetting_Activity extends Activity implements OnClickListener {
    /**
     * Root view inflated in onCreate; the avatar popup is shown anchored to its bottom.
     */
    private View parentView;
    private ImageView ivIcon;
    private EditText etNickname;

    /**
     * Both start from the "name" and "icon" intent extras; nickname is overwritten with the edited
     * text on submit and later saved to preferences.
     */
    private String nickname = "", userIcon = "";

    /**
     * Upload credential and key prefix, written by the getToken worker thread and read on the main
     * thread by upLoadPic once TOKEN_OK arrives.
     */
    private String mToken = "";
    private String mKey = "";
    private SharedPreferences shared = null;

    private LinearLayout ll_popup;
    /**
     * Request codes for startActivityForResult: 2 is the gallery pick, 3 the crop screen, and this
     * value 4 the camera.
     */
    private static final int CAMERA_REQUEST_CODE = 4;//拍照获取图片
    /**
     * setPermissions uses index 2 (camera) and index 0 (read storage).
     */
    private static String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Path of the saved cropped avatar; a non-empty value makes submit upload the image before
     * sending the user info.
     */
    private String iconPath = "";
    /**
     * Public URL of the uploaded avatar. It stays empty until an upload succeeds, and the
     * direct-submit path sends whatever it holds.
     */
    private String iconUrl = "";
    /**
     * Created once by onCreateDialog and reused by every showDialog(1) call; postUI dismisses it.
     */
    private ProgressDialog dialog = null;

    private PopupWindow pop = null;
    /**
     * Built on the main thread during construction, so handleMessage and postUI run there even
     * when background code sends the messages.
     */
    private final MyHandler handler = new MyHandler(this);

    /**
     * Camera output file chosen when the camera is launched and kept until onActivityResult reads
     * it back.
     */
    private String filePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.act_userinfo_setting,null);
        setContentView(parentView);
        // Preferences file where postUI stores the new avatar URL and nickname after a successful
        // submit.
        shared = getSharedPreferences("shared_iqdod", Activity.MODE_PRIVATE);
        nickname = getIntent().getStringExtra("name");
        userIcon = getIntent().getStringExtra("icon");
        initViews();
        initPop();
    }

    /**
     * Fills the fields from the intent values and routes the back, avatar, nickname and submit
     * clicks to onClick.
     */
    private void initViews() {
        etNickname = (EditText) findViewById(R.id.etName_userinfo);
        TextView tvSubmit = (TextView) findViewById(R.id.tvSubmit_userinfo);
        ivIcon = (ImageView) findViewById(R.id.ivIcon_userinfo);
        // The icon is loaded only when one was passed in; a failed load shows the default
        // drawable.
        if (userIcon.length() > 0) {
            Picasso.with(UserSetting_Activity.this).load(userIcon)
                    .error(R.drawable.icon_msg_iqdod_def)
                    .into(ivIcon);
        }
        etNickname.setText(nickname);
        // Puts the cursor after the existing text, e.g. after the 4th character for a 4-character
        // name.
        etNickname.setSelection(nickname.length());

        LinearLayout linIcon = (LinearLayout) findViewById(R.id.lin_userInfo_icon);
        LinearLayout linNickname = (LinearLayout) findViewById(R.id.lin_userInfo_nickname);
        findViewById(R.id.ivUser_back).setOnClickListener(this);

        linIcon.setOnClickListener(this);
        linNickname.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }
    /**
     * Returns true only when camera and read-storage are both granted. Otherwise it requests the
     * first missing one, camera before read storage, one per call with request code 19, and
     * returns false. The popup then opens from onRequestPermissionsResult instead of onClick.
     */
    private boolean setPermissions() {
        boolean result = false;
        int hasCameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int hasReadPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            Log.w("hurry","未设置相机权限");
            // Code 19 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{permissions[2]}, 19);
        } else if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
            Log.w("hurry","未设置文件读取权限");
            ActivityCompat.requestPermissions(this, new String[]{permissions[0]}, 19);
        } else {
            result = true;
        }
        return result;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivUser_back:
                finish();
                break;
            case R.id.tvSubmit_userinfo:
                nickname = etNickname.getText().toString();
                // An empty name shows a toast, and the break leaves the switch without showing the
                // dialog or sending anything.
                if (nickname.length() == 0) {
                    MyTools.doToastShort(UserSetting_Activity.this, "昵称不能为空");
                    break;
                }
                // Shows the progress dialog from onCreateDialog; postUI dismisses it on the first
                // message that comes back.
                showDialog(1);
                if (iconPath.length() > 0) {
                    //上传头像，然后保存到七牛服务器，最后提交
                    getToken(1, 1);
                } else {
                    //直接提交
                    JSONObject param = new JSONObject();
                    try {
                        param.put("avatar", iconUrl);
                        param.put("nickname", nickname);
                        param.put("guideId", MyTools.getGuideId(this));
                        param.put("token", MyTools.getToken(this));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Same result handling as the upload path: code 200 leads to NET_OK and
                    // finish, anything else to a toast.
                    postJson(UrlTools.set_guide_info, param.toString());
                }
                break;
            // Opens the camera/gallery popup at once only when permissions are already granted;
            // otherwise the permission request runs first.
            case R.id.lin_userInfo_icon:
                //修改头像
                if (setPermissions()) {
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(UserSetting_Activity.this, R.anim.activity_translate_in));
                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial of any result shows the explanation dialog and stops. Each granted result opens
        // the popup. An empty grantResults array, as for a cancelled request, does neither.
        if (requestCode == 19) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    showPop();
                    return;
                } else {
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(UserSetting_Activity.this, R.anim.activity_translate_in));
                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Explains that avatar upload needs the denied permissions. The dialog cannot be cancelled,
     * its cancel button is hidden, and only the confirm button closes it.
     */
    private void showPop() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UserSetting_Activity.this);
        final View _view = LayoutInflater.from(UserSetting_Activity.this).inflate(R.layout.dialog_service_complete, null);
        builder.setView(_view);
        final Dialog _dialog = builder.create();
        _dialog.setCancelable(false);
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        _dialog.show();
        WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
        // The width of 280 is passed through MyTools.dip2px and set on the window after show().
        params.width = MyTools.dip2px(280, UserSetting_Activity.this);
        _dialog.getWindow().setAttributes(params);
        ((TextView) _view.findViewById(R.id.tvTip_dialog_orderDetail)).setText("未允许必要权限，暂时无法上传头像！请至[权限管理]设置权限");

        _view.findViewById(R.id.tvCancel_del_pic).setVisibility(View.GONE);
        TextView tvSure = (TextView) _view.findViewById(R.id.tvSure_del_pic);
        tvSure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _dialog.dismiss();
            }
        });
    }
    /**
     * Builds the bottom popup once, from onCreate. The camera and gallery buttons launch their
     * activities with request codes 4 and 2. Every button, and a tap on the surrounding parent
     * layout, dismisses the popup and clears the slide-in animation started when it opened.
     */
    public void initPop() {
        pop = new PopupWindow(UserSetting_Activity.this);
        View view = getLayoutInflater().inflate(R.layout.plugin_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A PopupWindow needs a background drawable for outside touches and the back key to
        // dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button btnCamera = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button btnPhoto = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button btnCancel = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        // Tapping the area around the buttons closes the popup the same way Cancel does.
        parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        btnCamera.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A fresh path per launch, stored in the field so the CAMERA_REQUEST_CODE result
                // can find the photo.
                filePath = getPicPath();
                File file = new File(filePath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(UserSetting_Activity.this, "com.mimenix.fileprovider", file);
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                } else {
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                }
                startActivityForResult(intentFromCapture,
                        CAMERA_REQUEST_CODE);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        btnPhoto.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent;
                // Below API 19 a generic image GET_CONTENT picker is used; from 19 on the picker
                // goes straight to MediaStore images.
                if (Build.VERSION.SDK_INT < 19) {  //19以下
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                } else {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }
                // Request code 2 is handled in onActivityResult by sending the picked URI to the
                // crop screen.
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }
    /**
     * Builds a millisecond-timestamp .jpg path in the public Pictures directory, e.g.
     * Pictures/123.jpg; two calls in the same millisecond give the same path.
     */
    private String getPicPath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String fileName = System.currentTimeMillis() + "";
        return dir.getPath() + File.separator + fileName + ".jpg";
    }
    /**
     * 获取七牛上传凭证
     */
    private void getToken(final int count, final int type) {
        // Runs the blocking token request on a new thread and reports through the handler. The
        // count and type arguments go straight into the query string, with plat fixed at 2, and
        // the string from MyTools.guideIdAndToken is appended.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = UrlTools.upload_token + "?count=" + count + "&plat=2&type=" + type + MyTools.guideIdAndToken(UserSetting_Activity.this);
                Request request = new Request.Builder().url(url).build();
                try {
                    Response response = ((MyApplication) getApplication()).getClient().newCall(request).execute();
                    String result = response.body().string();
                    JSONObject _json = new JSONObject(result);
                    // Any other code sends 161, which postUI only answers by closing the progress
                    // dialog; a network error or a reply without these fields sends 147.
                    if (_json.getInt("code") == 200) {
                        JSONObject object = _json.getJSONObject("result");
                        mToken = object.getString("token");
                        JSONArray array = object.getJSONArray("keys");
                        // Each key overwrites the previous one, so mKey ends as the last entry:
                        // keys ["a","b"] give "b". An empty array leaves mKey unchanged.
                        for (int i = 0; i < array.length(); i++) {
                            mKey = array.getString(i);
                        }
                        handler.sendEmptyMessage(MyConstant.TOKEN_OK);
                    } else {
                        Log.w("hurry", "上传凭证获取失败");
                        handler.sendEmptyMessage(MyConstant.TOKEN_FALSE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                }
            }
        }).start();
    }

    /**
     * 上传照片
     */
    private void upLoadPic() {
        // Uploads the file at iconPath under the object key mKey plus the file's extension. For
        // mKey "k" and iconPath ending in 123.png, the key is "k.png". It needs a prior TOKEN_OK
        // so that mToken and mKey are set, and iconPath must contain a dot for the substring call.
        Log.w("hurry", "上传照片");
        UploadManager uploadManager = new UploadManager();
        File file = new File(iconPath);
        String suffix = iconPath.substring(iconPath.lastIndexOf("."));
        Log.w("hurry", "文件后缀名：" + suffix);
        // The completion handler runs whether or not the upload succeeded; iconUrl is built from
        // the returned key only on success, and a failure ends as a failed submit (147).
        uploadManager.put(file, mKey + suffix, mToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (!info.isOK()) {
                            handler.sendEmptyMessage(MyConstant.NET_FALSE);
                            return;
                        }
                        iconUrl = UrlTools.qiniu_host + key;
                        Log.w("hurry", "iconUrl " + iconUrl);
                        handler.sendEmptyMessage(MyConstant.UPLOAD_PIC_OK);
                    }
                }, null);
    }

    /**
     * 提交个人信息
     */
    private void submitUserInfo() {
        // Sends the avatar URL and nickname as GET query parameters. OkHttp calls back on a
        // background thread, so the result goes through the handler.
        String encodedNickname = nickname;
        try {
            // UTF-8 is always supported, so the raw nickname is kept only if encoding throws.
            // Encoding lets spaces and non-ASCII characters survive in the URL.
            encodedNickname = URLEncoder.encode(nickname, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only the nickname is encoded; iconUrl is appended as it stands.
        String url = UrlTools.set_guide_info + "?avatar=" + iconUrl + "&nickname=" + encodedNickname + MyTools.guideIdAndToken(UserSetting_Activity.this);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure");
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reply code 200 means success. Any other code carries the server's "message" text
                // for the toast. A body that is not JSON, or lacks "code", ends in NET_FALSE with
                // no text, which shows the generic failure toast.
                try {
                    String res = response.body().string();
                    Log.w("hurry", "onResponse" + res);
                    JSONObject object = new JSONObject(res);
                    if (object.getInt("code") == 200) {
                        handler.sendEmptyMessage(MyConstant.NET_OK);
                    } else {
                        Message msg = new Message();
                        msg.what = MyConstant.NET_FALSE;
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException | IOException e) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Posts json as an application/json body to url. It reports success or failure to the handler
     * exactly as submitUserInfo does.
     */
    public void postJson(String url, String json) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure");
                handler.sendEmptyMessage(MyConstant.NET_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String res = response.body().string();
                    Log.w("hurry", "onResponse" + res);
                    JSONObject object = new JSONObject(res);
                    if (object.getInt("code") == 200) {
                        handler.sendEmptyMessage(MyConstant.NET_OK);
                    } else {
                        Message msg = new Message();
                        msg.what = MyConstant.NET_FALSE;
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException | IOException e) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; each case relies on data or the camera file instead.
        switch (requestCode) {
            case 2:
                Log.w("hurry", "2");
                // Cancelling the gallery returns null data, so nothing happens; a picked image
                // goes to cropping.
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            case 3:
                Log.w("hurry", "3");
                if (data != null) {
                    // The crop screen was asked for return-data, so the cropped bitmap arrives in
                    // the "data" extra. It is shown at once, then saved to get the path the upload
                    // needs.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        ivIcon.setImageBitmap(photo);
                        iconPath = saveBitmapFile(photo);
                        Log.e("hurry", "iconPath" + iconPath);
                    }
                }
                break;
            case CAMERA_REQUEST_CODE:// 调用照相机
                // The camera wrote its photo to filePath on external storage, so that storage must
                // be mounted to read it back.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Bitmap bmCamara = null;
                    try {
                        // Decoding serves only as a check that the photo file is readable; the
                        // bitmap itself is discarded and cropping works from the file URI.
                        bmCamara = Bimp.revitionImageSize(filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (null != bmCamara) {
                        Uri contentUri;
                        File tempFile = new File(filePath);
                        // Same URI choice as when the camera was launched: a FileProvider URI from
                        // Android 7.0, a file URI below it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            contentUri = FileProvider.getUriForFile(UserSetting_Activity.this, "com.mimenix.fileprovider", tempFile);
                        } else {
                            contentUri = Uri.fromFile(tempFile);
                        }
                        startPhotoZoom(contentUri);
                        Log.w("hurry", "requestCode=4");
                    }
                } else {
                    Toast.makeText(UserSetting_Activity.this, "未找到存储卡，无法存储照片！",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Writes the bitmap at quality 100 to a new timestamped path under the public Pictures
     * directory and returns that path. An IOException is logged and gives "", which leaves submit
     * on the direct path without an upload.
     */
    public String saveBitmapFile(Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String path = dir.getPath() + File.separator + System.currentTimeMillis() + ".png";
        File file = new File(path);//将要保存图片的路径
        try {
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            // The stream is closed only after a successful compress and flush; an exception skips
            // the close.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            path = "";
        }
        // An empty path when writing failed, so no missing or empty file is uploaded later.
        return path;
    }

    // 打开截图界面
    public void startPhotoZoom(Uri uri) {
        // Sends uri to the system crop activity for a square crop scaled to 340 by 340 pixels. The
        // result returns with request code 3 as a bitmap extra. A null uri is only logged.
        if (null != uri) {
            Log.w("hurry", "uri != null");
            Intent intent = new Intent("com.android.camera.action.CROP");
            // Grants the crop app read access, which FileProvider content URIs require.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            // 设置裁剪
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 340);
            intent.putExtra("outputY", 340);
            // Asks for the bitmap inside the result intent rather than a file; onActivityResult
            // case 3 reads it from the "data" extra.
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 3);
        } else {
            Log.w("hurry", "uri == null");
        }
    }

    /**
     * 在主线程处理上传与提交的结果
     */
    private void postUI(Message msg) {
        // Runs on the main thread for every handler message. The progress dialog is dismissed
        // before the switch, so it also closes on the intermediate TOKEN_OK and UPLOAD_PIC_OK
        // steps.
        if (dialog != null) {
            dialog.dismiss();
        }

        switch (msg.what) {
            case MyConstant.NET_OK:
                MyTools.doToastShort(UserSetting_Activity.this, "提交用户信息成功！");
                // The avatar is stored only after an upload produced a URL, so an existing saved
                // avatar is kept when only the nickname changed.
                if (iconUrl.length() > 0) {
                    shared.edit().putString("avatar", iconUrl).apply();
                }
                shared.edit().putString("nickname", nickname).apply();
                // Sets a static flag shared through MyConstant before the screen closes.
                MyConstant.REMOVE_DISKCACH_SHOPINFO = true;
                finish();
                break;
            case MyConstant.NET_FALSE:
                MyTools.doToastShort(UserSetting_Activity.this, msg.obj == null ? "提交失败" : msg.obj.toString());
                break;
            case MyConstant.TOKEN_OK:
                // The chain is TOKEN_OK, then upLoadPic, then UPLOAD_PIC_OK, then submitUserInfo,
                // then NET_OK; each step starts only after the previous message arrives.
                upLoadPic();
                break;
            case MyConstant.UPLOAD_PIC_OK:
                submitUserInfo();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes the screen; held-key repeats fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is ignored, and the single ProgressDialog is kept in the field so postUI can
        // dismiss it.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setMessage("正在提交..");
        }
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause so analytics track this screen's sessions.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * Holds the activity weakly, so messages still queued from the worker thread or OkHttp
     * callbacks do not keep a finished activity in memory.
     */
    private static class MyHandler extends Handler {
        private WeakReference<UserSetting_Activity> mActivity;

        MyHandler(UserSetting_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message arriving after the activity has been collected is dropped.
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages still queued so postUI does not run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }
}
