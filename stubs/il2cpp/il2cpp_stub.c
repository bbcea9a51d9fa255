/* Stand-in for the game's libil2cpp.so: only the two JNI functions that
 * com.ralbelio.il2cpphotupdate.GIL2CppHotUpdateInterface declares. It keeps the global-metadata
 * directory it is given and hands it back. Built by the build with gcc into target/native. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static char *metadata_dir = NULL;

JNIEXPORT void JNICALL
Java_com_ralbelio_il2cpphotupdate_GIL2CppHotUpdateInterface_SetGlobalMetaDataPatchDir(JNIEnv *env, jclass cls, jstring dir)
{
    const char *chars = dir == NULL ? NULL : (*env)->GetStringUTFChars(env, dir, NULL);
    free(metadata_dir);
    metadata_dir = chars == NULL ? NULL : strdup(chars);
    if (chars != NULL)
        (*env)->ReleaseStringUTFChars(env, dir, chars);
}

JNIEXPORT jstring JNICALL
Java_com_ralbelio_il2cpphotupdate_GIL2CppHotUpdateInterface_GetGlobalMetaDataPatchDir(JNIEnv *env, jclass cls)
{
    return metadata_dir == NULL ? NULL : (*env)->NewStringUTF(env, metadata_dir);
}
