// Stand-in for the IPD DSP ad SDK (com.ipd.dsp.internal.d1.d, the library's own obfuscated name): a report record with its data map and tracking URL lists.
package com.ipd.dsp.internal.d1;

import java.util.HashMap;
import java.util.Map;

public class d {
    /** Exposure tracking URLs. */
    public String[] o;
    /** Click tracking URLs. */
    public String[] p;

    /** A fresh, writable map of the report data (the stand-in's reports carry none). */
    public Map<String, Object> b() {
        return new HashMap<>();
    }
}
