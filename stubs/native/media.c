/*
 * Stand-in for the native recording library that com.tutk.IOTC.NativeAgent loads
 * (built as libMedia, libRecord and libLocalRecord). Each set appends the raw frames
 * to one file in the streaming folder: stream.h264 for H.264, stream.mjpg for MJPEG.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static FILE *h264File;
static FILE *mjpgFile;

static int start(JNIEnv *env, FILE **fp, jstring folder, const char *name)
{
	const char *dir;
	char *path;

	if (*fp != NULL) {
		fclose(*fp);
		*fp = NULL;
	}
	if (folder == NULL)
		return -1;
	dir = (*env)->GetStringUTFChars(env, folder, NULL);
	if (dir == NULL)
		return -1;
	path = malloc(strlen(dir) + strlen(name) + 2);
	if (path != NULL) {
		sprintf(path, "%s/%s", dir, name);
		*fp = fopen(path, "wb");
		free(path);
	}
	(*env)->ReleaseStringUTFChars(env, folder, dir);
	return *fp != NULL ? 0 : -1;
}

static jint record(JNIEnv *env, FILE *fp, jbyteArray buf, jint size)
{
	jbyte *bytes;
	size_t written;

	if (fp == NULL || buf == NULL || size <= 0 || size > (*env)->GetArrayLength(env, buf))
		return -1;
	bytes = (*env)->GetByteArrayElements(env, buf, NULL);
	if (bytes == NULL)
		return -1;
	written = fwrite(bytes, 1, (size_t) size, fp);
	(*env)->ReleaseByteArrayElements(env, buf, bytes, JNI_ABORT);
	if (written != (size_t) size || fflush(fp) != 0)
		return -1;
	return (jint) written;
}

static void stop(FILE **fp)
{
	if (*fp != NULL) {
		fclose(*fp);
		*fp = NULL;
	}
}

JNIEXPORT jint JNICALL Java_com_tutk_IOTC_NativeAgent_nativeRecordMedia(JNIEnv *env, jclass cls,
		jbyteArray buf, jint size, jint timestamp, jint frameNo, jint codecId, jint width, jint height)
{
	return record(env, h264File, buf, size);
}

JNIEXPORT jint JNICALL Java_com_tutk_IOTC_NativeAgent_nativeStartStreamingMedia(JNIEnv *env, jclass cls,
		jstring folder)
{
	return start(env, &h264File, folder, "stream.h264");
}

JNIEXPORT void JNICALL Java_com_tutk_IOTC_NativeAgent_nativeStopStreamingMedia(JNIEnv *env, jclass cls)
{
	stop(&h264File);
}

JNIEXPORT jint JNICALL Java_com_tutk_IOTC_NativeAgent_nativeRecordMediaMJ(JNIEnv *env, jclass cls,
		jbyteArray buf, jint size, jint timestamp, jint frameNo, jint codecId, jint width, jint height)
{
	return record(env, mjpgFile, buf, size);
}

JNIEXPORT jint JNICALL Java_com_tutk_IOTC_NativeAgent_nativeStartStreamingMediaMJ(JNIEnv *env, jclass cls,
		jstring folder)
{
	return start(env, &mjpgFile, folder, "stream.mjpg");
}

JNIEXPORT void JNICALL Java_com_tutk_IOTC_NativeAgent_nativeStopStreamingMediaMJ(JNIEnv *env, jclass cls)
{
	stop(&mjpgFile);
}
