/*
 * Replacement server, module(s) "collectPaoke".
 */
package errandserver;

class CollectApi {

    static void register(Server s) {
    }
}
