/*
 * Tells the native IL2CPP layer which directory to read global-metadata.dat from. When the path
 * from initMetaDataParams is set and the API level is 21 or higher, it copies a patched metadata
 * file over that path if the patch is newer, the target is missing, or no successful copy is
 * recorded. Modification times and the copy flag are kept in SharedPreferences through
 * GUpdateSoInterface.m_context. It does nothing unless GUpdateSoInterface reports the il2cpp
 * library both in the APK and in the so list. When no patched library is loaded, a directory that
 * does not exist is passed instead.
 */
package com.ralbelio.il2cpphotupdate;

import android.os.Build;
import android.util.Log;

import com.ralbelio.soupdate.GUpdateSoInterface;
import com.ralbelio.soupdate.SharedPreferenceUtils;

import java.io.File;

public class GIL2CppHotUpdateInterface {

    //IL2CPP metadata路径
    private static String strMetaDataFilePath = null;

    public static void SetGlobalMetaDataPatchDirEx(String patchdir){
        if(GUpdateSoInterface.isIl2cppsoExistInApk && GUpdateSoInterface.isIl2cppsoExistInSoList){
            if(Integer.parseInt(Build.VERSION.SDK) >= 21 && strMetaDataFilePath != null) {

                    File tofile = new File(strMetaDataFilePath);//将真实数据目录的元数据文件指向一个新的目录
                    String metaDataUpdatePath = patchdir + "/" + "global-metadata.dat";
                    //该路径主要目的是为了每次能够读取到update/%version%/.../global-metadata.dat的路径，主要用来复制metadata到data//files//il2cpp//Metadata//global-metadata.dat
                    File fromfile = new File(metaDataUpdatePath);
                    //第一次运行逻辑和之后每次的逻辑都是再保存一下文件最新的系统修改时间
                    Long currentLastModifyTime = 0L;
                    // The stored time is keyed by the patch file's path string, and 0 means no
                    // time has been recorded for it yet.
                    long lastModifyTime = SharedPreferenceUtils.getLong(GUpdateSoInterface.m_context, fromfile.toString(), currentLastModifyTime);
                    // On the first run the file's current time is saved, but lastModifyTime stays
                    // 0. For a file with time 1000, the check below sees 1000 > 0 and copies; a
                    // later call reads back 1000 and skips if nothing else triggers a copy.
                    if (0L == lastModifyTime) {
                        SharedPreferenceUtils.putLong(GUpdateSoInterface.m_context, fromfile.toString(), fromfile.lastModified());
                    }

                    //读取本地文件复制记录，保证本地版本控制返回false的时候，再次采取复制文件的方式
                    boolean  metaDataPatchFileResult = SharedPreferenceUtils.getBoolean(GUpdateSoInterface.m_context, "copymetafileresult", false);
                    // A copy happens if any one condition holds: the patch is newer than the
                    // recorded time, the target file is missing, or the copy flag is false or
                    // absent.
                    if (fromfile.lastModified() > lastModifyTime || !tofile.exists() || !metaDataPatchFileResult) {
                        Log.d("TESTTIME", fromfile + "have been modified");

                            // The new time is recorded and the success flag is cleared before
                            // copying, so unless the flag is set again afterwards, the next call
                            // copies again.
                            SharedPreferenceUtils.remove(GUpdateSoInterface.m_context, fromfile.toString());
                            SharedPreferenceUtils.putLong(GUpdateSoInterface.m_context, fromfile.toString(), fromfile.lastModified());
                            SharedPreferenceUtils.remove(GUpdateSoInterface.m_context, "copymetafileresult");

                            GUpdateSoInterface.copyMetafile(fromfile,tofile);
                    }

                    Log.d("SoUpdateLog","fromPath："+fromfile+"/// toPath"+tofile);

                    // The native side receives the target's parent directory, not the patch
                    // directory, because the file was copied there.
                    if(GUpdateSoInterface.isLoadedPatchDirIl2cppso()) {
                        Log.d("SoUpdateLog","strMetaDataFilePath："+strMetaDataFilePath);
                        // Native code gets the file's directory; the stored file path stays for a
                        // later call.
                        SetGlobalMetaDataPatchDir(tofile.getParent());
                        Log.d("SoUpdateLog","strMetaDataFilePath："+tofile.getParent());
                    }else {
                        // A directory that does not exist is passed, so no patched metadata is
                        // pointed to.
                        SetGlobalMetaDataPatchDir("/sdcard/gso_update_not_exist_dir");
                    }
            }else if (GUpdateSoInterface.isLoadedPatchDirIl2cppso()){
                // Below API 21, or before initMetaDataParams has run, no copy is made and the
                // patch directory is handed over as is.
                SetGlobalMetaDataPatchDir(patchdir);
            }else {
                SetGlobalMetaDataPatchDir("/sdcard/gso_update_not_exist_dir");
            }
        }
    }

    //SDK内部初始化需要使用的一些原数据参数
    public static void initMetaDataParams(String strMetaDataFilePath){
        // This must be called before SetGlobalMetaDataPatchDirEx, or that method skips copying the
        // metadata.
        GIL2CppHotUpdateInterface.strMetaDataFilePath = strMetaDataFilePath;
    }

    public static String GetGlobalMetaDataPatchDirEx(){
        // Returns whatever directory the native side currently holds.
        return GetGlobalMetaDataPatchDir();
    }

    //For JNI C++
    private static native void  SetGlobalMetaDataPatchDir(String patchdir);
    private static native String GetGlobalMetaDataPatchDir();
}
