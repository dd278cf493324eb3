/*
 * Shared error handling for typed response handlers: subclasses implement only onSuccess, and
 * onError turns each known response code into a toast. Code 10006 also opens LoginActivity, and
 * any unknown code shows the server's message text as-is.
 */
package com.telbevel.makelove.net;

import android.content.Context;
import android.content.Intent;

import com.telbevel.makelove.LoginActivity;
import com.telbevel.makelove.util.ToastUtil;

public abstract class BaseErrorHandler<T, T2> implements ResponseHandler<T, T2> {

    private Context context;

    public BaseErrorHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onError(String responseCode, String message, T2 resultObject) {
        if ("00".equals(responseCode)) {
            ToastUtil.showToast("请求参数错误");
        } else if ("01".equals(responseCode)) {
            ToastUtil.showNoNetwork();
        } else if ("02".equals(responseCode)) {
            ToastUtil.showToast("服务异常，请稍后重试");
        } else if ("03".equals(responseCode)) {
            ToastUtil.showTimeout();
        } else if ("10000".equals(responseCode)) {
            ToastUtil.showToast("请求参数错误");
        } else if ("10006".equals(responseCode)) {
            ToastUtil.showToast("请重新启动应用");
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("cancel_to_visitor_login", true);
            context.startActivity(intent);
        } else if ("10013".equals(responseCode)) {
            ToastUtil.showToast("短信发送失败，请重新验证");
        }else if ("20002".equals(responseCode)) {
            ToastUtil.showToast("账号已被锁定，如有疑问请联系我们");
        } else if ("20012".equals(responseCode)) {
            ToastUtil.showToast("不能删除此条记录");
        } else {
            ToastUtil.showToast(message);
        }
    }
}
