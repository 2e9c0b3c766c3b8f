/*
 * Stand-in for libcrossplt, the native crossplt SDK that CpltUtil loads (the maker's own library,
 * not published): a small replacement for the calls the Java side makes. JSON goes through
 * cJSON, barcode decoding through zbar. There is no update or upload server here: analytics
 * events are appended to biplog.log in the cache folder, and no package is ever newer.
 */
#include <jni.h>
#include <pthread.h>
#include <regex.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <cjson/cJSON.h>
#include <zbar.h>

#define CODE_OK 0
#define CODE_FAIL 1
#define CODE_UNKNOWN_PATH 404

static pthread_mutex_t sdk_lock = PTHREAD_MUTEX_INITIALIZER;
static cJSON *variables;      /* the SDK's variables, one object */
static cJSON *packages;       /* the registered JS bundle packages, an array */
static int foreground = 1;    /* the app starts in the foreground */
static char *cache_folder;
static char *files_folder;
static char *crash_folder;

/* What a call answers: text and a code (0 for success); no call here answers bytes. */
typedef struct {
    char *text;
    int code;
} answer;

static answer make_answer(const char *text, int code) {
    answer a = {strdup(text), code};
    return a;
}

static answer answer_json(const cJSON *json) {
    answer a = {cJSON_PrintUnformatted(json), CODE_OK};
    return a;
}

static char *keep_string(JNIEnv *env, jstring value) {
    if (value == NULL) {
        return strdup("");
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

static const char *string_field(const cJSON *object, const char *name) {
    const char *value = cJSON_GetStringValue(cJSON_GetObjectItemCaseSensitive(object, name));
    return value == NULL ? "" : value;
}

static int int_field(const cJSON *object, const char *name) {
    const cJSON *item = cJSON_GetObjectItemCaseSensitive(object, name);
    return cJSON_IsNumber(item) ? item->valueint : 0;
}

static void set_field(cJSON *object, const char *name, cJSON *value) {
    if (cJSON_HasObjectItem(object, name)) {
        cJSON_ReplaceItemInObjectCaseSensitive(object, name, value);
    } else {
        cJSON_AddItemToObject(object, name, value);
    }
}

/* /var/set: merges a JSON object into the variables; anything else changes nothing. */
static answer var_set(const char *data) {
    cJSON *input = cJSON_Parse(data);
    if (!cJSON_IsObject(input)) {
        cJSON_Delete(input);
        return make_answer("", CODE_FAIL);
    }
    const cJSON *item;
    cJSON_ArrayForEach(item, input) {
        set_field(variables, item->string, cJSON_Duplicate(item, 1));
    }
    cJSON_Delete(input);
    return make_answer("", CODE_OK);
}

static cJSON *package_by_rn(const char *rn) {
    cJSON *package;
    cJSON_ArrayForEach(package, packages) {
        if (strcmp(string_field(package, "rn"), rn) == 0) {
            return package;
        }
    }
    return NULL;
}

/* The package whose regex matches the source name, the highest altitude winning. */
static cJSON *package_for_source(const char *source) {
    cJSON *best = NULL;
    cJSON *package;
    cJSON_ArrayForEach(package, packages) {
        regex_t regex;
        if (regcomp(&regex, string_field(package, "regex"), REG_EXTENDED | REG_NOSUB) != 0) {
            continue;
        }
        int matches = regexec(&regex, source, 0, NULL, 0) == 0;
        regfree(&regex);
        if (matches && (best == NULL || int_field(package, "altitude") > int_field(best, "altitude"))) {
            best = package;
        }
    }
    return best;
}

/* /react/buildin: registers a bundle shipped with the app, from {rn, name, file, regex, altitude}. */
static answer react_buildin(const char *data) {
    cJSON *input = cJSON_Parse(data);
    if (!cJSON_IsObject(input)) {
        cJSON_Delete(input);
        return make_answer("", CODE_FAIL);
    }
    cJSON *package = cJSON_CreateObject();
    cJSON_AddStringToObject(package, "name", string_field(input, "name"));
    cJSON_AddStringToObject(package, "version", "0");
    cJSON_AddStringToObject(package, "url", "");
    cJSON_AddStringToObject(package, "md5", "");
    cJSON_AddStringToObject(package, "regex", string_field(input, "regex"));
    cJSON_AddNumberToObject(package, "progress", 0);
    cJSON_AddStringToObject(package, "status", "registered");
    cJSON_AddStringToObject(package, "file", string_field(input, "file"));
    cJSON_AddStringToObject(package, "rn", string_field(input, "rn"));
    cJSON_AddBoolToObject(package, "buildin", 1);
    cJSON_AddNumberToObject(package, "altitude", int_field(input, "altitude"));
    cJSON_Delete(input);

    cJSON *old = package_by_rn(string_field(package, "rn"));
    if (old != NULL) {
        cJSON_ReplaceItemViaPointer(packages, old, package);
    } else {
        cJSON_AddItemToArray(packages, package);
    }
    return answer_json(package);
}

static answer react_bundle(const char *data) {
    cJSON *package = package_for_source(data);
    return package == NULL ? make_answer("", CODE_FAIL) : answer_json(package);
}

/* /react/install: the package named by its rn, or matched by a source name. */
static answer react_install(const char *data) {
    cJSON *package = package_by_rn(data);
    if (package == NULL) {
        package = package_for_source(data);
    }
    if (package == NULL) {
        char message[512];
        snprintf(message, sizeof(message), "unknown package: %s", data);
        return make_answer(message, CODE_FAIL);
    }
    set_field(package, "status", cJSON_CreateString("installed"));
    set_field(package, "progress", cJSON_CreateNumber(100));
    return answer_json(package);
}

/* /biplog/act/jit: one line per event in biplog.log, with the variables and the foreground state. */
static answer biplog(const char *data) {
    cJSON *input = cJSON_Parse(data);
    cJSON *param = cJSON_GetObjectItemCaseSensitive(input, "param");
    answer result = make_answer("", CODE_FAIL);
    if (cache_folder != NULL && param != NULL) {
        char path[4096];
        snprintf(path, sizeof(path), "%s/biplog.log", cache_folder);
        FILE *log = fopen(path, "a");
        if (log != NULL) {
            cJSON *line = cJSON_CreateObject();
            cJSON_AddItemToObject(line, "param", cJSON_Duplicate(param, 1));
            cJSON_AddItemToObject(line, "var", cJSON_Duplicate(variables, 1));
            cJSON_AddBoolToObject(line, "foreground", foreground);
            char *text = cJSON_PrintUnformatted(line);
            fprintf(log, "%s\n", text);
            fclose(log);
            free(text);
            cJSON_Delete(line);
            result.code = CODE_OK;
        }
    }
    cJSON_Delete(input);
    return result;
}

/* /zxing/decode: an NV21 frame of {width, height}; decodes inside the crop {l, t, w, h} of its Y plane. */
static answer zxing_decode(JNIEnv *env, const char *data, jbyteArray frame) {
    cJSON *input = cJSON_Parse(data);
    int width = int_field(input, "width");
    int height = int_field(input, "height");
    unsigned l = int_field(input, "l"), t = int_field(input, "t");
    unsigned w = int_field(input, "w"), h = int_field(input, "h");
    cJSON_Delete(input);
    if (frame == NULL || width <= 0 || height <= 0
            || (*env)->GetArrayLength(env, frame) < (jsize) width * height) {
        return make_answer("", CODE_FAIL);
    }

    jbyte *pixels = (*env)->GetByteArrayElements(env, frame, NULL);
    zbar_image_t *image = zbar_image_create();
    zbar_image_set_format(image, zbar_fourcc('Y', '8', '0', '0'));
    zbar_image_set_size(image, width, height);
    zbar_image_set_crop(image, l, t, w, h);
    zbar_image_set_data(image, pixels, (unsigned long) width * height, NULL);
    zbar_image_scanner_t *scanner = zbar_image_scanner_create();
    zbar_image_scanner_set_config(scanner, 0, ZBAR_CFG_ENABLE, 1);

    answer result = make_answer("", CODE_FAIL);
    if (zbar_scan_image(scanner, image) > 0) {
        free(result.text);
        result = make_answer(zbar_symbol_get_data(zbar_image_first_symbol(image)), CODE_OK);
    }
    zbar_image_scanner_destroy(scanner);
    zbar_image_destroy(image);
    (*env)->ReleaseByteArrayElements(env, frame, pixels, JNI_ABORT);
    return result;
}

static answer call(JNIEnv *env, const char *path, const char *data, jbyteArray in_data) {
    if (strcmp(path, "/var/set") == 0) {
        return var_set(data);
    } else if (strcmp(path, "/react/buildin") == 0) {
        return react_buildin(data);
    } else if (strcmp(path, "/react/bundle") == 0) {
        return react_bundle(data);
    } else if (strcmp(path, "/react/install") == 0) {
        return react_install(data);
    } else if (strcmp(path, "/react/checkUpdate") == 0 || strcmp(path, "/react/update") == 0) {
        return answer_json(packages);
    } else if (strcmp(path, "/lifecycle/start") == 0 || strcmp(path, "/lifecycle/stop") == 0) {
        foreground = strcmp(path, "/lifecycle/start") == 0;
        return make_answer("", CODE_OK);
    } else if (strcmp(path, "/biplog/act/jit") == 0) {
        return biplog(data);
    } else if (strcmp(path, "/zxing/decode") == 0) {
        return zxing_decode(env, data, in_data);
    }
    return make_answer("", CODE_UNKNOWN_PATH);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    variables = cJSON_CreateObject();
    packages = cJSON_CreateArray();
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_sina_crossplt_CpltUtil_native_1setupSDK(
        JNIEnv *env, jclass clazz, jobject assets, jstring cache_path, jstring files_path) {
    pthread_mutex_lock(&sdk_lock);
    free(cache_folder);
    free(files_folder);
    cache_folder = keep_string(env, cache_path);
    files_folder = keep_string(env, files_path);
    pthread_mutex_unlock(&sdk_lock);
}

JNIEXPORT void JNICALL Java_com_sina_crossplt_CpltUtil_native_1crash_1handler_1install(
        JNIEnv *env, jclass clazz, jstring cache_path) {
    pthread_mutex_lock(&sdk_lock);
    free(crash_folder);
    crash_folder = keep_string(env, cache_path);
    pthread_mutex_unlock(&sdk_lock);
}

JNIEXPORT jobject JNICALL Java_com_sina_crossplt_CpltUtil_native_1call(
        JNIEnv *env, jclass clazz, jlong flag, jstring func_addr, jstring func_data, jbyteArray in_data) {
    char *path = keep_string(env, func_addr);
    char *data = keep_string(env, func_data);
    pthread_mutex_lock(&sdk_lock);
    answer result = call(env, path, data, in_data);
    pthread_mutex_unlock(&sdk_lock);
    free(path);
    free(data);

    jclass result_class = (*env)->FindClass(env, "com/sina/crossplt/CpltUtil$CCpltResult");
    jmethodID constructor = (*env)->GetMethodID(env, result_class, "<init>",
            "(Lcom/sina/crossplt/CpltUtil;Ljava/lang/String;[BI)V");
    jstring text = (*env)->NewStringUTF(env, result.text);
    free(result.text);
    return (*env)->NewObject(env, result_class, constructor, NULL, text, NULL, result.code);
}
