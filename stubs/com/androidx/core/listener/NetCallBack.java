// Stand-in for the ad/config SDK (com.androidx.core.listener.NetCallBack): told when the config request is done.
package com.androidx.core.listener;

public abstract class NetCallBack {
    public abstract void finish();
}
