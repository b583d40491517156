/*
 * Stand-in for the MAS client's native libraries, which no registry serves: libSimpleLog,
 * libPravCore, libNcpWebClient, libMasClientRunner and libMasClientThread (the build compiles this
 * file under each of those names, into target/native, for ReLinker to load). There is no MAS
 * client here to run, so MasClientThread.run fails at once, as a runner that cannot start does:
 * -EINVAL without a config, else -ENOSYS, a fatal code (only -3 is recoverable).
 */
#include <errno.h>
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_galvilio_mas_sdk_internal_MasClientThread_run(
        JNIEnv *env, jobject thread, jobject networkHelper, jbyteArray config) {
    (void) thread;
    (void) networkHelper;
    if (config == NULL || (*env)->GetArrayLength(env, config) == 0) {
        return -EINVAL;
    }
    return -ENOSYS;
}
