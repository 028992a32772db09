/*
 * Downloads a native AndFix library and named patch files from the platform's assets/patches path
 * and applies them to the running app. getInstance keeps one instance, tied to the first non-null
 * activity; that activity's cache directory holds the patch files. initPatchManager fetches
 * libandfix.so into the files directory when it is missing or the server copy is newer. On the UI
 * thread it then loads the library, stores a new PatchManager in Constant.andfixPatchManager and
 * loads saved patches. It then starts a background thread that downloads and adds each named
 * patch.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.alipay.euler.andfix.patch.PatchManager;
import com.bravalio.platform.android.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AndFixPatchManager {
	private static  AndFixPatchManager instance = null;
	private String patchCachePath = "";
	private Activity mActivity = null;
	/**
	 * If getCacheDir throws, patchCachePath stays empty and every patch step later returns without
	 * doing anything.
	 */
	private AndFixPatchManager(Activity activity)  {
		try {
			patchCachePath = activity.getCacheDir().getAbsolutePath();
		} catch (Exception e) {
		}
		mActivity = activity;
	}
	
	/**
	 * Later calls return the first instance and ignore their argument. This returns null only
	 * while no instance exists and activity is null.
	 */
	public  static  AndFixPatchManager getInstance(Activity activity) {
		if (null == instance) {
			if (null == activity) {
				return null;
			}
			instance = new AndFixPatchManager(activity);
		}
		return instance;
	}
	
	public void initPatchManager(JSONObject package_info) {

		if (null == mActivity) {
			return;
		}

		JSONArray patchJSONArray = package_info.optJSONArray("patch_infos");
		if (null == patchJSONArray) {
			return;
		}
		
		final ArrayList<String> patchNames = new ArrayList<String>();
		for (int i = 0; i < patchJSONArray.length(); i++) {
			patchNames.add(patchJSONArray.optString(i));
		}
		// An empty list, or one holding only "0", returns before any download or library load. A
		// "0" among other names is handled later, in searchAndAddPatches.
		if (0 == patchNames.size() || (1 == patchNames.size()&& patchNames.get(0).equals("0"))) {
			return;
		}
		final File filesDir = Constant.activity.getFilesDir();
		XinydUtils.logE("files dir:"+filesDir.getAbsolutePath());
		if (null == filesDir || TextUtils.isEmpty(filesDir.getAbsolutePath())) {
			return;
		}
        final File soFile = new File(filesDir.getAbsolutePath() +"/" + "libandfix.so");
        XinydUtils.logE("so file is"+ (soFile == null?" ":" not ") + "null,"+ "is"+ ((soFile != null && soFile.exists())?" ":" not ") + "exist");
        if (null == soFile) {
        	return;
        }
        final String CPU_ABI = Build.CPU_ABI;
        int api = Build.VERSION.SDK_INT;

		XinydUtils.logE("CPU_ABI:" + CPU_ABI + ",android version:" + api);
        // Picks the server folder: "24" from API 24 on, otherwise "9". For example, API 28 on
        // arm64-v8a fetches assets/patches/24/arm64-v8a/libandfix.so.
        String version = "9";
        if (api >= Build.VERSION_CODES.N) {
                version = "24";
        }
        // A newly created file keeps lastTime 0, so any nonzero server time counts as newer.
        long lastTime = 0l;
        if (!soFile.exists()) {
                try {
                		soFile.createNewFile();
                } catch (Exception e) {
                }
        } else {
                lastTime = soFile.lastModified();
        }
        
        XinydUtils.logE("so file last modified time:" + lastTime);
        try {
                String soUrl = Constant.platformURL + "assets/patches/" 
                                + version + "/" + CPU_ABI + "/libandfix.so";
                XinydUtils.logE("so url:" + soUrl);

                URL url = new URL(soUrl);
                URLConnection conn = url.openConnection(); 
                conn.setUseCaches(false);
                long webLastTime = conn.getLastModified(); 
                long length = conn.getContentLength(); 
                XinydUtils.logE("web last modified time:" + webLastTime + ",length:" + length);
                // The server must report both a modification time and a nonzero length. A length
                // of -1 means the size is unknown and still passes.
                if ((soFile.length() == 0 || lastTime < webLastTime)
                                && webLastTime != 0 && length != 0) {
                        // Written beside the library, which it replaces only when whole: a download
                        // that breaks off leaves the library as it was.
                        File partFile = new File(soFile.getAbsolutePath() + ".part");
                        FileOutputStream fos = new FileOutputStream(partFile);
                        InputStream is = conn.getInputStream();
                        try {
                                byte[] buffer = new byte[1024];
                                int count = -1;
                                while ((count = is.read(buffer)) != -1) {
                                        fos.write(buffer, 0, count);
                                }
                        } finally {
                                fos.close();
                                is.close();
                        }
                        // With an unknown length, any read that finishes is accepted. Otherwise
                        // the sizes must match exactly; a mismatch leaves the .part file and the
                        // old library in place.
                        if (length < 0 || partFile.length() == length) {
                                partFile.renameTo(soFile);
                        }
                }
        } catch (Exception e) {
                e.printStackTrace();
        } 
        try {
			// The 1024-byte floor keeps the empty file from createNewFile from ever being loaded
			// when the download failed.
			if(!soFile.isDirectory() && soFile.length() >= 1024) {
			    // The library load and PatchManager setup run on the UI thread. Patch downloads
			    // move to a new thread so network work stays off the UI thread.
			    mActivity.runOnUiThread(new Runnable() {
			        @Override
			        public void run() {
			            System.load(soFile.getAbsolutePath());
			            
			            PatchManager patchManager = new PatchManager(mActivity.getApplication());
			            Constant.andfixPatchManager = patchManager;
			    		patchManager.init("1.170731.1");
			    		patchManager.loadPatch();
						
						new Thread() {
			            	public void run() {
			            		searchAndAddPatches(patchNames);
			            	}
			            }.start();
						
			        }
			    });
			}
           	
        } catch (Exception e) {
                e.printStackTrace();
        }
	}
	
	/**
	 * Names are handled in list order. A "0" removes every patch added so far, including ones
	 * added earlier in this same list. The method returns early unless initPatchManager has
	 * created the PatchManager.
	 */
	public void searchAndAddPatches(ArrayList<String> patchNames) {
		XinydUtils.logE("start searching patches");
		if (null == Constant.andfixPatchManager || TextUtils.isEmpty(patchCachePath)) {
			return;
		}
		
		if (null == patchNames || 0 == patchNames.size()) {
			return;
		}

		for (String patchName : patchNames) {
			if ("0".equals(patchName)) {
				XinydUtils.logE("remove all patch");
				Constant.andfixPatchManager.removeAllPatch();
			} else {
				XinydUtils.logE("deal patch:" + patchName);
				dealPatch(patchName);
			}
		}
	}
	
	/**
	 * The add runs even when the download fails, so an existing cached file with that name is
	 * still added.
	 */
	private void dealPatch(String patchName) {
		downloadPatch( patchName);
		addPatch(patchName);
	}

	/**
	 * Both paths are made canonical, which resolves ".." and symbolic links. The result must lie
	 * strictly inside the cache directory. For example, "p1.apatch" maps to cache/p1.apatch, while
	 * "../p1.apatch" or the empty name yield null.
	 */
	private File resolvePatchFile(String patchName) {
		if (TextUtils.isEmpty(patchCachePath) || TextUtils.isEmpty(patchName)) {
			return null;
		}
		try {
			File base = new File(patchCachePath).getCanonicalFile();
			File file = new File(base, patchName).getCanonicalFile();
			if (!file.getPath().startsWith(base.getPath() + File.separator)) {
				XinydUtils.logE("invalid patch name:" + patchName);
				return null;
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private void addPatch(final String patchName) {
		XinydUtils.logE("start add patch:" + patchName);
		if (null == Constant.andfixPatchManager) {
			return;
		}

		if (null == mActivity) {
			return;
		}

		final File patchFile = resolvePatchFile(patchName);
		if (null == patchFile) {
			return;
		}

		// The add is posted to the UI thread, and any exception it throws is caught and printed
		// there.
		mActivity.runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				try {
					Constant.andfixPatchManager.addPatch(patchFile.getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void downloadPatch(String patchName) {
		XinydUtils.logE("start download patch:" + patchName);
		if (TextUtils.isEmpty(patchCachePath) || TextUtils.isEmpty(patchName)) {
			return;
		}

		File file = resolvePatchFile(patchName);
		if (null == file) {
			return;
		}
		long lastTime = 0;

		if (!(file.exists())) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			lastTime = file.lastModified();
		}
		XinydUtils.logE("file last modified time:" + lastTime);
		
		try {
			URL url = new URL(Constant.platformURL + "assets/patches/" + patchName);
			URLConnection conn = url.openConnection();
			conn.setUseCaches(false);
			long webLastTime = conn.getLastModified();
			XinydUtils.logE("web last modified time:" + webLastTime);
			// Unlike the library, the file length is not checked first. A server reply with no
			// modification time gives 0, so nothing is downloaded.
			if (lastTime < webLastTime) {
				// As with the library: the patch is replaced only by a whole download.
				File partFile = new File(file.getPath() + ".part");
				FileOutputStream fos = new FileOutputStream(partFile);
				InputStream is = conn.getInputStream();
				try {
					byte[] buffer = new byte[1024];
					int count = -1;
					while ((count = is.read(buffer)) != -1) {
						fos.write(buffer, 0, count);
					}
				} finally {
					fos.close();
					is.close();
				}
				// Uses the same whole-download rule as the library: an unknown length, or an exact
				// size match, is required before renaming.
				if (conn.getContentLength() < 0 || partFile.length() == conn.getContentLength()) {
					partFile.renameTo(file);
				}
			} 
		} catch (Exception error) {
			error.printStackTrace();

		}
	}
}
