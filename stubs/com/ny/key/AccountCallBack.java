// Stand-in for the key service SDK (com.ny.key.AccountCallBack): receives the keys; every callback is a no-op unless overridden.
package com.ny.key;

import androidx.annotation.Nullable;

public class AccountCallBack {
    public void zijieInfro(@Nullable String ak, @Nullable String sk) {
    }

    public void baiduInfro(@Nullable String ak, @Nullable String sk) {
    }

    public void jishuInfro(@Nullable String result) {
    }
}
