/*
 * Single no-argument hook the tip dialogs run when their confirm button is tapped.
 */
package com.pridanix.dialog;

/**
 * 回调接口
 */
public interface Callback {
    void onClick();
}
