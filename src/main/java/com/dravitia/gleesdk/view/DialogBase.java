/*
 * Base dialog that inflates the given layout into _view, adds it as content spanning the width,
 * and sets the window to full width and content height. Subclasses look up their widgets through
 * _view.
 */
package com.dravitia.gleesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dravitia.sdk.R;

import org.cocos2dx.lib.Utils;

public class DialogBase extends Dialog
{
    protected View _view;
    public DialogBase(Context context, int layoutId) {
        super(context, R.style.Glee_Dialog);
         LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         _view = inflater.inflate(layoutId , null);
         addContentView(_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes(); // 获取对话款当前的参值
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度铺满
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度随内容
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every dismiss also calls Utils.hideVirtualButton, including each cancel, because
        // Dialog.cancel ends in dismiss.
        Utils.hideVirtualButton();
    }
}
