/*
 * Replacement server, module(s) "store, goods".
 */
package errandserver;

class StoreApi {

    static void register(Server s) {
    }
}
