/*
 * Loads the app's native libraries, and uses patched copies from a patch folder or zip in place of
 * the bundled ones when the patch version is newer. The path patch is resolved first, and a zip is
 * extracted next to itself only when its MD5 differs from the stored record. The library names are
 * then kept only if they also exist in the native library dir or the external SoZip dir. Next
 * strAPKVer is compared with strPatchVer, and these must be set beforehand through
 * setAPKVersionBuf and setPatchVerPath. Finally dealSoNewInPatch loads each library from the patch
 * (copying it into a private "libs" dir on newer systems), or loadSystemLibrary loads the bundled
 * ones. All state is static and shared: m_context must be set before the existence checks, MD5
 * record and copy helpers run, and copy results are kept in SharedPreferenceUtils.
 */
package com.ralbelio.soupdate;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ralbelio.il2cpphotupdate.DexHelper;
import com.ralbelio.il2cpphotupdate.GIL2CppHotUpdateInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GUpdateSoInterface {

    /**
     * Looks for the named file directly in the app's nativeLibraryDir. Any Throwable, including a
     * null m_context, is reported as "exists", so a failed check keeps the library in the load
     * list.
     */
    public static boolean checkSoExist(String strSoName){
        Log.d("SoUpdateLog","into checkSoExist");
        try{
            File fileCheckSo = new File(m_context.getApplicationInfo().nativeLibraryDir, strSoName);
            if(fileCheckSo.exists()){
                return true;
            }
        }catch (Throwable e){
            e.printStackTrace();
            return true;
        }

        return false;

    }

    /**
     * Looks for the named file in the external files dir under "SoData/SoZip/arm64-v8a"; this ABI
     * folder is fixed whatever the device ABI is. As in checkSoExist, any Throwable yields true.
     */
    public static boolean checkSoExistByRAR(String strSoName){
        Log.d("SoUpdateLog","into checkSoExistByRAR");
        try{
            File fileCheckSoFromRARExist = new File(m_context.getExternalFilesDir("SoData/SoZip/arm64-v8a"), strSoName);
            if(fileCheckSoFromRARExist.exists()){
                return true;
            }
        }catch (Throwable e){
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Reads the class loader's superclass field "pathList" by reflection, then the DexPathList
     * field "nativeLibraryDirectories", and returns true if any of those directories holds
     * strSoName. Any reflection or cast failure is printed and gives false.
     */
    private static boolean checkSoByDynamic(String strSoName){
        Log.d("SoUpdateLog","into checkSoByDynamic");
        try {
            ClassLoader cl = GUpdateSoInterface.class.getClassLoader();

            Field pathListField = cl.getClass().getSuperclass().getDeclaredField("pathList");
            pathListField.setAccessible(true);
            Object pathList = pathListField.get(cl);

            Field nativeLibraryDirectories = Class.forName("dalvik.system.DexPathList").getDeclaredField("nativeLibraryDirectories");
            nativeLibraryDirectories.setAccessible(true);
            List<File> nativeDirList = (List<File>) nativeLibraryDirectories.get(pathList);
            for (File dir : nativeDirList) {
                File soFile = new File(dir.getAbsolutePath() + "/" + strSoName);
                if (soFile.exists()) {
                    return true;
                }
            }
        }
        catch (Throwable e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only written to the log at the start of loadPatchDirSo.
     */
    public static String SDK_VERSION = "3.4.8";
    /**
     * Set by UnzipPatchLibsDir: the given path itself, or the same path without ".zip" once the
     * zip has been handled. It stays as the zip path if the MD5 cannot be computed.
     */
    private static String m_strPatchFileDir;
    /**
     * Set on each three-argument loadPatchDirSo call: true if libil2cpp.so is found in
     * nativeLibraryDir or the SoZip dir, or if either check threw.
     */
    public static boolean isIl2cppsoExistInApk = false;
    /**
     * Set to true when the name list holds exactly "libil2cpp.so" (case-sensitive); nothing here
     * resets it to false.
     */
    public static boolean isIl2cppsoExistInSoList = false;

    /**
     * Set by dealSoNewInPatch to global-metadata.dat inside the private "libs" dir, and passed to
     * initMetaDataParams whenever the patch path for libil2cpp.so is taken.
     */
    public static String m_strMetaDataPath;

    /**
     * Becomes true as soon as dealSoNewInPatch takes a patch branch for libil2cpp.so, which is
     * before the load is attempted. It is never reset.
     */
    static boolean sm_bIsLoadedPatchDirIl2cppso = false;

    /**
     * Assigned by both loadPatchDirSo overloads; checkSoExist, checkSoExistByRAR, the MD5 record
     * helpers and the copy helpers all read it.
     */
    public static Context m_context;

    // 判断目标文件是否位于解压目录之内
    private static boolean isInsideDir(File targetFile, String destDirPath) throws IOException {
        // Both sides are made canonical, so ".." parts and links are resolved. For destDirPath
        // "/a/p", the entry "../x.so" becomes "/a/x.so" and fails the test. The appended separator
        // stops a sibling such as "/a/p2/x.so" from matching the prefix "/a/p".
        String destCanonicalPath = new File(destDirPath).getCanonicalPath();
        String targetCanonicalPath = targetFile.getCanonicalPath();
        return targetCanonicalPath.equals(destCanonicalPath)
                || targetCanonicalPath.startsWith(destCanonicalPath + File.separator);
    }

    /**
     * Extracts every entry of the zip at filePath under destDirPath. It throws if the source file
     * is missing. Entries that resolve outside destDirPath are skipped without notice, and
     * existing files are overwritten because FileOutputStream truncates them.
     */
    public static void zipUncompress(String filePath, String destDirPath) throws Exception {
        Log.d("SoUpdateLog", "destDirPath :"+destDirPath);
        File srcFile = new File(filePath);
        if (!srcFile.exists()) {
            throw new Exception(srcFile.getPath() + "所指文件不存在");
        }
        ZipFile zipFile = new ZipFile(srcFile);
        Enumeration<?> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            if (entry.isDirectory()) {
                // Directory entry names end with "/", so this builds the folder path; it is
                // created only if it resolves inside destDirPath.
                String dirPath = destDirPath + "/" + entry.getName();
                File dirFile = new File(dirPath);
                if (isInsideDir(dirFile, destDirPath)) {
                    dirFile.mkdirs();
                }
            } else {
                File targetFile = new File(destDirPath + "/" + entry.getName());
                if (!isInsideDir(targetFile, destDirPath)) {
                    continue;
                }
                // 保证这个文件的父文件夹必须要存在
                if (!targetFile.getParentFile().exists()) {
                    targetFile.getParentFile().mkdirs();
                }
                targetFile.createNewFile();
                // 将压缩文件内容写入到这个文件中
                InputStream is = zipFile.getInputStream(entry);
                FileOutputStream fos = new FileOutputStream(targetFile);
                int len;
                byte[] buf = new byte[1024];
                // Copies in 1 KB chunks until read returns -1, writing only the len bytes actually
                // read.
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                // 关流顺序，先打开的后关闭
                fos.close();
                is.close();
            }
        }
    }

    /**
     * Returns the MD5 text last stored by refreshLocalRecordMD5File in GSoUpdateMD5Record.txt at
     * the external files root, read in full as UTF-8. It gives "" when the file is missing or
     * reading fails, so the next zip check sees a change and extracts again.
     */
    private static String getLocalFileMD5Record(){
        String localMD5 = "";
        String fileName = "GSoUpdateMD5Record.txt";
        try{

            String sdPath = m_context.getExternalFilesDir("").getAbsolutePath() + "/" + fileName;
            File file = new File(sdPath);

            if (file.exists()) {
                FileReader fr = new FileReader(file);
                Reader reader = new InputStreamReader(new FileInputStream(file),"utf-8");
                int ch = 0;
                StringBuffer sb = new StringBuffer();
                while ((ch = reader.read()) != -1) {
                    sb.append((char) ch);
                }
                fr.close();
                reader.close();
                localMD5 = sb.toString();
                Log.i("mobile info", "jsonStr: " + localMD5  + "\\n");
            }
            else{
                return "";
            }
        }catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return localMD5;
    }

    /**
     * Overwrites the record file with the given hash; FileWriter is opened without append. If
     * writing fails, the old record stays, and the next call re-extracts the zip.
     */
    private static void refreshLocalRecordMD5File(String strFileMD5){
        String filename = "GSoUpdateMD5Record.txt";
        try{
            File file = new File(m_context.getExternalFilesDir("").getAbsolutePath() + "/" + filename);

            if(!file.exists())
                file.createNewFile();
            FileWriter fWritter = new FileWriter(file);
            BufferedWriter bufferWritter = new BufferedWriter(fWritter);
            String file_content = strFileMD5;
            bufferWritter.write(file_content);
            bufferWritter.flush();
            bufferWritter.close();
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the name list from the patch itself. Every .so and .so.new file under the resolved
     * patch dir, in any ABI subfolder, adds its bare name once. If the resolved path is not a
     * directory, nothing is loaded at all.
     */
    public static void loadPatchDirSo(Context context, String patchLibsDirPath) {
        m_context = context;
        // Must run before the folder walk, so that m_strPatchFileDir points at the extracted
        // folder and not at the zip.
        UnzipPatchLibsDir(patchLibsDirPath);
        File patchLibsDirFile =new File(m_strPatchFileDir);
        if (patchLibsDirFile.isDirectory())
        {
            List<String> lstSo = new ArrayList<>();
            List<String> lstSoName = new ArrayList<>();

            getAllSoFiles(m_strPatchFileDir, lstSo);
            for (int cnt = 0; cnt < lstSo.size(); ++cnt)
            {
                String soFullName = lstSo.get(cnt);
                // getAllSoFiles returns absolute paths, so only the part after the last "/" is
                // kept.
                String currentSoName = soFullName.substring(soFullName.lastIndexOf("/") + 1);
                // For example, "arm64-v8a/libfoo.so.new" and "armeabi-v7a/libfoo.so" both reduce
                // to "libfoo.so", and the contains check keeps only one entry.
                if(currentSoName.endsWith(".new"))
                    currentSoName = currentSoName.substring(0, currentSoName.lastIndexOf(".new"));
                if (!lstSoName.contains(currentSoName))
                {
                    lstSoName.add(currentSoName);
                }
            }

            // The overload calls UnzipPatchLibsDir again. Because the MD5 record was refreshed
            // after the first extraction, this second call normally only strips ".zip" and does
            // not extract again.
            loadPatchDirSo(context,patchLibsDirPath,lstSoName);

        }
    }

    /**
     * Loads the given libraries. Names not present in nativeLibraryDir or the SoZip dir are
     * dropped here and never loaded by this method. The rest are loaded from the patch only when
     * the patch version is strictly newer than the APK version; otherwise the bundled copies are
     * used.
     */
    public static void loadPatchDirSo(Context context, String patchLibsDirPath, List<String> lstSoName) {
        Log.i("SoUpdateLog", "so update SDK version is :"+ SDK_VERSION );
        Log.i("SoUpdateLog", "patchLibsDir is :"+patchLibsDirPath );
        Log.i("SoUpdateLog", "lstSoName is :"+lstSoName );
        m_context = context;
        UnzipPatchLibsDir(patchLibsDirPath);

        List<String>lstSoEffectiveName = new ArrayList<>();
        Log.d("SoUpdateLog", "isIl2cppsoExistInApk :"+checkSoExist("libil2cpp.so"));
        isIl2cppsoExistInApk = checkSoExist("libil2cpp.so") || checkSoExistByRAR("libil2cpp.so");

        // Each name is checked in both locations; a name found in either one is kept in
        // lstSoEffectiveName.
        for(int j = 0; j < lstSoName.size(); j++){
            Log.d("SoUpdateLog", "lstSoName is :"+lstSoName.get(j));
            // This exact, case-sensitive match differs from dealSoNewInPatch, which tests the
            // il2cpp name with equalsIgnoreCase.
            if(lstSoName.get(j).compareTo("libil2cpp.so") == 0){
                isIl2cppsoExistInSoList = true;
            }
            Log.d("SoUpdateLog", "checkSoExist :"+checkSoExist(lstSoName.get(j))+", checkSoExistByRAR :"+checkSoExistByRAR(lstSoName.get(j)));
            if(checkSoExist(lstSoName.get(j)) || checkSoExistByRAR(lstSoName.get(j))){
                lstSoEffectiveName.add(lstSoName.get(j));
            }
        }

        Log.d("SoUpdateLog", "lstSoEffectiveName is :"+lstSoEffectiveName);
        Log.d("SoUpdateLog", "isIl2cppsoExistInSoList :"+isIl2cppsoExistInSoList);

        Log.d("SoUpdateLog", "into loadPatchDirSo");

        Log.d("SoUpdateLog", "strAPKVer is : "+strAPKVer);
        Log.d("SoUpdateLog", "strPatchVer is :"+strPatchVer);
        // compareVersion returns false when either version is null, so if the setters were never
        // called the bundled libraries are loaded.
        if(compareVersion(strAPKVer, strPatchVer)){
            Log.d("SoUpdateLog", "patch version is higher than apk version");
            String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
            // Takes the last folder of nativeLibraryDir, e.g. "x86" from ".../lib/x86". Any other
            // value falls back to Build.CPU_ABI, such as "arm64-v8a".
            String nativeLibDir = nativeLibraryDir.substring(nativeLibraryDir.lastIndexOf("/") + 1);
            if(nativeLibDir.equals("x86")){
                Log.d("SoUpdateLog", "nativeLibDir is :"+nativeLibDir);
                osArch = "x86";
            }
            else {
                osArch = Build.CPU_ABI;
                Log.d("SoUpdateLog", "nativeLibDir is not x86");
            }

            String patchLibsArchDir = m_strPatchFileDir + "/" + osArch;
            Log.d("SoUpdateLog", "current osArch is :"+osArch);
            String patchLibsArmv7Dir = m_strPatchFileDir + "/armeabi-v7a";
            String patchLibsArmDir = m_strPatchFileDir + "/armeabi";
            File patchLibsArchDirFile = new File(patchLibsArchDir);
            File patchLibsArmv7DirFile = new File(patchLibsArmv7Dir);
            File patchLibsArmDirFile = new File(patchLibsArmDir);
            // Patch folders are tried in this order: the device ABI, then armeabi-v7a, then
            // armeabi. The first one that exists is the only one used.
            if (patchLibsArchDirFile.exists()) {
                dealSoNewInPatch(context, patchLibsArchDir,lstSoEffectiveName, osArch);
            }
            else if (patchLibsArmv7DirFile.exists()) {
                dealSoNewInPatch(context, patchLibsArmv7Dir,lstSoEffectiveName, osArch);
            }
            else if (patchLibsArmDirFile.exists()) {
                dealSoNewInPatch(context, patchLibsArmDir,lstSoEffectiveName, osArch);
            }
            else {
                // The patch has none of these ABI folders, so the bundled libraries are loaded
                // instead.
                loadSystemLibrary(lstSoEffectiveName);
            }
        }else {
            Log.d("strAPKVer", "strAPKVer :"+strAPKVer);
            Log.d("strPatchVer", "strPatchVer :"+strPatchVer);
            loadSystemLibrary(lstSoEffectiveName);
        }
    }

    /**
     * Recursively appends the absolute path of every file ending in ".so" or ".so.new" under
     * filePath. A missing folder, or one whose listFiles returns null, adds nothing. The order
     * follows listFiles.
     */
    private static void getAllSoFiles(String filePath, List<String> lstSo)
    {
        File dataBaseDirFile =new File(filePath);
        if (!dataBaseDirFile.exists())
        {
            return;
        }

        //取得所有文件和文件夹
        File[] files = dataBaseDirFile.listFiles();
        if (null == files)
        {
            return;
        }

        for (File file : files)
        {
            if (file.isFile()
                    && (file.getName().endsWith(".so") || file.getName().endsWith(".so.new")))
            {
                lstSo.add(file.getAbsolutePath());
            }
            else if (file.isDirectory())
            {
                getAllSoFiles(file.getAbsolutePath(), lstSo);
            }
        }
    }

    /**
     * Resolves m_strPatchFileDir from the given path. A non-zip path is used as a folder without
     * change. A zip is extracted into a sibling folder only when its MD5 differs from the stored
     * record. An empty path returns at once and leaves m_strPatchFileDir unchanged.
     */
    private static void UnzipPatchLibsDir(String strpatchFilePath)
    {
        if(TextUtils.isEmpty(strpatchFilePath))
            return;
        try{
            m_strPatchFileDir = strpatchFilePath;
            if(m_strPatchFileDir.endsWith(".zip")){

                String strFileMD5 = getFileMD5(new File(m_strPatchFileDir));
                if(strFileMD5 != null) {
                    Log.d("SoUpdateLog", "patch file MD5 is : "+strFileMD5);
                    String strLocalFileMD5Record = getLocalFileMD5Record();
                    Log.d("SoUpdateLog", "local file MD5 record is : "+strLocalFileMD5Record);
                    if (!strFileMD5.equals(strLocalFileMD5Record)) {
                        Log.d("SoUpdateLog", "zip file has been changed");
                        try{
                            // Removes the extension, e.g. "/sdcard/patch.zip" becomes
                            // "/sdcard/patch", which is the folder the zip is extracted into.
                            m_strPatchFileDir = m_strPatchFileDir.substring(0, m_strPatchFileDir.lastIndexOf(".zip"));
                            Log.d("SoUpdateLog", "m_strPatchFileDir :"+m_strPatchFileDir);
                            zipUncompress(strpatchFilePath,m_strPatchFileDir);
                            // The record is written only after extraction returns normally. If
                            // extraction fails, the record stays stale and the next call tries
                            // again.
                            refreshLocalRecordMD5File(strFileMD5);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else{
                        // The zip is unchanged, so the folder from an earlier extraction is
                        // reused.
                        m_strPatchFileDir = m_strPatchFileDir.substring(0, m_strPatchFileDir.lastIndexOf(".zip"));
                    }
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Turns each file name into the short name System.loadLibrary expects, e.g. "libfoo.so" to
     * "libfoo" to "foo". A name with no dot, or shorter than the three-character prefix, throws
     * StringIndexOutOfBoundsException. A load error stops the remaining names.
     */
    private static void loadSystemLibrary(List<String> lstSoName) {
        for (int i = 0; i < lstSoName.size(); ++i) {
            String soDisplayName = lstSoName.get(i);
            String soFullName = soDisplayName.substring(0, soDisplayName.lastIndexOf("."));
            System.loadLibrary(soFullName.substring(3));
        }
    }

    public static boolean isLoadedPatchDirIl2cppso()
    {
        // True once a patched libil2cpp.so branch has been taken in dealSoNewInPatch.
        return sm_bIsLoadedPatchDirIl2cppso;
    }



    /**
     * Set inside loadPatchDirSo before dealSoNewInPatch runs.
     */
    static String osArch;
    /**
     * Both versions must be set before loadPatchDirSo; left null, the patch is never used.
     */
    static String strAPKVer;
    static String strPatchVer;

	/**
	 * Keeps the text from index 14 on; a 17-character buffer leaves its last 3 characters. A
	 * shorter buffer throws StringIndexOutOfBoundsException.
	 */
	public static String setAPKVersionBuf(String strBuf){
		strAPKVer = strBuf.substring(14);
        return strAPKVer;
	}

    /**
     * Reads the file's first line and, as setAPKVersionBuf does, keeps the text from index 14 on.
     * An empty file gives a null line and so a NullPointerException.
     */
    public static String setPatchVerPath(String strPath) throws IOException {
        String strbuf =  readFile(strPath);
        strPatchVer = strbuf.substring(14);
        return strPatchVer;
    }

    /**
     * Returns only the first line, or null if the file is empty. It throws FileNotFoundException
     * when the path is missing or is a directory.
     */
    public static String readFile(String strPath) throws IOException{
        String strBuf;
        File temp = new File(strPath);
        if(!temp.exists() || temp.isDirectory()) {
            throw new FileNotFoundException();
        }

        BufferedReader br = new BufferedReader(new FileReader(temp));
        strBuf = br.readLine();

        return strBuf;
    }

    private static boolean isDigit(String str){
        // One or more ASCII digits only, so "" and "-1" both give false.
        return str.matches("[0-9]{1,}");
    }

    /**
     * Returns true only when the patch version is strictly newer. Segments are compared pairwise,
     * and a missing segment counts as "0". For example, "1.2" against "1.2.1" gives true at the
     * third segment (0 < 1), "1.10" against "1.9" gives false because 10 > 9 numerically, and
     * equal versions give false. Digit segments too long for an int make parseInt throw
     * NumberFormatException.
     */
    private static boolean compareVersion(String strAPKVer, String strPatchVer){
        if (strAPKVer == null || strPatchVer ==null){
            return false;
        }

        String apkVerStrList[] = strAPKVer.split("\\.");
        String patchVerStrList[] = strPatchVer.split("\\.");
        int APKright = apkVerStrList.length;
        int Patchright = patchVerStrList.length;

        // split drops trailing empty strings, so an input such as "." gives an empty array; such
        // input counts as not newer.
        if (APKright == 0 || Patchright == 0){
            return false;
        }

        for (int index = 0; index < Math.max(APKright, Patchright); index++){
            String strAPKRight = index < APKright ? apkVerStrList[index] : "0";
            String strPatchRight = index < Patchright ? patchVerStrList[index] : "0";
            if (isDigit(strAPKRight) && isDigit(strPatchRight)) {
                int intAPKRight = Integer.parseInt(strAPKRight);
                int intPatchRight = Integer.parseInt(strPatchRight);
                if (intAPKRight == intPatchRight){
                }
                else if (intAPKRight > intPatchRight){
                    return false;
                }
                else if (intAPKRight < intPatchRight){
                    return true;
                }
            }
            else{
                // When either segment is not purely digits, they are compared as text ignoring
                // case; "a" against "B" is negative, so the patch counts as newer.
                int result = strAPKRight.compareToIgnoreCase(strPatchRight);
                if (result == 0){
                }
                else if (result > 0){
                    return false;
                }
                else if (result < 0){
                    return true;
                }
            }
        }

        return false;
    }


    //功能：把源文件复制到内部路径
    public static void copyMetafile(File resFile, File destFile){
        // Stores the outcome under "copymetafileresult": false for a missing, non-regular or
        // unreadable source and for any I/O failure, true only after the whole copy. The
        // destination's parent folders are created, and an existing destination is overwritten.
        if(!resFile.exists()) {
            SharedPreferenceUtils.putBoolean(m_context, "copymetafileresult", false);
            return;
        }
        if(!resFile.isFile()){
            SharedPreferenceUtils.putBoolean(m_context, "copymetafileresult", false);
            return;
        }
        if(!resFile.canRead()){
            SharedPreferenceUtils.putBoolean(m_context, "copymetafileresult", false);
            return;
        }
        if(!destFile.getParentFile().exists()){
            destFile.getParentFile().mkdirs();
        }
        FileInputStream is;
        try {
            is = new FileInputStream(resFile);
            FileOutputStream os = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the file and never 0 with this non-empty buffer, so ">
            // 0" ends the copy loop exactly at the end.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            is.close();
            os.close();
        } catch (FileNotFoundException e) {
            SharedPreferenceUtils.putBoolean(m_context, "copymetafileresult", false);
            e.printStackTrace();
            return;
        } catch (IOException e) {
            SharedPreferenceUtils.putBoolean(m_context, "copymetafileresult", false);
            e.printStackTrace();
            return;
        }
        SharedPreferenceUtils.putBoolean(m_context, "copymetafileresult", true);
    }

    //功能：把源文件复制到内部路径
    public static void copyfile(File resFile, File destFile){
        // Works the same as copyMetafile but records its outcome under "copysofileresult".
        // dealSoNewInPatch reads that flag to decide whether a library must be copied again.
        if(!resFile.exists()) {
            SharedPreferenceUtils.putBoolean(m_context, "copysofileresult", false);
            return;
        }
        if(!resFile.isFile()){
            SharedPreferenceUtils.putBoolean(m_context, "copysofileresult", false);
            return;
        }
        if(!resFile.canRead()){
            SharedPreferenceUtils.putBoolean(m_context, "copysofileresult", false);
            return;
        }
        if(!destFile.getParentFile().exists()){
            destFile.getParentFile().mkdirs();
        }
        FileInputStream is;
        try {
            is = new FileInputStream(resFile);
            FileOutputStream os = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            is.close();
            os.close();
        } catch (FileNotFoundException e) {
            SharedPreferenceUtils.putBoolean(m_context,"copysofileresult",false);
            e.printStackTrace();
            return;
        } catch (IOException e) {
            SharedPreferenceUtils.putBoolean(m_context,"copysofileresult",false);
            e.printStackTrace();
            return;
        }
        SharedPreferenceUtils.putBoolean(m_context,"copysofileresult",true);
    }



    /**
     * Returns the file's MD5 as lowercase hex, or null when it is not a regular file or reading
     * fails. Because BigInteger drops leading zeros, a digest whose first byte is 0x0f gives fewer
     * than 32 characters. The stored record is made by this same method, so the two still compare
     * equal.
     */
    public static String getFileMD5(File file)
    {
        if (!file.isFile())
        {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in=null;
        byte buffer[] = new byte[8192];
        int len;
        try
        {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer)) != -1)
            {
                digest.update(buffer, 0, len);
            }
            BigInteger bigInt = new BigInteger(1, digest.digest());
            return bigInt.toString(16);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Loads strDestLibPath and returns whether the load call completed. It returns false if the
     * file is missing or DexHelper.setNativeLibraryDirectories fails. The short name is derived as
     * in loadSystemLibrary, e.g. "libmain.so" to "main". Load errors are caught and logged, not
     * thrown.
     */
    private static boolean setSoLoadPath(String strDestLibPath, String strDestSoName, ClassLoader dexClassLoader){
        String finallibName = strDestSoName.substring(0, strDestSoName.lastIndexOf("."));
        finallibName = finallibName.substring(3);
        Log.i("SoUpdateLog","finallibName is :"+finallibName);
        if(!new File(strDestLibPath).exists())
            return false;
        boolean bIsSetPathSuccess = false;
        Log.i("DexHelper", "android os version: " + Build.VERSION.SDK_INT);
        // From DexHelper.VERSION_M on, the path is registered only once per process, and each
        // library is loaded by absolute path. Below that, it is registered on every call and
        // loaded by short name.
        if (Build.VERSION.SDK_INT >= DexHelper.VERSION_M) {
            if (!m_bIsSetAndroidMNativeDir) {
                if (!DexHelper.setNativeLibraryDirectories(dexClassLoader, strDestLibPath)) {
                    return false;
                }
                m_bIsSetAndroidMNativeDir = true;
            }
            try {
                Log.i("DexHelper", "system load il2cpp start");
                System.load(strDestLibPath);
                Log.i("DexHelper", "System.load :" + strDestLibPath);
                bIsSetPathSuccess = true;
            } catch (Throwable err) {
                Log.i("DexHelper", "Load Native Func Exception: " + err.getMessage());
            }
        } else {
            if (!DexHelper.setNativeLibraryDirectories(dexClassLoader, strDestLibPath)) {
                return false;
            }
            try {
                File file =  new File(strDestLibPath);
                boolean bIsExist = file.exists();
                System.loadLibrary(finallibName);
                Log.i("DexHelper", "System.load :" + strDestLibPath);
                bIsSetPathSuccess = true;
            } catch (Throwable err) {
                Log.i("DexHelper", "Load Native Func Exception: " + err.getMessage());
            }
        }

        Log.i("DexHelper", "Hooker result: " + bIsSetPathSuccess);

        return bIsSetPathSuccess;
    }

    public static boolean m_bIsCopyFileFinish = false;
    /**
     * Set after the first successful registration in setSoLoadPath, so later libraries skip
     * setNativeLibraryDirectories.
     */
    private static boolean m_bIsSetAndroidMNativeDir = false;
    /**
     * Replaces strDestSoPath with a copy of newSoPath, deleting the old file or else creating the
     * parent folders. It returns true after the data is flushed, and false on any exception. Both
     * streams are closed in finally.
     */
    private static boolean copyFileTo(String strDestSoPath, String newSoPath){
        FileInputStream inputStream=null;
        FileOutputStream outputStream=null;
        try{
            File destSoFile=new File(strDestSoPath);
            File newSoFile=new File(newSoPath);
            if(destSoFile.exists()){
                destSoFile.delete();
            }
            else{
                destSoFile.getParentFile().mkdirs();
            }
            inputStream=new FileInputStream(newSoFile);
            outputStream=new FileOutputStream(destSoFile);
            byte[]buffer=new byte[2*1024];
            int len=-1;
            while((len=inputStream.read(buffer))!=-1){
                outputStream.write(buffer,0,len);
            }
            outputStream.flush();
            return true;
        }catch(Exception ex){
            ex.printStackTrace();
        }finally {
            if(outputStream!=null){
                try {
                    outputStream.close();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            if(inputStream!=null){
                try {
                    inputStream.close();
                }catch(Exception ex){
                    ex.printStackTrace();
                }      
            }
        }
        return  false;
    }

    /**
     * Deletes every file under path recursively but keeps the folders themselves. The result is
     * true only if a subfolder was found directly under path, not whether the deletions succeeded;
     * a missing path or non-directory gives false.
     */
    private static boolean delAllFile(String path) {
        boolean bIsDelOldFile = false;
        File file = new File(path);
        if (!file.exists()) {
            return bIsDelOldFile;
        }
        if (!file.isDirectory()) {
            return bIsDelOldFile;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                bIsDelOldFile = true;
                delAllFile(path + "/"+ tempList[i]);
            }
        }
        return bIsDelOldFile;
    }

    
    /**
     * Loads each name from the patch folder strPatchLibs. A "name.new" file takes priority over a
     * plain "name"; with neither present, the bundled library is loaded. On SDK 21 and up, patched
     * files are copied into the private "libs" dir and loaded through setSoLoadPath; below 21,
     * they are loaded directly from the patch folder.
     */
    private static void dealSoNewInPatch(Context context, String strPatchLibs, List<String> lstSoName, String strCurrentOsArch) {
        Log.d("SoUpdateLog","into dealSoNewInPatch");
        File patchLibsLeafFile = new File(strPatchLibs);

        // getDir creates the private "libs" folder if needed. The metadata path is set here
        // whether or not libil2cpp.so is in the list.
        File outLibsFile = context.getDir("libs",Context.MODE_PRIVATE);
        m_strMetaDataPath = outLibsFile.getPath() + "/global-metadata.dat";

        for(int i=0; i<lstSoName.size(); i++){

            String strSoName = lstSoName.get(i);
            Log.d("SoUpdateLog","need update lstSoName is : "+strSoName);
            // For example, "/x/patch/arm64-v8a" with "libil2cpp.so" gives
            // "/x/patch/arm64-v8a/libil2cpp.so.new".
            String strSoPatchFileName = strPatchLibs + "/" + strSoName + ".new";

            File soPatchFile = new File(strSoPatchFileName);
            String strSoNewName = soPatchFile.getName();

//查询当前patch文件下是否存在对应so文件
            String strOldSoPath = strPatchLibs + "/" + strSoName;
            File oldSoFile = new File(strOldSoPath);

            int sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
            Log.d("SoUpdateLog","SdkVersion:"+sdkVersion);
            if(sdkVersion >= 21){
                Log.d("SoUpdateLog","android sdk version > 21  , need copy file");
                if (soPatchFile.exists()) {


                    // Strips the last extension, so "libil2cpp.so.new" becomes "libil2cpp.so".
                    // Since the file name was built from strSoName, the following equals holds
                    // whenever strSoName has no path separator.
                    String strIOMapName = strSoNewName.substring(0, strSoNewName.lastIndexOf("."));


                    if(strSoName.equals(strIOMapName)){
                        String patchLibsPath;
                        // The old plain file is deleted so the renamed .new file takes its place.
                        // After this, the .new file is gone, and later runs take the plain-file
                        // branch.
                        if(oldSoFile.exists()){
                            oldSoFile.delete();
                        }

                        patchLibsPath = soPatchFile.getParent();
                        File newMapFile = new File(patchLibsPath + File.separator + strIOMapName);
                        boolean success = soPatchFile.renameTo(newMapFile);

                        String strFinalSoPath = newMapFile.getAbsolutePath();
                        Log.d("SoUpdateLog", "加载更名之后的so文件"+strFinalSoPath);

                        String strDestLibPath = outLibsFile.getPath() + "/" + strSoName;
                        File strDestLibPathFile = new File(strDestLibPath);
                        // The library is loaded from the private copy, not from the patch folder.
                        // If this copy fails, setSoLoadPath finds no file and returns false.
                        copyfile(newMapFile, strDestLibPathFile);
                        Log.d("SoUpdateLog","finish："+newMapFile+"/// destPath"+strDestLibPathFile);

                        // The il2cpp flag and the metadata path are set before the library itself
                        // is loaded.
                        if (strSoName.equalsIgnoreCase("libil2cpp.so")) {
                            sm_bIsLoadedPatchDirIl2cppso = true;
                            GIL2CppHotUpdateInterface.initMetaDataParams(m_strMetaDataPath);
                            Log.d("SoUpdateLog","initMetaDataParams："+m_strMetaDataPath);
                        }

                        setSoLoadPath(strDestLibPath,strSoName,context.getClassLoader());
                        Log.d("SoUpdateLog", "版本号大于21的加载目录：" + strDestLibPath);
                    }

                }else{
                    if (oldSoFile.exists()) {
                        String strNewSoPath = strPatchLibs + "/" + strSoName;
                        File newSoFile = new File(strNewSoPath);
                        String strDestLibPath =  outLibsFile.getPath() + "/" + strSoName;
                        File strDestLibPathFile = new File(strDestLibPath);
                        if (strSoName.equalsIgnoreCase("libil2cpp.so")) {
                            sm_bIsLoadedPatchDirIl2cppso = true;
                            GIL2CppHotUpdateInterface.initMetaDataParams(m_strMetaDataPath);
                            Log.d("SoUpdateLog","initMetaDataParams："+m_strMetaDataPath);
                        }

                        // On the first run nothing is stored, so lf is 0 and the current mtime is
                        // saved. Because lf is still 0 and the mtime is greater, a copy happens.
                        long lf = SharedPreferenceUtils.getLong(context,oldSoFile.toString(),0L);
                        if(0==lf){
                            SharedPreferenceUtils.putLong(context,oldSoFile.toString(), oldSoFile.lastModified());
                        }

                        boolean bIsCopyFileFinish = SharedPreferenceUtils.getBoolean(context,"copysofileresult",false);
                        // Later runs copy again only if the patch file is newer than the stored
                        // time, the private copy is missing, or the last copy did not succeed.
                        // "copysofileresult" is one flag shared by all libraries, so a failed copy
                        // of one library forces later libraries to copy too.
                        if (oldSoFile.lastModified() > lf || !strDestLibPathFile.exists() || !bIsCopyFileFinish) {

                            Log.d("TESTTIME", oldSoFile + "have been modified");
                            // The stored time and the copy flag are reset before copying; copyfile
                            // then writes the flag again with the new outcome.
                            SharedPreferenceUtils.remove(context,oldSoFile.toString());
                            SharedPreferenceUtils.putLong(context,oldSoFile.toString(), oldSoFile.lastModified());
                            SharedPreferenceUtils.remove(context,"copysofileresult");
                            copyfile(newSoFile,strDestLibPathFile);
                        }
                        setSoLoadPath(strDestLibPath,strSoName,context.getClassLoader());

                        Log.d("SoUpdateLog", "strDestLibPath"+strDestLibPath);

                    }else{

                        // The patch folder has no copy of this library, so the bundled one is
                        // loaded by short name.
                        String finallibName = strSoName.substring(0, strSoName.lastIndexOf("."));
                        finallibName = finallibName.substring(3);
                        System.loadLibrary(finallibName);

                        Log.d("SoUpdateLog", "finallibName"+finallibName);
                    }

                }
            }else{
                // Below SDK 21, the renamed .new file is loaded in place with System.load, with no
                // copy to the private dir.
                if (soPatchFile.exists()) {


                    String strIOMapName = strSoNewName.substring(0, strSoNewName.lastIndexOf("."));


                    if(strSoName.equals(strIOMapName)){
                        String patchLibsPath = soPatchFile.getParent();
                        File newMapFile = new File(patchLibsPath + File.separator + strIOMapName);
                        boolean success = soPatchFile.renameTo(newMapFile);

                        String strFinalSoPath = newMapFile.getAbsolutePath();
                        Log.d("SoUpdateLog", "加载更名之后的so文件"+strFinalSoPath);

                        if (strSoName.equalsIgnoreCase("libil2cpp.so")) {
                            sm_bIsLoadedPatchDirIl2cppso = true;
                            GIL2CppHotUpdateInterface.initMetaDataParams(m_strMetaDataPath);
                            Log.d("SoUpdateLog","initMetaDataParams："+m_strMetaDataPath);
                        }

                        System.load(strFinalSoPath);
                    }

                }else{
                    // A plain patched file is loaded directly from the patch folder.
                    if	(oldSoFile.exists()){
                        String strFinalSoPath = strPatchLibs + "/" + strSoName;

                        if (strSoName.equalsIgnoreCase("libil2cpp.so")) {
                            sm_bIsLoadedPatchDirIl2cppso = true;
                            GIL2CppHotUpdateInterface.initMetaDataParams(m_strMetaDataPath);
                            Log.d("SoUpdateLog","initMetaDataParams："+m_strMetaDataPath);
                        }

                        System.load(strFinalSoPath);
                    }else {
                        // With no patched copy, the bundled library is loaded by its short name,
                        // e.g. "libfoo.so" as "foo".
                        String finallibName = strSoName.substring(0, strSoName.lastIndexOf("."));
                        finallibName = finallibName.substring(3);
                        System.loadLibrary(finallibName);
                    }

                }
            }
        }
    }
}
