package com.alipay.euler.andfix.patch;
/* Stand-in for AndFix's PatchManager (not served): called members only. */
import android.content.Context;
import java.io.IOException;
/**
 * Every method is empty here, so no patch is ever loaded, unlike AndFix.
 */
public class PatchManager {
    public PatchManager(Context context) { }
    public void init(String appVersion) { }
    public void loadPatch() { }
    public void addPatch(String path) throws IOException { }
    public void removeAllPatch() { }
}
