/*
 * Single-method hook that receives a string produced by an earlier step.
 */
package com.tordelia.pupolar.app.im.message;

/**
 * 存放一些特殊消息处理后的输出，供其他组件继续处理
 *
 */

public interface InputCallback {

    void onInput(String content);

}
