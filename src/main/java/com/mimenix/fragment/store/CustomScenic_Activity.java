/*
 * Lets the user define a custom scenic spot, or a restaurant when the launch extra "type" is 2.
 * The user gives a name, a city picked on another screen, a description and up to eight photos.
 * The photos live in the static list AlxBitmapUtils.selectPics, which the grid adapter reads
 * directly and onDestroy clears. Submitting starts a chain driven by MyHandler messages on the
 * main thread: a background request fetches one upload token and one key per photo, the photos go
 * to Qiniu one at a time in list order, and a JSON post sends the record with the joined photo
 * URLs. A failure re-enables the submit button and shows a toast, while success sets result 29 and
 * finishes.
 */
package com.mimenix.fragment.store;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.mimenix.my_pictools.AlxBitmapUtils;
import com.mimenix.my_pictools.Bimp;
import com.mimenix.my_pictools.FileUtils;
import com.mimenix.my_pictools.GalleryActivity;
import com.mimenix.my_pictools.SelectPhotoActivity;
import com.mimenix.my_pictools.SelectPhotoAdapter;
import com.mimenix.tools.FileSizeUtil;
import com.mimenix.tools.MyConstant;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UriHelpForAndroid_N;
import com.mimenix.tools.views.MyGridView;
import com.mimenix.tools.views.WaveProgressView;
import com.mimenix.tools.UrlTools;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
*
* describe:自定义景点、餐厅
*
* */

public class CustomScenic_Activity extends Activity implements View.OnClickListener {
    /**
     * Root view inflated in onCreate; the photo popup is shown at the bottom of it.
     */
    private View mView = null;
    private ProgressDialog dialog = null;
    private String mToken = "";
    /**
     * scenicName and scenicDesc are filled by getData on submit; pics is filled only when every
     * upload has completed (message 111).
     */
    private String scenicName = "", scenicDesc = "", pics = "";
    private MyGridView gridPic;
    private TextView tvCity, tvSum;
    private OkHttpClient client = null;
    /**
     * Both are set from the city picker's result; an empty cityName makes getData refuse to
     * submit.
     */
    private String cityCode = "", cityName = "";
    private LayoutInflater inflater = null;
    private PopupWindow pop = null;
    private LinearLayout ll_popup; //弹出菜单
    /**
     * Cap on the number of photos; once the list holds this many, getCount stops adding the extra
     * "add photo" cell.
     */
    private int MaxSize = 8;
    private static final int CAMERA_REQUEST_CODE = 4;
    private GridAdapter adapter;
    /**
     * Backs the photo grid: one cell per entry of AlxBitmapUtils.selectPics plus a trailing "add
     * photo" cell while there is room.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean shape;
        public boolean isShape() {
            return shape;
        }
        public void setShape(boolean shape) {
            this.shape = shape;
        }
        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            tagBuffer = new StringBuffer("");
        }

        @Override
        public int getCount() {
            // With 3 photos this returns 4 (three thumbnails and the add cell); with 8 photos it
            // returns 8 and no add cell remains.
            return (AlxBitmapUtils.selectPics.size() == MaxSize) ? MaxSize : AlxBitmapUtils.selectPics.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates a cell only when there is no recycled view, and caches its two image views
            // in the tag so later calls skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.plugin_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                holder.ivDel = (ImageView) convertView.findViewById(R.id.item_grida_image_del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Content is bound only when position equals the number of children the grid already
            // holds; on other calls the view is returned with whatever it already shows.
            if (position == parent.getChildCount()) {
                if (position == AlxBitmapUtils.selectPics.size() && position == MaxSize) {
                    Log.w("hurry", "11  position=" + position + " 图片数量：" + AlxBitmapUtils.selectPics.size());
                    holder.image.setImageResource(R.drawable.icon_addpic_unfocused);
                    holder.image.setVisibility(View.GONE);
                    holder.ivDel.setVisibility(View.GONE);
                } else if (position == AlxBitmapUtils.selectPics.size() && position < MaxSize) {
                    Log.w("hurry", "22  position=" + position + " 图片数量：" + AlxBitmapUtils.selectPics.size());
                    holder.image.setImageResource(R.drawable.icon_addpic_unfocused);
                    holder.image.setVisibility(View.VISIBLE);
                    holder.ivDel.setVisibility(View.GONE);
                } else {
                    Log.w("hurry", "33  position=" + position + " 图片数量：" + AlxBitmapUtils.selectPics.size());
                    holder.image.setVisibility(View.VISIBLE);
                    holder.ivDel.setVisibility(View.VISIBLE);
                    holder.image.setTag(position);
                    File file = new File(AlxBitmapUtils.selectPics.get(position).imagePath);
                    // Loads the file as a 250 by 250 centre-cropped thumbnail; onlyScaleDown keeps
                    // images smaller than that from being enlarged.
                    Picasso.with(CustomScenic_Activity.this).load(file).resize(250, 250).onlyScaleDown().centerCrop().into(holder.image);
                    Log.w("hurry", "图片地址。后缀：" + AlxBitmapUtils.selectPics.get(position).imagePath);
                }
            }

            // Removes the photo at this cell's position from the shared list and redraws, so
            // getCount and every later position shrink by one.
            holder.ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlxBitmapUtils.selectPics.remove(position);
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public class ViewHolder {
            private ImageView image;
            private ImageView ivDel;
        }

        /**
         * Redraws the grid when it receives message 1.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }


    /**
     * 界面初始化...
     */
    private void initView() {
        // Needs setContentView to have run first, since every view here is looked up in the
        // activity layout.
        LinearLayout linCity = (LinearLayout) findViewById(R.id.lin_customScenic_city);
        tvCity = (TextView)findViewById(R.id.tv_customScenic_city);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle_customScenic);
        TextView tvScenicName = (TextView) findViewById(R.id.tv_customScenic_name);
        TextView tvScenicDesc = (TextView) findViewById(R.id.tv_customScenic_desc);
        etName = (EditText) findViewById(R.id.et_customScenic_name);
        etDes = (EditText) findViewById(R.id.et_customScenic_des);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack_customScenic);//返回键
        TextView tvSure = (TextView) findViewById(R.id.tvSure_customScenic); //提交按钮
        gridPic = (MyGridView) findViewById(R.id.grid_customScenic_pics);//自定义景点图片展示
        // Restaurant mode only relabels the title and the two field captions; the submit flow is
        // the same.
        if (type == 2) {
            tvTitle.setText("自定义餐厅");
            tvScenicName.setText("餐厅名称");
            tvScenicDesc.setText("餐厅描述");
        }

        tvSure.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        linCity.setOnClickListener(this);

        // Must stay last: Init attaches the adapter to gridPic, which is assigned above.
        Init();//初始化pop
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_customScenic:
                finish();
                break;
            case R.id.lin_customScenic_city://选择城市
                // Opens the city picker with request code 19; onActivityResult reads the code and
                // city extras from its result.
                Intent intentCity = new Intent(this,SelectCity_Activity.class);
                intentCity.putExtra("type","custom");
                startActivityForResult(intentCity,19);
                break;
            case R.id.tvSure_customScenic: //提交
                if (getData()) {
                    // The number of upload keys asked for equals the number of selected pictures.
                    // Each picture uses one key, in the same order. The button stays off until
                    // this submit fails (147, 530) or ends the screen.
                    v.setClickable(false);
                    getToken(AlxBitmapUtils.selectPics.size());
                }
                break;
        }
    }

    /**
     * Checks name, city, description and photo count in that order, toasts the first one missing,
     * and returns true only when all four are present.
     */
    private boolean getData() {
        boolean res = false;
        scenicName = etName.getText().toString();
        scenicDesc = etDes.getText().toString();

        if (scenicName.length() == 0) {
            MyTools.doToastShort(this, "请输入景点名称");
        } else if (cityName.length() == 0) {
            MyTools.doToastShort(this, "请选择所在城市");
        } else if (scenicDesc.length() == 0) {
            MyTools.doToastShort(this, "请输入景点描述");
        } else if (AlxBitmapUtils.selectPics.size() == 0) {
            MyTools.doToastShort(this, "请上传景点图片");
        } else {
            res = true;
        }

        return res;
    }

    /**
     * 获取上传凭证
     *
     * @param count 数量
     */
    private void getToken(final int count) {
        // Resets all upload state before any request is made, so a retry after a failure starts
        // again from the first photo with an empty URL buffer.
        mKeys = new String[count];
        buffer = new StringBuffer("");
        picSize = count;
        upLoadIndex = 0;
        // Runs on a new thread because execute blocks; the result is passed back to the main
        // thread through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Asks for count keys in one call; the guide id and login token are appended by
                // MyTools.guideIdAndToken.
                String result_url = UrlTools.upload_token + "?" +
                        "count=" + count +
                        "&plat=2" +
                        "&type=1" +
                        MyTools.guideIdAndToken(CustomScenic_Activity.this);

                Request request = new Request.Builder().url(result_url).build();
                Response response;
                try {
                    response = client.newCall(request).execute();
                    String result = response.body().string();
                    Log.w("hurry", "获取上传凭证 返回");

                    JSONObject jResult = new JSONObject(result);
                    // Only code 200 counts as success; the single token is then shared by every
                    // upload in this submit.
                    if (jResult.getInt("code") == 200) {
                        JSONObject jRes = jResult.getJSONObject("result");
                        mToken = jRes.getString("token");
                        JSONArray jArray = jRes.getJSONArray("keys");
                        // This copies as many keys as the server returns. More keys than count
                        // would overflow mKeys, and fewer would leave null keys for the later
                        // pictures.
                        for (int i = 0; i < jArray.length(); i++) {
                            mKeys[i] = jArray.getString(i);
                        }
                        handler.sendEmptyMessage(MyConstant.NET_OK);
                    } else {
                        Log.w("hurry", "上传凭证获取失败");
                        handler.sendEmptyMessage(MyConstant.NET_FALSE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MyConstant.NET_FALSE);
                }
            }
        }).start();
    }


    /**
     * 上传图片
     */
    private void upLoadPic() {
        // Uploads the photo at upLoadIndex using the key at the same index; it is called once for
        // the first photo and again for each message 20.
        SelectPhotoAdapter.SelectPhotoEntity item = AlxBitmapUtils.selectPics.get(upLoadIndex);
        File file = new File(item.imagePath);
        double size = FileSizeUtil.getFileOrFilesSize(item.imagePath, 3);
        Log.w("hurry", "文件大小：" + size);
        // Takes the extension including its dot, e.g. "/dcim/img.png" gives ".png", and that is
        // appended to the server key so the stored name keeps the file type.
        String picName = item.imagePath.substring(item.imagePath.lastIndexOf("."));

        Log.w("hurry", "文件后缀名：" + picName + " 下标：" + upLoadIndex + " key=" + mKeys[upLoadIndex] + "  picsSize=" + picSize);
        uploadManager.put(file, mKeys[upLoadIndex] + picName, mToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // A failed upload ends the submit with message 530; otherwise the index moves
                // forward and the URL is kept.
                if (!info.isOK()) {
                    handler.sendMessage(handler.obtainMessage(MyConstant.NET_FALSE2, "图片上传失败，请稍后重试！"));
                    return;
                }
                upLoadIndex++;
                // For 3 photos the buffer grows to "host/k0.png;host/k1.jpg;host/k2.jpg;", where
                // host is UrlTools.qiniu_host and each key is the one Qiniu reports back.
                buffer.append(UrlTools.qiniu_host + key + ";");
                Log.w("hurry","upLoadIndex = "+upLoadIndex +" / upLoadIndex2="+upLoadIndex);
                // Message 111 finishes the batch; message 20 makes postUI upload the next photo,
                // so uploads never run in parallel.
                if (upLoadIndex == picSize) {
                    Log.w("hurry", "picSize=" + picSize + " = upLoadIndex=" + upLoadIndex);
                    handler.sendEmptyMessage(111);
                } else {
                    handler.sendEmptyMessage(20);
                }

            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            // Qiniu reports progress for the current file only, as a fraction from 0 to 1, so the
            // wave restarts for every photo.
            public void progress(String key, double percent) {
                setWaveProgress(percent);//wave 进度条
            }
        }, null));


    }

    /**
     * 上传景点信息
     */
    private void postScenic(){
        getSharedPreferences("shared_iqdod", Context.MODE_PRIVATE);
        // Builds the JSON body: pics is the semicolon-separated URL list, type is 0 for a scenic
        // spot or 2 for a restaurant, and the guide id and token come from MyTools.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("city",cityName);
            jsonObject.put("code",cityCode);
            jsonObject.put("scenicDesc",scenicDesc);
            jsonObject.put("scenicImages",pics);
            jsonObject.put("scenicName",scenicName);
            jsonObject.put("scenicType",type);
            jsonObject.put("guideId", MyTools.getGuideId(this));
            jsonObject.put("token", MyTools.getToken(this));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.w("hurry","参数：city="+cityName+" scenicName="+scenicName);
        // Sent as a UTF-8 JSON POST to UrlTools.custom_scenic.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());
        Request request = new Request.Builder().url(UrlTools.custom_scenic).post(body).build();
        // OkHttp runs these callbacks on a background thread, so each outcome is handed to
        // handler, never applied to views here.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MyConstant.NET_FALSE2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result  = response.body().string();
                Log.w("hurry","提交景点信息 返回："+ result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getInt("code") == 200){
                        handler.sendEmptyMessage(MyConstant.NET_OK2);
                    }else{
                        // A non-200 reply carries the server's message as msg.obj, which
                        // NET_FALSE2 shows in its toast.
                        Message msg = new Message();
                        msg.what = MyConstant.NET_FALSE2;
                        msg.obj = jsonObject.getString("message");
                        handler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    handler.sendEmptyMessage(MyConstant.NET_FALSE2);
                    e.printStackTrace();
                }
            }
        });
    }

    /*
        拍照
    */
    private String filePath = ""; //文件路径
    private String fileName = ""; //文件名

    /**
     * Builds a path in the public Pictures directory named by the current time in milliseconds,
     * e.g. ".../Pictures/12345.jpg"; fileName keeps the name without its extension.
     */
    private String getPicPath() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        fileName = "" + System.currentTimeMillis();
        String path = file.getPath() + File.separator + fileName + ".jpg";
        return path;
    }

    //初始化pop
    public void Init() {
        // Builds the add-photo popup, which is full width and wrap-content high, and also wires
        // the grid, so it must run after gridPic is assigned.
        pop = new PopupWindow(this);
        View view = inflater.inflate(R.layout.plugin_popupwindows, null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the popup a background so that, being focusable and outside-touchable, it can be
        // dismissed by touching outside it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        // Tapping the dimmed background, the cancel button, or either choice closes the popup and
        // stops its slide-in animation.
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);//背景
        Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        //背景
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        //拍照
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is stored before the camera starts, because onActivityResult reads
                // filePath to find the captured image.
                filePath = getPicPath();

                UriHelpForAndroid_N<CustomScenic_Activity> helpForAndroid_n = new UriHelpForAndroid_N<>(CustomScenic_Activity.this);
                helpForAndroid_n.takePhoto(new File(filePath),CAMERA_REQUEST_CODE);

                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        //相册
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The album picker returns with request code 48; onActivityResult then only
                // redraws the grid.
                Intent intent = new Intent(CustomScenic_Activity.this, SelectPhotoActivity.class);
                startActivityForResult(intent, 48);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        //取消按钮
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        //去掉GridView 点击时背景黄色
        gridPic.setSelector(new ColorDrawable(0));
        adapter = new GridAdapter(this);
        gridPic.setAdapter(adapter);
        gridPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position equal to the photo count is the add cell; the popup opens only if both
                // permissions are already granted, otherwise a request starts and the popup opens
                // from the permission callback.
                if (position == AlxBitmapUtils.selectPics.size()) {//播放动画
                    if (setPermissions()) {
                        ll_popup.startAnimation(AnimationUtils.loadAnimation(CustomScenic_Activity.this, R.anim.activity_translate_in));
                        pop.showAtLocation(mView, Gravity.BOTTOM, 0, 0);//显示popupWindow
                    }
                } else {
                    // Any other cell opens the preview with a 1-based "position" and a 0-based
                    // "ID" for the same photo.
                    Intent intent = new Intent(CustomScenic_Activity.this, GalleryActivity.class);
                    intent.putExtra("position", (position + 1));
                    intent.putExtra("ID", position);
                    intent.putExtra("set_face", false);
                    startActivityForResult(intent, 10);
                }
            }
        });
    }

    /*
    *   回调
    */
    private StringBuffer tagBuffer;
    /**
     * Dispatches on the request code alone; resultCode is not checked in any branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w("hurry", "onActivityResult");
        switch (requestCode) {
            case CAMERA_REQUEST_CODE://拍照出来的
                // The camera result is used only while external storage is mounted, since the
                // photo file lives there.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Bitmap bmCamara = null;
                    try {
                        bmCamara = Bimp.revitionImageSize(filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bmCamara != null) {
                        SelectPhotoAdapter.SelectPhotoEntity item = new SelectPhotoAdapter.SelectPhotoEntity();
                        // The path the bitmap was saved to, not filePath, becomes the entry's
                        // imagePath.
                        item.imagePath = FileUtils.saveBitmapFromPath(bmCamara, filePath);
                        AlxBitmapUtils.selectPics.add(item);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                }
                break;
            // The picker may return without data, in which case the previous city is kept.
            case 19://选择城市返回
                if(data != null){
                    cityCode = data.getStringExtra("code");
                    cityName = data.getStringExtra("city");
                    tvCity.setText(cityName);
                }

                break;
            // The adapter reads the shared static list, so redrawing picks up photos added or
            // removed on those screens.
            case 10://预览图片，可能删除了图片
            case 48://图库图片
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 19 is the one setPermissions uses; each request there asks for a single
        // permission.
        if (requestCode == 19) {
            // Any denied entry shows the explanation dialog and stops; a granted entry opens the
            // add-photo popup.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Log.w("hurry", "自定义景点 权限设置失败");
                    showPop(this);
                    return;
                } else {
                    Log.w("hurry", "自定义景点  权限设置成功");
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                    pop.showAtLocation(mView, Gravity.BOTTOM, 0, 0);//显示popupWindow
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 检查权限
     */
    private boolean setPermissions() {
        // Checks the camera permission first and storage read second, requesting only the first
        // one missing, so a user may need two taps to get both; returns true only when both are
        // granted.
        boolean res = false;
        int cameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);//相机权限
        int readPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);//读取权限

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            Log.w("hurry", "未设置相机权限");
            ActivityCompat.requestPermissions(this, new String[]{MyConstant.permissions[2]}, 19);
        } else if (readPermission != PackageManager.PERMISSION_GRANTED) {
            Log.w("hurry", "未设置文件读取权限");
            ActivityCompat.requestPermissions(this, new String[]{MyConstant.permissions[0]}, 19);
        } else {
            res = true;
        }
        return res;
    }

    // 弹出提示框
    private void showPop(Context context) {
        // Shows a fixed-width (280 dp) notice that permissions are missing, with its cancel button
        // hidden.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View Root = LayoutInflater.from(context).inflate(R.layout.dialog_service_complete, null);
        builder.setView(Root);
        final Dialog verifyDialog = builder.create();
        // Not cancelable, so only the confirm button closes it.
        verifyDialog.setCancelable(false);
        verifyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        verifyDialog.show();
        WindowManager.LayoutParams params = verifyDialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(280, context); //宽度
        verifyDialog.getWindow().setAttributes(params);
        TextView tvTip = (TextView) Root.findViewById(R.id.tvTip_dialog_orderDetail);//提示语
        tvTip.setText("未允许必要权限，暂时无法上传照片！请至[权限管理]设置权限"); //设置提示语
        final TextView tvCancel = (TextView) Root.findViewById(R.id.tvCancel_del_pic); // 取消按钮
        tvCancel.setVisibility(View.GONE);
        final TextView tvSure = (TextView) Root.findViewById(R.id.tvSure_del_pic); // 确定按钮
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyDialog.dismiss();
            }
        });
    }


    /**
     * picSize is the photo count fixed at submit time and is compared with upLoadIndex to detect
     * the end of the batch.
     */
    private int picSize;
    private StringBuffer buffer; // 存储七牛返回的地址
    private String[] mKeys; //存放key集合

    /**
     * Holds the activity only weakly so queued messages do not keep a finished screen alive; once
     * it has been collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<CustomScenic_Activity> mActivity;

        MyHandler(CustomScenic_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Forwards every message to postUI on the main thread, where the handler was created.
            if (mActivity.get() != null) {
                // 主要方法，用于更新界面
                mActivity.get().postUI(msg);
            }
        }
    }

    private Dialog waveDialog;
    private WaveProgressView waveProgress;

    /**
     * 波浪进度条
     */
    private void setWaveProgress(double percent) {
        // Converts the fraction to a percentage, e.g. 0.42 becomes 42.
        waveProgress.setProgress((float) percent * 100);
    }

    /**
     * Opens the wave dialog and shows the total photo count; this must run before setWaveProgress
     * or setUploadSum, which use views created by the dialog.
     */
    private void showWaveProgress() {
        showWaveProgressDialog(this);
        tvSum.setText(AlxBitmapUtils.selectPics.size() + "");
    }

    /**
     * Shows how many photos are still to upload.
     */
    private void setUploadSum(int sum){
        tvSum.setText(sum+"");
    }

    private void showWaveProgressDialog(Context context) {
        AlertDialog.Builder builder;
        // Above API 20 the default dialog theme is used; older versions use the custom
        // waveDialogStyle.
        if (Build.VERSION.SDK_INT > 20) {
            builder = new AlertDialog.Builder(context);
        } else {
            builder = new AlertDialog.Builder(context, R.style.waveDialogStyle); // 使用自定义的dialog style
        }
        View Root = LayoutInflater.from(context).inflate(R.layout.dialog_waveprogress, null);
        builder.setView(Root);
        waveDialog = builder.create();
        waveDialog.setCancelable(false);
        waveDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        waveDialog.show();
        WindowManager.LayoutParams params = waveDialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(180, context); //宽度
        waveDialog.getWindow().setAttributes(params);
        // tvSum and waveProgress point into this dialog, so they are replaced each time a new wave
        // dialog is shown.
        tvSum = (TextView) Root.findViewById(R.id.dialog_tvSum_storeInfo_upload); //上传信息
        waveProgress = (WaveProgressView) Root.findViewById(R.id.dialog_waveProgress_storeInfo); //波浪进度条

    }


    //消息处理
    private final MyHandler handler = new MyHandler(this);

    /**
     * Runs the submit state machine on the main thread; every network or upload callback reports
     * here through handler.
     */
    private void postUI(Message msg) {

        switch (msg.what) {
            // After the second of 3 photos finishes, upLoadIndex is 2, so the counter shows 1
            // remaining before the third upload starts.
            case 20: //上传另一张图片
                setUploadSum(AlxBitmapUtils.selectPics.size()-upLoadIndex);
                upLoadPic();
                break;
            // Token and keys are ready: show the wave dialog and start with the photo at index 0.
            case MyConstant.NET_OK: //获取到上传凭证,准备上传图片
                showWaveProgress();
                upLoadPic();
                break;
            // All photos are uploaded: close the wave dialog, drop the trailing semicolon from the
            // URL list, show the "submitting" dialog, then post the record.
            case 111: //图片上传完毕
                waveDialog.dismiss();
                waveDialog = null;
                pics = buffer.toString().substring(0,buffer.toString().length()-1);
                // Dialog id 1 is created once by onCreateDialog and reused on later submits.
                showDialog(1);
                postScenic();//上传景点信息
                break;
            // Token failure: the wave dialog has not been shown yet, so only the button and a
            // toast are restored.
            case MyConstant.NET_FALSE:
                findViewById(R.id.tvSure_customScenic).setClickable(true);
                MyTools.doToastLong(this,"服务器获取上传凭证失败，请稍后重试！");
                break;
            // Result code 29 tells the calling screen that a custom entry was saved.
            case MyConstant.NET_OK2: //提交景点成功
                closeDialog();
                MyTools.doToastLong(this, "提交自定义景点成功！");
                setResult(29);
                finish();
                break;

            // Handles both upload and post failures, so it closes whichever dialog is open and
            // shows the server message or a generic one.
            case MyConstant.NET_FALSE2:
                closeDialog();
                if (waveDialog != null) {
                    waveDialog.dismiss();
                    waveDialog = null;
                }
                findViewById(R.id.tvSure_customScenic).setClickable(true);
                MyTools.doToastLong(this, msg.obj == null?"提交失败！":msg.obj.toString());
                break;

        }
    }

    private int upLoadIndex = 0;
    private UploadManager uploadManager = null;

    /**
     * 取消提示框
     */
    private void closeDialog() {
        // The progress dialog is kept for reuse, not cleared.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private EditText etName, etDes;

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ignores the id and lazily creates a single non-cancelable progress dialog.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setMessage("正在提交..");
        }
        return dialog;
    }

    /**
     * Read from the launch intent; 2 switches the labels to restaurant mode and is sent as
     * scenicType.
     */
    private int type = 0; // 2：餐厅

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // inflater and mView must be set before initView, since Init inflates the popup with
        // inflater and the popup is shown over mView.
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        mView = inflater.inflate(R.layout.act_custom_scenic, null);
        setContentView(mView);
        type = getIntent().getIntExtra("type",0);
        // The HTTP client is shared through the application object.
        client = ((MyApplication)getApplication()).getClient();
        uploadManager = new UploadManager();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ww is parsed from ".00", so it is 0 and picWidth is (screen width minus 60 dp) / 4; e.g.
        // 1080 px with 60 dp at 180 px gives 225. The value is only logged.
        int w = MyTools.getScreenWith(this);
        double ww = Double.valueOf(new DecimalFormat("#.00").format(0L));
        double picWidth = ((w - MyTools.dip2px(60, this)) - (w * ww)) / 4;
        Log.w("hurry", "d=" + ww + "  picWidth=" + (picWidth));
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued upload messages so postUI is not run after destruction, and empties the
        // static photo list so the next visit starts with no photos.
        handler.removeCallbacksAndMessages(null);
        AlxBitmapUtils.selectPics.clear();
    }
}
