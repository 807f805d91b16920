/*
 * Stand-in for the Umeng app update check's answer (com.umeng.update.UpdateResponse), not served here.
 * There is no update server, so it never describes an update.
 */
package com.umeng.update;

public class UpdateResponse {
}
