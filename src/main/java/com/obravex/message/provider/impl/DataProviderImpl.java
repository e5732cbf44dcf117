/*
 * Copies the fields of a live-detail entity into the shared MessageStorageHelper singleton and
 * builds the message configuration from them. Every read and write here goes through that
 * singleton, so the values set by initData are the ones getStorageHelper and getConfig later
 * expose. initData fills storage first and then the config, and a null entity changes nothing.
 */
package com.obravex.message.provider.impl;

import android.text.TextUtils;

import com.obravex.common.log.Logger;
import com.obravex.message.constants.MessageConfig;
import com.obravex.message.entity.LiveDetailBaseEntity;
import com.obravex.message.helper.MessageStorageHelper;
import com.obravex.message.provider.MessageDataProvider;

import org.jetbrains.annotations.Nullable;

/**
 * 数据提供默认实现
 */

public class DataProviderImpl implements MessageDataProvider {
    /**
     * 填充数据
     *
     * @param liveDetailBase 直播详情
     */
    @Override
    public void initData(@Nullable LiveDetailBaseEntity liveDetailBase) {
        if (liveDetailBase == null) {
            return;
        }
        fillStorage(liveDetailBase);
        applyConfig(liveDetailBase);
    }

    @Override
    public void resetData() {
        // Only the sequence id and counter are zeroed; the ids, keys, user fields and config
        // written by initData stay in place.
        MessageStorageHelper.getInstance().seqId = 0L;
        MessageStorageHelper.getInstance().count = 0;
    }

    /**
     * 获取存储实例
     *
     * @return 存储
     */
    @Nullable
    @Override
    public MessageStorageHelper getStorageHelper() {
        return MessageStorageHelper.getInstance();
    }

    /**
     * 填充存储
     *
     * @param liveDetailBase 直播详情
     */
    private void fillStorage(LiveDetailBaseEntity liveDetailBase) {
        if (liveDetailBase == null) {
            return;
        }
        // A null or empty liveId falls back to fallbackId, e.g. liveId "" with fallbackId "9"
        // stores "9"; applyConfig repeats the same choice, so storage and config agree.
        MessageStorageHelper.getInstance().liveId=TextUtils.isEmpty(liveDetailBase.liveId)?liveDetailBase.fallbackId:liveDetailBase.liveId;
        MessageStorageHelper.getInstance().bizKey = liveDetailBase.bizKey;
        MessageStorageHelper.getInstance().bizToken = liveDetailBase.bizToken;
        MessageStorageHelper.getInstance().userId = liveDetailBase.account;
        MessageStorageHelper.getInstance().userName = liveDetailBase.nickName;
        // The timeout is not taken from the entity; every fill resets it to 60.
        MessageStorageHelper.getInstance().timeout = 60L;
    }

    private void applyConfig(LiveDetailBaseEntity liveDetailBase) {
        // Without a channel no config is built, and any config from an earlier call stays in the
        // singleton.
        if (liveDetailBase == null || TextUtils.isEmpty(liveDetailBase.channel)) {
            return;
        }
        final String id = TextUtils.isEmpty(liveDetailBase.liveId)?liveDetailBase.fallbackId:liveDetailBase.liveId;
        // The fixed value 21 passed here is the same value written to the bizCode log line below.
        MessageStorageHelper.getInstance().config = MessageConfig.create(
                id,
                liveDetailBase.channel, 21, liveDetailBase.bizKey);
        Logger.debugFormat("LiveMessage", "initCase", "live.bizCode %s", new Object[]{21});
    }

    @Override
    public MessageConfig getConfig() {
        return MessageStorageHelper.getInstance().config;
    }
}
