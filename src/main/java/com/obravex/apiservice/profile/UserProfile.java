/*
 * Declares a profile type that has no fields or behaviour of its own.
 */
package com.obravex.apiservice.profile;

public class UserProfile {

}
