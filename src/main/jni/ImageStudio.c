/*
 * libImageStudio: the native filters of com.galtato.studio.JniImageFilterUtils.
 * Each takes w*h ARGB pixels (row by row) and returns a new array of the same size; alpha is kept.
 */
#include <jni.h>
#include <stdlib.h>
#include <math.h>

#define A(c) ((c) & 0xFF000000)
#define R(c) (((c) >> 16) & 0xFF)
#define G(c) (((c) >> 8) & 0xFF)
#define B(c) ((c) & 0xFF)

static int clamp255(int v)
{
	return v < 0 ? 0 : (v > 255 ? 255 : v);
}

static jint argb(jint c, int r, int g, int b)
{
	return A(c) | (clamp255(r) << 16) | (clamp255(g) << 8) | clamp255(b);
}

/* brightness 0..255 with the usual weights of the eye */
static int lum(jint c)
{
	return (R(c) * 299 + G(c) * 587 + B(c) * 114) / 1000;
}

typedef void (*filter_fn)(const jint *in, jint *out, int w, int h);

/* copies the pixels out of Java, runs the filter and hands back a new array */
static jintArray run(JNIEnv *env, jintArray data, jint w, jint h, filter_fn fn)
{
	if (w <= 0 || h <= 0)
		return (*env)->NewIntArray(env, 0);
	int n = w * h;
	jint *in = malloc(sizeof(jint) * n);
	jint *out = malloc(sizeof(jint) * n);
	jintArray result = NULL;
	if (in && out)
	{
		(*env)->GetIntArrayRegion(env, data, 0, n, in);
		if (!(*env)->ExceptionCheck(env))
		{
			fn(in, out, w, h);
			result = (*env)->NewIntArray(env, n);
			if (result)
				(*env)->SetIntArrayRegion(env, result, 0, n, out);
		}
	}
	free(in);
	free(out);
	return result;
}

/* black-and-white: each pixel becomes the grey of its brightness */
static void black_white(const jint *in, jint *out, int w, int h)
{
	for (int i = 0; i < w * h; i++)
	{
		int l = lum(in[i]);
		out[i] = argb(in[i], l, l, l);
	}
}

/* invert: each channel becomes 255 minus itself, as on a negative */
static void invert(const jint *in, jint *out, int w, int h)
{
	for (int i = 0; i < w * h; i++)
		out[i] = argb(in[i], 255 - R(in[i]), 255 - G(in[i]), 255 - B(in[i]));
}

/* feather: the middle stays, towards the edges the picture fades softly into white */
static void feather(const jint *in, jint *out, int w, int h)
{
	double cx = (w - 1) / 2.0, cy = (h - 1) / 2.0;
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++)
		{
			/* 0 in the middle, 1 at the middle of each side (an ellipse) */
			double nx = cx > 0 ? (x - cx) / cx : 0, ny = cy > 0 ? (y - cy) / cy : 0;
			double t = (sqrt(nx * nx + ny * ny) - 0.6) / 0.4;
			t = t < 0 ? 0 : (t > 1 ? 1 : t);
			t = t * t * (3 - 2 * t);
			jint c = in[y * w + x];
			out[y * w + x] = argb(c, (int) (R(c) + (255 - R(c)) * t + 0.5),
					(int) (G(c) + (255 - G(c)) * t + 0.5), (int) (B(c) + (255 - B(c)) * t + 0.5));
		}
}

/* nostalgia: an old faded photo, brownish tones and softer contrast */
static void nostalgia(const jint *in, jint *out, int w, int h)
{
	for (int i = 0; i < w * h; i++)
	{
		int t = 25 + lum(in[i]) * 85 / 100;
		out[i] = argb(in[i], t + 35, t + 10, t - 25);
	}
}

/* molten: the picture glows like molten metal, dark to red, orange, yellow and white hot */
static void molten(const jint *in, jint *out, int w, int h)
{
	for (int i = 0; i < w * h; i++)
	{
		int heat = lum(in[i]) * 3;
		out[i] = argb(in[i], heat, heat - 255, heat - 510);
	}
}

/* comic: flat colours in four levels per channel, with black outlines where brightness changes sharply */
static void comic(const jint *in, jint *out, int w, int h)
{
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++)
		{
			int x0 = x > 0 ? x - 1 : x, x2 = x < w - 1 ? x + 1 : x;
			int y0 = y > 0 ? y - 1 : y, y2 = y < h - 1 ? y + 1 : y;
			int gx = lum(in[y0 * w + x2]) + 2 * lum(in[y * w + x2]) + lum(in[y2 * w + x2])
					- lum(in[y0 * w + x0]) - 2 * lum(in[y * w + x0]) - lum(in[y2 * w + x0]);
			int gy = lum(in[y2 * w + x0]) + 2 * lum(in[y2 * w + x]) + lum(in[y2 * w + x2])
					- lum(in[y0 * w + x0]) - 2 * lum(in[y0 * w + x]) - lum(in[y0 * w + x2]);
			jint c = in[y * w + x];
			if (gx * gx + gy * gy > 160 * 160)
				out[y * w + x] = argb(c, 0, 0, 0);
			else
				out[y * w + x] = argb(c, R(c) / 64 * 85, G(c) / 64 * 85, B(c) / 64 * 85);
		}
}

JNIEXPORT jintArray JNICALL Java_com_galtato_studio_JniImageFilterUtils_BlackWhiteFilter(JNIEnv *env, jobject obj, jintArray data, jint w, jint h)
{
	return run(env, data, w, h, black_white);
}

JNIEXPORT jintArray JNICALL Java_com_galtato_studio_JniImageFilterUtils_InvertFilter(JNIEnv *env, jobject obj, jintArray data, jint w, jint h)
{
	return run(env, data, w, h, invert);
}

JNIEXPORT jintArray JNICALL Java_com_galtato_studio_JniImageFilterUtils_FeatherFilter(JNIEnv *env, jobject obj, jintArray data, jint w, jint h)
{
	return run(env, data, w, h, feather);
}

JNIEXPORT jintArray JNICALL Java_com_galtato_studio_JniImageFilterUtils_Nostalgia(JNIEnv *env, jobject obj, jintArray data, jint w, jint h)
{
	return run(env, data, w, h, nostalgia);
}

JNIEXPORT jintArray JNICALL Java_com_galtato_studio_JniImageFilterUtils_MoltenFilter(JNIEnv *env, jobject obj, jintArray data, jint w, jint h)
{
	return run(env, data, w, h, molten);
}

JNIEXPORT jintArray JNICALL Java_com_galtato_studio_JniImageFilterUtils_ComicFilter(JNIEnv *env, jobject obj, jintArray data, jint w, jint h)
{
	return run(env, data, w, h, comic);
}
