package com.norlevel.nativo;

import app.tauri.annotation.InvokeArg;

import unnamed.uy;

@InvokeArg
public final class DataArgs {
    public String data;

    /**
     * Never returns null; a missing value ends in an exception instead.
     */
    public final String getData() {
        String data = this.data;
        if (data != null) {
            return data;
        }
        uy.t("data");
        throw null;
    }

    public final void setData(String value) {
        this.data = value;
    }
}
