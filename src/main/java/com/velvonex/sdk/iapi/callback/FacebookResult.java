/*
 * Carries no data; the share outcome is carried by the result code alone.
 */
package com.velvonex.sdk.iapi.callback;

public class FacebookResult {
}
