/*
 * Groups the callback interfaces the SDK reports through: init, login, pay, exit and raw HTTP
 * responses. ServerApi calls answer through IHttpListener, and the payment classes turn those
 * answers into IPayListener calls.
 */
package com.draverex.sdk;

import com.draverex.sdk.data.model.UserInfo;

import java.io.IOException;

public class NSSdkListener {
    public interface IBaseListener {
        void success(String val);
        void fail(String val);
    }

    public interface IInitListener {
        void initSuccess(String val);
        void initFail(String val);
    }

    public interface ILoginListener {
        void loginSuccess(UserInfo userInfo);
        void loginFail(UserInfo userInfo);
        void loginError();
    }

    public interface IPayListener {
        void paySuccess(String msg);
        void payFail(String msg);
        void payError(String msg);
        void payClose(String msg);
    }

    public interface IExitListener {
        void exitSuccess(String msg);
        void exitCancel();
    }

    public interface IHttpListener {
        void requestSuccess(String msg);
        void requestFail(IOException e);
    }

}
