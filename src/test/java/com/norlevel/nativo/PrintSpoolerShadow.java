// Stand-in for the print spooler, which Robolectric lacks: PrintManager.print records the job.
package com.norlevel.nativo;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PrintManager.class)
public class PrintSpoolerShadow {
    /** The names of the jobs handed over. */
    public static final List<String> JOBS = new CopyOnWriteArrayList<>();

    @Implementation
    protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
        Objects.requireNonNull(adapter, "adapter");
        JOBS.add(name);
        return null;
    }
}
