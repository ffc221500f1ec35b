/*
 * Holds the arguments of a share call, bound through Tauri's InvokeArg annotation: base64 content
 * and file name are required, while MIME type and title may stay null.
 */
package com.norlevel.nativo;

import app.tauri.annotation.InvokeArg;

import unnamed.uy;

@InvokeArg
public final class ShareArgs {
    public String base64;
    public String fileName;
    private String mimeType;
    private String title;

    public final String getBase64() {
        String base64 = this.base64;
        if (base64 != null) {
            return base64;
        }
        // A missing base64 never comes back as null; uy.t gets the field name, and the null throw
        // then fails the call.
        uy.t("base64");
        throw null;
    }

    public final String getFileName() {
        String fileName = this.fileName;
        if (fileName != null) {
            return fileName;
        }
        // Same required-field check as getBase64, keyed by "fileName".
        uy.t("fileName");
        throw null;
    }

    /**
     * May return null; no default type is applied here.
     */
    public final String getMimeType() {
        return this.mimeType;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setBase64(String base64) {
        this.base64 = base64;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
