/*
 * Empty notification class with no fields or methods.
 */
package com.alibaba.cloudmeeting.appbase.notification;

public class ThanosNotification {
}
