/*
 * Replacement server, module(s) "ground_task".
 */
package errandserver;

class GroundTaskApi {

    static void register(Server s) {
    }
}
