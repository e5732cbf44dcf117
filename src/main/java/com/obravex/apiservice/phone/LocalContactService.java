/*
 * Contract for reading, searching and adding device address-book contacts. Each query comes both
 * as an RxJava Observable and as a variant that returns the list directly. Every method carries
 * @RequiresPermission, so lint flags callers that lack contact permissions; adding a contact also
 * needs write access.
 */
package com.obravex.apiservice.phone;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;

import io.reactivex.Observable;

import java.util.List;

public interface LocalContactService {
    /**
     * 查询本地通讯录联系人
     *
     * @param needRemoteCache 是否需要获取远程联系人
     */
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    Observable<List<SingleLocalContact>> getAllLocalContacts(Context context, boolean needRemoteCache);
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    Observable<List<SingleLocalContact>> searchLocalContacts(Context context, String text, boolean needRemoteCache);
    /**
     * Returns the list directly rather than through an Observable. It declares a checked
     * Exception, so callers must catch or rethrow it, unlike syncSearchLocalContacts.
     */
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    List<SingleLocalContact> syncGetAllLocalContacts(Context context, boolean needRemoteCache) throws Exception;
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    List<SingleLocalContact> syncSearchLocalContacts(Context context, String text, boolean needRemoteCache);

    /**
     * 判断该电话号码在本地通讯录是否存在
     */
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    boolean isContactExist(@NonNull Context context, String phoneNum);

    /**
     * 添加电话号码到通讯录
     *
     * @param name 对应电话号码标识的名字
     */
    @RequiresPermission(
            allOf = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
    void addLocalContact(String name, String... phoneNums);
}
