/*
 * Drives a form for collecting one point of interest: a title, a description, a layer picked from
 * a spinner, and a position from a location fix. Each part is a row layout inflated into one
 * vertical container. Started with an "ID" extra, the form is filled from the stored record and
 * later saves update it; otherwise the first save creates a record under a new UUID. Saving writes
 * to the local store through PoiImp, and uploading first saves and then posts the record as JSON
 * over HTTP. A successful upload stores the server's coordinates, marks the point uploaded and
 * closes the screen, while progress dialogs are requested through a handler message queue.
 */
package com.vallalor.android.inds.client.biz.ui.poicollection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.biz.Interface.PoiInterface;
import com.vallalor.android.inds.client.biz.Interface.imp.PoiImp;
import com.vallalor.android.inds.client.biz.entity.Inds_Poi;
import com.vallalor.android.inds.client.biz.entity.Inds_PoiCheckResult;
import com.vallalor.android.inds.client.biz.entity.Inds_PoiLayer;
import com.vallalor.android.inds.client.biz.entity.Inds_PoiSaveResult;
import com.vallalor.android.inds.client.biz.entity.Inds_Poi_Up;
import com.vallalor.android.inds.client.biz.entity.Inds_Poi_UpStruct;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.common.layout.EditTextLengthed;
import com.vallalor.android.inds.client.global.G;
import com.vallalor.android.inds.client.global.P;
import com.vallalor.android.inds.client.sqlite.SqliteException;
import com.vallalor.android.inds.client.util.AndroidUtils;
import com.vallalor.android.inds.client.util.DataUtil;
import com.vallalor.android.location.CTSILocation;
import com.vallalor.android.location.LocationInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class Activity_PoiCollection extends BaseSimpleActivity {

    /**
     * 主页面所用控件
     **/
    private Context mContext;

    // 中心linearlayout 每个POI所用的控件均在其布局文件中实现
    private LinearLayout layout_poi; // 上层LINEARKAYOUT //标题 //描述 //图层
    // 定位
    private LinearLayout layout_title;
    private LinearLayout layout_describe;
    private LayoutInflater mInflater;
    private LinearLayout layout_layers;
    private LinearLayout layout_location;

    // 保存与提交按钮
    private ImageView bt_save;
    private ImageView bt_upload;

    /**
     * 标题所用控件
     **/
    private TextView tv_title;
    private EditTextLengthed evl_title;

    /**
     * 描述所用控件
     **/
    private TextView tv_describe;
    private EditTextLengthed evl_describe;

    /**
     * layers所用控件
     **/
    List<Inds_PoiLayer> layers = new ArrayList<Inds_PoiLayer>();
    private TextView tv_layers;
    private Spinner sp_layers;
    private Button bt_refreshLayer;
    private ArrayAdapter<String> adapter;

    // poi的图层信息
    String layer = "";
    int layerId = 0;

    // 以下为自定义 及业务
    // 判断POI是否执行过更新或保存操作//
    boolean update = false;
    // 判断该POI是否进行矫正//
    boolean corrected = false;
    // 该POI的UUID//
    String poiId = "";
    private SharedPreferences preferences;

    // 定位所用全局变量
    private boolean locationable;
    private TextView tv_locationlatitude;
    private TextView tv_locationlongitude;
    private TextView tv_locationaltitude;
    private Button bt_location;
    /**
     * Zero doubles as "no fix yet": the upload listener refuses to upload while either latitude or
     * longitude is exactly 0.
     */
    private double latitude = 0; // 纬度;//x
    private double longitude = 0;// 经度;//y
    private double altitude = 0;// 海拔;//z

    Inds_Poi poi;
    PoiInterface poiImp;
    /**
     * Once this is 1 the save and upload buttons refuse to act, so an uploaded record is never
     * written from the form again.
     */
    int uped = 0; // 0为未发布，1为已发布


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before initControls because the dialogs, the location task and the progress
        // dialog all build on mContext.
        mContext = this;
        poiImp = new PoiImp(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Android only accepts window features before the content view is set, so this call has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_poiclooection);
        initControls();

    }

    // 初始化控件
    // 初始化后判断传入的id号是否为空，若不为空则对控件进行赋值，判断是否保存过或更新过，若无则不告知可以关闭POI

    private void initControls() {
        layout_poi = (LinearLayout) findViewById(R.id.linearLayout_poi);
        mInflater = LayoutInflater.from(this);
        bt_save = ((ImageView) findViewById(R.id.btn_poi_save));
        bt_upload = ((ImageView) findViewById(R.id.btn_poi_finish));
        bt_save.setOnClickListener(new Btn_SaveClickListener());
        bt_upload.setOnClickListener(new Btn_UploadClickListener());
        /**
         * 初始化title 控件
         */
        layout_title = (LinearLayout) mInflater.inflate(
                R.layout.layout_poi_normal, null);
        tv_title = (TextView) layout_title
                .findViewById(R.id.text_poinormal);
        // Only the title row shows the required marker, which matches savePoi rejecting an empty
        // title and nothing else.
        TextView requires = (TextView) layout_title.findViewById(R.id.txv_template_isRequired);
        requires.setVisibility(View.VISIBLE);
        // The title field gets 30 passed the same way the description gets its limit of 100 below.
        evl_title = new EditTextLengthed(this, 30);
        layout_title.addView(evl_title);
        tv_title.setText("标记名称");
        layout_poi.addView(layout_title);

        /**
         * 初始化descirbe 控件
         */
        layout_describe = (LinearLayout) mInflater.inflate(
                R.layout.layout_poi_normal, null);
        tv_describe = (TextView) layout_describe
                .findViewById(R.id.text_poinormal);
        tv_describe.setText("描述");
        // 描述限制100
        evl_describe = new EditTextLengthed(this, 100);
        layout_describe.addView(evl_describe);
        layout_poi.addView(layout_describe);

        /**
         * 初始化layers控件
         */
        try {
            // Layers come from the local store first; the first one becomes the default so a save
            // without touching the spinner still carries a layer.
            layers = poiImp.getLayers();

            if (layers.size() > 0) {
                layerId = layers.get(0).getId();
                layer = layers.get(0).getName();
            }

            // Names are collected in the same order as layers, which is what makes a spinner
            // position a valid index into layers.
            List<String> layerNames = new LinkedList<>();

            for (Inds_PoiLayer layer : layers
                    ) {
                layerNames.add(layer.getName());
            }
            adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, layerNames);
        } catch (SqliteException e) {
            e.printStackTrace();
        }

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        layout_layers = (LinearLayout) mInflater.inflate(
                R.layout.layout_poi_layers, null);
        tv_layers = (TextView) layout_layers.findViewById(R.id.text_poi_layers);
        tv_layers.setText("图层");
        sp_layers = (Spinner) layout_layers.findViewById(R.id.spinner_poi_layers);
        sp_layers.setAdapter(adapter);
        // This listener copies each later selection, including the one setcontrols makes for a
        // loaded record, into layer and layerId.
        sp_layers.setOnItemSelectedListener(new SpinnerSelectedListener());
        bt_refreshLayer = (Button) layout_layers.findViewById(R.id.button_poi_refreshlayer);
        bt_refreshLayer.setOnClickListener(new Btn_RefreshClickListener());
        layout_poi.addView(layout_layers);

        /**
         * 初始化location 控件
         */
        layout_location = (LinearLayout) mInflater.inflate(R.layout.layout_poi_location, null);
        tv_locationlongitude = (TextView) layout_location.findViewById(R.id.txv_poi_longitude);
        tv_locationlatitude = (TextView) layout_location.findViewById(R.id.txv_poi_latitude);
        tv_locationaltitude = (TextView) layout_location.findViewById(R.id.txv_poi_altitude);
        bt_location = (Button) layout_location.findViewById(R.id.btn_poi_location);
        bt_location.setOnClickListener(new Btn_LocationClickListener());
        layout_poi.addView(layout_location);

        // Runs last because it writes into the title, description, spinner and location views
        // created above.
        setcontrols();

    }

    // 设置控件的值 如传入ID为空则不设置参数

    private void setcontrols() {
        // A null extra means a new point: the form stays empty and update stays false.
        poiId = this.getIntent().getStringExtra("ID");

        if (poiId != null) {
            // 若有ID号码，即已经存在数据库中
            // 以下记得再次确定参数的准确性//

            try {
                poi = poiImp.getPoiById(poiId);
                evl_title.setText(poi.getTITLE());
                evl_describe.setText(poi.getDESCRIBE());
                // The stored layer name is mapped back to a spinner index; when it is not found
                // (-1) the default first layer stays selected and the next save writes that layer.
                int pos = search(poi.getLAYERS());
                if (pos >= 0) {
                    sp_layers.setSelection(pos);
                }

                // The setters update both the fields and the text views, so the loaded position is
                // shown and reused on save.
                setLatitude(poi.getLATITUDE());
                setLongitude(poi.getLONGITUDE());
                setAltitude(poi.getALTITUDE());

                uped = poi.getUPED();
            } catch (SqliteException e) {
                e.printStackTrace();
            }

            // Marks the record as existing, so savePoi updates it and skips the name conflict
            // check.
            update = true;
        }
    }

    /**
     * Case-insensitive linear scan where the first match wins; for layers named "A" and "b",
     * search("B") returns 1 and search("c") returns -1.
     */
    int search(String name) {
        for (int i = 0; i < layers.size(); i++) {
            if (name.equalsIgnoreCase(layers.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    // 保存POI的功能//0保存成功，1名称已存在，2名称不能为空
    int savePoi() {

        // Only an exactly empty title is rejected; a title made of spaces passes.
        if (evl_title.getText().toString().equalsIgnoreCase("")) {
            return titleisNull;
        } else {
            // A new record and UUID are made only before the first successful save; afterwards the
            // same poi object is edited in place.
            if (update == false) {
                poi = new Inds_Poi();
                poiId = DataUtil.getUUID();
                poi.setID(poiId);
            }
            poi.setTITLE(evl_title.getText().toString());
            poi.setDESCRIBE(evl_describe.getText().toString());
            poi.setLAYERS(layer);
            poi.setLayerid(layerId);
            poi.setLATITUDE(latitude);
            poi.setLONGITUDE(longitude);
            poi.setALTITUDE(altitude);
            if (corrected)
                poi.setCorrect(1);
            // The creation time is reset to the current time in milliseconds on every save, not
            // only on the first.
            poi.setCREATETIME(new Date().getTime());
            poi.setUPED(uped);
            try {
                if (update == true) {
                    poiImp.updatePoi(poi);
                } else {
                    // A conflict returns before insert and before update is set, so the next
                    // attempt builds a fresh record with another UUID.
                    if (poiImp.query(poi)) {
                        return titleCoflict;
                    } else {
                        poiImp.insertPoi(poi);
                    }
                }
            } catch (SqliteException e) {
                getDefaultApplication().showToast(e.getMessage());
            }
            // From here on both buttons treat the point as stored, so later saves go through
            // updatePoi.
            update = true;
            return saveSuccess;
        }

    }

    class Btn_SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 加判断-若已上传则不执行保存任务//
            if (uped == 1) {
                getDefaultApplication().showToast("POI信息已上传,不可修改,请返回");
                return;
            } else {
                switch (savePoi()) {
                    case saveSuccess:
                        getDefaultApplication().showToast("保存成功");
                        break;
                    case titleCoflict:
                        getDefaultApplication().showToast("名称已存在,请修改");
                        break;
                    case titleisNull:
                        getDefaultApplication().showToast("名称不能为空，请修改");
                        break;
                }
            }
        }
    }// 保存按钮的监听器//

    class Btn_UploadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 判断是否已提交
            if (uped == 1) {
                getDefaultApplication().showToast("POI信息已上传,不可修改,请返回");
                return;
            } else {
                // Upload saves first, so the POI is stored and update is true before upload. The
                // upload then goes ahead only with a position and at least one layer.
                switch (savePoi()) {
                    case saveSuccess:
                        // 判断经纬度是否为空
                        if (latitude == 0 || longitude == 0) {
                            getDefaultApplication().showToast("无法上传没有位置信息的POI点，请定位后重新上传");
                            break;
                        }
                        // Needs at least one loaded layer, since the uploaded record carries the
                        // chosen layer's id and name.
                        if (layers == null || layers.size() <= 0) {
                            getDefaultApplication().showToast("无图层，请刷新后重试");
                            break;
                        }
                        upLoadPoi();
                        break;

                    case titleCoflict:
                        getDefaultApplication().showToast("名称已存在,请修改");
                        break;
                    case titleisNull:
                        getDefaultApplication().showToast("名称不能为空，请修改");
                        break;
                }
            }
        }
    }// 提交按钮的监听器//

    // 获取图层按钮的监听器
    class Btn_RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The progress dialog is shown before the request; each of the three outcomes in
            // PoiLayerListener dismisses it.
            showSpinnerDialog("刷新图层中");
            checkImsi();
        }
    }

    class Btn_LocationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 点击开始定位按钮
            //判断该CAC是否能定位
            if (AndroidUtils.IsGPSAvailable(mContext) == false && AndroidUtils.IsGPS_NetworkAvailable(mContext) == false) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_PoiCollection.this)
                        .setTitle("定位能力未打开").setPositiveButton("确认", openLocationTriggerListener)//
                        .setNegativeButton("取消", null)//
                        .setMessage("手机定位能力未打开，是否进入设置界面打开定位能力。")//
                        .setCancelable(false);
                dialog.show();
            } else {
                new Dialog_Relocation().show();
            }
        }
    }// 重新定位监听器//

    // 选择图层监听器//
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The bounds check keeps the position inside layers, so a selection beyond the list
            // leaves layer and layerId unchanged.
            if (layers.size() > position) {
                layerId = layers.get(position).getId();
                layer = layers.get(position).getName();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Handler部分
     */
    final int saveSuccess = 0; // 保存成功
    final int titleCoflict = 1; // 名称冲突
    final int titleisNull = 2; // 名称为空
    final int latlonequalZero = 3;
    final int upedPoi = 4; // poi上传完成
    /**
     * Created during field initialisation on the thread that builds the activity, so its messages
     * run on that thread's loop.
     */
    protected Handler poiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case saveSuccess:
                    getDefaultApplication().showToast("保存成功");
                    break;
                case titleCoflict:
                    getDefaultApplication().showToast("名称已存在,请修改后保存");
                    break;
                case titleisNull:
                    getDefaultApplication().showToast("名称不能为空，请修改");
                    break;
                case latlonequalZero:
                    upLoadPoi();
                    break;
                case upedPoi:
                    finish();
                    break;
            }
            return true;
        }
    });
    /**
     * Its positive button posts latlonequalZero, which poiHandler turns into an upload.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    sendMsg(latlonequalZero);
                    break;
            }
        }
    };

    /**
     * Posting instead of acting directly defers the work, so finish() after an upload runs only
     * once the current callback has returned.
     */
    void sendMsg(int what) {
        Message msg = poiHandler.obtainMessage();
        msg.what = what;
        poiHandler.sendMessage(msg);
    }


    /**
     * 统一设置小圆圈的逻辑部分
     */
    private final int showPDialog = 1;
    private final int dissmissPDialog = 2;
    private ProgressDialog pdialog;

    /**
     * Requests go through baseHandler so location and HTTP callbacks can all ask for the dialog
     * the same way; a new text replaces the old one on the dialog already shown.
     */
    @Override
    protected void showSpinnerDialog(String string) {
        Message msg = baseHandler.obtainMessage();
        msg.what = showPDialog;
        msg.obj = string;
        baseHandler.sendMessage(msg);
    }

    @Override
    protected void dismissSpinnerDialog() {
        Message msg = baseHandler.obtainMessage();
        msg.what = dissmissPDialog;
        baseHandler.sendMessage(msg);
    }

    protected Handler baseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case showPDialog:
                    // One ProgressDialog is reused: later requests only change its message, as the
                    // satellite count updates do, and show it only if it is hidden.
                    if (pdialog == null) {
                        pdialog = new ProgressDialog(mContext);
                    }
                    pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pdialog.setCancelable(false);
                    pdialog.setMessage(msg.obj.toString());
                    if (!pdialog.isShowing())
                        pdialog.show();
                    break;
                case dissmissPDialog:
                    // Dismissing is ignored when no dialog exists or it is already hidden, so
                    // repeated dismiss requests are harmless.
                    if (pdialog != null && pdialog.isShowing()) {
                        pdialog.dismiss();
                    }
                    break;
            }
            return true;
        }
    });
    /**
     * 定位所需模块
     */
    private DialogInterface.OnClickListener openLocationTriggerListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Opens the system location settings with request code 0.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 0);
        }
    };//打开定位服务

    private CompoundButton.OnCheckedChangeListener onUserNetworkCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    };

    boolean isOffset = false;

    /**
     * Each callback of a fix drives the shared progress dialog and ends with a dismiss on result,
     * single timeout or exception; network use is fixed when the task is made.
     */
    class LocationTask extends CTSILocation {
        boolean useNetwork = false;

        public LocationTask(boolean useNetwork) {
            // Passes the stored location time multiplied by 1000, and the value 3, to the base
            // class.
            super(mContext, P.getInstance(mContext).getLocationTime() * 1000, 3);
            this.useNetwork = useNetwork;
        }

        @Override
        public void onLocationStart() {
            showSpinnerDialog("开始进行定位...");
        }

        @Override
        public void onRealTimeLocationTimeout(LocationInfo locationInfo) {
        }

        @Override
        public void onSingleLocationTimeout(String message) {
            dismissSpinnerDialog();
            getDefaultApplication().showToast("定位失败");
        }

        @Override
        public void catchException(String message) {
            dismissSpinnerDialog();
            getDefaultApplication().showToast("定位失败：" + message);
        }

        @Override
        public void onGpsTimeout(String message) {
            // 如果用户设置允许网络定位
            if (useNetwork()) {
                showSpinnerDialog("GPS定位失败，执行网络定位");
            }
        }

        @Override
        public void onLocationResult(LocationInfo locationInfo) {
            Location location = locationInfo.getLocation();
            // A result from the "basestate" provider marks the point as corrected. Before the
            // first save poi is still null, so only the flag is set, and savePoi copies it.
            if (location.getProvider().equals("basestate")) {
                corrected = true;
                if (poi != null)
                    poi.setCorrect(1);
            }
            // Written through the setters so the fields saved or uploaded later match the numbers
            // on screen.
            setLatitude(location.getLatitude());
            setLongitude(location.getLongitude());
            setAltitude(location.getAltitude());
            dismissSpinnerDialog();
            getDefaultApplication().showToast("定位完成");
        }

        @Override
        public void satelliteStatus(int satelliteCount, String extras) {
            // A count of 0 is ignored, so the dialog keeps its previous text.
            if (satelliteCount > 0) {
                showSpinnerDialog("搜索卫星：" + satelliteCount + "颗");
            }
        }

        @Override
        public boolean useNetwork() {
            return useNetwork;
        }
    }

    /**
     * Java runs the field initialisers after super(mContext) and before the rest of the
     * constructor, so chb_useNetwork already exists when it is configured below.
     */
    class Dialog_Relocation extends AlertDialog.Builder {
        /**
         * 重定位dialog
         */

        public Dialog_Relocation() {
            super(mContext);
            chb_useNetwork.setText("允许使用基站定位");
            chb_useNetwork.setChecked(false);
            chb_useNetwork.setOnCheckedChangeListener(onUserNetworkCheckedChangeListener);

            setView(chb_useNetwork);
            setTitle("POI采集");
            setMessage("进行位置定位");
            // The positive button starts a fix, and the neutral button opens location settings
            // through the same listener as the earlier dialog.
            setPositiveButton("定位", locationClickListener);
            setNeutralButton("设置", openLocationTriggerListener);
            setNegativeButton("取消", null);
        }

        CheckBox chb_useNetwork = new CheckBox(mContext);

        private DialogInterface.OnClickListener locationClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The checkbox state is read at click time, so it decides whether this fix may
                // fall back to network location.
                new LocationTask(chb_useNetwork.isChecked()).execute(0);
            }
        };
    }//定位对话框
    /**
     * 设置经纬度
     */
    public void setLatitude(double latitude) {
        // The text view shows the double's default string form, for example 30.5 shows as "30.5".
        this.latitude = latitude;
        tv_locationlatitude.setText(latitude + "");
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        tv_locationlongitude.setText(longitude + "");
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
        tv_locationaltitude.setText(altitude + "");
    }
    /**
     * 定位所需模块完成
     */

    /**
     * poi提交所需方法
     */
    public String getResult() {
        // Formats the position as "lat,lon,alt", for example 30.5, 114.2 and 0.0 give
        // "30.5,114.2,0.0"; null comes back only when locationable is true and both coordinates
        // are 0.
        if (locationable && latitude == 0 && longitude == 0) {
            return null;
        } else {
            return latitude + "," + longitude + "," + altitude;
        }
    }

    /**
     * Uses the same condition as getResult, so it is false exactly when getResult would return
     * null.
     */
    public boolean isAvailable() {
        if (locationable && latitude == 0 && longitude == 0) {
            return false;
        } else {
            return true;
        }
    }

    public String unAvailableMsg() {
        return "您尚未执行定位任务";
    }

    /**
     * Uploads the poi object as savePoi last left it, wrapped with the phone IMSI and the app id
     * in a one-element list, serialised with Gson and posted by HttpPoiUp; the answer arrives in
     * PoiUpListener.
     */
    public void upLoadPoi() {
        if (uped == 1) {
            getDefaultApplication().showToast("已上传");
            return;
        }
        try {

            showSpinnerDialog("上传中..");
            Inds_Poi_UpStruct up = new Inds_Poi_UpStruct();
            up.setImsi(AndroidUtils.GetPhoneIMSI(this));
            up.setAppid(poiImp.getAppid());
            try {
                Inds_Poi_Up ups = new Inds_Poi_Up(poi);
                ArrayList<Inds_Poi_Up> lists = new ArrayList<>();
                lists.add(ups);
                up.setPoiList(lists);
                String save = G.Gson().toJson(up);
                new HttpPoiUp(this, save, new PoiUpListener(this)).execute();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } catch (SqliteException e) {
            e.printStackTrace();
        }
    }//上传函数

    /**
     * Asks the server for the current layers; a status 0 answer replaces the spinner contents
     * through refreshLayers.
     */
    public void checkImsi() {
        new HttpPoiCheck(this, new PoiLayerListener(this)).execute();
    }

    public class PoiLayerListener extends PoiCheckListener {

        public PoiLayerListener(Context context) {
            super(context);
        }

        /**
         * Only status 0 changes the layers; any other status just closes the progress dialog.
         */
        @Override
        public void DealResult(Object result) {
            super.DealResult(result);
            dismissSpinnerDialog();
            Inds_PoiCheckResult checkResult = (Inds_PoiCheckResult) result;
            if (checkResult.getStatusCode() == 0) {
                refreshLayers(checkResult.getLayers());
            }
        }

        @Override
        public void ResponseTimeOut() {
            dismissSpinnerDialog();
            getDefaultApplication().showToast("查询请求超时,请您选择较好的网络信号环境或检查网络配置");
        }

        @Override
        public void OtherException(String message) {
            dismissSpinnerDialog();
            getDefaultApplication().showToast("查询异常 " + message + " 请稍后重试");
        }
    }

    public class PoiUpListener extends PoiListener {

        public PoiUpListener(Context context) {
            super(context);
        }

        @Override
        public void DealResult(Object result) {
            dismissSpinnerDialog();
            Inds_PoiSaveResult ups = (Inds_PoiSaveResult) result;

            // Status 0 sets uped before savePoi, so the stored record is marked uploaded and the
            // server's latitude and longitude replace the local ones, without updating the text
            // views; it then posts upedPoi to close the screen; codes outside 0 to 4 show nothing.
            switch (ups.getStatusCode()) {
                case 0:
                    uped = 1;
                    //设置上传成功后的参数
                    latitude = ups.getLat();
                    longitude = ups.getLon();
                    savePoi();
                    getDefaultApplication().showToast("上传成功");
                    sendMsg(upedPoi);
                    break;
                case 1:
                    getDefaultApplication().showToast("号码与企业不对应,请更新后重试");
                    break;
                case 2:
                    getDefaultApplication().showToast("名称重复,请修改后重试");
                    break;
                case 3:
                    getDefaultApplication().showToast("图层不存在,请更新后重试");
                    break;
                case 4:
                    getDefaultApplication().showToast("其他错误,请检查后重试");
                    break;
            }
        }

        @Override
        public void ResponseTimeOut() {
            dismissSpinnerDialog();
            getDefaultApplication().showToast("上传请求超时,请您选择较好的网络信号环境或检查网络配置");
        }

        @Override
        public void OtherException(String message) {
            dismissSpinnerDialog();
            getDefaultApplication().showToast("上传异常 " + message + " 请稍后重试");
        }
    }

    /**
     * A null list is ignored. Otherwise both the list and the adapter are replaced together so
     * positions still line up, and the choice falls back to the first layer whatever was chosen
     * before; an empty list makes the spinner unclickable and tells the user.
     */
    void refreshLayers(List<Inds_PoiLayer> layers) {
        if (layers == null) {
            return;
        } else {
            List<String> layerNames = new LinkedList<>();
            for (Inds_PoiLayer layer : layers
                    ) {
                layerNames.add(layer.getName());
            }
            this.layers = layers;
            adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, layerNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_layers.setAdapter(adapter);

            if (layers.size() > 0) {
                layerId = layers.get(0).getId();
                layer = layers.get(0).getName();
            }

            if (layers.size() < 1) {
                sp_layers.setClickable(false);
                getDefaultApplication().showToast("图层不存在，请刷新后重试");
            } else {
                sp_layers.setClickable(true);
            }
        }
    }
}
