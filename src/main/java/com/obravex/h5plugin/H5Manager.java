/*
 * Holds one lazily created H5Manager and, through registerPlugins, supplies the list of native
 * plugin instances this app registers with the container.
 */
package com.obravex.h5plugin;

import com.alibaba.aliwork.h5container.base.H5ManagerAbstract;
import com.alipay.mobile.h5container.api.H5Plugin;
import com.obravex.h5plugin.plugin.ActionSheetPlugin;
import com.obravex.h5plugin.plugin.AlertDialogPlugin;
import com.obravex.h5plugin.plugin.ObravexH5TracePlugin;
import com.obravex.h5plugin.plugin.CloseWebviewPlugin;
import com.obravex.h5plugin.plugin.ConfirmDialogPlugin;
import com.obravex.h5plugin.plugin.DatePickerPlugin;
import com.obravex.h5plugin.plugin.DevicePlugin;
import com.obravex.h5plugin.plugin.H5DownloadPlugin;
import com.obravex.h5plugin.plugin.ImageViewerPlugin;
import com.obravex.h5plugin.plugin.LoadingDialogPlugin;
import com.obravex.h5plugin.plugin.PopupMenuPlugin;
import com.obravex.h5plugin.plugin.PullToRefreshPlugin;
import com.obravex.h5plugin.plugin.ShowInputViewPlugin;
import com.obravex.h5plugin.plugin.SingleSelectPlugin;
import com.obravex.h5plugin.plugin.ToastPlugin;
import com.obravex.h5plugin.plugin.WifiPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * H5客户端管理器
 */
public class H5Manager extends H5ManagerAbstract {

    /**
     * The holder class is loaded only when getInstance first touches it. JVM class initialization
     * makes that one-time creation thread-safe without explicit locking.
     */
    private static class SingletonHolder {
        private final static H5Manager instance = new H5Manager();
    }

    public static H5Manager getInstance() {
        return H5Manager.SingletonHolder.instance;
    }

    /**
     * Private, so getInstance is the only way to obtain a manager.
     */
    private H5Manager() {
        super();
    }

    @Override
    public List<H5Plugin> registerPlugins() {
        // Every call builds a new list holding 16 newly created plugin instances, so two calls
        // never share plugin objects. Entries keep the order in which they are added.
        List<H5Plugin> list = new ArrayList<>();
        list.add(new PopupMenuPlugin()); // 弹出菜单
        list.add(new PullToRefreshPlugin()); // 下拉刷新
        list.add(new ToastPlugin()); // 吐司
        list.add(new AlertDialogPlugin()); // alert
        list.add(new ConfirmDialogPlugin()); // confirm
        list.add(new DatePickerPlugin()); // 日期选择
        list.add(new SingleSelectPlugin()); // 列表选择
        list.add(new ActionSheetPlugin());
        list.add(new LoadingDialogPlugin());
        list.add(new ImageViewerPlugin());
        list.add(new WifiPlugin());
        list.add(new DevicePlugin());
        list.add(new H5DownloadPlugin()); // 下载文件
        list.add(new CloseWebviewPlugin());
        list.add(new ShowInputViewPlugin());
        list.add(new ObravexH5TracePlugin());
        return list;
    }
}
