/*
 * Stand-in for the native engine libYTEngine (renderer, game, Lua): one JNI function for each
 * native method the Java side declares. Each prints its name and arguments as one line through
 * Java's System.out ("engine: name(args)") and does nothing else.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[8192];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, sys,
		(*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jclass ps = (*env)->GetObjectClass(env, out);
	(*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V"),
		(*env)->NewStringUTF(env, line));
}

/* A Java string's UTF-8 text, to be freed; "null" for null. */
static char *utf(JNIEnv *env, jstring s)
{
	if (s == NULL)
		return strdup("null");
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return copy;
}

JNIEXPORT void JNICALL Java_com_tortara_platform_NdkToJava_nativeInitRender(JNIEnv *env, jobject self,
	jstring packagename, jint zip, jstring updateurl, jstring uploadfile, jstring stdoutpath, jstring sparm)
{
	char *a = utf(env, packagename), *b = utf(env, updateurl), *c = utf(env, uploadfile),
		*d = utf(env, stdoutpath), *e = utf(env, sparm);
	say(env, "engine: nativeInitRender(%s, %d, %s, %s, %s, %s)", a, zip, b, c, d, e);
	free(a); free(b); free(c); free(d); free(e);
}

JNIEXPORT void JNICALL Java_com_tortara_Render_DipanGLSurfaceView_callJNIByte(JNIEnv *env, jclass cls, jbyteArray bytes)
{
	say(env, "engine: callJNIByte(%d bytes)", bytes ? (*env)->GetArrayLength(env, bytes) : 0);
}

JNIEXPORT void JNICALL Java_com_tortara_platform_NDKPlatform_SendToEngineSocialtoLua(JNIEnv *env, jclass cls,
	jint type, jint status, jstring str, jint flag)
{
	char *a = utf(env, str);
	say(env, "engine: SendToEngineSocialtoLua(%d, %d, %s, %d)", type, status, a, flag);
	free(a);
}

JNIEXPORT void JNICALL Java_com_tortara_platform_NDKPlatform_nativePlatLogs(JNIEnv *env, jclass cls, jstring str)
{
	char *a = utf(env, str);
	say(env, "engine: nativePlatLogs(%s)", a);
	free(a);
}

JNIEXPORT void JNICALL Java_com_tortara_platform_NDKPlatform_NDKPlatformAppOnPause(JNIEnv *env, jclass cls, jint pause)
{
	say(env, "engine: NDKPlatformAppOnPause(%d)", pause);
}

JNIEXPORT void JNICALL Java_com_tortara_Render_NdkGLRenderer_nativeInit(JNIEnv *env, jobject self,
	jstring packpath, jstring packname, jstring mac, jstring userAgent, jint width, jint height)
{
	char *a = utf(env, packpath), *b = utf(env, packname), *c = utf(env, mac), *d = utf(env, userAgent);
	say(env, "engine: nativeInit(%s, %s, %s, %s, %d, %d)", a, b, c, d, width, height);
	free(a); free(b); free(c); free(d);
}

JNIEXPORT void JNICALL Java_com_tortara_Render_NdkGLRenderer_nativeResize(JNIEnv *env, jobject self, jint width, jint height)
{
	say(env, "engine: nativeResize(%d, %d)", width, height);
}

JNIEXPORT void JNICALL Java_com_tortara_Render_NdkGLRenderer_nativeRender(JNIEnv *env, jobject self)
{
	say(env, "engine: nativeRender()");
}

JNIEXPORT void JNICALL Java_com_tortara_Render_NdkGLRenderer_timerCome(JNIEnv *env, jclass cls)
{
	say(env, "engine: timerCome()");
}

JNIEXPORT void JNICALL Java_com_tortara_Render_NdkGLRenderer_OpenglClear(JNIEnv *env, jobject self)
{
	say(env, "engine: OpenglClear()");
}

JNIEXPORT void JNICALL Java_com_tortara_Render_NdkGLRenderer_InsertText(JNIEnv *env, jobject self, jstring text, jint type)
{
	char *a = utf(env, text);
	say(env, "engine: InsertText(%s, %d)", a, type);
	free(a);
}

JNIEXPORT void JNICALL Java_com_tortara_Render_NdkGLRenderer_AppAlertOK(JNIEnv *env, jobject self,
	jint type, jint num, jstring text, jstring datapath)
{
	char *a = utf(env, text), *b = utf(env, datapath);
	say(env, "engine: AppAlertOK(%d, %d, %s, %s)", type, num, a, b);
	free(a); free(b);
}

JNIEXPORT void JNICALL Java_com_tortara_Render_NdkGLRenderer_MemoryWarning(JNIEnv *env, jobject self, jint level)
{
	say(env, "engine: MemoryWarning(%d)", level);
}

JNIEXPORT void JNICALL Java_com_tortara_Render_NdkGLRenderer_handleTouchEvent(JNIEnv *env, jobject self,
	jint kind, jint id, jfloat x, jfloat y)
{
	say(env, "engine: handleTouchEvent(0x%x, %d, %.1f, %.1f)", kind, id, x, y);
}

JNIEXPORT void JNICALL Java_com_tortara_Render_NdkGLRenderer_inputRect(JNIEnv *env, jobject self,
	jint type, jint width, jint height, jstring text)
{
	char *a = utf(env, text);
	say(env, "engine: inputRect(%d, %d, %d, %s)", type, width, height, a);
	free(a);
}
