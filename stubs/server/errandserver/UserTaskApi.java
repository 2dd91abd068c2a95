/*
 * Replacement server, module(s) "user_task".
 */
package errandserver;

class UserTaskApi {

    static void register(Server s) {
    }
}
