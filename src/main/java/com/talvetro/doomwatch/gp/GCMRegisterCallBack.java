/*
 * Single-method callback reporting whether registration finished successfully, along with a key
 * string.
 */
package com.talvetro.doomwatch.gp;

public interface GCMRegisterCallBack {
    public void onRegisterFinished(boolean success, String appKey);
}
