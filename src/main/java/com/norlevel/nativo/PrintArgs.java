/*
 * Holds the arguments of a print call, bound through Tauri's InvokeArg annotation: HTML is
 * required, the job name may stay null.
 */
package com.norlevel.nativo;

import app.tauri.annotation.InvokeArg;

import unnamed.uy;

@InvokeArg
public final class PrintArgs {
    public String html;
    private String jobName;

    public final String getHtml() {
        String html = this.html;
        if (html != null) {
            return html;
        }
        // Unset html is never returned as null; uy.t gets the field name, then the null throw
        // fails.
        uy.t("html");
        throw null;
    }

    public final String getJobName() {
        return this.jobName;
    }

    public final void setHtml(String html) {
        this.html = html;
    }

    public final void setJobName(String jobName) {
        this.jobName = jobName;
    }
}
