/*
 * Handles pay results on the handler's thread: message 1 carries the raw Alipay result string,
 * which is checked and reported to the owner's listener as true or false; message 2 only shows a
 * toast with its object.
 */
package com.dangdang.pay.ali;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class BookAlixPayHandle$2 extends Handler {
    final BookAlixPayHandle handle;
    BookAlixPayHandle$2(BookAlixPayHandle handle) {
        this.handle = handle;
    }

    @Override
    public void handleMessage(Message getMsg) {
        String status;
        switch (getMsg.what) {
            case 1: {

                String result = (String) getMsg.obj;
                try {
                    // The memo is the text between "memo=" and ";result="; if ";result=" is
                    // absent, substring throws and the catch reports failure.
                    int indexMemo = result.indexOf("memo=");
                    int indexResult = result.indexOf(";result=");
                    String memo = result.substring("memo=".length() + indexMemo, indexResult);
                    ResultChecker resultChecker = new ResultChecker(result);

                    // Success needs ResultChecker's full check: a true success flag, a verified
                    // signature and status {9000}.
                    if (resultChecker.isPaySuccess()) {
                        this.handle.listener.onResult(true);
                    } else {
                        // Takes the text between the memo's first braces; a memo without braces
                        // throws and falls into the catch, which also reports failure.
                        status = memo.substring(memo.indexOf("{") + 1, memo.indexOf("}"));
                        if (!status.contains("java")) {
                            status.equals("");
                        }
                        this.handle.listener.onResult(false);
                        resultChecker.isPaySuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (result != null && !result.contains("java")) {
                        result.equals("");
                    }
                    this.handle.listener.onResult(false);
                }
            }
            break;
            case 2: {

                Toast.makeText(this.handle.activity, "检查结果为：" + getMsg.obj, Toast.LENGTH_SHORT).show();
            }
            break;
            default:
                break;
        }

    }
}
