package com.dangdang.pay.ali;

public  interface BookAlixPayHandle$OnAlixResultListener {
    public abstract void onResult(boolean result);
}
