/*
 * aufrufen.so: die nativen Methoden von quadalio.linuxsystem.Linuxsystem (JNI).
 * syst führt einen Befehl in der Shell aus und wartet auf ihn,
 * aufrufen ebenso und gibt zurück, was er ausgegeben hat.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT void JNICALL Java_quadalio_linuxsystem_Linuxsystem_syst(JNIEnv *env, jobject obj, jstring befehl)
{
    const char *b = (*env)->GetStringUTFChars(env, befehl, NULL);
    system(b);
    (*env)->ReleaseStringUTFChars(env, befehl, b);
}

JNIEXPORT jstring JNICALL Java_quadalio_linuxsystem_Linuxsystem_aufrufen(JNIEnv *env, jobject obj, jstring befehl)
{
    const char *b = (*env)->GetStringUTFChars(env, befehl, NULL);
    FILE *prozess = popen(b, "r");
    (*env)->ReleaseStringUTFChars(env, befehl, b);
    if (prozess == NULL)
        return NULL;

    size_t laenge = 0, platz = 4096;
    char *text = malloc(platz);
    size_t gelesen;
    while ((gelesen = fread(text + laenge, 1, platz - laenge - 1, prozess)) > 0)
    {
        laenge += gelesen;
        if (platz - laenge - 1 == 0)
            text = realloc(text, platz *= 2);
    }
    pclose(prozess);
    text[laenge] = 0;

    jstring ergebnis = (*env)->NewStringUTF(env, text);
    free(text);
    return ergebnis;
}
