/*
 * Stand-in for the native grid streaming engine "mstreamgrid" (libmstreamgrid.so), the outside
 * library that kr.co.belrator.mstreamgrid.Streaming loads. The real engine gathers a file from
 * grid servers and peers and relays it to the player. This one has no peers and no relay:
 * startStreaming fetches the file from the one server the JSON names (plain HTTP GET of
 * http://server/serverfilename?user_params) into localfilename on a worker thread, and answers
 * that server URL as the stream's "url" and the "track" as its "subtitle". getStreamingInfo
 * reports the fetch as the engine's state (Streaming.StateCode): 0 ready, 1 connecting,
 * 2 sending, 3 complete, 4 aborted, 5 error (the server refused), 6 network error.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

static pthread_mutex_t mtx = PTHREAD_MUTEX_INITIALIZER;
static pthread_t worker;
static int running = 0, stop_req = 0, sock = -1, state = 0;
static long long filesize = 0, received = 0, speed = 0;
static char host[1024], port[16], request[4096], localfile[4096];
static FILE *out = NULL;

/* Copies the value of "key" (a string or a number) from a flat JSON object into buf. */
static void json_get(const char *json, const char *key, char *buf, size_t len)
{
    char pat[64];
    size_t n = 0;
    const char *p;
    buf[0] = 0;
    snprintf(pat, sizeof pat, "\"%s\"", key);
    if (!(p = strstr(json, pat))) return;
    p += strlen(pat);
    while (*p == ' ' || *p == ':') p++;
    if (*p == '"') {
        for (p++; *p && *p != '"' && n + 1 < len; p++) {
            if (*p == '\\' && p[1]) p++;
            buf[n++] = *p;
        }
    } else {
        while (*p && *p != ',' && *p != '}' && n + 1 < len) buf[n++] = *p++;
    }
    buf[n] = 0;
}

static void set_state(int s)
{
    pthread_mutex_lock(&mtx);
    state = s;
    pthread_mutex_unlock(&mtx);
}

static void *fetch(void *arg)
{
    struct addrinfo hints = {0}, *ai = NULL;
    struct timeval tv = {10, 0};
    char buf[16384];
    size_t head = 0;
    int body = 0, fd;
    ssize_t r;
    time_t last = time(NULL);
    long long last_size = 0;
    (void) arg;

    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &ai) != 0) { set_state(6); return NULL; }
    fd = socket(ai->ai_family, SOCK_STREAM, 0);
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    pthread_mutex_lock(&mtx);
    sock = fd;
    pthread_mutex_unlock(&mtx);
    if (fd < 0 || connect(fd, ai->ai_addr, ai->ai_addrlen) != 0 || send(fd, request, strlen(request), 0) < 0) {
        freeaddrinfo(ai);
        set_state(stop_req ? 4 : 6);
        return NULL;
    }
    freeaddrinfo(ai);
    set_state(2);

    while ((r = recv(fd, buf + head, sizeof buf - head, 0)) > 0) {
        if (!body) {
            char *end;
            head += r;
            if (!(end = memmem(buf, head, "\r\n\r\n", 4))) {
                if (head < sizeof buf) continue;
                set_state(5);
                break;
            }
            if (head < 12 || buf[9] != '2') { set_state(5); break; }
            body = 1;
            end += 4;
            r = buf + head - end;
            memmove(buf, end, r);
            head = 0;
        }
        fwrite(buf, 1, r, out);
        pthread_mutex_lock(&mtx);
        received += r;
        if (time(NULL) != last) {
            speed = (received - last_size) / (time(NULL) - last);
            last = time(NULL);
            last_size = received;
        }
        pthread_mutex_unlock(&mtx);
    }
    fflush(out);
    pthread_mutex_lock(&mtx);
    if (state == 2) state = stop_req ? 4 : (r == 0 && body ? 3 : 6);
    pthread_mutex_unlock(&mtx);
    return NULL;
}

static void stop_worker(void)
{
    if (!running) return;
    pthread_mutex_lock(&mtx);
    stop_req = 1;
    if (sock >= 0) shutdown(sock, SHUT_RDWR);
    pthread_mutex_unlock(&mtx);
    pthread_join(worker, NULL);
    if (sock >= 0) close(sock);
    if (out) fclose(out);
    sock = -1;
    out = NULL;
    running = 0;
}

JNIEXPORT jstring JNICALL Java_kr_co_belrator_mstreamgrid_Streaming_startStreaming(JNIEnv *env, jobject self, jint listenPort, jstring jjson)
{
    const char *json = (*env)->GetStringUTFChars(env, jjson, NULL);
    static char server[1024], name[1024], params[1024], track[1024], size[32], answer[8192];
    const char *srv;
    char *colon;
    (void) self;
    (void) listenPort;

    json_get(json, "server", server, sizeof server);
    json_get(json, "serverfilename", name, sizeof name);
    json_get(json, "user_params", params, sizeof params);
    json_get(json, "localfilename", localfile, sizeof localfile);
    json_get(json, "track", track, sizeof track);
    json_get(json, "filesize", size, sizeof size);
    (*env)->ReleaseStringUTFChars(env, jjson, json);

    if (running && state < 3) return (*env)->NewStringUTF(env, "{\"err\":-6}");
    stop_worker();
    if (!server[0] || !name[0] || !localfile[0]) return (*env)->NewStringUTF(env, "{\"err\":-2}");
    if (!(out = fopen(localfile, "wb"))) return (*env)->NewStringUTF(env, "{\"err\":-3}");

    srv = strstr(server, "://") ? strstr(server, "://") + 3 : server;
    snprintf(host, sizeof host, "%s", srv);
    snprintf(port, sizeof port, "80");
    if ((colon = strchr(host, ':'))) {
        *colon = 0;
        snprintf(port, sizeof port, "%s", colon + 1);
    }
    snprintf(request, sizeof request, "GET /%s?%s HTTP/1.0\r\nHost: %s\r\n\r\n", name, params, host);

    filesize = atoll(size);
    received = speed = 0;
    stop_req = 0;
    state = 1;
    running = 1;
    pthread_create(&worker, NULL, fetch, NULL);

    snprintf(answer, sizeof answer, "{\"err\":0,\"url\":\"http://%s/%s?%s\",\"subtitle\":\"%s\"}",
             srv, name, params, track);
    return (*env)->NewStringUTF(env, answer);
}

JNIEXPORT jstring JNICALL Java_kr_co_belrator_mstreamgrid_Streaming_getStreamingInfo(JNIEnv *env, jobject self)
{
    char info[1024];
    (void) self;
    pthread_mutex_lock(&mtx);
    snprintf(info, sizeof info,
             "{\"state\":%d,\"current_file_size\":%lld,\"speed\":%lld,\"remain_time\":%lld,"
             "\"server_count\":%d,\"server_speed\":%lld,\"server_receive_size\":%lld,"
             "\"peer_count\":0,\"peer_speed\":0,\"peer_receive_size\":0,"
             "\"current_play_position\":0,\"current_rev_position\":%lld,"
             "\"gethash\":false,\"getpeers\":false,\"getcrc\":false,\"getplcount\":0}",
             state, received, speed, speed > 0 && filesize > received ? (filesize - received) / speed : 0,
             state == 2 ? 1 : 0, speed, received, received);
    pthread_mutex_unlock(&mtx);
    return (*env)->NewStringUTF(env, info);
}

JNIEXPORT jint JNICALL Java_kr_co_belrator_mstreamgrid_Streaming_stopStreaming(JNIEnv *env, jobject self)
{
    (void) env;
    (void) self;
    stop_worker();
    return 0;
}
