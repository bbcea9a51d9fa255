package com.ralbelio.soupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.ralbelio.il2cpphotupdate.GIL2CppHotUpdateInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

/**
 * J27: the .so/IL2CPP hot update as MainActivity.CheckLoadSoFiles drives it, with the stand-in
 * libil2cpp.so (target/native) as the APK's library and as the patch's.
 */
@RunWith(RobolectricTestRunner.class)
public class SoHotUpdateTest {
    private static final File STAND_IN = new File("target/native/libil2cpp.so");

    @Test
    public void patchLibraryAndMetadataAreUsedOnlyWhenNewerThanTheApk() throws Exception {
        // As in a new process: no patch library loaded yet by an earlier test.
        GUpdateSoInterface.sm_bIsLoadedPatchDirIl2cppso = false;
        GIL2CppHotUpdateInterface.initMetaDataParams(null);
        Application app = RuntimeEnvironment.getApplication();
        File apkLibs = new File(app.getFilesDir(), "apk-lib");
        copy(STAND_IN, new File(apkLibs, "libil2cpp.so"));
        app.getApplicationInfo().nativeLibraryDir = apkLibs.getPath(); // the installed APK's libraries
        File patch = new File(app.getFilesDir(), "ResDir");
        String libsPath = patch + "/libs";
        copy(STAND_IN, new File(libsPath + "/" + Build.CPU_ABI + "/libil2cpp.so"));
        byte[] metadata = "patched metadata".getBytes(StandardCharsets.UTF_8);
        Files.createDirectories(new File(libsPath + "/other").toPath());
        Files.write(new File(libsPath + "/other/global-metadata.dat").toPath(), metadata);
        File versionFile = new File(patch, "res/local_version.dat");
        File loaded = app.getDir("libs", Context.MODE_PRIVATE);

        // An older patch: the APK's own library stays in use and the metadata is not redirected.
        loadPatch(versionFile, "0.9.0", libsPath);
        assertEquals("/sdcard/gso_update_not_exist_dir", GIL2CppHotUpdateInterface.GetGlobalMetaDataPatchDirEx());
        assertFalse(new File(loaded, "libil2cpp.so").exists());

        // A newer patch: its library is copied and loaded, and the metadata is read from beside it.
        loadPatch(versionFile, "1.0.1", libsPath);
        File copied = new File(loaded, "libil2cpp.so");
        assertArrayEquals(Files.readAllBytes(STAND_IN.toPath()), Files.readAllBytes(copied.toPath()));
        String mapped = new String(Files.readAllBytes(new File("/proc/self/maps").toPath()), StandardCharsets.UTF_8);
        assertTrue(mapped.contains(copied.getCanonicalPath()));
        assertEquals(loaded.getPath(), GIL2CppHotUpdateInterface.GetGlobalMetaDataPatchDirEx());
        assertArrayEquals(metadata, Files.readAllBytes(new File(loaded, "global-metadata.dat").toPath()));

        // Asked again in the same process, with newer metadata: it goes to the same file.
        File newer = new File(libsPath + "/other/global-metadata.dat");
        Files.write(newer.toPath(), "newer metadata".getBytes(StandardCharsets.UTF_8));
        newer.setLastModified(newer.lastModified() + 1000);
        GIL2CppHotUpdateInterface.SetGlobalMetaDataPatchDirEx(libsPath + "/other");
        assertEquals(loaded.getPath(), GIL2CppHotUpdateInterface.GetGlobalMetaDataPatchDirEx());
        assertArrayEquals(Files.readAllBytes(newer.toPath()), Files.readAllBytes(new File(loaded, "global-metadata.dat").toPath()));
    }

    /** The calls of MainActivity.CheckLoadSoFiles for an APK of version 1.0.0. */
    private static void loadPatch(File versionFile, String patchVersion, String libsPath) throws Exception {
        Files.createDirectories(versionFile.getParentFile().toPath());
        Files.write(versionFile.toPath(), ("local_version=" + patchVersion).getBytes(StandardCharsets.UTF_8));
        GUpdateSoInterface.setAPKVersionBuf("local_version=1.0.0");
        GUpdateSoInterface.setPatchVerPath(versionFile.getPath());
        GUpdateSoInterface.loadPatchDirSo(RuntimeEnvironment.getApplication(), libsPath,
                Collections.singletonList("libil2cpp.so"));
        GIL2CppHotUpdateInterface.SetGlobalMetaDataPatchDirEx(libsPath + "/other");
    }

    private static void copy(File from, File to) throws Exception {
        Files.createDirectories(to.getParentFile().toPath());
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
