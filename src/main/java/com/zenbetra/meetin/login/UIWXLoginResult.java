/*
 * Event object carrying a WeChat login outcome, SUCCESS (0) or FAILED (1), fixed when constructed
 * and read through getStatus.
 */
package com.zenbetra.meetin.login;

/**
 * @ClassName UIWXLoginResult
 * @Description 微信登录结果返回
 */
public class UIWXLoginResult {
    // 成功了
    public static final int SUCCESS = 0;
    // 失败了
    public static final int FAILED = 1;
    
    private int status = SUCCESS;
    public UIWXLoginResult(int status) {
        this.status = status;
    }
    
    public int getStatus() {
        return status;
    }
    
}
