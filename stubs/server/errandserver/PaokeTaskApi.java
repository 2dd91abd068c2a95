/*
 * Replacement server, module(s) "paoke_task".
 */
package errandserver;

class PaokeTaskApi {

    static void register(Server s) {
    }
}
