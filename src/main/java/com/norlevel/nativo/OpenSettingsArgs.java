package com.norlevel.nativo;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class OpenSettingsArgs {
    /**
     * Defaults to "app" when the caller leaves kind out.
     */
    private String kind = "app";

    public final String getKind() {
        return this.kind;
    }

    public final void setKind(String value) {
        this.kind = value;
    }
}
