package com.obravex.apiservice.update;

/**
 * 升级参数提供者，用于CheckUpdateService配置
 *
 * @hide
 */
public abstract class UpdateConfigProvider {
}
