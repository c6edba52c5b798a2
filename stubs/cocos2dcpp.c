/* Stand-in for the game's native library libcocos2dcpp (the Cocos2d-x engine and the game's C++):
   it keeps the folder that initNative gets and appends each call that it receives as one line of
   native.log there. No game, scene or engine. */
#include <jni.h>
#include <limits.h>
#include <stdio.h>

static char logFile[PATH_MAX];

static void logCall(JNIEnv *env, const char *name, const char *number, jstring text) {
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	FILE *log = fopen(logFile, "a");
	if (log) {
		fprintf(log, "%s %s", name, number);
		for (const char *c = chars; *c; c++)
			fputc(*c == '\n' ? ' ' : *c, log);
		fputc('\n', log);
		fclose(log);
	}
	(*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT void JNICALL Java_com_evrodex_SXDMobileAssistantCocos2dx_SXDMobileAssistantCocos2dx_initNative(
		JNIEnv *env, jobject activity, jstring logFilePath) {
	const char *path = (*env)->GetStringUTFChars(env, logFilePath, NULL);
	snprintf(logFile, sizeof logFile, "%s/native.log", path);
	(*env)->ReleaseStringUTFChars(env, logFilePath, path);
	logCall(env, "initNative", "", logFilePath);
}

JNIEXPORT void JNICALL Java_com_evrodex_helper_JNISXDHelper_sendApplicationInfo(
		JNIEnv *env, jclass helper, jstring info) {
	logCall(env, "sendApplicationInfo", "", info);
}

JNIEXPORT void JNICALL Java_com_evrodex_helper_JNISXDHelper_netWorkState(
		JNIEnv *env, jclass helper, jint state, jstring message) {
	char number[16];
	snprintf(number, sizeof number, "%d ", state);
	logCall(env, "netWorkState", number, message);
}
