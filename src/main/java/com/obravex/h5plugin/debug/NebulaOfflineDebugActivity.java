/*
 * Provides a debug screen for offline H5 app packages. Its buttons look up the stored info of an
 * app id, request package updates, or load a package and preset list bundled in assets, and then
 * open the resulting H5 page. Pages are opened by startPage through the H5Service looked up in
 * onCreate, so onCreate must run before any button works. Update requests show a progress dialog
 * that the update callback dismisses on the main thread. The single-app update first swaps in the
 * nested provider, which rewrites request fields with fixed values.
 */
package com.obravex.h5plugin.debug;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5PreSetPkgInfo;
import com.alipay.mobile.h5container.service.H5AppCenterService;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.activity.H5BaseActivity;
import com.alipay.mobile.nebula.appcenter.api.H5UpdateAppParam;
import com.alipay.mobile.nebula.appcenter.model.AppInfo;
import com.alipay.mobile.nebula.appcenter.model.AppReq;
import com.alipay.mobile.nebula.baseprovider.H5BaseAppProvider;
import com.alipay.mobile.nebula.callback.H5UpdateAppCallback;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.obravex.h5plugin.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NebulaOfflineDebugActivity extends H5BaseActivity implements View.OnClickListener {

    private EditText appIdInput;
    private EditText loadUrlInput;
    private TextView resultView;

    /**
     * Looked up once in onCreate; both startPage and updateSingleApp rely on it.
     */
    private H5Service h5Service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nebula_offline_debug);


        // The app id field also gets this listener, but onClick has no branch for its id, so
        // tapping it does nothing.
        findViewById(R.id.h5EditAppId).setOnClickListener(this);
        findViewById(R.id.h5ShowAppInfo).setOnClickListener(this);
        findViewById(R.id.forceUpdate).setOnClickListener(this);
        findViewById(R.id.h5ActionRecord).setOnClickListener(this);
        findViewById(R.id.h5StartApp).setOnClickListener(this);

        appIdInput = findViewById(R.id.h5EditAppId);
        loadUrlInput = findViewById(R.id.h5LoadUrl);
        resultView = findViewById(R.id.textResult);

        h5Service = (H5Service) H5Utils.findServiceByInterface(H5Service.class.getName());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.h5ShowAppInfo) {
            // An empty field is not rejected here; showAppInfo reports it in the result view
            // instead.
            String appId = appIdInput.getText().toString();
            showAppInfo(appId);
        } else if (id == R.id.forceUpdate) {
            updateAllApps();
        } else if (id == R.id.h5ActionRecord) {
            // Uses a fixed app id, so this button always updates and then opens that same app.
            updateSingleApp("20000928", null);
        } else if (id == R.id.h5StartApp) {
            startPresetApp();
        }
    }

    /**
     * 请求更新全部离线包, 完成后打开20000928
     */
    private void updateAllApps() {
        final H5AppProvider appProvider = (H5AppProvider) H5Utils.getProvider(H5AppProvider.class.getName());

        // The update map stays empty, so the request names no particular app.
        HashMap<String, String> map = new HashMap<>();
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("正在请求离线包信息");
        dialog.show();
        appProvider.updateApp(H5UpdateAppParam.newBuilder()
                .setDownLoadAmr(true)
                .setAppMap(map)
                .setUpdateCallback(new H5UpdateAppCallback() {
                    @Override
                    public void onResult(final boolean result, boolean autoStart) {
                        // Dialog and toast work is posted to the main thread. startPage is then
                        // called right away, whether or not the update succeeded.
                        H5Utils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Toast.makeText(NebulaOfflineDebugActivity.this, "请求结果：" + result, Toast.LENGTH_SHORT).show();
                            }
                        });
                        startPage("20000928", null, null);
                    }
                })
                .build());
    }

    /**
     * 展示指定app的信息
     */
    private void showAppInfo(String appId) {
        if(!TextUtils.isEmpty(appId)) {
            H5AppCenterService h5AppCenterService = (H5AppCenterService) H5Utils.findServiceByInterface(H5AppCenterService.class.getName());
            if (h5AppCenterService != null){
                // Only the highest stored version is inspected. With no version, or no stored info
                // for it, the view shows "appInfo is null". With no app-center service, the view
                // is left unchanged.
                String version = h5AppCenterService.getAppDBService().getHighestAppVersion(appId);
                if(!TextUtils.isEmpty(version)) {
                    AppInfo info = h5AppCenterService.getAppDBService().getAppInfo(appId, version);
                    if (info != null) {
                        resultView.setText(info.toString());
                    } else {
                        resultView.setText("appInfo is null");
                    }
                } else {
                    resultView.setText("appInfo is null");
                }
            }
        } else {
            resultView.setText("appId cannot be null");
        }
    }

    /**
     * 打开指定app或url的页面
     */
    private void startPage(String appId, String url, Bundle params) {
        H5Bundle bundle = new H5Bundle();
        // A caller's Bundle is filled in place, so any existing "appId" and "url" entries are
        // overwritten. A null url still sets the key.
        if (params == null) {
            params = new Bundle();
        }
        params.putString("appId", appId);
        params.putString("url", url);
        bundle.setParams(params);
        h5Service.startPage(null, bundle);
    }

    /**
     * 使用自定义请求配置更新单个离线包, 完成后打开该app
     */
    private void updateSingleApp(final String appId, final Bundle params) {
        // Each press registers a fresh H5BaseAppProviderImpl under the H5AppProvider name,
        // replacing the provider set before. Later lookups of that name through this provider
        // manager get this instance.
        H5AppProvider h5AppProvider = new H5BaseAppProviderImpl();
        h5Service.getProviderManager().setProvider(H5AppProvider.class.getName(), h5AppProvider);

        Map<String, String> map = new HashMap<String, String>();
        map.put(appId, null);
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("正在请求离线包信息");
        dialog.show();
        h5AppProvider.updateApp(H5UpdateAppParam.newBuilder()
                .setDownLoadAmr(true)
                .setAppMap(map)
                .setUpdateCallback(new H5UpdateAppCallback() {
                    @Override
                    public void onResult(final boolean result, boolean autoStart) {
                        H5Utils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Toast.makeText(NebulaOfflineDebugActivity.this, "请求结果：" + result, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // As with the full update, the app is opened whatever the result, and the
                        // caller's params (null when called from onClick) are passed on.
                        startPage(appId, null, params);
                    }
                })
                .build());
    }

    /**
     * 加载assets中的预置离线包及预置列表, 然后打开20000928
     */
    private void startPresetApp() {
        try {
            String fileName = "20000928";
            // The package is read as "<id>.amr" from the Nebula resources' assets. The preset-list
            // JSON comes from the app context's assets.
            InputStream inputStream = H5Utils.getNebulaResources().getAssets().open(fileName + ".amr");
            H5PreSetPkgInfo pkgInfo = new H5PreSetPkgInfo(fileName, "2.24.1706261636.36", inputStream, false);
            List<H5PreSetPkgInfo> list = new ArrayList<>();
            list.add(pkgInfo);
            H5AppCenterService service = (H5AppCenterService) H5Utils.findServiceByInterface(H5AppCenterService.class.getName());
            // If opening the JSON fails after this point, the package stays loaded but the list
            // does not; any exception is only logged.
            service.loadPresetApp(list);
            InputStream inputStreamJson = H5Utils.getContext().getAssets().open("nebulaPreset/preset.json");
            service.loadPresetAppList(inputStreamJson);
        } catch (Exception e) {
            H5Log.e("H5BaseActivity", ""+e);
        }
        // This call sits after the try block, so the page is opened even if loading the presets
        // failed.
        startPage("20000928", null, null);
    }

    /**
     * On every request it receives, setReq overwrites the bundle id, channel, environment, request
     * URL and client version, then returns the same object.
     */
    public class H5BaseAppProviderImpl extends H5BaseAppProvider{
        @Override
        public AppReq setReq(AppReq request){
            request.bundleid = "com.alipay.alipaywallet";
            request.channel = "offical";
            request.env = "production";
            request.httpReqUrl = "https://nebula.alipay.com/api/app";
            request.client = "10.1.10";
            return request;
        }
    }
}
