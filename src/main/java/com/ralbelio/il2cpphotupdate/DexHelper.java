/*
 * Works on the class loader through reflection. It finds the loader's pathList, copies the native
 * directory list with the library's directory moved to the front, writes the copy back, and
 * rebuilds nativeLibraryPathElements from it when that field exists. It returns false after
 * printing the stack trace when any reflective step throws, and true otherwise.
 */
package com.ralbelio.il2cpphotupdate;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts the directory of a patched native library first in the class loader's native library
 * search path (DexPathList.nativeLibraryDirectories, and from Android M on the path elements made
 * from it), so that the library and the libraries it needs are found there.
 */
public class DexHelper {
    public static final int VERSION_M = 23;

    public static boolean setNativeLibraryDirectories(ClassLoader classLoader, String soFilePath) {
        // Only the directory matters: a/b/libgame.so puts a/b first.
        File dir = new File(soFilePath).getParentFile();
        try {
            Field pathListField = findField(classLoader.getClass(), "pathList");
            if (pathListField == null) {
                // Not a dex class loader: it keeps no search path, and System.load by full path
                // needs none.
                return true;
            }
            Object pathList = pathListField.get(classLoader);
            Field dirsField = findField(pathList.getClass(), "nativeLibraryDirectories");
            // Copied so the loader's own list is never changed in place; the new list is set back
            // below.
            List<File> dirs = new ArrayList<>((List<File>) dirsField.get(pathList));
            // Removing before inserting keeps the directory only once, so [a, patch, b] becomes
            // [patch, a, b].
            dirs.remove(dir);
            dirs.add(0, dir);
            dirsField.set(pathList, dirs);

            // When this field is absent, the directory list alone is what gets searched.
            Field elementsField = findField(pathList.getClass(), "nativeLibraryPathElements");
            if (elementsField == null) {
                return true;
            }
            Field systemDirsField = findField(pathList.getClass(), "systemNativeLibraryDirectories");
            // The element order follows this list, with app directories first and system ones
            // after.
            List<File> all = new ArrayList<>(dirs);
            if (systemDirsField != null) {
                all.addAll((List<File>) systemDirsField.get(pathList));
            }
            elementsField.set(pathList, makePathElements(pathList.getClass(), all));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Object makePathElements(Class<?> pathListClass, List<File> dirs) throws Exception {
        // Two signatures are handled, told apart by parameter count. One takes just the list; the
        // other takes the list, a null directory and a list that collects IOExceptions.
        for (Method method : pathListClass.getDeclaredMethods()) {
            if (!method.getName().equals("makePathElements")) {
                continue;
            }
            method.setAccessible(true);
            if (method.getParameterTypes().length == 1) {
                // Static, so the receiver is null.
                return method.invoke(null, dirs);
            }
            if (method.getParameterTypes().length == 3) {
                return method.invoke(null, dirs, null, new ArrayList<IOException>());
            }
        }
        throw new NoSuchMethodException("DexPathList.makePathElements");
    }

    private static Field findField(Class<?> type, String name) {
        // Walks up the hierarchy because the field may be declared in a superclass of the given
        // class; returns null when no class declares it.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        return null;
    }
}
