/*
 * Drives a Tenpay one-click payment. requestTenPay sends a tenPay request, and its reply reaches
 * HandleNetModule, which checks the JSON status and posts a coded message to this object's
 * Handler. The Handler unpacks the reply's data object and calls pay for tenPay replies, or
 * operatePayBind for closeTenPay and queryTenPay replies. Both hand a callback to the Tenpay SDK.
 * Failures and SDK callbacks all end in OnResultListener.onResult, so a listener has to be set
 * before any request is sent.
 */
package com.dangdang.pay.ten;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dangdang.ddpaysdk.R;
import com.dangdang.pay.DDPayApp;
import com.dangdang.pay.request.TenpayRequest;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.OnCommandListener;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;
import com.dangdang.zframework.utils.URLUtil;
import com.tenpay.android.oneclickpay.open.IPayCallback;
import com.tenpay.android.oneclickpay.open.Tenpay;

import org.json.JSONException;
import org.json.JSONObject;

public class BookTenPayHandle {
    /**
     * Read without a null check in every path, so setOnResultListener must be called first.
     */
    protected OnResultListener resultListener;
    protected final Handler handler;
    /**
     * Message codes shared by the Handler and HandleNetModule: server error text, failed info
     * request, tenPay data, and close-bind and query-bind data.
     */
    private final int msgResultFailed = 0;
    private final int msgInfoFailed = 1;
    private final int msgInfoSuccess = 2;
    private final int msgClose=3;//关闭
    private final int msgQuery=4;//查钱
    protected Context context;

    
    /**
     * A single listener is shared by every request this object sends. It keeps a reference back to
     * this object to reach its handler and message codes.
     */
    private HandleNetModule netModule = new HandleNetModule(this);
    
    public interface OnResultListener{
        public void onResult(boolean isSuccess);
    }
    
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this must be
     * built on a thread that has one. All result handling then runs on that thread.
     */
    public BookTenPayHandle(Context context){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                JSONObject data = null;
                String timeStamp="";
                String bargainor_id="";
                String token_id="";
                String userId="";
                String sign="";
                switch (msg.what){
                // A server error message ends the flow with a false result.
                case msgResultFailed:
                    Object errorResult = msg.obj;
                    resultListener.onResult(false);

                    break;
                case msgInfoFailed:
                    LogM.print("get ten pay info fail");
                    context.getString(R.string.get_pay_info_failed);
                    resultListener.onResult(false);
                    break;
                // Reads timeStamp, token_id, bargainor_id and sign, then starts payment. optString
                // yields an empty string for a missing key, so pay still runs with empty values.
                case msgInfoSuccess:
                    LogM.print("get ten pay info success");
                    data = (JSONObject) msg.obj;
                    if (data != null) {
                        timeStamp = data.optString("timeStamp");
                        token_id = data.optString("token_id");
                        bargainor_id = data.optString("bargainor_id");
                        sign = data.optString("sign");
                        
                        pay(bargainor_id,token_id,timeStamp,sign );
                    } 
                    break;
               
                // Close and query share this path. The timestamp key is lower-case here, unlike in
                // tenPay data, and the user id comes from DDPayApp instead of the reply. msg.what
                // tells operatePayBind which SDK call to make.
                case msgClose:
                case msgQuery:
                    
                    data = (JSONObject) msg.obj;
                    if (data != null) {
                        timeStamp = data.optString("timestamp");
                        bargainor_id = data.optString("bargainor_id");
                        userId=DDPayApp.getInstance().getUserToken();
                        sign = data.optString("sign");
                        
                        operatePayBind(msg.what,bargainor_id,userId,timeStamp,sign );
                    } 
                    break;
                }
            }
        };
        this.context = context;
    }
    
    public final void setOnResultListener(OnResultListener listener){
        this.resultListener = listener;
    }
    
    /**
     * Posts a server error text under the msgResultFailed code, so the listener receives false.
     */
    protected final void postResult(String result){
        Message msg = handler.obtainMessage(msgResultFailed);
        msg.obj = result;
        handler.sendMessage(msg);
    }
    
    /**
     * Each call builds a new request that reports back through the shared netModule. The outcome
     * arrives later through the Handler, not as a return value.
     */
    public final void requestTenPay(String desc,String spBillNo,String totalFee,String attach){
        TenpayRequest request = new TenpayRequest(netModule);
        request.setTenpayParams(desc, spBillNo, totalFee,attach);
        DDPayApp.getInstance().sendRequest(request, "tenpay");
    }
    
    /**
     * Maps the action found in the reply URL to a message code. An action other than tenPay,
     * closeTenPay or queryTenPay posts nothing, so the listener is not called for it.
     */
    protected final void sendActionMessage(String action, JSONObject data){
        Message msg = null;
        if(action.equals("tenPay")){
            msg = handler.obtainMessage(msgInfoSuccess);
        }else  if(action.equals("closeTenPay")){
            msg = handler.obtainMessage(msgClose);
        }else  if(action.equals("queryTenPay")){
            msg = handler.obtainMessage(msgQuery);
        }
        
        if(msg != null){
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }

  
    /**
     * Calls the SDK's close-bind or bind-status query according to the code; any other code does
     * nothing. Every argument is trimmed, so none may be null.
     */
    public final void operatePayBind(int onTypeCode,String bargainor_id,String userId,
            String timestamp,String sign){
        
        switch (onTypeCode){
        case msgClose:
            IPayCallback closeCallBack = new IPayCallback(){
                
               public void onPayCallback(String resultCode, String resultMsg){
                    // Result code "0" is success; any other code is reported as failure.
                    if(resultCode.equals("0")) {
                        //success 
                        resultListener.onResult(true);
                    } else {
                        //fail
                        resultListener.onResult(false);
                    }
               }
           };
            Tenpay.closePayBind(context, bargainor_id.trim(), userId.trim(), timestamp.trim(), 
                    sign.trim(), closeCallBack);
            break;
                   
        case msgQuery:
            IPayCallback queryCallback = new IPayCallback(){
                
                // Same rule as for close: only "0" counts as success.
                public void onPayCallback(String resultCode, String resultMsg){
                        if(resultCode.equals("0")) {
                            //success 
                            resultListener.onResult(true);
                        } else {
                            //fail
                            resultListener.onResult(false);
                        }
                }
            };
            
             Tenpay.queryPayBindStatus(context, bargainor_id.trim(), userId.trim(), timestamp.trim(), 
                     sign.trim(), queryCallback);
             break;
        }
    }
    
    /**
     * Starts payment with the current user token. Unlike operatePayBind, the arguments are passed
     * without trimming.
     */
    public final void pay(String bargainor_id,String token_id,String timeStamp,String sign){
        
        IPayCallback callback = new IPayCallback(){
            
           // Only result code "0" reports success.
           public void onPayCallback(String resultCode, String resultMsg){
                if(resultCode.equals("0")) {
                    //success 
                    resultListener.onResult(true);
                } else {
                    //fail
                    resultListener.onResult(false);
                }
           }
       };
       Tenpay.pay(context, bargainor_id, DDPayApp.getInstance().getUserToken()
               , token_id, timeStamp, sign, callback);
    }
    
    /**
     * Turns network outcomes into Handler messages: a failed request posts msgInfoFailed, and a
     * successful reply is checked by its status code first.
     */
    public static class HandleNetModule implements OnCommandListener {
        final BookTenPayHandle handle;
        
        public HandleNetModule(BookTenPayHandle handle){
            this.handle = handle;
        }
        
        @Override
        public final void onFailed(NetResult result){
           handle.handler.sendEmptyMessage(handle.msgInfoFailed);
        }
        
        @Override
        public final void onSuccess(Object r, NetResult result){
            String response = (String) r;
            LogM.log("tenpay","success");
            try {
                String url = result.url;
                // The action comes from the request URL and decides which message is sent; for
                // example, ...action=closeTenPay&channelId=... leads to msgClose.
                String action = (String) URLUtil.parseParams(url).get("action");
                final JSONObject json = new JSONObject(response);
                JSONObject statusObj = json.getJSONObject("status");
                int code = statusObj.optInt("code");
                // A non-zero code, such as 1 with message "busy", goes to postResult. With an
                // empty message it counts as an info failure instead.
                if (code != 0) {
                    String errorMsg = json.getJSONObject("status").optString("message","");
                    if (errorMsg != null && !"".equals(errorMsg)) {
                        handle.postResult(errorMsg);
                    } else {
                        handle.handler.sendEmptyMessage(handle.msgInfoFailed);
                    }
                    return;
                }
                // getJSONObject throws when data or status is missing, and the catch turns that
                // into an info failure.
                JSONObject dataObj = json.getJSONObject("data");
                handle.sendActionMessage(action, dataObj);
            } catch (JSONException e) {
                // malformed responses are reported as failure
                handle.handler.sendEmptyMessage(handle.msgInfoFailed);
            }
    }
 }

}
